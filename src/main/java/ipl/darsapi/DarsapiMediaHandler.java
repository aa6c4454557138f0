package ipl.darsapi;

import android.graphics.Bitmap;

/**
 * Callbacks for media delivered to the app: bitmaps, PCM and compressed audio, YUV frames and
 * H.264 frames, where only the H.264 callback returns an int.
 */
public interface DarsapiMediaHandler {
	public void OnBitmapData(Bitmap bitmap);
	public void OnPCMData(int sampleRate, int channelType, byte[] data, int dataLen);
	public void OnCompressedAudio(int dataLen, byte[] data);
	public void OnYUVFrame(int mediaType, int width, int height, int length, byte[] data);
	public int  OnH264Frame(int dataLen, byte[] data);
	
}
