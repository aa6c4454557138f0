/*
 * Parses one friend or contact record from a single delimited string into typed fields, falling
 * back to placeholder values and a built-in Base64 thumbnail. A caller creates an instance, whose
 * fields start at -1, "NONE" and the decoded default thumbnail, and then passes the raw string to
 * parserFriendData, which splits it and fills the fields through the setters. The getters then
 * expose the parsed values, and toString gives a short colon-joined summary without the thumbnail.
 */
package ipl.darsapi.utils;

import android.util.Base64;

import ipl.darsapi.Logger;

public class FriendData {
    /**
     * Log tag taken from the runtime class name, so a subclass would log under its own name.
     */
    private final String TAG = getClass().getSimpleName();

    /**
     * Regex for the literal field separator "_|X|_"; the pipes are escaped because String.split
     * treats its argument as a regular expression.
     */
    private final String MINOR_SPLIT = "_\\|X\\|_";
    /**
     * Regex for the literal "__|XX|__", escaped the same way as the field separator.
     */
    private final String MAJOR_SPLIT = "__\\|XX\\|__";

    /**
     * Base64 text decoded with Base64.DEFAULT whenever a record carries no usable thumbnail of its
     * own.
     */
    private final String mDefaultThumbnail =
            "iVBORw0KGgoAAAANSUhEUgAAAEIAAABCCAYAAADjVADoAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAA25pVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuNi1jMTM4IDc5LjE1OTgyNCwgMjAxNi8wOS8xNC0wMTowOTowMSAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wTU09Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9tbS8iIHhtbG5zOnN0UmVmPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvc1R5cGUvUmVzb3VyY2VSZWYjIiB4bWxuczp4bXA9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC8iIHhtcE1NOk9yaWdpbmFsRG9jdW1lbnRJRD0ieG1wLmRpZDowQTU5M0QxMEI3NUFFNTExOUM1MDgwNDU3RkZFNUMyMCIgeG1wTU06RG9jdW1lbnRJRD0ieG1wLmRpZDpEMDU0RTRENTg2NTExMUU3QjNBOUY5RjJDMEI2QUUzRiIgeG1wTU06SW5zdGFuY2VJRD0ieG1wLmlpZDpEMDU0RTRENDg2NTExMUU3QjNBOUY5RjJDMEI2QUUzRiIgeG1wOkNyZWF0b3JUb29sPSJBZG9iZSBQaG90b3Nob3AgQ0MgMjAxNyAoV2luZG93cykiPiA8eG1wTU06RGVyaXZlZEZyb20gc3RSZWY6aW5zdGFuY2VJRD0ieG1wLmlpZDo2ZDdmM2E5NC01OGJmLWE4NDktYTkyZC02MjE3ZDlhYjY2NWEiIHN0UmVmOmRvY3VtZW50SUQ9InhtcC5kaWQ6MEE1OTNEMTBCNzVBRTUxMTlDNTA4MDQ1N0ZGRTVDMjAiLz4gPC9yZGY6RGVzY3JpcHRpb24+IDwvcmRmOlJERj4gPC94OnhtcG1ldGE+IDw/eHBhY2tldCBlbmQ9InIiPz4kt0jNAAAGZElEQVR42uxcW2hcVRQ9mUkmk2TyfsdJCKlYBbVCkBTRnwhVv2pbqVAIFKP5SlUQsX/tp4gKthV/xLZUEQVTUPFZ6p80/mh+ahUNzWOYTN7JPDNP95qcDLfpPO6du8/tDbhgMZTO3Wfvdc/Z+5x9b6ZibGxMWIAB4hDxAPEBYj+xg9hI9MjvhIgbxCXiDPEWcYo4SZxW7WClIrsO4jDxOPE5olfHNR7J+4iPEQ9r/m+e+D3xS+J1YtruQiDgceIJYi+z3VckIcpnxA+Jc5x3jgP7iB8T/yW+xSxCPlEwxj9yzH12EAJT+R25nkeJLmEdXHJMjP2uJtdYLsQR4p/ENxXmGr3L+w3py1ErhaiRU3JCZxK0CvDlK+lbjWoh+oi/yilpV4xKH/tUCYGSdkN+2h2GfdUrxOPEX4jdYu+gW/o8xCXEI8SfiU1i7wE+/6hnZpQSAgnoO7kV3quA79+USuzFhKjVY2CPwCtjqS1HiHN7JDEaSaDnjZ41jqgqkTU1NaK2tjb7WVVVJRyO7XuRTqdFIpEQ0WhURCKR7KcCvET8lnhVjxCeYsqVi4aGBtHc3JwNPh+cTmeWbrc7+z2Isra2JjY3N7ldOS+Tf6jU0jgjj8IsQOC9vb2io6OjoAiFrsM1uNbIdTqA2M6WyhH3E1/nXAZer1dUV1eXbQPXwgZsMeI1GWtBIU5zHaCQB3p6erLT3SxgA7Zgk/GgdrqQEOghjLCcj10u0dXVJSoqKthuIWzBJmwzYUTbN9EKMc7VT+js7MxVA07AJmwz9jPGdwuBbHSSqzqYyQl6cgbGYMJJGXtOiKfFdlfZNFD6VINxDMQ8rBXiGFeVYC51BUsrYxV5QSvEIa5KYRUYxzq0I8SA0W5OsRlhFbADZQJiH3DobVzonbJWgbGMAkMOzhOmipJp0ViPwtp+8T8ecgjGp1LJZNIyz3FsZ0QfhGjlspZKpSwTAsd0RnQ5hMlHZVooaqbkRSwW4zTngRD1XNbQWbIK4XCY01w9a+rFjGCesgWXBfPsi0OIIKdFtNdUQ8EYIQgR4rSIHiPz+r0rNyjoYwYhxAq31cXFRe7yliuZsK0AKxBijttqPB4XgUBAZDIZNpuwBZuwrQBzEOJvVVnd7/ezzAzYgC3mSqHFLQjxuyrrKKfz8/Nia2urbBu4FjYUl+YpdHMnVY6AqYxA6uvriz7gyVciUR2CwSDrEiuAScyIaRV5Yvf6RkDLy8u6Kgq+g+9aJAJin955hoF3CF5WMQo6SWi21tXV6W7vo+nS3d2dFQF5AeVS4dJA7LmHORPcQiDw1tZWUw0UCOfxeLLEEltZWVGRMCe0QlxD+RcMnWzkgPb2dvb+JQTFLMHWGnsJpq38oow917yF1cumj3B05/DQVmUTF31RjIGxGHBJxn7Hky48Li97t9LS0pJ9JGdFuw5jYCyMaaagES/kbO7KnlfKsdjW1mbWqbLFxzIsE1e01XL37XubaKjfhoTY1HTvXrhrbGzM+mAQSRmrKCQE3nj/wEhOsOIRXynAB4M545yMtaAQwFmiT091wBstdoGBN3IQ25m78k6+JgXxVClrWJtWPsfQk0B15otX8/VgCkWCt84uFtssWfmc08guFr4VwcWdDZReIQC8RDFVKFvbFUV8mxKaF0OMCIHN/fNi+6/u7tjQqHwRxCzgW56H0YjhsIzJsBDAbeIzYvvPELNgfFtFGXb5uCFjmCmaY3TYReMG7xCs4hBUYg3aApqT7qoUoWTzSW/a/434FE25OTtVimIVBL7CZ72NJyNR3aSj8JOxWOwPuwtBPk6RrxDhpm7xDO1Lk8lZn893cGNj44JdRSDfPiEfnyBfZwzNIqMDZTKZraWlpVN+v/8oDeaziwDwhXw6Rr6Nko+G21llL/hwOHx1dnb2wfX19fdo4OS9EgBjkw/vwxfyaaJcO87BwUEzTsQjkchPoVDoc6fTWedyuR6mbO20SIA4jXtpYWHhBMbHv83YMyXEDtLp9Crdja+DweBlOESC9FPmVrLhSKVSPsoDHwUCgREa71OMzWG3QsXvR9CscFD5Gqaj8Yu0/3+2srLSa3L9z9PM+4Hu/BfRaPQ6iW37n03YmbZpcvwaKI/sA263+yDNlAPE/SRMPy2ldmIDieah7yeIIbq7a3THgxT4bSp/fxGnqBTeSCQSyn9I4z8BBgB5j0KO5AVjfgAAAABJRU5ErkJggg==";

