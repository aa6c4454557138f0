/*
 * Callbacks LocationController invokes on each listener, one per kind of event, on the caller's
 * thread.
 */
package kr.pe.dark.ijini.smartmonitordark.darsapi;

public interface LocationListener {
    void onReady(String message);
    void onMoveComplete(String message);
    void onResponse(String message);
    void onChangePlace(String place);
    void onChangeSpeed(int speed);
    void onDrop(boolean drop_1, boolean drop_2, boolean drop_3, boolean drop_4);
    void onH264OnOff(boolean state);
}
