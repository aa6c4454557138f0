/*
 * Parameters section of an NLP result, filled by Gson from JSON keys. @SerializedName maps
 * hyphenated JSON keys such as "increment-value", which are not valid Java names, onto underscore
 * fields. Volume change amounts are strings that NLPUtils parses, while final_volume,
 * final_battery and duration are ints that read 0 when their key is absent.
 */
package ipl.darsnlp.nlp;

import com.google.gson.annotations.SerializedName;

public class NLPParameters {
    public String service;
    public String keyword;
    @SerializedName("increment-value")
    public String increment_value;
    @SerializedName("decrease-value")
    public String decrease_value;
    @SerializedName("final-volume")
    public int final_volume;
    @SerializedName("iot-device")
    public String iot_device;
    @SerializedName("point-name")
    public String point_name;
    @SerializedName("final-battery")
    public int final_battery;

    /**
     * 시간 관련 파라미터
     */
    public int duration;
    public String time;

    /**
     * 전화 등의 아이디 파라미터
     */
    @SerializedName("contact-name")
    public String contact_name;

    public String message;

    /**
     * 컨텐츠 등의 아이디 파라미터
     */
    public String number;

    /**
     * scheduler Parameters
     */
    public String title;
    /**
     * Read by both getScheduleDevice and getScheduleIotDevice; the separate iot_device field
     * belongs to getIotDevice.
     */
    public String device;
    @SerializedName("service-name")
    public String service_name;
    @SerializedName("ipl-daypart")
    public String ipl_daypart;
    public String content;
}
