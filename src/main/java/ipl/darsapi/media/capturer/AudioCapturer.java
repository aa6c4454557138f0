package ipl.darsapi.media.capturer;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.NoiseSuppressor;
import android.util.Log;

import ipl.darsapi.Logger;
import ipl.darsapi.media.QueueElement;
import ipl.darsapi.media.codec.Encoder;

/**
 * 
 * @class public class AudioCapturer<br> 
 * Audio capturing class
 */
public class AudioCapturer {
    /** Receives captured audio data and capture errors of AudioCapturer. */
    public interface AudioCaptureDelegate {
        /**
         * 
         * @fn void onAudioCaptureError(int error)<br> 
         * Called to give audio capture error event information if audio capture error is occurred.
         * @param error @n
         * Audio-capture error from audio capture error listener
         * <dl>
         *   <dt>error
         *   <dd>Audio-capture error from audio capture error listener
         * </dl>
         */
        void onAudioCaptureError(int error);

        /**
         * 
         * @fn void onAudioCapturedData(QueueElement queElement)<br> 
         * Called with each block of captured audio data. The same data is also passed to the encoder if one is set.<br>
         * Followings are parameters of QueueElement.<br>
         * <DIV>
         * buffer: Byte array of audio captured data<br>
         * offset: Offset of buffer<br>
         * capacity: Bytes that stores audio captured data<br>
         * timestamp: Timestamp of audio captured data<br>
         * </DIV>
         * @param queElement @n
         * Captured audio data
         * <dl>
         *   <dt>queElement
         *   <dd>Captured audio data
         * </dl>
         */
        void onAudioCapturedData(QueueElement queElement);
    }

	/** Default channel count (Mono). */
	private static final int DEFAULT_CHANNEL_COUNT = 1;

	/** Default sample rate (16kHz). */
	private static final int DEFAULT_SAMPLERATE = 16000;

	/** Default bit per sample (16bit). */
	private static final int DEFAULT_BIT_PER_SAMPLE = 16;

	/** Default audio capture buffer size. */
	private static final int DEFAULT_CAPTURE_BUFFER_SIZE  = 1920;	// 16000 16bit mono 60ms buffer.

	/** Default audio source. */
	private static final int DEFAULT_AUDIO_SOURCE = MediaRecorder.AudioSource.VOICE_CALL;

	/** error code: initialization error */
	public static final int ERROR_CAPTURE_INIT_FAIL  = -1;

	/** error code: AudioRecord read error */
	public static final int ERROR_CAPTURE_READ_FAIL  = -2;

	private final String TAG = this.getClass().getSimpleName();

	/**
	 * Single shared capturer. stop() sets this back to null, so the next getInstance() call builds
	 * a new object with the context it is then given.
	 */
	private static AudioCapturer instance = null;

	private Context context = null;

	private AudioRecord audioRecord = null;

	private int sampleRate = DEFAULT_SAMPLERATE;

	private int channelCount = DEFAULT_CHANNEL_COUNT;

	private int bitPerSample = DEFAULT_BIT_PER_SAMPLE;

	/**
	 * Never changed after construction, so every read asks for 1920 bytes whatever sample rate or
	 * channel count configure() was given.
	 */
	private int captureBufferSize = DEFAULT_CAPTURE_BUFFER_SIZE;

	/**
	 * Position counted in 16-bit samples, not milliseconds. Each 1920-byte block adds 960, which
	 * is 60 ms at 16 kHz. configure() and stop() reset it to 0.
	 */
	private int timeStamp = 0;

	private Thread thread = null;

    /** Delegate of AudioCapturer. */
    private AudioCaptureDelegate delegate = null;

	private boolean isThreadAlive = false;

	private AcousticEchoCanceler AEC = null;

	private NoiseSuppressor NSP = null;

	private Encoder encoder = null;

	/**
	 * Not synchronized. While an instance exists, the context passed here is ignored.
	 */
	public static AudioCapturer getInstance(Context _context) {
		if(instance == null)
			instance = new AudioCapturer(_context);

		return instance;
	}

	private AudioCapturer(Context _context) {
		Log.d(TAG, "Create new Audio Capturer!!!");
		context = _context;
	}

