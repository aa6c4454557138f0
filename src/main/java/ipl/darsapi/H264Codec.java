package ipl.darsapi;

import android.hardware.Camera;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Environment;
import android.util.Log;
import android.view.Surface;

import java.nio.ByteBuffer;

public class H264Codec implements Camera.PreviewCallback, Runnable {
	private static final String TAG = "DARSAPI_H264Codec";
	
	private static final boolean USE_DEBUG = true;
	private static final boolean USE_SAVEMOVIE = false;
	public static final String H264MIME = "video/avc";
	public int H264_VIDEO_WIDTH = 640;
	public int H264_VIDEO_HEIGHT = 480;

	private MediaCodec.BufferInfo m_info = null;

	private ByteBuffer[] m_decodeInBufs = null;
	private ByteBuffer[] m_decodeOutBufs = null;
	private ByteBuffer[] m_encodeInBufs = null;
	private ByteBuffer[] m_encodeOutputBufs = null;

	private boolean m_bDirectDraw = false;
	private boolean m_bIsDecodeStarted = false;

	private MediaCodec m_encoder = null;
	private MediaCodec m_decoder = null;
	private MediaFormat m_encodeFormat = null;

	private byte[] m_decodedData = null;

	private int m_encoderColor = 0;
	private volatile boolean m_encoderIsBufferReady = false;
	private volatile boolean m_bIsTransferStart = false;
	private byte[] m_pCamImage = null;

	// H.264 FPS Control
	private static final int H264FPS_LIMIT_MAX = 1000; // 1 second
	private static final int H264FPS_LIMIT_MIN = 30; // 30 ms
	private static final int H264FPS_DEFAULT_DELAY = 200; // 1sec/5frame => 0.2sec => 200ms
	private static final int H264FPS_GAP_HIGHER = 5;
	private static final int H264FPS_GAP_LOWER = 1;
	private int m_encoder_FPS_iDelay = H264FPS_DEFAULT_DELAY;
	private int m_encoder_FPS_iCount = 0;
	private long m_encoder_FPS_lTime = 0;
	private long m_decodeLastTime = 0;

	private FFMpegWrapper mFFmpeg;
	private int mDataCount;
	private byte[] mSPSData;
	private byte[] mFirstHeaderData;
	private boolean mIsSoftwareEncoder;

	private boolean mHighDefinition = true;
	/**
	 * Width and height are read by InitDecoder and InitEncoder, so this must be called before
	 * them.
	 */
	public void setHighDefinition(boolean HighDefinition) {
		this.mHighDefinition = HighDefinition;
		if(this.mHighDefinition == true) {
			this.H264_VIDEO_WIDTH = 640;
			this.H264_VIDEO_HEIGHT = 480;
		} else {
			this.H264_VIDEO_WIDTH = 320;
			this.H264_VIDEO_HEIGHT = 240;			
		}
	}
	
	/**
	 * Initialize the H.264 hardware decoder for Media Codec. The codec state must be
	 * UNINITIALIZED for this function.
	 * 
	 * @param surface
	 *            The Surface to draw the buffered image or NULL to return the
	 *            buffer as data array in decode function
	 * @return boolean Return true when initialization succeed or false when it
	 *         failed
	 * @throws Exception
	 */
	public boolean InitDecoder(Surface surface) throws Exception {
		if (m_decoder != null) {
			return false;
		} else {
			try {
				MediaFormat format = MediaFormat.createVideoFormat(H264MIME,
						H264_VIDEO_WIDTH, H264_VIDEO_HEIGHT);
				m_decoder = MediaCodec.createDecoderByType(H264MIME);
				m_decoder.configure(format, surface, null, 0);
				if (surface != null)
					m_bDirectDraw = true;
				m_info = new MediaCodec.BufferInfo();
				m_bIsDecodeStarted = false;
			} catch (Exception e) {
				m_decoder = null;
				Log.e(TAG, "Decoder init failed:" + e);
				return false;
			}
		}
		
		m_decodeLastTime = System.currentTimeMillis();
		return true;
	}

