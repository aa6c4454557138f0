/*
 * Plays media that arrives from the device layer. initialize hands this object to Iop as the media
 * handler and creates the players; the On... methods below are that handler's entry points. Start
 * and stop methods mostly ask Iop to switch a function on (1) or off (0). Compressed H.264 and
 * audio frames have their headers stripped and are queued into VideoPlayer and AudioPlayer, whose
 * decoders are built on demand. Raw YUV preview frames go to the renderer chosen in setPreView.
 * Frames are also copied to mediaBufferCallback when one is set. initialize must run before any
 * player method.
 */
package ipl.darsapi.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import ipl.darsapi.DarsapiMediaHandler;
import ipl.darsapi.Iop;
import ipl.darsapi.Logger;
import ipl.darsapi.media.codec.AudioConfig;
import ipl.darsapi.media.codec.Decoder;
import ipl.darsapi.media.codec.VideoConfig;
import ipl.darsapi.media.player.AudioPlayer;
import ipl.darsapi.media.player.VideoPlayer;
import ipl.darsapi.media.player.opengl.GLTextureView;
import ipl.darsapi.media.player.opengl.OpenGLRenderer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class LocalMediaController extends MediaController implements DarsapiMediaHandler {

	/**
	 * Timestamp of the first audio packet of the current stream, used to rebase later timestamps;
	 * 0 means no base has been taken yet.
	 */
	private int firstTimestamp = 0;

	private VideoPlayer videoPlayer;
	private AudioPlayer audioPlayer;
	private OpenGLRenderer renderer = null;

	public LocalMediaController(Context context) {
		this.context = context;
	}

	@Override
	public int initialize() {
		Iop.SetMediaHandler(this);
			videoPlayer = new VideoPlayer(context);
			audioPlayer = new AudioPlayer(context);

		return 0;
	}

	@Override
	public int unInitialize() {
		// Unregisters first, then stops both players, the preview and capture; clearing renderer
		// makes OnYUVFrame skip rendering.
		Iop.SetMediaHandler(null);
		stopAudioPlayer();
		stopVideoPlayer();
		stopVideoPreview();
		stopAudioCapturer();

		renderer = null;
		return 0;
	}

	// Preview
	@Override
	public void setPreView(View view) {
		// Only a different view that is a GLTextureView gets a renderer, primed for the default
		// size in NV12; any other different view, or null, drops it. Passing the same view again
		// keeps the existing renderer.
		if(preView != view && view instanceof GLTextureView) {
			GLTextureView glTextureView = (GLTextureView) view;
			glTextureView.setRenderer(new OpenGLRenderer());
			renderer = (OpenGLRenderer) glTextureView.getRenderer();
			renderer.setVideoChanged(0, DEFAULT_VIDEO_WIDTH, DEFAULT_VIDEO_HEIGHT, OpenGLRenderer.ColorFormat.NV12);
		} else if(preView != view)
			renderer = null;
		super.setPreView(view);
	}

	@Override
	public int startVideoPreview(int initialQuality) {
		// The quality is ignored.
		return this.startVideoPreview();
	}

	@Override
	public int startVideoPreview() {
		Iop.requestFunction(Iop.DARSAPI_FUNCTION_CAMERA_IMAGE, 1);
		return 0;
	}

	@Override
	public int stopVideoPreview() {
		Iop.requestFunction(Iop.DARSAPI_FUNCTION_CAMERA_IMAGE, 0);
		return 0;
	}

	@Override
	public int enableSendVideo(boolean enable) {
		enableVideo = enable;
		return 0;
	}

	@Override
	public int enableSendAudio(boolean enable) {
		enableAudio = enable;
		return 0;
	}

	@Override
	public int startVideoPlayer() {

		Iop.requestFunction(Iop.DARSAPI_FUNCTION_BYPASS_H264, 1);

		// A decoder is built only when none exists, so a repeated call does nothing beyond the Iop
		// request. The new decoder takes the current playerView and videoRotation.
		if (videoPlayer.getDecoder() == null) {
			Decoder decoder = Decoder.createDecoder(CODEC_H264);
			VideoConfig config = new VideoConfig();
			config.setWidth(DEFAULT_VIDEO_WIDTH);
			config.setHeight(DEFAULT_VIDEO_HEIGHT);
			decoder.configureVideo(config);
			decoder.setPlayView(playerView);
			decoder.setDegree(videoRotation);
			videoPlayer.setDecoder(decoder);
			videoPlayer.start();
		}

		return 0;
	}

	@Override
	public int startAudioPlayer(int streamType) {
		// The decoder is not attached here; OnCompressedAudio attaches it when the first packet
		// arrives.
		Iop.requestFunction(Iop.DARSAPI_FUNCTION_BYPASS_COMPRESSEDAUDIO, 1);
		audioPlayer.startPlayOnly( streamType );

		return 0;
	}
	
	@Override
	public int stopAudioPlayer() {
		Iop.requestFunction(Iop.DARSAPI_FUNCTION_BYPASS_COMPRESSEDAUDIO, 0);
		if( audioPlayer != null ) {
			Decoder decoder = audioPlayer.getDecoder();
			// Detaching the decoder before uninit makes getDecoder() return null, so the next
			// OnCompressedAudio builds a fresh decoder for whatever codec that packet reports.
			audioPlayer.setDecoder(null);
			if( decoder != null ) {
				decoder.uninit();
			}
			audioPlayer.stop();
		}
		// The next stream sets its own timestamp base.
		firstTimestamp = 0;
		return 0;
	}

	@Override
	public int stopVideoPlayer() {
		Iop.requestFunction(Iop.DARSAPI_FUNCTION_BYPASS_H264, 0);
		if( videoPlayer != null ) {
			Decoder decoder = videoPlayer.getDecoder();
			videoPlayer.setDecoder(null);
			if( decoder != null ){
				decoder.uninit();
			}
			videoPlayer.stop();
		}		
		return 0;
	}

	@Override
	public Bitmap getLastBitmapImage() {
		return null;
	}

	@Override
	public void stopRecording() {

	}

	@Override
	public void startRecording(String storagePath) throws Exception {
	}

	@Override
	public int switchCamera() {
		return 0;
	}

	@Override
	public int setPlayAmp(float gain) {
		audioPlayer.setAmp(gain);
		return 0;
	}

	@Override
	public int enableSilenceDataWrtieToAudioTrackWhenNoData(boolean enable) {
		return 0;
	}

	@Override
	public int OnH264Frame(int iDataSize, byte[] arrFrame) {
		Logger.d(TAG, "OnH264Frame iDataSize : " + iDataSize + " arrFrame : " + arrFrame);

		// A frame must hold at least the 32-byte header and fit in the array; the method returns
		// -1 on this path and on every other one.
		if (arrFrame == null || iDataSize < 32 || iDataSize > arrFrame.length) {
			return -1;
		}

		// Only frames whose first byte is 1 are handled. Bytes 1 to 4 hold a little-endian
		// timestamp, byte 5 the rotation code, and the payload starts at byte 32, so an iDataSize
		// of 1032 gives a 1000-byte frame.
		if (arrFrame[0] == 1) {

			byte[] intByte = new byte[4];
			System.arraycopy(arrFrame, 1, intByte, 0, 4);
			int timeStamp = ByteBuffer.wrap(intByte).order(ByteOrder.LITTLE_ENDIAN).getInt();
			int nRotate = arrFrame[5]; // 0~3 => rotate 0, 90, 180, 270;
			// Codes outside 0 to 3 fall back to 0 degrees.
			nRotate = nRotate == 0 ? 0 : nRotate == 1 ? 90 : nRotate == 2 ? 180 : nRotate == 3 ? 270 : 0;

			byte[] realFrame = new byte[iDataSize - 32];
			System.arraycopy(arrFrame, 32, realFrame, 0, realFrame.length);

			boolean bRestartDecoder = false;
			videoRotation = nRotate;

			// With no decoder, because the player was never started, the frame is dropped and
			// mediaBufferCallback does not receive it either.
			Decoder decoder = videoPlayer.getDecoder();
			if (decoder != null) {
				// a rotation change requires a freshly configured decoder
				if (decoder.getDegree() != videoRotation) {
					stopVideoPlayer();
					bRestartDecoder = true;
				}
				QueueElement rEl = new QueueElement(QueueElement.TYPE_VIDEO, realFrame, 0,
						realFrame.length, timeStamp, videoRotation, null);
				videoPlayer.play( rEl );
				
				if (mediaBufferCallback != null) {
					mediaBufferCallback.onVideoReceivedData( CODEC_H264, rEl.buffer, rEl.bufferLength, (int) rEl.ts );
				}
			}

			// The restart happens after this frame has been handed on, and builds the new decoder
			// with the rotation just stored in videoRotation.
			if (bRestartDecoder) {
				startVideoPlayer();
			}
		}
		return -1;
	}

	@Override
	public void OnPCMData(int iSampling, int iChannel, byte[] pPCM, int iPCMSize) {
		Logger.d(TAG, "OnPCMData iSampling : " + iSampling + " iChannel : " + iChannel + " pPCM : " + pPCM + " iPCMSize : " + iPCMSize);
	}

	@Override
	public void OnYUVFrame(int iColorSpace, int iWidth, int iHeight, int iYUVSize, byte[] pYUV) {
		// Captured YUV frames go to the callback with CODEC_NONE and timestamp 0, then to the
		// renderer if setPreView installed one.
		if (mediaBufferCallback != null) {
			mediaBufferCallback.onVideoCapturedData( CODEC_NONE, pYUV, iYUVSize, 0);
		}
		if( renderer != null ) {
			renderer.render(pYUV, iYUVSize);
		}
	}

	@Override
	public void OnBitmapData(Bitmap bitmap) {
	}

	@Override
	public void OnCompressedAudio(int iDataSize, byte[] pAudio) {

		// An audio packet must hold its 8-byte header: a little-endian timestamp in bytes 0 to 3
		// and a codec code in byte 4, with the payload from byte 8.
		if (pAudio == null || iDataSize < 8 || iDataSize > pAudio.length) {
			return;
		}

		int nCodec = CODEC_AAC;
		// Code 2 selects OPUS; 1 and any other value keep AAC.
		switch (pAudio[4]) {
		case 1:
			nCodec = CODEC_AAC;
			break;
		case 2:
			nCodec = CODEC_OPUS;
			break;
		}
		Logger.d(TAG, "OnCompressedAudio codec : " + nCodec + " iDataSize : " + iDataSize + " pAudio : " + pAudio + " pAudio.length : " + pAudio.length);
		// The decoder is created from the first packet's codec and kept until stopAudioPlayer, so
		// later packets go to it whatever code they carry. If createDecoder returns null, nothing
		// is played, but the callback below still gets the data.
		if (audioPlayer.getDecoder() == null) {
			Decoder decoder = Decoder.createDecoder(nCodec);
			if( decoder != null ) {
				decoder.init();
				AudioConfig config = new AudioConfig();
				config.setChannelCount(DEFAULT_AUDIO_CHANNELS);
				config.setSampleRate(DEFAULT_AUDIO_SAMPLERATE);
				decoder.configureAudio(config);
			    decoder.setDelegate(audioPlayer);
				audioPlayer.setDecoder(decoder);
			}
		}
		
		byte[] realFrame = new byte[iDataSize - 8];
		System.arraycopy(pAudio, 8, realFrame, 0, realFrame.length);
		byte[] intByte = new byte[4];
		System.arraycopy(pAudio, 0, intByte, 0, 4);
		int timeStamp = ByteBuffer.wrap(intByte).order(ByteOrder.LITTLE_ENDIAN).getInt();

		// The first nonzero timestamp becomes the base; packets stamped 5000 and then 5040 are
		// queued as 0 and 40.
		if (firstTimestamp == 0)
			firstTimestamp = timeStamp;
		timeStamp = timeStamp - firstTimestamp;

		QueueElement rEl = new QueueElement(QueueElement.TYPE_AUDIO, realFrame, 0,
				realFrame.length, timeStamp, 0, null);
		if (audioPlayer.getDecoder() != null) {
			audioPlayer.play( rEl );
		}
		
		if (mediaBufferCallback != null) {
			mediaBufferCallback.onAudioReceivedData( nCodec, rEl.buffer, rEl.bufferLength, (int) rEl.ts );
		}
	}

	@Override
	public int startAudioCapturer(int audioSource, int codecID, int quality) {
		return 0;
	}

	@Override
	public int stopAudioCapturer() {
		return 0;
	}

	@Override
	public int requestVideoOn(String command) {
		return 0;
	}

	@Override
	public int requestVideoOff(String command) {
		return 0;
	}

	@Override
	public int requestVideoOn(final int resolution) {

		return 0;
	}

	@Override
	public int requestVideoOff() {
		return 0;
	}

	@Override
	public int requestAudioOn(final int codecID, int channelID, int quality) {

		return 0;
	}

	@Override
	public int requestAudioOff() {

		return 0;
	}
}