	public int getSampleRate() {
		return sampleRate;
	}

	public void setSampleRate(int sampleRate) {
		this.sampleRate = sampleRate;
	}

	private int configure() {
		// It's the most general configuration to support framework.
		// These variables can be changed by call start method itself.
		return configure(DEFAULT_AUDIO_SOURCE, sampleRate, channelCount, bitPerSample);
	}

	/**
	 * Releases any running capture first, then builds a new AudioRecord. Returns 0, or
	 * ERROR_CAPTURE_INIT_FAIL when the bit depth is not 8 or 16, the channel count is not 1 or 2,
	 * or the AudioRecord does not initialize. sampleRate is stored even when a later check fails.
	 */
	private int configure(int audioSource, int sampleRate, int channelCount, int bitPerSample) {
		int resultOfAudioRecord = 0;

		// Stop existing AudioRecord.
		stop();
		// stop() clears the shared instance, but this capturer is the one that goes on recording.
		instance = this;

		timeStamp = 0;
		this.sampleRate = sampleRate;

		int channelConfig;
		int audioFormat;

		if(bitPerSample == 16)
			audioFormat = AudioFormat.ENCODING_PCM_16BIT;
		else
		if(bitPerSample == 8)
			audioFormat = AudioFormat.ENCODING_PCM_8BIT;
		else
			return ERROR_CAPTURE_INIT_FAIL;

		if(channelCount == 1)
			channelConfig = AudioFormat.CHANNEL_IN_MONO;
		else
		if(channelCount == 2)
			channelConfig = AudioFormat.CHANNEL_IN_STEREO;
		else
			return ERROR_CAPTURE_INIT_FAIL;

		// The platform minimum sizes only the AudioRecord's internal buffer. Each read still takes
		// captureBufferSize bytes from it.
		int bufferSize = AudioRecord.getMinBufferSize(
				sampleRate,
				channelConfig,
				audioFormat);

		audioRecord = new AudioRecord(
				audioSource,	// audioSource
				sampleRate,		// sampleRateInHz
				channelConfig,	// channelConfig
				audioFormat,	// audioFormat
				bufferSize);	// Total buffer size.

		// The failed AudioRecord stays assigned. startCapturer() then skips startRecording() and
		// the first readBuffer() throws, so the delegate receives ERROR_CAPTURE_READ_FAIL.
		if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED)
			return ERROR_CAPTURE_INIT_FAIL;

		// Setting Noise suppressor.
		if(NoiseSuppressor.isAvailable()) {
			Log.d(TAG, "audioRecord - Start noise suppressor");
			NSP = NoiseSuppressor.create(audioRecord.getAudioSessionId());

			if (NSP != null)
				NSP.setEnabled(true);
			else
				Log.e(TAG, "audioRecord - Noise suppressor creation failed...");
		} else {
			Log.e(TAG, "audioRecord - Noise suppressor is not valid..");
		}

		// Setting Acoustic Echo Canceler.
		if(AcousticEchoCanceler.isAvailable()) {
			Log.d(TAG, "audioRecord - Start Acoustic echo canceller");
			AEC = AcousticEchoCanceler.create(audioRecord.getAudioSessionId());

			if (AEC != null)
				AEC.setEnabled(true);
			else
				Log.e(TAG, "audioRecord - Acoustic echo canceller creation failed...");
		} else {
			Log.e(TAG, "audioRecord - Acoustic echo canceller is not valid..");
		}

