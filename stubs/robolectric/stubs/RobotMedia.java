package stubs;

import io.github.jaredmdobson.concentus.OpusApplication;
import io.github.jaredmdobson.concentus.OpusDecoder;
import io.github.jaredmdobson.concentus.OpusEncoder;

import org.jcodec.codecs.h264.H264Decoder;
import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.VideoEncoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ipl.darsapi.Iop;

/**
 * Stands in for the robot's media side behind the relay: its camera streams H.264 it encodes with
 * jcodec (32-byte V4 header, 640x480 after H264_TRANS_START, 320x240 after H264_TRANS_START_QVGA, until
 * H264_TRANS_STOP) on event 15; its microphone streams a 440 Hz tone encoded with concentus (8-byte header, Opus
 * 16 kHz mono, 60 ms frames) on event 17 while requestFunction(2, v) has it on (v = 0: off). Its screen and speaker
 * take the phone's video between VIDEO_H264_TRANS_START/STOP and audio between AUDIO_AAC_TRANS_START/STOP:
 * receive() counts and decodes them (jcodec, concentus); tests read what came in.
 */
public final class RobotMedia {
    public static final int FPS = 15;
    public static final int TONE_HZ = 440;
    private static final int GOP = 15;
    private static final int RATE = 16000;
    private static final int FRAME_SAMPLES = RATE * 60 / 1000;

    private static final Map<Integer, List<byte[]>> sGops = new HashMap<>();
    private static volatile Thread sVideo;
    private static volatile Thread sAudio;
    private static final List<byte[]> sVideoSent = new ArrayList<>();

    private static boolean sTakingVideo;
    private static boolean sTakingAudio;
    private static H264Decoder sVideoDecoder;
    private static OpusDecoder sAudioDecoder;
    private static final List<Integer> sVideoTimestamps = new ArrayList<>();
    private static int sVideoDecoded;
    private static int sVideoWidth;
    private static int sVideoHeight;
    private static int sAudioDecoded;
    private static int sAudioReceived;
    private static ByteArrayOutputStream sPcm = new ByteArrayOutputStream();

    private RobotMedia() {
    }

    /** Raw media commands from the app; true when handled. */
    public static synchronized boolean onCommand(String cmd) {
        switch (cmd) {
            case "H264_TRANS_START":
                startVideo(640, 480);
                return true;
            case "H264_TRANS_START_QVGA":
                startVideo(320, 240);
                return true;
            case "H264_TRANS_STOP":
                sVideo = null;
                return true;
            case "VIDEO_H264_TRANS_START":
                sTakingVideo = true;
                sVideoDecoder = new H264Decoder();
                sVideoTimestamps.clear();
                sVideoDecoded = 0;
                return true;
            case "VIDEO_H264_TRANS_STOP":
                sTakingVideo = false;
                return true;
            case "AUDIO_AAC_TRANS_START":
                sTakingAudio = true;
                sAudioDecoder = null;
                sAudioDecoded = 0;
                sPcm = new ByteArrayOutputStream();
                return true;
            case "AUDIO_AAC_TRANS_STOP":
                sTakingAudio = false;
                return true;
        }
        return false;
    }

    /** Code 2: compressed audio, value (channel << 8 | type << 4 | quality), type 1 = Opus, 0 = off. */
    public static synchronized int requestFunction(int code, int value) {
        if (code != Iop.DARSAPI_FUNCTION_COMPRESSAUDIO)
            return -1;
        if (value == 0) {
            sAudio = null;
            return 1;
        }
        if (((value >> 4) & 0xF) != 1)
            return -1;
        int quality = value & 0xF;
        int bitrate = quality >= 1 && quality <= 5 ? 1024 * (1024 >> (quality - 1)) / 8 : 16384;
        Thread t = new Thread(() -> streamAudio(bitrate), "robot-audio");
        t.setDaemon(true);
        sAudio = t;
        t.start();
        return 1;
    }

    /** The app's media (sendMediaData): 5 = H.264 with the V4 header, 6 = audio with the 8-byte header. */
    public static synchronized int receive(int mediaType, int size, byte[] data) {
        if (mediaType == Iop.DARSAPI_MEDIA_TYPE_VIDEO_H264 && sTakingVideo && size >= 32 && data[0] == 1) {
            sVideoTimestamps.add(ByteBuffer.wrap(data, 1, 4).order(ByteOrder.LITTLE_ENDIAN).getInt());
            try {
                Picture p = sVideoDecoder.decodeFrame(ByteBuffer.wrap(data, 32, size - 32),
                        Picture.create(1280, 720, ColorSpace.YUV420J).getData());
                if (p != null) {
                    sVideoDecoded++;
                    sVideoWidth = p.getCroppedWidth();
                    sVideoHeight = p.getCroppedHeight();
                }
            } catch (RuntimeException e) {
                // not decodable (e.g. no SPS/PPS yet): counted as received only
            }
            return 1;
        }
        if (mediaType == Iop.DARSAPI_MEDIA_TYPE_COMPRESSEDAUDIO)
            sAudioReceived++;
        if (mediaType == Iop.DARSAPI_MEDIA_TYPE_COMPRESSEDAUDIO && sTakingAudio && size > 8 && data[4] == 2) {
            try {
                if (sAudioDecoder == null)
                    sAudioDecoder = new OpusDecoder(RATE, 1);
                byte[] pcm = new byte[FRAME_SAMPLES * 2];
                int n = sAudioDecoder.decode(data, 8, size - 8, pcm, 0, FRAME_SAMPLES, false);
                sPcm.write(pcm, 0, n * 2);
                sAudioDecoded++;
            } catch (Exception e) {
                // not an Opus frame
            }
            return 1;
        }
        return -1;
    }

