/*
 * Fans events out to each registered LocationListener in order of registration, and remembers the
 * last place string. Listeners sit in a plain ArrayList; adding or removing one from a callback
 * during a set method's loop makes the iterator throw ConcurrentModificationException.
 */
package kr.pe.dark.ijini.smartmonitordark.darsapi;

import java.util.ArrayList;

import kr.pe.dark.ijini.smartmonitordark.Debug;

public class LocationController {

    private static String TAG = LocationController.class.getSimpleName();
    private static final boolean DEBUG = Debug.USE_DEBUG;

    private ArrayList<LocationListener> mListeners;

    public String Nt_state = null;
    private int count = 0;

    private String lastLocation = "";



    /**
     * Package-private, so only code in this package creates instances.
     */
    LocationController() {
        mListeners = new ArrayList<>();
    }

    /**
     * Null is ignored, but duplicates are kept, so a listener added twice gets each event twice;
     * remove drops one occurrence.
     */
    public void addLocationListener(LocationListener listener) {
        if(listener != null) {
            mListeners.add(listener);
        }
    }

    public void removeLocationListener(LocationListener listener) {
        if(listener != null) {
            mListeners.remove(listener);
        }
    }

    /**
     * Type 0 goes to onReady, 1 to onMoveComplete, 2 to onResponse; any other type reaches no
     * listener.
     */
    public void setLocationMessage(int type, String message) {
        for(LocationListener listener : mListeners) {
            if(type == 0) {
                listener.onReady(message);
            } else if(type == 1) {
                listener.onMoveComplete(message);
            } else if(type == 2) {
                listener.onResponse(message);
            }
        }
    }

    /**
     * Records the place and notifies; setLastLocation only records.
     */
    public void setPlace(String place) {
        lastLocation = place;
        for(LocationListener listener : mListeners) {
            listener.onChangePlace(place);
        }
    }

    public void setSpeed(int speed) {
        for(LocationListener listener : mListeners) {
            listener.onChangeSpeed(speed);
        }
    }

    /**
     * Any level of 1 or more counts as true; for example (0, 2, 1, -1) gives (false, true, true,
     * false).
     */
    public void setDrop(int level_1, int level_2, int level_3, int level_4) {
        boolean drop_1 = false;
        boolean drop_2 = false;
        boolean drop_3 = false;
        boolean drop_4 = false;


        if(level_1 >= 1) {
            drop_1 = true;
        }
        if(level_2 >= 1) {
            drop_2 = true;
        }
        if(level_3 >= 1) {
            drop_3 = true;
        }
        if(level_4 >= 1) {
            drop_4 = true;
        }
        for(LocationListener listener : mListeners) {
            listener.onDrop(drop_1, drop_2, drop_3, drop_4);
        }
    }

    public void setH264OnOff(boolean state) {
        for(LocationListener listener : mListeners) {
            listener.onH264OnOff(state);
        }
    }

    public void setLastLocation(String message) {
        lastLocation = message;
    }

    public String getLastLocation() {
        return lastLocation;
    }




}
