package ipl.darsapi;

import android.graphics.Bitmap;

public interface DarsapiMediaHandler {
	public void OnBitmapData(Bitmap bitmap);
	public void OnPCMData(int channelType, int sampleRate, byte[] data, int dataLen);
	public void OnCompressedAudio(int codecType, byte[] data);
	public void OnYUVFrame(int width, int height, int mediaType, int length, byte[] data);
	public int  OnH264Frame(int frameFlags, byte[] data);
	
}
