/*
 * A thin Java front end for a native echo canceller from the speex library, which is loaded when
 * the class is initialised; the three wrappers open, process and close it.
 */
package ipl.darsapi;

public class EchoCanceller {
	private static final String	TAG		= "EchoCanceller";
	private static final boolean DEBUG	= true;
	  
    static {
    	System.loadLibrary("speex");
    }
    public EchoCanceller()
    {
    	
    }
    
    public int openEcho(int frameSize, int samplingRate, int filterLength)
    {
    	// The native open takes the filter length before the sampling rate, so this wrapper swaps
    	// those two arguments.
    	return open(frameSize, filterLength, samplingRate);
    }
    
    public short[] processEcho(short[] input, short[] output)
    {
    	return process(input, output);
    }
    
    public void closeEcho()
    {
    	close();
    }
    
    private native int open(int frame_size, int filter_length, int sampling_rate);
    private native void close();
    public native short[] process(short[] rec, short[] play);
}
