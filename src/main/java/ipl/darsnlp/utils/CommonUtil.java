package ipl.darsnlp.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class CommonUtil {

    /**
     * Base64 of UTF-8 text back to the text.
     */
    public static String Base64decoding(String encoded) {
        return new String(Base64.decode(encoded, Base64.DEFAULT), StandardCharsets.UTF_8);
    }
}
