/*
 * Wiki payload in a response's data section, returned by NLPUtils.getWikiData.
 */
package ipl.darsnlp.nlp;

public class WikiData {
    public int width;
    public int height;
    public String reference;
    public String source;
}
