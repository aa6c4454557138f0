package stubs;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Locale;
import java.util.Map;

/**
 * Stands in for the robot's language understanding behind [SRT][REQ][VOICE_CMD][text][EOP]:
 * reads the words the app sent (speech-to-text candidates joined by '|', the
 * first one understood wins) and answers the intent with its parameters and a speech text, as
 * Base64 of the UTF-8 JSON NLPUtils parses. English and Korean keywords are understood.
 */
public class RobotNlp {

    public static String answer(String text, Map<Integer, String> places, Map<Integer, String> iotDevices) {
        JsonObject result = null;
        for (String candidate : text.split("\\|")) {
            result = understand(candidate.trim().toLowerCase(Locale.ROOT), places, iotDevices);
            if (result != null) break;
        }
        if (result == null) result = result("input.unknown", "Sorry, I did not understand that.");
        result.addProperty("resolvedQuery", text);
        JsonObject response = new JsonObject();
        response.addProperty("ref", "normal");
        response.add("result", result);
        return Base64.getEncoder().encodeToString(response.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject understand(String words, Map<Integer, String> places, Map<Integer, String> iotDevices) {
        if (has(words, " charg", "충전")) return result("service.location.charge", "Going to the charging station.");
        boolean off = has(words, " off ", "꺼", "끄");
        boolean on = !off && has(words, " on ", "켜");
        for (Map.Entry<Integer, String> device : iotDevices.entrySet()) {
            if ((on || off) && words.contains(name(device.getValue()).toLowerCase(Locale.ROOT))) {
                JsonObject result = result(on ? "service.iot.on" : "service.iot.off",
                        "Turning " + (on ? "on " : "off ") + name(device.getValue()) + ".");
                parameters(result).addProperty("iot-device", device.getKey() + (on ? ":ON" : ":OFF"));
                return result;
            }
        }
        for (Map.Entry<Integer, String> place : places.entrySet()) {
            if (words.contains(name(place.getValue()).toLowerCase(Locale.ROOT))) {
                JsonObject result = result("service.locaiton.move", "Moving to " + name(place.getValue()) + ".");
                parameters(result).addProperty("point-name", String.valueOf(place.getKey()));
                return result;
            }
        }
        if (has(words, " go to ", " move to ", "로 가", "이동")) {
            JsonObject result = result("service.locaiton.move", "I do not know that place.");
            parameters(result).addProperty("point-name", "UNKNOWN");
            return result;
        }
        if (has(words, " forward", " ahead", "앞")) return result("device.motion.forward", "Going forward.");
        if (has(words, " back", "뒤")) return result("device.motion.backward", "Going back.");
        if (has(words, " left", "왼")) return result("device.motion.left", "Turning left.");
        if (has(words, " right", "오른")) return result("device.motion.right", "Turning right.");
        if (has(words, " sit", "앉")) return result("device.motion.sit", "Sitting down.");
        if (has(words, " stand", "일어")) return result("device.motion.standup", "Standing up.");
        return null;
    }

    private static boolean has(String words, String... keys) {
        for (String key : keys) {
            if ((" " + words + " ").contains(key)) return true;
        }
        return false;
    }

    /** The name the app shows: the robot's name cut at its first '_'. */
    private static String name(String robotName) {
        return robotName.split("_")[0];
    }

    private static JsonObject result(String action, String speech) {
        JsonObject result = new JsonObject();
        result.addProperty("action", action);
        result.addProperty("actionIncomplete", false);
        result.addProperty("speech", speech);
        return result;
    }

    private static JsonObject parameters(JsonObject result) {
        JsonObject parameters = new JsonObject();
        result.add("parameters", parameters);
        return parameters;
    }
}
