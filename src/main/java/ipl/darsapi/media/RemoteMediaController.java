/*
 * Bridges the Iop transport to local capture and playback. initialize registers this object as
 * Iop's media handler and as the capturers' delegate. Incoming H264 and compressed audio arrive in
 * OnH264Frame and OnCompressedAudio, lose their headers and are queued to the video or audio
 * player. Frames encoded from camera and microphone come back through onEncoded, get the matching
 * header and go to Iop.sendMediaData. Encoders and decoders are created lazily when capture or
 * playback starts, and are detached, uninitialized and released on stop; initialize must run
 * first, since most methods use the capturers and players without null checks.
 */
package ipl.darsapi.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import ipl.darsapi.Category;
import ipl.darsapi.DarsapiMediaHandler;
import ipl.darsapi.Iop;
import ipl.darsapi.Logger;
import ipl.darsapi.media.capturer.AudioCapturer;
import ipl.darsapi.media.capturer.VideoCapturer;
import ipl.darsapi.media.codec.AudioConfig;
import ipl.darsapi.media.codec.Decoder;
import ipl.darsapi.media.codec.Encoder;
import ipl.darsapi.media.codec.VideoConfig;
import ipl.darsapi.media.player.AudioPlayer;
import ipl.darsapi.media.player.VideoPlayer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class RemoteMediaController extends MediaController implements DarsapiMediaHandler, AudioCapturer.AudioCaptureDelegate
        , VideoCapturer.VideoCaptureDelegate, Encoder.EncoderDelegate{
    private AudioCapturer audioCapturer;
    private AudioPlayer audioPlayer;
    private VideoCapturer videoCapturer;
    private VideoPlayer videoPlayer;

    /**
     * Set once the first keyframe has been sent with the encoder's codec info in front of it;
     * until then onEncoded drops video frames. switchCamera clears it so a new camera's stream
     * again starts from a keyframe.
     */
    private boolean isSendFirstIFrame = false;
    /**
     * Timestamp of the first received audio packet with a nonzero value; later packet timestamps
     * are made relative to it.
     */
    private int firstTimestamp = 0;

    /**
     * Tracks whether a remote video or audio request is active, so unInitialize only sends the
     * matching off request.
     */
    private boolean requestVideo = false;
    private boolean requestAudio = false;

    private int startAudioTs = 0;
    private int startVideoTs = 0;

    private int requestVideoBitrate = 0;
    private int requestAudioBitrate = 0;

    /**
     * How the audio player was last started: 0 stopped, 1 started with the capturer's session id,
     * -1 started play-only because no session existed. The capturer start and stop methods read it
     * to restart the player when the session situation changes.
     */
    private int audioPlayer_WithRecord = 0;
    /**
     * Type argument of the last startAudioPlayer call, reused when the player is restarted.
     */
    private int audioPlayer_lastType = 0;

    private boolean isClosed = false;

    public RemoteMediaController(Context context){
        super();
        this.context = context;
    }

    @Override
    public int initialize(){
        // Registering here routes Iop's incoming media to OnH264Frame and OnCompressedAudio on
        // this object.
        Iop.SetMediaHandler(this);
        videoCapturer = VideoCapturer.getInstance(context);
        audioCapturer = AudioCapturer.getInstance(context);
        videoPlayer = new VideoPlayer(context);
        audioPlayer = new AudioPlayer(context);

        // The capturers report back to this object; encoded frames arrive separately via onEncoded
        // once an encoder with this delegate is attached.
        audioCapturer.setDelegate(this);
        videoCapturer.setDelegate(this);

        audioPlayer_WithRecord = 0;
        audioPlayer_lastType = 0;

        return 0;
    }
    @Override
    public int unInitialize(){
        // Remote streams are turned off first, then the handler is cleared so Iop no longer has
        // this object to deliver frames to while players and capturers are torn down.
        if(requestAudio)
            requestAudioOff();
        if(requestVideo)
            requestVideoOff();

        Iop.SetMediaHandler(null);
        stopAudioPlayer();
        stopVideoPlayer();
        stopAudioCapturer();
        stopVideoPreview();

        return 0;
    }

    /**
     * UI and video capture control
     *
     */

    @Override
    public int startVideoPreview(){
        // Any running preview and its encoder are torn down first, so normally a fresh H264
        // encoder is built below with the default size, bitrate, frame rate and keyframe rate,
        // tied to the capturer's preview format.
        stopVideoPreview();
        videoCapturer.start(videoCapturer.getCurrentCameraID(), preView);

        if(videoCapturer.getEncoder() == null){
            Encoder enc = Encoder.createEncoder(CODEC_H264);
            VideoConfig videoConfig = new VideoConfig();
            videoConfig.setWidth(DEFAULT_VIDEO_WIDTH);
            videoConfig.setHeight(DEFAULT_VIDEO_HEIGHT);
            videoConfig.setBps(DEFAULT_VIDEO_BITRATE);
            videoConfig.setFps(DEFAULT_VIDEO_FPS);
            videoConfig.setKeyFrameRate(DEFAULT_VIDEO_KEY_FRAME_RATE);
            videoConfig.setPreviewFormat(videoCapturer.getPreviewFormat());
            enc.configureVideo(videoConfig);
            // The encoder reports to onEncoded, which frames and sends its output.
            enc.setDelegate(this);
            videoCapturer.setEncoder(enc);
        }

        return 0;
    }

    @Override
    public int startVideoPreview(int resoultion){
        // Only VIDEO_QUALITY_QVGA takes the low-resolution path, with low capture size and low
        // bitrate; every other value falls through to the default preview.
        if(resoultion == VIDEO_QUALITY_QVGA){
            stopVideoPreview();
            videoCapturer.start(videoCapturer.getCurrentCameraID(), preView, DEFAULT_VIDEO_WIDTH_LOW, DEFAULT_VIDEO_HEIGHT_LOW, 0, DEFAULT_VIDEO_FPS);

            if(videoCapturer.getEncoder() == null){
                Encoder enc = Encoder.createEncoder(CODEC_H264);
                VideoConfig videoConfig = new VideoConfig();
                videoConfig.setWidth(DEFAULT_VIDEO_WIDTH_LOW);
                videoConfig.setHeight(DEFAULT_VIDEO_HEIGHT_LOW);
                videoConfig.setBps(DEFAULT_VIDEO_BITRATE_LOW);
                videoConfig.setFps(DEFAULT_VIDEO_FPS);
                videoConfig.setKeyFrameRate(DEFAULT_VIDEO_KEY_FRAME_RATE);
                videoConfig.setPreviewFormat(videoCapturer.getPreviewFormat());
                enc.configureVideo(videoConfig);
                enc.setDelegate(this);
                videoCapturer.setEncoder(enc);
            }
        }else
            startVideoPreview();

        return 0;
    }


    @Override
    public int stopVideoPreview(){
        // The encoder is detached from the capturer before it is uninitialized and released, so
        // the capturer no longer holds it when preview stops.
        Encoder enc = videoCapturer.getEncoder();
        if(enc != null){
            videoCapturer.setEncoder(null);
            enc.uninit();
            Encoder.releaseEncoder(enc);
        }
        videoCapturer.stopPreview();

        return 0;
    }

    @Override
    public int startAudioCapturer(int type, int codecID, int quality){
        // An existing encoder is kept; otherwise one is made for codecID. If creation fails,
        // capture still starts without an encoder, so nothing reaches onEncoded.
        if(audioCapturer.getEncoder() == null) {
            Encoder enc = Encoder.createEncoder(codecID);
            if(enc !=null) {
                enc.init();
                AudioConfig audioConfig = new AudioConfig();
                audioConfig.setSampleRate(DEFAULT_AUDIO_SAMPLERATE);
                audioConfig.setChannelCount(DEFAULT_AUDIO_CHANNELS);
                int bitRate = DEFAULT_AUDIO_BITRATE;
                // Unmatched quality values keep DEFAULT_AUDIO_BITRATE. For example
                // AUDIO_QUALITY_32K gives 1024 * 256 / 8 = 32768 and AUDIO_QUALITY_8K gives 8192.
                switch (quality){
                    case AUDIO_QUALITY_128K:bitRate = 1024 * 1024   / 8;break;
                    case AUDIO_QUALITY_64K:bitRate = 1024 * 512    / 8;break;
                    case AUDIO_QUALITY_32K:bitRate = 1024 * 256  / 8;break;
                    case AUDIO_QUALITY_16K:bitRate = 1024 * 128    / 8;break;
                    case AUDIO_QUALITY_8K:bitRate = 1024 * 64 / 8;break;
                }
                audioConfig.setBps(bitRate);
                enc.configureAudio(audioConfig);
                enc.setDelegate(this);
                audioCapturer.setEncoder(enc);
            }
        }

        audioCapturer.start(type);

        // A player started play-only had no session; now that the capturer is running, it is
        // restarted with the same type so startAudioPlayer can pick up the capturer's session id.
        if(audioPlayer_WithRecord == -1){
            Log.d(TAG, "Audio player need to restart by audio recorder!");
            stopAudioPlayer();
            startAudioPlayer(audioPlayer_lastType);
        }

        return 0;
    }



    @Override
    public int stopAudioCapturer(){
        Encoder enc = audioCapturer.getEncoder();
        if(enc != null){
            audioCapturer.setEncoder(null);
            enc.uninit();
            Encoder.releaseEncoder(enc);
        }
        audioCapturer.stop();

        // The reverse of the step in startAudioCapturer: a player tied to the capturer session is
        // restarted with its last type once the capturer stops, and may then fall back to
        // play-only.
        if(audioPlayer_WithRecord == 1){
            Log.d(TAG, "Audio player need to restart by audio recorder!");
            stopAudioPlayer();
            startAudioPlayer(audioPlayer_lastType);
        }

        return 0;
    }

    @Override
    public int switchCamera(){
        // Only cameras 0 and 1 are toggled; any other id is left as is.
        int currentID = videoCapturer.getCurrentCameraID();
        if(currentID == 0)
            videoCapturer.changeCamera(1);
        else if(currentID == 1)
            videoCapturer.changeCamera(0);

        // Makes onEncoded wait for the next IDR frame and resend codec info before more video goes
        // out.
        isSendFirstIFrame = false;
        return 0;
    }

    @Override
    public int requestVideoOn(int resolution){
        // QVGA and all other resolutions map to two fixed command strings sent through
        // requestVideoOn(String).
        if(resolution == VIDEO_QUALITY_QVGA){
            String command = "H264_TRANS_START_QVGA";
            this.requestVideoOn(command);
        }else{
            String command = "H264_TRANS_START";
            this.requestVideoOn(command);
        }
        return 0;
    }

    @Override
    public int requestVideoOn(String command){
        Logger.d(TAG, "requestVideo command : " + command);
        Iop.sendCommand(command);
        requestVideo = true;

        return 0;
    }

    @Override
    public int requestVideoOff(){
        String command = "H264_TRANS_STOP";
        Iop.sendCommand(command);
        requestVideo = false;

        return 0;
    }

    @Override
    public int requestVideoOff(String command){
        // The command is chosen by the caller; the flag is cleared whatever the command is.
        Iop.sendCommand(command);
        requestVideo = false;

        return 0;
    }

    @Override
    public int requestAudioOn(int codecID, int channelID, int quality){
        // Any codec other than CODEC_AAC or CODEC_OPUS is sent as type 0, the same as AAC.
        int audioType = 0;
        if(codecID == CODEC_AAC)
            audioType = 0;
        else if(codecID == CODEC_OPUS)
            audioType = 1;

        // requestAudioBitrate keeps its previous value for an unmatched quality.
        switch(quality){
            case AUDIO_QUALITY_128K:requestAudioBitrate = 1024 * 1024   / 8;break;
            case AUDIO_QUALITY_64K:requestAudioBitrate = 1024 * 512     / 8;break;
            case AUDIO_QUALITY_32K:requestAudioBitrate = 1024 * 256  / 8;break;
            case AUDIO_QUALITY_16K:requestAudioBitrate = 1024 * 128    / 8;break;
            case AUDIO_QUALITY_8K:requestAudioBitrate = 1024 * 64 / 8;break;
        }

        //(3 ~ 0bit:quality, 7 ~ 4bit:codec, 11 ~ 8bit:channel)
        int nParam = 0;
        // Channel and codec type are masked to four bits each and shifted into place. Example:
        // channel 2, Opus (type 1), quality 3 gives 0x200 | 0x10 | 0x3 = 0x213.
        nParam = nParam | ((channelID & 0xF) << 8);
        nParam = nParam | ((audioType & 0xF) << 4);
        nParam = nParam | quality;

        Logger.d(TAG, "requestAudio codec : " + codecID + " quality : " + quality + " param : " + nParam + " hexParam : 0x"+Integer.toHexString(nParam));
        Iop.requestFunction(Iop.DARSAPI_FUNCTION_COMPRESSAUDIO, nParam);

        requestAudio = true;
        startAudioTs = 0;
        return 0;
    }

    @Override
    public int requestAudioOff(){
        Logger.d(TAG, "requestAudioOff");
        // A parameter of 0 to the same function id is the off request.
        Iop.requestFunction(Iop.DARSAPI_FUNCTION_COMPRESSAUDIO, 0);

        requestAudio = false;
        return 0;
    }

    /**
     * Send data switcher control
     *
     */

    @Override
    public int enableSendVideo(boolean enable){
        // These only set the inherited flags that onEncoded checks; capture and encoding continue
        // either way.
        enableVideo = enable;
        return 0;
    }

    @Override
    public int enableSendAudio(boolean enable){
        enableAudio = enable;
        return 0;
    }

    @Override
    public int enableSilenceDataWrtieToAudioTrackWhenNoData(boolean isWriteSlient){
        return 0;
    }


    /**
     *
     * Receive data control
     * use DarsapiMediaHandler
     *
     */

    @Override
    public int OnH264Frame(int iDataSize, byte[] pH264Frame){
        Category.SetPacketReceived();

        byte[] buffer;
        int rotationDegree = 0;
        boolean rotatChanged = false;

        // Null, empty or out-of-range sizes return delayTime with nothing played; every path
        // returns delayTime.
        if(pH264Frame == null || pH264Frame.length == 0 || iDataSize < 0 || iDataSize > pH264Frame.length)
            return delayTime;

        // Handle V4H264Header (32 bytes: version, 4-byte timestamp, rotation type, padding)
        if(pH264Frame[0] == 1){
            // A first byte of 1 marks the 32-byte header that onEncoded writes, and frames shorter
            // than that header are dropped. Any other first byte treats the whole buffer as raw
            // H264 with timestamp and rotation 0.
            if(iDataSize < 32)
                return delayTime;

            byte[] tempTsData = new byte[4];
            System.arraycopy(pH264Frame, 1, tempTsData, 0, 4);
            // Bytes 1 to 4 are read little-endian; for example 0x10 0x27 0x00 0x00 yields 10000.
            int timestamp = ByteBuffer.wrap(tempTsData, 0, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();

            int type = pH264Frame[5];

            // Rotation types 1, 2 and 3 map to 90, 180 and 270 degrees; 0 or any other value
            // leaves 0.
            switch(type){
                case 1:rotationDegree = 90;break;
                case 2:rotationDegree = 180;break;
                case 3:rotationDegree = 270;break;
            }

            // Stored in the inherited field so that startVideoPlayer applies it to the next
            // decoder it creates.
            videoRotation = rotationDegree;

            buffer = new byte[iDataSize - 32];
            System.arraycopy(pH264Frame, 32, buffer, 0, iDataSize - 32);

            QueueElement q = new QueueElement(QueueElement.TYPE_VIDEO, buffer, 0, iDataSize - 32, timestamp, rotationDegree, null);

            Decoder videoDec = videoPlayer.getDecoder();
            if(videoDec != null){
                // A changed rotation tears down the current decoder; the player is rebuilt with
                // the new videoRotation at the end of this branch, after the callback has received
                // the frame.
                if(videoDec.getDegree() != rotationDegree){
                    Logger.d(TAG, "video rotation changed!!! curr : " + videoDec.getDegree() + " new rotation : " + rotationDegree);
                    stopVideoPlayer();
                    rotatChanged = true;
                }
                videoPlayer.play(q);
            }

            Logger.d(TAG, "OnH264Frame byteArrayToHex : " + byteArrayToHex(buffer, 5));

            if(mediaBufferCallback != null)
                mediaBufferCallback.onVideoReceivedData(CODEC_H264, q.buffer, q.bufferLength, (int)q.ts);

            if(rotatChanged)
                startVideoPlayer();
        }else{
            buffer = new byte[iDataSize];

            System.arraycopy(pH264Frame, 0, buffer, 0, iDataSize);

            QueueElement q = new QueueElement(QueueElement.TYPE_VIDEO, buffer, 0, iDataSize, 0L, 0, null);

            Decoder videoDec = videoPlayer.getDecoder();

            // Frames are only queued while a decoder exists, that is after startVideoPlayer.
            if(videoDec != null)
                videoPlayer.play(q);

            if(mediaBufferCallback != null)
                mediaBufferCallback.onVideoReceivedData(CODEC_H264, q.buffer, q.bufferLength, (int)q.ts);
        }

        return delayTime;
    }


    @Override
    public void OnYUVFrame(int iColorSpace, int iWidth, int iHeight, int iYUVSize, byte[] pYUV){
        return;
    }


    @Override
    public void OnBitmapData(Bitmap bitmap) {
        return;
    }

    @Override
    public void OnPCMData(int sampleRate, int channelCount, byte[] audioData, int size) {
        return;
    }


    @Override
    public void OnCompressedAudio(int iDataSize, byte[] pAudio){
        Category.SetPacketReceived();

        // A packet needs at least the 8-byte header and a size within the array.
        if(pAudio == null || iDataSize < 8 || iDataSize > pAudio.length)
            return;

        int codecID = CODEC_AAC;
        // Byte 4 selects the codec: 2 is Opus, and 1 or anything else is AAC.
        byte type = pAudio[4];

        switch(type){
            case 1:codecID = CODEC_AAC;break;
            case 2:codecID = CODEC_OPUS;break;
        }

        Decoder audioDec = audioPlayer.getDecoder();

        // The decoder is made lazily from the first packet's codec byte and kept, so later packets
        // with a different codec byte still go to it. If creation fails, the packet is still
        // reported to the callback but not played.
        if(audioDec == null){
            audioDec = Decoder.createDecoder(codecID);
            if(audioDec != null){
                audioDec.init();
                AudioConfig audioConfig = new AudioConfig();
                audioConfig.setChannelCount(DEFAULT_AUDIO_CHANNELS);
                audioConfig.setSampleRate(DEFAULT_AUDIO_SAMPLERATE);
                audioDec.configureAudio(audioConfig);
                audioDec.setDelegate(audioPlayer);
                audioPlayer.setDecoder(audioDec);
            }
        }

        // 8-byte header: 4-byte timestamp, codec type, padding
        int bufferLen = iDataSize - 8;

        byte[] buffer = new byte[bufferLen];

        System.arraycopy(pAudio, 8, buffer, 0, bufferLen);

        byte[] tempTsData = new byte[4];
        System.arraycopy(pAudio, 0, tempTsData, 0, tempTsData.length);
        int timestamp = ByteBuffer.wrap(tempTsData, 0, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();

        Logger.d(TAG, "OnCompressedAudio iDataSize : " + iDataSize +" pAudio : " + byteArrayToHex(pAudio, 16) + " ts : " + timestamp);

        // The first nonzero timestamp becomes the base; for example, packets stamped 5000 and 5040
        // are queued at 0 and 40.
        if(firstTimestamp == 0)
            firstTimestamp = timestamp;

        timestamp -= firstTimestamp;

        QueueElement q = new QueueElement(QueueElement.TYPE_AUDIO, buffer, 0, bufferLen, timestamp, 0, null);

        if(audioPlayer.getDecoder() != null)
            audioPlayer.play(q);

        if(mediaBufferCallback != null)
            mediaBufferCallback.onAudioReceivedData(codecID, q.buffer, q.bufferLength, (int)q.ts);
    }

    @Override
    public void onEncoded(int codecID, QueueElement q){
        Logger.d(TAG, "onEncoded q.type : " + q.type + " ts : " + q.ts);

        // Video and audio each go out only while their send flag is enabled; the captured-data
        // callback below runs regardless.
        if(q.type == QueueElement.TYPE_VIDEO){
            if(enableVideo) {
                byte type = 0;
                // Rotation degrees map back to the type byte that OnH264Frame reads; any other
                // value sends type 0.
                switch (q.rotation){
                    case 0:type = 0;break;
                    case 90:type = 1;break;
                    case 180:type = 2;break;
                    case 270:type = 3;break;
                }

                // Only the low 32 bits of the timestamp fit the header.
                byte[] tempTs = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt((int)q.ts).array();

                // 32-byte header: marker 1, four little-endian timestamp bytes, rotation type, then
                // 26 bytes of 0xFF padding. This is the same layout OnH264Frame parses.
                byte[] v4Header = {
                        1,
                        tempTs[0],
                        tempTs[1],
                        tempTs[2],
                        tempTs[3],
                        type,
                        -1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,
                        -1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1
                };

                // Until the first IDR frame, NAL units are dropped. The check reads the byte after
                // a four-byte start code, so it expects buffers to begin with such a code.
                if(!isSendFirstIFrame){
                    int bufferOffset = 0;
                    // wait for an IDR frame (NAL type 5) before sending anything
                    if(q.buffer.length > 4 && (q.buffer[bufferOffset + 4] & 0x1F) == 5){
                        Encoder encoder = videoCapturer.getEncoder();
                        if(encoder != null){
                            byte[] codecInfo = encoder.getCodecInfo();

                            // The first frame sent carries the encoder's codec info between the
                            // header and the frame data; later frames carry only the header and
                            // the data. If no encoder is attached, the flag stays false and the
                            // next IDR frame is tried instead.
                            ByteBuffer byteBuffer = ByteBuffer.allocate(q.bufferLength + codecInfo.length + v4Header.length);
                            byteBuffer.put(v4Header);
                            byteBuffer.put(codecInfo);
                            byteBuffer.put(q.buffer, 0, q.bufferLength);
                            byte[] newData = byteBuffer.array();

                            Logger.d(TAG, "sendMediaData DARSAPI_MEDIA_TYPE_VIDEO_H264");
                            Iop.sendMediaData(Iop.DARSAPI_MEDIA_TYPE_VIDEO_H264, newData.length, newData);

                            isSendFirstIFrame = true;
                        }
                    }
                }else{
                    ByteBuffer byteBuffer = ByteBuffer.allocate(q.bufferLength + v4Header.length);
                    byteBuffer.put(v4Header);
                    byteBuffer.put(q.buffer, 0, q.bufferLength);
                    byte[] newData = byteBuffer.array();

                    Logger.d(TAG, "sendMediaData DARSAPI_MEDIA_TYPE_VIDEO_H264");
                    Iop.sendMediaData(Iop.DARSAPI_MEDIA_TYPE_VIDEO_H264, newData.length, newData);
                }
            }
        }else if(q.type == QueueElement.TYPE_AUDIO){
            if(enableAudio) {
                byte type = 0;
                // Unknown codec ids are labelled AAC, the same default OnCompressedAudio uses when
                // reading.
                switch (codecID){
                    case CODEC_AAC:type = 1;break;
                    case CODEC_OPUS:type = 2;break;
                    default:type = 1;break;
                }

                // The same 8-byte layout OnCompressedAudio parses: the timestamp written
                // little-endian by shifts, the codec type byte, then three 0xFF bytes.
                byte[] header = {
                        (byte)(q.ts & 0xFF),
                        (byte)((q.ts >> 8) & 0xFF),
                        (byte)((q.ts >> 16) & 0xFF),
                        (byte)((q.ts >> 24) & 0xFF),
                        type,
                        -1,
                        -1,
                        -1
                };

                ByteBuffer byteBuffer = ByteBuffer.allocate(8 + q.bufferLength);
                byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
                byteBuffer.put(header);
                byteBuffer.put(q.buffer, 0, q.bufferLength);
                byte[] newData = byteBuffer.array();

                Logger.d(TAG, "sendMediaData DARSAPI_MEDIA_TYPE_COMPRESSEDAUDIO codec : " + codecID + " totalLength : " +(q.bufferLength + 8) + " newData : " + newData.length);

                Iop.sendMediaData(Iop.DARSAPI_MEDIA_TYPE_COMPRESSEDAUDIO, q.bufferLength + 8, newData);
            }
        }


        // The callbacks get the encoded payload without the transport header.
        if(mediaBufferCallback != null){
            if(q.type == QueueElement.TYPE_VIDEO){
                mediaBufferCallback.onVideoCapturedData(codecID, q.buffer, q.bufferLength, (int)q.ts);
            }else if(q.type == QueueElement.TYPE_AUDIO){
                mediaBufferCallback.onAudioCapturedData(codecID, q.buffer, q.bufferLength, (int)q.ts);
            }
        }


    }

    @Override
    public void onEncodeError(int encoderId, int errorCode){
        return;
    }

    @Override
    public void onAudioCaptureError(int errorCode) {
        return;
    }

    @Override
    public void onAudioCapturedData(QueueElement q) {
        return;
    }

    @Override
    public void onVideoCapturedData(QueueElement q) {
        return;
    }


    @Override
    public void onVideoCapturerError(int errorCode, String description){
        return;
    }

    @Override
    public void onCameraResolutionChanged(int width, int height) {
        return;
    }

    @Override
    public void startRecording(String path) throws Exception {
        return;
    }

    @Override
    public void stopRecording() {
        return;
    }

    @Override
    public Bitmap getLastBitmapImage() {
        // Returns null before initialize, before playback starts, or when the decoder has no
        // image.
        Bitmap output = null;

        if(videoPlayer != null){
            Decoder vdo = videoPlayer.getDecoder();
            if(vdo != null)
                output = vdo.getLastImage();
        }

        return output;
    }

    @Override
    public int startAudioPlayer(int type){
        // A negative session id means the capturer has no active session, so the player starts on
        // its own; otherwise it is attached to that session. Either way the mode is recorded for
        // the restarts done when the capturer starts or stops.
        int session = audioCapturer.GetSessionId();

        audioPlayer_lastType = type;

        if(session < 0){
            audioPlayer_WithRecord = -1;
            Log.d(TAG, "Start Audio player without recorder: " + session);
            audioPlayer.startPlayOnly(type);
        }else{
            audioPlayer_WithRecord = 1;
            Log.d(TAG, "Start Audio player with recorder!");
            audioPlayer.start(type, session);
        }

        return 0;
    }

    @Override
    public int stopAudioPlayer(){
        // The decoder is detached before it is uninitialized so the player stops holding it.
        // Clearing the mode flag afterwards means a later capturer change does not restart a
        // stopped player.
        if(audioPlayer != null){
            Decoder audioDec = audioPlayer.getDecoder();
            audioPlayer.setDecoder(null);
            if(audioDec != null)
                audioDec.uninit();
            audioPlayer.stop();
        }

        audioPlayer_WithRecord = 0;

        return 0;
    }

    @Override
    public int startVideoPlayer(){
        Logger.d(TAG, "startVideoPlayer videoPlayer.getDecoder() : " + videoPlayer.getDecoder());

        // Does nothing if a decoder already exists, so a rotation change only takes effect after
        // stopVideoPlayer clears it.
        if(videoPlayer.getDecoder() == null){
            Decoder videoDec = Decoder.createDecoder(CODEC_H264);
            VideoConfig videoConfig = new VideoConfig();
            videoConfig.setWidth(DEFAULT_VIDEO_WIDTH);
            videoConfig.setHeight(DEFAULT_VIDEO_HEIGHT);
            videoDec.configureVideo(videoConfig);
            videoDec.setPlayView(playerView);
            videoDec.setDegree(videoRotation);
            videoPlayer.setDecoder(videoDec);
            videoPlayer.start();
        }

        return 0;
    }

    @Override
    public int stopVideoPlayer(){
        Logger.d(TAG, "stopVideoPlayer");


        if(videoPlayer != null){
            Decoder videoDec = videoPlayer.getDecoder();
            videoPlayer.setDecoder(null);
            if(videoDec != null)
                videoDec.uninit();
            videoPlayer.stop();
        }

        return 0;
    }

    @Override
    public int setPlayAmp(float amp){
        audioPlayer.setAmp(amp);
        return 0;
    }



}
