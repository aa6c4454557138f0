package stubs;

import java.util.Map;

/**
 * PLACEHOLDER (h-relay) for the robot-side NLP, owned by h-voice, which replaces this file: stands
 * in for the robot's language service. Answers nothing yet.
 */
public class RobotNlp {
    public static String answer(String text, Map<Integer, String> places, Map<Integer, String> iotDevices) {
        return "";
    }
}