	/**
	 * Initialize the H.264 hardware encoder for Media Codec. This function must
	 * called before start encoding and transmission. The codec state must be
	 * UNINITIALIZED for this function.
	 * 
	 * @param bitrate
	 *            The H.264 encoding bitrate value
	 * @param I_FRAME_INTERVAL
	 *            The I frame interval by second for H.264 compression and
	 *            buffering
	 * @param iFPS
	 *            The frame ratio ( frames per a second )
	 * @return boolean Return true when initialization succeed or false if it
	 *         failed
	 * @throws Exception
	 */
	public boolean InitEncoder(int bitrate, int I_FRAME_INTERVAL, int iFPS)
			throws Exception {
		if (m_encoder != null)
			return false;
		else {
			m_encoderColor = CheckEncoderFormat();
			// A non-negative value is the chosen color format. -1 means no H.264 encoder exists,
			// and -2 means no supported YUV420 format was found.
			if (m_encoderColor >= 0) {
				// Software encoder
				mFFmpeg = new FFMpegWrapper();
				// The FFmpeg encoder is created alongside the hardware one, so run() can switch to
				// it without reinitialising.
				try {
					String Dirpath = Environment
							.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
							.getPath();
					mFFmpeg.init(Dirpath + "/x264data.mp4",
							H264_VIDEO_WIDTH, H264_VIDEO_HEIGHT,
							bitrate, iFPS, false, true);
				} catch (Exception e) {
					m_encoder = null;
					Log.e(TAG, "Encoder init failed:" + e);
					return false;
				}

				// Hardware encoder
				try {
					m_encoder = MediaCodec.createEncoderByType(H264MIME);
					MediaFormat format = MediaFormat.createVideoFormat(
							H264MIME, H264_VIDEO_WIDTH, H264_VIDEO_HEIGHT);
					format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
					format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
							m_encoderColor);
					format.setInteger(MediaFormat.KEY_FRAME_RATE, iFPS);
					format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL,
							I_FRAME_INTERVAL);
					m_encoder.configure(format, null, null,
							MediaCodec.CONFIGURE_FLAG_ENCODE);
					m_encodeFormat = format;

					m_info = new MediaCodec.BufferInfo();
				} catch (Exception e) {
					m_encoder = null;
					Log.e(TAG, "Encoder init failed:" + e);
					return false;
				}
				
				mDataCount = 0;
				mSPSData = null;
				mFirstHeaderData = null;
				// Encoding always begins on the hardware encoder.
				mIsSoftwareEncoder = false;				
				
			} else {
				if (m_encoderColor == -1)
					Log.e(TAG, "No Video Encoder:" + H264MIME);
				else if (m_encoderColor == -2)
					Log.e(TAG, "No support color format");
				else
					Log.e(TAG, "Unknown error");

				return false;
			}
		}
		
		return true;
	}

	/**
	 * Decode a H.264 compressed data input buffer and write it to the Surface
	 * set by InitDecoder function. This function waits until buffer will ready
	 * or time limit is exceed.
	 * 
	 * @param objData
	 *            The input H.264 encoded data buffer for decoding
	 * @return byte[] The decoded data buffer, or null
	 */
	public byte[] DecodeFrame(boolean bWait, Iop.IopObject objData) {
		// Objects that are not byte arrays are ignored and return null.
		if (objData.m_Type == Iop.OBJECT_TYPE.BYTEARRAY) {
			byte[] data = (byte[]) objData.m_obj;
			return DecodeFrame(bWait, data, data.length);
		}
		return null;
	}

	public byte[] DecodeFrame(boolean bWait, byte[] data) {
		return DecodeFrame(bWait, data, data.length);
	}
	public byte[] DecodeFrame(boolean bWait, byte[] data, int iLen) {
		// The decoder is started lazily on the first decode, so InitDecoder must have succeeded
		// first. In non-direct-draw mode the output buffer array is fetched here so decoded bytes
		// can be copied out.
		if (false == m_bIsDecodeStarted) {
			m_decoder.start();
			m_decodeInBufs = m_decoder.getInputBuffers();
			if (false == m_bDirectDraw) {
				m_decodeOutBufs = m_decoder.getOutputBuffers();
			}

			m_bIsDecodeStarted = true;
		}

		int inIndex = -1;
		byte[] bRet = null;

		try {
			if (bWait) {
				int iLoop = 0;
				int iLimit = 5;

				while (true) {
					inIndex = m_decoder.dequeueInputBuffer(10000);
					if (inIndex >= 0 || iLoop >= iLimit)
						break;

					iLoop++;
					Thread.yield();
				}

				// Waiting mode makes up to six dequeue attempts of 10 ms each, about 60 ms in all,
				// before giving up on this frame.
				if (inIndex < 0) {
					Log.e(TAG, "Dequeue Input buffer failed!!");
					return null;
				}
			} else {
				inIndex = m_decoder.dequeueInputBuffer(10000);
				if (inIndex < 0) {
					return null;
				}
			}
			
			m_decodeInBufs[inIndex].clear();
			m_decodeInBufs[inIndex].put(data, 0, iLen);
			m_decoder.queueInputBuffer(inIndex, 0, iLen, 10000, 0);
			// Only one output buffer is dequeued per input frame, so output can trail input and a
			// call may return null while the decoder is still filling.
			int iStatus = m_decoder.dequeueOutputBuffer(m_info, 10000);
			if (iStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
				m_decodeOutBufs = m_decoder.getOutputBuffers();
				Log.d(TAG, "Output buffer changed");
				if (false == m_bDirectDraw)
					return null;
			} else if (iStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
				Log.d(TAG, "Output format changed");
				if (false == m_bDirectDraw)
					return null;
			} else if (iStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
				Log.d(TAG, "Try again later..");
				if (false == m_bDirectDraw)
					return null;
			} else {
				if (iStatus < 0) {
					Log.e(TAG, "Unknown error!! - " + iStatus);
					if (false == m_bDirectDraw)
						return null;
				} else {
					if (false == m_bDirectDraw) {
						if (m_info.size > 0) {
							// The returned array is reused across calls and is reallocated only
							// when the frame size changes. A caller must copy it before the next
							// DecodeFrame call, or its contents will be overwritten.
							if (m_decodedData == null){
								m_decodedData = new byte[m_info.size];
							} else if (m_decodedData.length != m_info.size) {
								m_decodedData = new byte[m_info.size];
							}
								
							m_decodeOutBufs[iStatus].position(m_info.offset);
							m_decodeOutBufs[iStatus].limit(m_info.offset
									+ m_info.size);
							m_decodeOutBufs[iStatus].get(m_decodedData, 0,
									m_info.size);
							m_decodeOutBufs[iStatus].position(m_info.offset);
							m_decoder.releaseOutputBuffer(iStatus, false);
							return m_decodedData;
						} else {
							m_decoder.releaseOutputBuffer(iStatus, false);
							return null;
						}
					} else {
						// In direct-draw mode the frame is rendered to the Surface on release, and
						// the method returns null.
						m_decoder.releaseOutputBuffer(iStatus, true);
					}
				}
			}

			if (false == m_bDirectDraw) {
				bRet = m_decodedData;
			}
		} catch (Exception e) {
			Log.e(TAG, "Decoder Exception:" + e);
		}

		return bRet;
	}

	/**
	 * Start or Stop H.264 encoding. The encoded data is transmitted by
	 * Iop.sendMediaData from the encoding thread.
	 * 
	 * @param bStart
	 *            The input flags for start( true ) or stop( false ) encoding
	 *            and transmission
	 */
	public synchronized int ControlEncodingAndTransfer(boolean bStart) {
		// Returns -1 if already started, -2 without an initialised encoder, -3 when stopping while
		// not started, and 1 on success.
		if (bStart) {
			if (m_bIsTransferStart)
				return -1;

			if (null == m_encoder)
				return -2;

			// The encoder is started before the thread, because run() reads its buffers
			// immediately.
			m_bIsTransferStart = true;
			m_encoderIsBufferReady = false;
			m_encoder_FPS_iDelay = H264FPS_DEFAULT_DELAY;
			m_encoder_FPS_iCount = 0;
			m_encoder.start();
			m_encoder_FPS_lTime = System.currentTimeMillis();
			new Thread(this).start();
		} else {
			if (!m_bIsTransferStart)
				return -3;

			m_encoder.stop();
			// stop() leaves the codec unconfigured, and the next start() needs it configured.
			m_encoder.configure(m_encodeFormat, null, null,
					MediaCodec.CONFIGURE_FLAG_ENCODE);
			m_bIsTransferStart = false;
		}

		return 1;
	}

	/**
	 * Release all MediaCodec and etc. After call this API, you must initialize
	 * again to continue H.264 decoding or encoding and transmission.
	 */
	public void Release() {
		ReleaseDecoder();
		ReleaseEncoder();
	}

	public void ReleaseDecoder() {
		if (m_decoder != null) {
			m_decoder.stop();
			m_decoder.release();
			m_decoder = null;
		}
	}

	public synchronized void ReleaseEncoder() {
		if (m_encoder != null) {
			// Clearing the flag makes the encoding thread leave its loop.
			m_bIsTransferStart = false;
			m_encoder.stop();
			m_encoder.release();
			m_encoder = null;
			
			// Reset software encoder			
			mDataCount = 0;
			mSPSData = null;
			mFirstHeaderData = null;
			mIsSoftwareEncoder = false;
		}
		
		// This runs even without a hardware encoder, because the FFmpeg encoder may exist after a
		// failed hardware configure.
		if (mFFmpeg != null) {
			mFFmpeg.deinit();
			mFFmpeg = null;
		}
	}

	/**
	 * Internal API for get the supported color format. Only return YUV420
	 * Planar or Semi Planar.
	 * 
	 * @return int The integer value of supported color format
	 */
	private int CheckEncoderFormat() {
		int numCodecs = MediaCodecList.getCodecCount();
		MediaCodecInfo codecInfo = null;

		// The search stops at the first encoder that lists H.264. Only that codec's color formats
		// are checked, so -2 means that codec matched but offers neither YUV420 format.
		for (int i = 0; i < numCodecs && codecInfo == null; i++) {
			MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
			if (!info.isEncoder())
				continue;

			String[] types = info.getSupportedTypes();
			boolean found = false;

			for (int j = 0; j < types.length && !found; j++) {
				if (types[j].equalsIgnoreCase(H264MIME))
					found = true;
			}
			if (!found)
				continue;

			codecInfo = info;
			MediaCodecInfo.CodecCapabilities capabilities = codecInfo
					.getCapabilitiesForType(H264MIME);
			// Semi-planar is preferred because it is closest to the camera's NV21 layout and needs
			// only the chroma pairs swapped in onPreviewFrame.
			for (int j = 0; j < capabilities.colorFormats.length; j++) {
				// Please see MediaCodecInfo.CodecCapabilities for constants
				if (capabilities.colorFormats[j] == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
					Log.d(TAG, "Supported color format = YUV420SemiPlanar");
					return (capabilities.colorFormats[j]);
				}
			}

			for (int j = 0; j < capabilities.colorFormats.length; j++) {
				// Please see MediaCodecInfo.CodecCapabilities for constants
				if (capabilities.colorFormats[j] == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
					Log.d(TAG, "Supported color format = YUV420Planar");
					return (capabilities.colorFormats[j]);
				}
			}
		}

		if (codecInfo == null) {
			return (-1);
		} else
			return (-2);
	}

	/**
	 * The API for frame acknowledge for H.264 FPS control algorithms.
	 */
	public void SetFrameACK() {
		// m_encoder_FPS_iCount is the number of encoded frames not yet acknowledged. The capture
		// delay shrinks by 5 ms when fewer than 1 frame is outstanding and grows by 5 ms when more
		// than 5 are, clamped to 30 to 1000 ms. For example, a delay of 200 with 0 outstanding
		// becomes 195, and a delay of 33 drops to 30 rather than 28.
		int iNewDelay;

		// Adjust FPS
		if (--m_encoder_FPS_iCount < 0) {
			Log.e(TAG,
					"FPS Control system error - Count is less than zero:"
							+ m_encoder_FPS_iCount);
			m_encoder_FPS_iCount = 0;
		}

		if (m_encoder_FPS_iCount < H264FPS_GAP_LOWER) {
			iNewDelay = m_encoder_FPS_iDelay - H264FPS_GAP_HIGHER;
			if (iNewDelay < H264FPS_LIMIT_MIN)
				iNewDelay = H264FPS_LIMIT_MIN;

			if (m_encoder_FPS_iDelay != iNewDelay) {
				m_encoder_FPS_iDelay = iNewDelay;
				Log.d(TAG, "FPS Control - Delay Decrease to " + iNewDelay
						+ ", GAP:" + m_encoder_FPS_iCount);
			}
		} else if (m_encoder_FPS_iCount > H264FPS_GAP_HIGHER) {
			iNewDelay = m_encoder_FPS_iDelay + H264FPS_GAP_HIGHER;
			if (iNewDelay > H264FPS_LIMIT_MAX)
				iNewDelay = H264FPS_LIMIT_MAX;

			if (m_encoder_FPS_iDelay != iNewDelay) {
				m_encoder_FPS_iDelay = iNewDelay;
				Log.d(TAG, "FPS Control - Delay Increase to " + iNewDelay
						+ ", GAP:" + m_encoder_FPS_iCount);
			}
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (m_bIsTransferStart) {
			// A new preview frame is taken only after the encoder thread has consumed the previous
			// one and the current delay has elapsed. The default of 200 ms gives at most 5 frames
			// per second.
			if (false == m_encoderIsBufferReady) {
				// FPS Control
				long t = System.currentTimeMillis();
				// If the clock moves backwards, frames are skipped until it passes the last
				// capture time again.
				if (t >= m_encoder_FPS_lTime) {
					if ((t - m_encoder_FPS_lTime) >= m_encoder_FPS_iDelay) {
						m_encoder_FPS_lTime = t;

						if (m_pCamImage == null)
							m_pCamImage = new byte[data.length];
						else if (m_pCamImage.length != data.length) {
							m_pCamImage = new byte[data.length];
						}

						// The camera delivers NV21, so a planar encoder needs the chroma split
						// into separate planes. A semi-planar encoder takes U before V, while NV21
						// has V first, so each chroma pair is swapped.
						if (m_encoderColor == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
							YUV420SP2YUV420(data, m_pCamImage, H264_VIDEO_WIDTH,
									H264_VIDEO_HEIGHT);
						} else {
							System.arraycopy(data, 0, m_pCamImage, 0,
									data.length);
							for (int i = H264_VIDEO_WIDTH * H264_VIDEO_HEIGHT; i + 1 < data.length; i += 2) {
								m_pCamImage[i] = data[i + 1];
								m_pCamImage[i + 1] = data[i];
							}
						}
						m_encoderIsBufferReady = true;
					}

				}
			}
		}
	}

	@Override
	public void run() {
		MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

		byte[] buff = null;
		m_encodeInBufs = m_encoder.getInputBuffers();
		m_encodeOutputBufs = m_encoder.getOutputBuffers();

		while (m_bIsTransferStart) {
			if (!m_encoderIsBufferReady) {
				try {
					Thread.sleep(10);
				} catch (Exception e) {}
				continue;
			} else synchronized (this) {
				// Stop and release take the same lock, so the encoder is not used after them.
				if (!m_bIsTransferStart)
					break;
				try {
					if (mIsSoftwareEncoder) {
						// software
						mFFmpeg.encode(m_pCamImage);
						m_encoderIsBufferReady = false;
						m_encoder_FPS_iCount++;
					} else {
						// hw-encoder
						int inIndex = m_encoder.dequeueInputBuffer(100000);
						if (inIndex >= 0) {
							ByteBuffer buffer = m_encodeInBufs[inIndex];
							// A buffer that is too small is still queued back, empty, so the
							// dequeued input slot is returned to the codec.
							if (buffer.capacity() >= m_pCamImage.length) {
								buffer.clear();
								buffer.put(m_pCamImage);
								m_encoder.queueInputBuffer(inIndex, 0,
										m_pCamImage.length, 0, 0);
							} else {
								Log.e(TAG,
										"Encoder Queue capacity is too small - "
												+ buffer.capacity() + "/"
												+ m_pCamImage.length);
								m_encoder.queueInputBuffer(inIndex, 0, 0,
										0, 0);
							}

							m_encoderIsBufferReady = false;
						} else {
							Log.e(TAG,
									"Encoder dequeue Input failed - "
											+ inIndex);
							try {
								Thread.sleep(10);
							} catch (Exception e) {}
							continue;
						}

						int iStatus = m_encoder.dequeueOutputBuffer(info,
								10000);
						// If no output arrives within 10 ms, the class switches to the software
						// encoder for this frame and every later one. The switch is only undone by
						// InitEncoder or ReleaseEncoder.
						if (iStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
							Log.e(TAG, "Frame encoding: Try Again!!!");
							// Change software encoder
							mIsSoftwareEncoder = true;
							mFFmpeg.encode(m_pCamImage);
							m_encoder_FPS_iCount++;
						} else if (iStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
							Log.d(TAG, "Frame encoding: Buffer Changed!!!");
							m_encodeOutputBufs = m_encoder.getOutputBuffers();
						} else if (iStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
							Log.d(TAG, "Frame encoding: Format Changed!!!");
						} else if (iStatus < 0) {
							Log.e(TAG, "Frame encoding failed!!!![" + iStatus + "]");
						} else {
							if (info.size != 0) {
								if (buff == null)
									buff = new byte[info.size];
								else if (buff.length < info.size) {
									buff = new byte[info.size];
								}

								ByteBuffer buffer = m_encodeOutputBufs[iStatus];

								buffer.position(info.offset);
								buffer.limit(info.offset + info.size);
								buffer.get(buff, 0, info.size);
								buffer.position(info.offset);
							}
							m_encoder.releaseOutputBuffer(iStatus, false);
							if (info.size > 0) {
								if (USE_DEBUG)
									mFFmpeg.showMediaDataLog(buff, 5);
								
								// Don't send H.264 without SPS and I frame header
								// Fill the SPS Data 
								if ((mSPSData == null) && (mDataCount == 0) && 
									(mFFmpeg.findSPS(buff) >= 0)) {
									mSPSData = new byte[buff.length];
									System.arraycopy(buff, 0, mSPSData, 0, info.size);
									mDataCount++;
								// Fill the I Frame Header Data 
								} else if ((mSPSData != null) && (mFirstHeaderData == null) && 
										(mDataCount == 1) && (mFFmpeg.findIFrame(buff, 0) >= 0)) {
									mFirstHeaderData = new byte[mSPSData.length + info.size];
									System.arraycopy(mSPSData, 0, mFirstHeaderData, 0, mSPSData.length);
									System.arraycopy(buff, 0, mFirstHeaderData, mSPSData.length, info.size);
									mDataCount++;
								// Send SPS + Header Data + Data
								} else if ((mFirstHeaderData != null) && (mDataCount == 2)) {
									mFFmpeg.saveDataFile(mFirstHeaderData);
									Iop.sendMediaData(Iop.DARSAPI_MEDIA_TYPE_VIDEO_H264, mFirstHeaderData.length, mFirstHeaderData);
									// The 10 ms pause separates the header block from the first
									// data packet.
									try {Thread.sleep(10);} catch (Exception e) {}
									mFFmpeg.saveDataFile(buff); 
									Iop.sendMediaData(Iop.DARSAPI_MEDIA_TYPE_VIDEO_H264, info.size, buff);
									mDataCount++;
								// Send Data
								} else {
								    Iop.sendMediaData(Iop.DARSAPI_MEDIA_TYPE_VIDEO_H264, info.size, buff);
								}
									
								m_encoder_FPS_iCount++;
							}
						}
					}

				} catch (Exception e) {
					Log.e(TAG, "Encoder Exception occured! - " + e);
				}
				try {
					Thread.sleep(10);
				} catch (Exception e) {}
			}
		}

	}

	// convert from NV21(YUV420SP) to YUV420
	private static void YUV420SP2YUV420(byte[] yuv420sp, byte[] yuv420,
			int width, int height) {
		if (yuv420sp == null || yuv420 == null)
			return;
			
		// For 640x480, framesize is 307200. Y fills bytes 0 to 307199, the first chroma plane
		// starts at 307200, and the second starts at temp = 384000, with each chroma plane 76800
		// bytes. Both arrays must hold at least framesize * 3 / 2 bytes, and the width and height
		// must match the preview size.
		int framesize = width * height;
		// copy y
		System.arraycopy(yuv420sp, 0, yuv420, 0, framesize);
		
		int i = 0;
		int temp = framesize * 5 / 4;
		// The even bytes of the interleaved chroma, which NV21 stores first, go to the second
		// plane.
		for (i = 0; i < framesize / 2; i += 2) {
			yuv420[i / 2 + temp] = yuv420sp[framesize + i];
		}
	
		int j = 0;
		temp = 1;				
		// The odd bytes go to the first plane, directly after Y.
		for (j = 0; j < framesize / 2; j += 2) {
			yuv420[j / 2 + framesize] = yuv420sp[temp + framesize];
			temp += 2;
		}
	}
	
}
