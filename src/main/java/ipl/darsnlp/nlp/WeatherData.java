/*
 * Current weather for a city with whole-day and morning/afternoon splits, plus an optional
 * forecast list that NLPUtils.hasForecast checks for null.
 */
package ipl.darsnlp.nlp;

import java.util.List;

public class WeatherData {
    public int temp;
    public int humidity;
    public double pressure;
    public double windSpeed;
    public double windDeg;
    public int code;
    public int max;
    public int min;
    public int code_am;
    public int code_pm;
    public int max_am;
    public int max_pm;
    public int min_am;
    public int min_pm;
    public String city;
    public List<WeatherForecast> forecast;

}
