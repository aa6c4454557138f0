/*
 * One entry of WeatherData.forecast: day names, a text timestamp and its Unix-time int, and that
 * day's readings.
 */
package ipl.darsnlp.nlp;

public class WeatherForecast {
    public String city;
    public String dayofweek;
    public String dayofweek_short;
    public String dt_text;
    public int dt_unix;
    public int temp;
    public int humidity;
    public double pressure;
    public double windSpeed;
    public double windDeg;
    public int code;
    public int max;
    public int min;
}
