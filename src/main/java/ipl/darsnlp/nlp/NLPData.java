/*
 * Data section of an NLP response: date and time strings, a link, and optional weather, fine-dust
 * and wiki payloads, each read through NLPUtils getters.
 */
package ipl.darsnlp.nlp;

public class NLPData {
    public String year;
    public String month;
    public String day;
    public String weekday;
    public String start_datetime;
    public String end_datetime;
    public String time;
    public String corrected_datetime;
    public String link;
    public WeatherData weather_data;
    public FinedustData finedust_data;
    public WikiData wiki_data;
}