		return resultOfAudioRecord;
	}

	/**
	 * Recording starts only if the AudioRecord initialized, but the reader thread is started
	 * either way.
	 */
	private synchronized void startCapturer() {
		if(audioRecord != null && audioRecord.getState() == AudioRecord.STATE_INITIALIZED)
			audioRecord.startRecording();

		if(thread != null) {
			thread.interrupt();

			try {
				thread.join();
			} catch(InterruptedException e) {
				// Task was interrupted.
			}
		}

		thread = new Thread(runnable, "AudioCapturer");

		isThreadAlive = true;
		thread.start();
	}

	/**
	 * 
	 * @fn public boolean isRunning()<br> 
	 * To check whether AudioCapturer is running or not.
	 * @return @n
	 * <dl>
	 *   <dt>true
	 *   <dd>the case of AudioCapturer is running.
	 *   <dt>false
	 *   <dd>the case of AudioCapturer isn't running.
	 * </dl>
	 */
	public boolean isRunning() {
		// Reads the AudioRecord's own recording state, not the thread's. Returns false when no
		// AudioRecord exists.
		if(audioRecord != null)
			return audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_STOPPED;
		else
			return false;
	}

	public int GetSessionId()
	{
		if(audioRecord != null)
			return audioRecord.getAudioSessionId();
		else
			return -1;
	}

	/**
	 * 
	 * @fn public void start(int mediaRecorderAudioSource)<br> 
	 * AudioCapturer will start receiving raw audio data with given audio source if this method is called.
	 * @param mediaRecorderAudioSource @n
	 * Audio source (look at android.media.MediaRecorder.AudioSource)
	 * <dl>
	 *   <dt>mediaRecorderAudioSource
	 *   <dd>Audio source (look at android.media.MediaRecorder.AudioSource)
	 * </dl>
	 */
	public void start(int mediaRecorderAudioSource) {
		// Does nothing while an AudioRecord exists, even an uninitialized one. It always uses 16
		// kHz, mono, 16-bit, because configure() overwrites any rate set through setSampleRate().
		if(audioRecord == null) {
			configure(mediaRecorderAudioSource, DEFAULT_SAMPLERATE, DEFAULT_CHANNEL_COUNT, DEFAULT_BIT_PER_SAMPLE);
			startCapturer();
		}
	}

	/**
	 * 
	 * @fn public void start()<br> 
	 * AudioCapturer will start receiving raw audio data with the default audio source if this method is called.
	 */
	public void start() {
		if(audioRecord == null) {
			configure(DEFAULT_AUDIO_SOURCE, DEFAULT_SAMPLERATE, DEFAULT_CHANNEL_COUNT, DEFAULT_BIT_PER_SAMPLE);
			startCapturer();
		}
	}

	/**
	 * Unlike the other start methods, this always tears down and rebuilds the capture, even while
	 * one is running.
	 */
	public void start(int mediaRecorderAudioSource, int sampleRate, int channelCount, int bitPerSample, boolean isBigEndian) {
		// A channel count or bit depth configure() rejects leaves no AudioRecord to read.
		if(configure(mediaRecorderAudioSource, sampleRate, channelCount, bitPerSample) != 0 && audioRecord == null) {
			if(delegate != null)
				delegate.onAudioCaptureError(ERROR_CAPTURE_INIT_FAIL);
			return;
		}

		startCapturer();
	}

	// This runnable is used to fetch raw data from audioRecord repeatedly.
	// If new raw data is fetched, data is sent to the delegate.
	// (Also, data is also sent to the Encoder if encoder exists.)
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// stop() ends this loop by interrupting the thread and setting this field to null.
			while(thread != null && !thread.isInterrupted()) {
				try {
                    QueueElement queElement = readBuffer();

                    if (queElement != null && delegate != null) {
                        delegate.onAudioCapturedData(queElement);
                    }

                    if(queElement != null && encoder != null){
                        encoder.encode(queElement);
                    }

				} catch(Exception e) {
					// Any exception ends the loop. All except an interrupt are reported to the
					// delegate as ERROR_CAPTURE_READ_FAIL.
					if(!(e instanceof InterruptedException)) {
                        if (delegate != null) {
                            delegate.onAudioCaptureError(ERROR_CAPTURE_READ_FAIL);
                        }
					}
					break;
				}
			}
		}
	};

	/**
	 * Returns one block, or null when there is no AudioRecord, nothing was read, or a negative
	 * result came while still recording. Throws when the AudioRecord is uninitialized, or after a
	 * negative result once recording has stopped.
	 */
	private QueueElement readBuffer() throws Exception {
		if(audioRecord != null) {
            // A new array on every call, so elements already handed to the delegate or encoder are
            // not overwritten by the next read.
            byte[] rawBuffer = new byte[captureBufferSize];

			// ERROR.
			if(audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
				throw new Exception("audioRecord is not initialized");
			}

			int bytesRead = audioRecord.read(rawBuffer,	// targetBuffer
												0,						// offsetInBytes
												captureBufferSize);	// sizeInBytes

			// If fewer bytes than requested were read, read the rest into the same buffer.
			if(captureBufferSize != bytesRead) {
				// Only one extra read is made, so a block can still be short, and capacity carries
				// the actual byte count. Example: 1000 bytes on the first read, then up to 920
				// more at offset 1000.
				int remainedData = captureBufferSize - bytesRead;

				if(remainedData > 0)
					bytesRead += audioRecord.read(rawBuffer,				// targetBuffer
													bytesRead,				// offsetInBytes
													remainedData);	// sizeInBytes
			}

			Logger.d(TAG, "audioRecord read : " + bytesRead + " captureBufferSize : " + captureBufferSize);

			if(bytesRead > 0) {
				QueueElement queElement = new QueueElement(QueueElement.TYPE_AUDIO,			// type
						rawBuffer,				// buffer
						0,					// offset
						bytesRead,			// capacity
						timeStamp,			// timestamp
						0,					// frameIndex
						null);				// dstFrame

				// The element keeps the timestamp of its first sample; the counter advances only
				// afterwards.
				timeStamp += bytesRead / 2;

				return queElement;
			} else
			if(bytesRead < 0 && audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
				// Releases everything before the exception ends the reader loop. The reader itself
				// calls stop() here, so stop() must not wait for it.
				isThreadAlive = false;
				stop();
				throw new Exception("ReadBuffer read : " + bytesRead);
			}
		}

		return null;
	}

	/**
	 * 
	 * @fn public synchronized int stop()<br> 
	 * AudioCapturer will stop receiving raw audio data.
	 * @return @n
	 * int 0.
	 */
	public synchronized int stop() {
		// Order matters: end the reader thread, release the effects attached to the AudioRecord
		// session, then stop and release the AudioRecord. Always returns 0 and also clears the
		// shared instance.
		int result = 0;

		if(thread != null) {
			thread.interrupt();

			try {
				if(thread.isAlive() && isThreadAlive){
					thread.join();
				}
			} catch(InterruptedException e) {
				// Task was interrupted.
			}

			thread = null;
		}

		if(NSP != null) {
			NSP.release();
			NSP = null;
		}

		if(AEC != null) {
			AEC.release();
			AEC = null;
		}

		if (audioRecord != null) {
			try {
				// stop() on an AudioRecord that never initialized throws, so it is skipped.
				// release() runs in both cases.
				if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED)
					audioRecord.stop(); // Stop recording.
			} catch(IllegalStateException e) {
				e.printStackTrace();
			}

			audioRecord.release();
			audioRecord = null;
		}

		timeStamp = 0;
		instance = null;

		return result;
	}

	/**
	 * 
	 * @fn public void setDelegate(AudioCaptureDelegate delegate)<br>
	 * Called to register the AudioCaptureDelegate which gets audio captured data and audio capturing error events.
	 * @param delegate @n
	 * Listener to receive audio capturing events.
	 * <dl>
	 *   <dt>delegate
	 *   <dd>Listener to receive audio capturing events.
	 * </dl>
	 */
	public void setDelegate(AudioCaptureDelegate delegate){
		this.delegate = delegate;
	}

	/**
	 * 
	 * @fn public Encoder getEncoder()<br>
	 * To get the Encoder which is used in AudioCapturer.
	 * @return @n
	 * <dl>
	 *   <dt>Encoder
	 *   <dd>Object of Encoder
	 * </dl>
	 */
	public Encoder getEncoder() {
		return encoder;
	}

	/**
	 * 
	 * @fn public void setEncoder(Encoder encoder)<br>
	 * To set any specific Encoder to AudioCapturer.
	 * @param encoder @n
	 * Object of class Encoder
	 * <dl>
	 *   <dt>encoder
	 *   <dd>Object of class Encoder
	 * </dl>
	 */
	public void setEncoder(Encoder encoder) {
		this.encoder = encoder;
	}
}
