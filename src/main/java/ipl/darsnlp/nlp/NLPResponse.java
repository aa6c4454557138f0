package ipl.darsnlp.nlp;

/**
 * Gson target of the NLP reply; the field names are the JSON keys.
 */
public class NLPResponse {
    public NLPResult result;
    public String ref;
    public NLPData data;
}