    /** On cleanUp / disconnect: both streams stop and nothing more is taken. */
    public static synchronized void stopAll() {
        sVideo = null;
        sAudio = null;
        sTakingVideo = false;
        sTakingAudio = false;
    }

    public static synchronized boolean isStreamingVideo() {
        return sVideo != null;
    }

    public static synchronized boolean isStreamingAudio() {
        return sAudio != null;
    }

    /** Annex-B payloads of the video frames sent since the last H264_TRANS_START. */
    public static synchronized List<byte[]> videoSent() {
        return new ArrayList<>(sVideoSent);
    }

    /** Header timestamps (read little-endian) of the phone's video frames since VIDEO_H264_TRANS_START. */
    public static synchronized List<Integer> videoTimestamps() {
        return new ArrayList<>(sVideoTimestamps);
    }

    public static synchronized int videoDecoded() {
        return sVideoDecoded;
    }

    /** {width, height} of the last decoded phone video frame. */
    public static synchronized int[] videoSize() {
        return new int[]{sVideoWidth, sVideoHeight};
    }

    public static synchronized int audioDecoded() {
        return sAudioDecoded;
    }

    /** Audio packets that reached the robot, taken or not. */
    public static synchronized int audioReceived() {
        return sAudioReceived;
    }

    /** 16-bit little-endian PCM decoded from the phone's audio since AUDIO_AAC_TRANS_START. */
    public static synchronized byte[] audioPcm() {
        return sPcm.toByteArray();
    }

    private static void startVideo(int width, int height) {
        Thread t = new Thread(() -> streamVideo(width, height), "robot-video");
        t.setDaemon(true);
        sVideo = t;
        sVideoSent.clear();
        t.start();
    }

    private static void streamVideo(int width, int height) {
        List<byte[]> gop = gop(width, height);
        long start = System.currentTimeMillis();
        for (int n = 0; sVideo == Thread.currentThread(); n++) {
            byte[] frame = gop.get(n % gop.size());
            ByteBuffer b = ByteBuffer.allocate(32 + frame.length).order(ByteOrder.LITTLE_ENDIAN);
            b.put((byte) 1).putInt(n * 90000 / FPS).put((byte) 0);
            while (b.position() < 32)
                b.put((byte) -1);
            b.put(frame);
            synchronized (RobotMedia.class) {
                if (sVideo != Thread.currentThread())
                    return;
                sVideoSent.add(frame);
            }
            ShadowIop.deliver(Iop.DARSAPI_MESSAGE_H264VIDEO_RECEIVED, b.array());
            if (!sleepUntil(start + (n + 1) * 1000L / FPS))
                return;
        }
    }

    /** One group of pictures (an IDR with SPS/PPS, then P frames) of a moving pattern, made once per size. */
    private static List<byte[]> gop(int width, int height) {
        synchronized (sGops) {
            List<byte[]> gop = sGops.get(width);
            if (gop == null) {
                gop = new ArrayList<>();
                H264Encoder encoder = H264Encoder.createH264Encoder();
                encoder.setKeyInterval(GOP);
                for (int n = 0; n < GOP; n++) {
                    Picture p = Picture.create(width, height, ColorSpace.YUV420J);
                    byte[] y = p.getPlaneData(0);
                    for (int i = 0; i < y.length; i++)
                        y[i] = (byte) (((i % width + i / width + n * 8) & 0xFF) - 128);
                    VideoEncoder.EncodedFrame f = encoder.encodeFrame(p, ByteBuffer.allocate(width * height * 2));
                    ByteBuffer d = f.getData();
                    byte[] frame = new byte[d.remaining()];
                    d.get(frame);
                    gop.add(frame);
                }
                sGops.put(width, gop);
            }
            return gop;
        }
    }

    private static void streamAudio(int bitrate) {
        try {
            OpusEncoder encoder = new OpusEncoder(RATE, 1, OpusApplication.OPUS_APPLICATION_VOIP);
            encoder.setBitrate(bitrate);
            short[] pcm = new short[FRAME_SAMPLES];
            byte[] out = new byte[1275];
            long start = System.currentTimeMillis();
            for (int n = 0; sAudio == Thread.currentThread(); n++) {
                for (int i = 0; i < FRAME_SAMPLES; i++)
                    pcm[i] = (short) (8000 * Math.sin(2 * Math.PI * TONE_HZ * (n * FRAME_SAMPLES + i) / RATE));
                int len = encoder.encode(pcm, 0, FRAME_SAMPLES, out, 0, out.length);
                ByteBuffer b = ByteBuffer.allocate(8 + len).order(ByteOrder.LITTLE_ENDIAN);
                b.putInt(n * FRAME_SAMPLES).put((byte) 2).put((byte) -1).put((byte) -1).put((byte) -1).put(out, 0, len);
                synchronized (RobotMedia.class) {
                    if (sAudio != Thread.currentThread())
                        return;
                }
                ShadowIop.deliver(Iop.DARSAPI_MESSAGE_COMPRESSEDAUDIO_RECEIVED, b.array());
                if (!sleepUntil(start + (n + 1) * 60L))
                    return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static boolean sleepUntil(long time) {
        try {
            Thread.sleep(Math.max(1, time - System.currentTimeMillis()));
            return true;
        } catch (InterruptedException e) {
            return false;
        }
    }
}
