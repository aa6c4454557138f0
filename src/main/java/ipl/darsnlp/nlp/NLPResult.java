package ipl.darsnlp.nlp;

public class NLPResult {
    /**
     * NLP 결과 중 응답(Response) 데이터 관련 정보들
     */
    public String action;
    public boolean actionIncomplete;
    public String speech;
    public String emotion;
    public String motion;

    /**
     * NLP 결과중 파라미터 값들
     */
    public NLPParameters parameters;

    public String resolvedQuery;
    public String displayText;
}
