/*
 * Holds a static USE_DEBUG flag that callers can assign; it starts false.
 */
package kr.pe.dark.ijini.smartmonitordark;

public class Debug {
    public static boolean USE_DEBUG;
}
