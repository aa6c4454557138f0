package ipl.darsapi;

import android.content.Context;

import java.io.IOException;

public class Fdn {

    /**
     * return lib version
     * @return version numbers
     */
    public static native int[] version();

	/**
	 * installs the bundled native library into the cache directory and loads it
	 * @param contex
	 */
    public Fdn(Context contex) {
        String szPath = contex.getCacheDir().getAbsolutePath() + "/libDARSAPI_android_lib.so";

        try {
	        NativeUtil.installLibrary("/native-lib/libDARSAPI_android_lib", szPath);

        } catch (IOException e1) {
	        // Loading a missing, partial or older copy would fail later and obscurely.
	        throw new RuntimeException("Cannot install " + szPath, e1);
        }
        System.load(szPath);
    }
}
