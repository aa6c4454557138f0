/*
 * One city's PM10 and PM2.5 values, read from a response's data section by NLPUtils.getFineDust.
 */
package ipl.darsnlp.nlp;

public class FinedustData {
    public String city;
    public int pm10;
    public int pm25;
}
