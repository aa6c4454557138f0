/*
 * Static helpers that parse an NLP service JSON reply with Gson and read or write its fields so
 * callers need not walk the nested objects. Getters go from response to result to parameters, or
 * from response to data, checking each level for null and falling back to "", -1, 0, false or
 * null. Setters check only the response and then write straight through result or
 * result.parameters. The intent lives in result.action as a dotted string, which the
 * classification, type and action helpers split apart, and the create and set...Response methods
 * build or relabel a response with a fixed intent and speech.
 */
package ipl.darsnlp.nlp;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class NLPUtils {

    /**
     * Null input returns null without parsing; pretty printing only affects Gson's output, so it
     * changes nothing here, and malformed JSON surfaces as Gson's parse exception.
     */
    public static NLPResponse getResponse(String jsonString) {
        if (jsonString == null) return null;
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        return gson.fromJson(jsonString, NLPResponse.class);
    }

    /**
     * When the response or its result is null, getIntent yields an empty string, which splits into
     * one empty token, so the classification comes back as an empty string rather than "none".
     */
    public static String getClassification(NLPResponse response) {
        return getClassification(getIntent(response));
    }

    /**
     * The dot is escaped because split takes a regex. Example: "service.uservice.start" gives
     * "service" and "smalltalk.local" gives "smalltalk"; a null intent gives "none".
     */
    public static String getClassification(String intent) {
        String classification = null;

        if (intent != null) {
            String[] tokens = intent.split("\\.");
            if (tokens != null && tokens.length > 0) {
                classification = tokens[0];
            }
        }
        if (classification == null) {
            classification = "none";
        }

        return classification;
    }

    public static String getType(NLPResponse response) {
        return getType(getIntent(response));
    }

    /**
     * The middle segment is taken only when the intent has at least three segments:
     * "service.uservice.start" gives "uservice", while the two-segment "response.error" gives
     * "none".
     */
    public static String getType(String intent) {
        String type = null;

        if (intent != null) {
            String[] tokens = intent.split("\\.");
            if (tokens != null && tokens.length > 2) {
                type = tokens[1];
            }
        }
        if (type == null) {
            type = "none";
        }

        return type;
    }

    public static String getAction(NLPResponse response) {
        return getAction(getIntent(response));
    }

    /**
     * Takes the third segment when there are three or more, else the second when there are two:
     * "service.uservice.start" gives "start", "smalltalk.local" gives "local", "a.b.c.d" gives
     * "c", and a one-segment intent such as "weather" gives "none".
     */
    public static String getAction(String intent) {
        String action = null;

        if (intent != null) {
            String[] tokens = intent.split("\\.");
            if (tokens != null && tokens.length > 2) {
                action = tokens[2];
            } else if (tokens != null && tokens.length > 1) {
                action = tokens[1];
            }
        }
        if (action == null) {
            action = "none";
        }

        return action;
    }

    /**
     * The intent is stored in the result's action field, which setIntent and the response
     * factories write. A null response or result gives an empty string, while a result whose
     * action is null returns null.
     */
    public static String getIntent(NLPResponse response) {
        if (response != null && response.result != null) {
            return response.result.action;
        } else {
            return "";
        }
    }

    /**
     * Only the response is null-checked, so result must already exist; the factories below create
     * an NLPResult before calling this for that reason.
     */
    public static void setIntent(NLPResponse response, String intent) {
        if (response != null) {
            response.result.action = intent;
        }
    }

    /**
     * Reads the top-level ref, which createErrorResponse sets to "normal".
     */
    public static String getRef(NLPResponse response) {
        if (response != null) {
            return response.ref;
        } else {
            return "";
        }
    }

    public static void setRef(NLPResponse response, String ref) {
        if (response != null) {
            response.ref = ref;
        }
    }

    /**
     * False covers both a missing response or result and an explicit false from the server.
     */
    public static boolean getActionIncomplete(NLPResponse response) {
        if (response != null && response.result != null) {
            return response.result.actionIncomplete;
        } else {
            return false;
        }
    }

    /**
     * The speech text written here is what the error and local-dialog factories fill with their
     * reply.
     */
    public static void setTTS(NLPResponse response, String speech) {
        if (response != null) {
            response.result.speech = speech;
        }
    }

    public static String getTTS(NLPResponse response) {
        if (response != null && response.result != null) {
            return response.result.speech;
        } else {
            return "";
        }
    }

    public static String getEmotion(NLPResponse response) {
        if (response != null && response.result != null) {
            return response.result.emotion;
        } else {
            return "";
        }
    }

    public static void setEmotion(NLPResponse response, String emotion) {
        if (response != null) {
            response.result.emotion = emotion;
        }
    }

    /**
     * Reads service_name (JSON "service-name"), a different field from parameters.service that
     * getScheduleService returns.
     */
    public static String getServiceName(NLPResponse response) {
        if (response != null && response.result != null && response.result.parameters != null) {
            return response.result.parameters.service_name;
        } else {
            return "";
        }
    }

    public static void setServiceName(NLPResponse response, String serviceName) {
        if (response != null) {
            response.result.parameters.service_name = serviceName;
        }
    }

    public static String getKeyword(NLPResponse response) {
        if (response != null && response.result != null && response.result.parameters != null) {
            return response.result.parameters.keyword;
        } else {
            return "";
        }
    }

    public static void setKeyword(NLPResponse response, String keyword) {
        if (response != null) {
            response.result.parameters.keyword = keyword;
        }
    }

    /**
     * The increment arrives as a string (JSON "increment-value"), so it is parsed here: "10" gives
     * 10, a missing or empty value gives -1, and non-numeric text throws NumberFormatException.
     */
    public static int getVolumeIncrementValue(NLPResponse response) {
        if (response != null && response.result != null && response.result.parameters != null && response.result.parameters.increment_value != null && !response.result.parameters.increment_value.isEmpty()) {
            return Integer.parseInt(response.result.parameters.increment_value);
        } else {
            return -1;
        }
    }

    /**
     * Stored back as decimal text, so 5 becomes "5" and getVolumeIncrementValue can parse it
     * again.
     */
    public static void setVolumeIncrementValue(NLPResponse response, int increment_value) {
        if (response != null) {
            response.result.parameters.increment_value = String.valueOf(increment_value);
        }
    }

    /**
     * Same rules as the increment: parsed from the "decrease-value" string, -1 when missing or
     * empty.
     */
    public static int getVolumeDecrementValue(NLPResponse response) {
        if (response != null && response.result != null && response.result.parameters != null && response.result.parameters.decrease_value != null && !response.result.parameters.decrease_value.isEmpty()) {
            return Integer.parseInt(response.result.parameters.decrease_value);
        } else {
            return -1;
        }
    }

    public static void setVolumeDecrementValue(NLPResponse response, int decrease_value) {
        if (response != null) {
            response.result.parameters.decrease_value = String.valueOf(decrease_value);
        }
    }

    /**
     * final_volume is an int field, so a reply without that key reads as 0; -1 appears only when
     * an enclosing object is missing.
     */
    public static int getVolumeValue(NLPResponse response) {
        if (response != null && response.result != null && response.result.parameters != null) {
            return response.result.parameters.final_volume;
        } else {
            return -1;
        }
    }

    public static void setVolumeValue(NLPResponse response, int final_volume) {
        if (response != null) {
            response.result.parameters.final_volume = final_volume;
        }
    }

    /**
     * As with volume, an absent key reads as 0 and -1 means an enclosing object is missing.
     */
    public static int getBatteryValue(NLPResponse response) {
        if (response != null && response.result != null && response.result.parameters != null) {
            return response.result.parameters.final_battery;
        } else {
            return -1;
        }
    }

    public static void setBatteryValue(NLPResponse response, int final_battery) {
        if (response != null) {
            response.result.parameters.final_battery = final_battery;
        }
    }

    public static String getPointName(NLPResponse response) {
        if (response != null && response.result != null && response.result.parameters != null) {
            return response.result.parameters.point_name;
        } else {
            return "";
        }
    }

    public static void setPointName(NLPResponse response, String point_name) {
        if (response != null) {
            response.result.parameters.point_name = point_name;
        }
    }

    public static String getIotDevice(NLPResponse response) {
        if (response != null && response.result != null && response.result.parameters != null) {
            return response.result.parameters.iot_device;
        } else {
            return "";
        }
    }

    public static void setIotDevice(NLPResponse response, String iot_device) {
        if (response != null) {
            response.result.parameters.iot_device = iot_device;
        }
    }

    /**
     * Writes parameters.device, the same field getScheduleDevice reads, not iot_device.
     */
    public static void setScheduleIotDevice(NLPResponse response, String device) {
        if (response != null) {
            response.result.parameters.device = device;
        }
    }

    public static String getScheduleIotDevice(NLPResponse response) {
        if (response != null && response.result != null && response.result.parameters != null) {
            return response.result.parameters.device;
        } else {
            return "";
        }
    }

    public static String getContactName(NLPResponse response) {
        if (response != null && response.result != null && response.result.parameters != null) {
            return response.result.parameters.contact_name;
        } else {
            return "";
        }
    }

    public static void setContactName(NLPResponse response, String contactName) {
        if (response != null) {
            response.result.parameters.contact_name = contactName;
        }
    }

    public static String getMessage(NLPResponse response) {
        if (response != null && response.result != null && response.result.parameters != null) {
            return response.result.parameters.message;
        } else {
            return "";
        }
    }

    public static void setMessage(NLPResponse response, String message) {
        if (response != null) {
            response.result.parameters.message = message;
        }
    }

    /**
     * Missing levels give 0, the same value an absent duration key leaves in the int field.
     */
    public static int getDuration(NLPResponse response) {
        if (response != null && response.result != null && response.result.parameters != null) {
            return response.result.parameters.duration;
        } else {
            return 0;
        }
    }

    /**
     * Response DATA 영역 파라미터 추출
     *
     * @param response Json형식의 Response 객체
     * @return Weather Data, 없으면 null
     */
    public static WeatherData getWeather(NLPResponse response) {
        if (response == null || response.data == null || response.data.weather_data == null) {
            return null;
        } else {
            return response.data.weather_data;
        }
    }

    public static boolean hasForecast(NLPResponse response) {
        if (response != null && response.data != null) {
            return hasForecast(response.data.weather_data);
        } else {
            return false;
        }
    }

    /**
     * True when a weather object exists and its forecast list is non-null; an empty list still
     * counts as a forecast.
     */
    public static boolean hasForecast(WeatherData weatherData) {
        return weatherData != null && weatherData.forecast != null;
    }

    public static FinedustData getFineDust(NLPResponse response) {
        if (response == null || response.data == null || response.data.finedust_data == null) {
            return null;
        } else {
            return response.data.finedust_data;
        }
    }

    /**
     * Returns data.link, the same field getLink reads; here only a missing data section gives "",
     * so a null link comes back as null.
     */
    public static String getYoutubeUrl(NLPResponse response) {
        if (response == null || response.data == null) {
            return "";
        } else {
            return response.data.link;
        }
    }

    public static String getTime(NLPResponse response) {
        if (response == null || response.data == null) {
            return "";
        } else {
            return response.data.time;
        }
    }

    public static String getDate(NLPResponse response) {
        if (response == null || response.data == null) {
            return "";
        } else {
            // Missing parts appear as the text "null", because string concatenation renders null
            // that way.
            return response.data.year + ":" + response.data.month + ":" + response.data.day + ":" + response.data.weekday;
        }
    }

    public static String getDateTime(NLPResponse response) {
        if (response == null || response.data == null) {
            return "";
        } else {
            return response.data.corrected_datetime;
        }
    }

    public static String getStartDateTime(NLPResponse response) {
        if (response == null || response.data == null) {
            return "";
        } else {
            return response.data.start_datetime;
        }
    }

    public static String getEndDateTime(NLPResponse response) {
        if (response == null || response.data == null) {
            return "";
        } else {
            return response.data.end_datetime;
        }
    }

    public static String getScheduleCheckDate(NLPResponse response) {
        return "";
    }

    public static String getScheduleCheckTime(NLPResponse response) {
        return "";
    }

    public static String getScheduleTitle(NLPResponse response) {
        if (response == null || response.result == null || response.result.parameters == null) {
            return "";
        }
        return response.result.parameters.title;
    }

    public static String getScheduleService(NLPResponse response) {
        if (response == null || response.result == null || response.result.parameters == null) {
            return "";
        }
        return response.result.parameters.service;
    }

    public static String getScheduleDevice(NLPResponse response) {
        if (response == null || response.result == null || response.result.parameters == null) {
            return "";
        }
        return response.result.parameters.device;
    }

    public static String getContent(NLPResponse response) {
        if (response == null || response.result == null || response.result.parameters == null) {
            return "";
        }
        return response.result.parameters.content;
    }

    /**
     * Reads displayText from the result, not from data.wiki_data, which getWikiData returns
     * separately.
     */
    public static String getWikiDisplayText(NLPResponse response) {
        if(response == null || response.result == null){
            return "" ;
        } else {
            return response.result.displayText;
        }
    }

    public static WikiData getWikiData(NLPResponse response){
        if(response == null || response.data == null || response.data.wiki_data == null){
            return null;
        } else {
            return response.data.wiki_data;
        }
    }

    public static String getNumber(NLPResponse response) {
        if (response == null || response.result == null || response.result.parameters == null) {
            return "";
        }
        return response.result.parameters.number;
    }

    /**
     * A missing data section or link gives null here rather than an empty string.
     */
    public static String getLink(NLPResponse response) {
        if (response == null || response.data == null || response.data.link == null) {
            return null;
        }
        return response.data.link;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public static NLPResponse createErrorResponse() {
        return createErrorResponse("Error");
    }

    /**
     * The NLPResult is created first because setIntent and setTTS write through response.result.
     * The reply gets intent "response.error", whose action segment parses as "error", carries
     * errorText as its speech, and has ref "normal".
     */
    public static NLPResponse createErrorResponse(String errorText) {
        NLPResponse response = new NLPResponse();
        response.result = new NLPResult();
        setIntent(response, "response.error");
        setTTS(response, errorText);
        setRef(response, "normal");
        return response;
    }

    /**
     * Relabels an existing response in place; its result must be non-null, and ref and parameters
     * are left as they were.
     */
    public static void setErrorResponse(NLPResponse response, String errorText) {
        if (response == null) return;
        setIntent(response, "response.error");
        setTTS(response, errorText);
    }

    /**
     * Intent "smalltalk.local" classifies as "smalltalk" with action "local"; unlike the error
     * factory, ref is not set and stays null.
     */
    public static NLPResponse createLocalDialogResponse(String speech) {
        NLPResponse response = new NLPResponse();
        response.result = new NLPResult();
        setIntent(response, "smalltalk.local");
        setTTS(response, speech);
        return response;
    }

    public static void setLocalDialogResponse(NLPResponse response, String speech) {
        if (response == null) return;
        setIntent(response, "smalltalk.local");
        setTTS(response, speech);
    }

    /**
     * Only the intent changes; the speech already in the result is kept.
     */
    public static void setRequestResponse(NLPResponse response) {
        if (response == null) return;
        setIntent(response, "response.request");
    }

    /**
     * Like the one-argument form, but also replaces the speech.
     */
    public static void setRequestResponse(NLPResponse response, String speech) {
        if (response == null) return;
        setIntent(response, "response.request");
        setTTS(response, speech);
    }

    /**
     * The three-segment intent gives classification "service", type "uservice" and action "start".
     */
    public static void setUserviceResponse(NLPResponse response, String speech) {
        if (response == null) return;
        setIntent(response, "service.uservice.start");
        setTTS(response, speech);
    }
}
