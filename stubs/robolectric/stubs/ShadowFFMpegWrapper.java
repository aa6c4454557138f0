package stubs;

import org.jcodec.common.Codec;
import org.jcodec.common.MuxerTrack;
import org.jcodec.common.VideoCodecMeta;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Packet;
import org.jcodec.common.model.Size;
import org.jcodec.containers.mp4.muxer.MP4Muxer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for libFFMpegWrapper.so's raw-file recorder behind ipl.darsapi.FFMpegWrapper, on jcodec's MP4 muxer.
 * openH264rawFile opens the raw and info temp files; initH264rawFile keeps the SPS/PPS bytes and the size in the
 * info file; writeH264rawFile appends each packet (2-byte big-endian NAL length + NAL without start code) with its
 * arrival time to the raw file; closeH264rawFile muxes them into an .mp4 (key packets get the SPS/PPS in front).
 */
@Implements(className = "ipl.darsapi.FFMpegWrapper", isInAndroidSdk = false)
public class ShadowFFMpegWrapper {
    private static final byte[] START = {0, 0, 0, 1};

    private File rawFile;
    private File infoFile;
    private DataOutputStream raw;
    private long startTime;

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected boolean openH264rawFile(String path, String fileName) {
        try {
            rawFile = new File(path);
            infoFile = new File(fileName);
            raw = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(rawFile)));
            startTime = System.currentTimeMillis();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Implementation
    protected void initH264rawFile(byte[] data, int len, int width, int height) {
        try (DataOutputStream info = new DataOutputStream(new FileOutputStream(infoFile))) {
            info.writeInt(width);
            info.writeInt(height);
            info.writeInt(len);
            info.write(data, 0, len);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Implementation
    protected void writeH264rawFile(byte[] data, int len, boolean isKey) {
        try {
            raw.writeLong(System.currentTimeMillis() - startTime);
            raw.writeBoolean(isKey);
            raw.writeInt(len);
            raw.write(data, 0, len);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Implementation
    protected int closeH264rawFile(String fileName) {
        try {
            raw.close();
            if (!infoFile.exists())
                return -1;
            byte[] header;
            int width, height;
            try (DataInputStream info = new DataInputStream(new FileInputStream(infoFile))) {
                width = info.readInt();
                height = info.readInt();
                header = new byte[info.readInt()];
                info.readFully(header);
            }
            List<long[]> times = new ArrayList<>();
            List<byte[]> frames = new ArrayList<>();
            try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(rawFile)))) {
                while (true) {
                    long time;
                    try {
                        time = in.readLong();
                    } catch (EOFException end) {
                        break;
                    }
                    boolean key = in.readBoolean();
                    byte[] packet = new byte[in.readInt()];
                    in.readFully(packet);
                    ByteBuffer frame = ByteBuffer.allocate((key ? header.length : 0) + 4 + packet.length - 2);
                    if (key)
                        frame.put(header);
                    frame.put(START).put(packet, 2, packet.length - 2);
                    times.add(new long[]{time, key ? 1 : 0});
                    frames.add(frame.array());
                }
            }
            try (SeekableByteChannel out = NIOUtils.writableChannel(new File(fileName))) {
                MP4Muxer muxer = MP4Muxer.createMP4MuxerToChannel(out);
                MuxerTrack track = muxer.addVideoTrack(Codec.H264,
                        VideoCodecMeta.createSimpleVideoCodecMeta(new Size(width, height), ColorSpace.YUV420J));
                long pts = 0;
                for (int i = 0; i < frames.size(); i++) {
                    long duration = i + 1 < frames.size() ? Math.max(1, times.get(i + 1)[0] - times.get(i)[0]) : 66;
                    track.addFrame(Packet.createPacket(ByteBuffer.wrap(frames.get(i)), pts, 1000, duration, i,
                            times.get(i)[1] == 1 ? Packet.FrameType.KEY : Packet.FrameType.INTER, null));
                    pts += duration;
                }
                muxer.finish();
            }
            return 0;
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
    }
}
