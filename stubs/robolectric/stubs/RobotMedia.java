package stubs;

/**
 * PLACEHOLDER (h-relay) for the robot's media side, owned by h-media, which replaces this file:
 * stands in for the robot's camera, microphone and speaker. Does nothing yet.
 */
public class RobotMedia {
    public static boolean onCommand(String cmd) {
        return false;
    }

    public static int requestFunction(int code, int value) {
        return 1;
    }

    public static int receive(int mediaType, int size, byte[] data) {
        return 1;
    }

    public static void stopAll() {
    }
}