    /**
     * Placeholder used for the text fields when no value is set.
     */
    private final String NONE = "NONE";

    /**
     * -1 and "NONE" mark a field that no record has filled yet.
     */
    private int index   =-1;
    private String name  ="NONE";
    private String email ="NONE";
    private int relation=-1;
    private int type    =-1;
    /**
     * Decoded once per instance with Base64.DEFAULT, so every new record has thumbnail
     * bytes and never a null thumbnail.
     */
    private byte[] thumbnail = Base64.decode(mDefaultThumbnail, Base64.DEFAULT);


/* data structure

index_|X|_name_|X|_email_|X|_relation_|X|_type_|X|_thumbnail

*/
    public FriendData(){

    }

    /**
     * Expects six fields in order: index, name, email, relation, type and thumbnail.
     */
    public void parserFriendData(String friendData){

        String[] array;

        // String.split drops trailing empty strings, so a record ending in an empty thumbnail such
        // as "1_|X|_a_|X|_b_|X|_2_|X|_3_|X|_" yields only 5 elements.
        array = friendData.split(MINOR_SPLIT);

        // With fewer than 6 elements nothing is assigned and the instance keeps its earlier
        // values. Any elements after the sixth are ignored.
        if(array.length >= 6){
            // Logs the thumbnail's text length rather than its content, keeping the log line
            // short.
            Logger.d(TAG, "ContactsList - index: " + array[0] +
                    ", name: "  + array[1] +
                    ", email: " + array[2] +
                    ", relation: " + array[3] +
                    ", type: " + array[4] +
                    ", thumbnail length: " + array[5].length() );

            Logger.d(TAG, "");

            if( array[0] != null ) {
                // Integer.valueOf throws NumberFormatException for non-numeric text, and that
                // exception leaves the method. Index, relation and type are not inside the try
                // block. Fields assigned before the bad one stay set.
                setIndex(Integer.valueOf(array[0]));
            } else {
                setIndex(-1);
            }

            if( array[1] != null ) {
                setName(array[1]);
            } else {
                setName(NONE);
            }

            if( array[2] != null ) {
                setEmail(array[2]);
            } else {
                setEmail(NONE);
            }

            if( array[3] != null ) {
                setRelation(Integer.valueOf(array[3]));
            } else {
                setRelation(-1);
            }

            if( array[4] != null ) {
                setType(Integer.valueOf(array[4]));
            } else {
                setType(-1);
            }

            // Only the thumbnail step is guarded, because Base64.decode throws
            // IllegalArgumentException on malformed input.
            try {
                if( array[5] != null ) {
                    setThumbnail(Base64.decode(array[5], Base64.DEFAULT));
                } else {

                    setThumbnail(Base64.decode(mDefaultThumbnail, Base64.DEFAULT));
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.d(TAG,"thumbnail decode Exception !");

                // On a decode failure the record still gets the default image, so the thumbnail
                // never ends up null through this method.
                setThumbnail(Base64.decode(mDefaultThumbnail, Base64.DEFAULT));
            }

        }
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getRelation() {
        return relation;
    }

    public void setRelation(int relation) {
        this.relation = relation;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Returns the stored array itself, so changes made by a caller show up in this object.
     */
    public byte[] getThumbnail() {
        return thumbnail;
    }

    /**
     * Stores whatever reference is passed, including null. The non-null default holds only for
     * values set by the field initializer and the parser.
     */
    public void setThumbnail(byte[] thumbnail) {
        this.thumbnail = thumbnail;
    }

    @Override
    public String toString(){
        return Integer.toString(index) + ":"  + name + ":" + email + ":" + Integer.toString(relation) + ":" +  Integer.toString(type);
    }
}
