/*
 * Plays 16-bit PCM through a streaming AudioTrack on its own maximum-priority thread. play sends
 * elements to decoder.decode when a decoder is set; decoded output comes back through onDecoded
 * when this player is that decoder's delegate. Without a decoder, play queues the raw element
 * while a track exists. The playback thread takes elements from the head of the queue and scales
 * them when amp is not 1. It writes them to the track, then trims the backlog. stop interrupts and
 * joins that thread, which stops and releases the track as it exits.
 */
package ipl.darsapi.media.player;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import ipl.darsapi.media.QueueElement;
import ipl.darsapi.media.codec.Decoder;

import java.util.ArrayDeque;
import java.util.Deque;

public class AudioPlayer implements Decoder.DecoderDelegate {

    private static final int DEFAULT_CHANNEL_COUNT = 1;
    private static final int DEFAULT_SAMPLERATE = 16000;
    private final int FRAME_MS = 20;

    private final String TAG = this.getClass().getSimpleName();
    /**
     * Starts as the voice-call stream and is replaced on each start.
     */
    private int streamType = AudioManager.STREAM_VOICE_CALL;

    private Context context = null;

    private AudioTrack audioTrack;
    private int sampleRate = DEFAULT_SAMPLERATE;
    private int channelConfig = AudioFormat.CHANNEL_OUT_MONO;
    private int encodingPcmBitConfig = AudioFormat.ENCODING_PCM_16BIT;

    /**
     * Shared by play, onDecoded and the playback thread; adds and removes synchronize on the queue
     * object.
     */
    private Deque<QueueElement> queue = new ArrayDeque<>();
    private Decoder decoder;
    private Thread thread;

    private float amp = 1.0f;

    public AudioPlayer(Context context) {
        this.context = context;
    }

    /**
     * A track is built only when none exists; if one is already playing, the fields are updated
     * and 0 is returned without touching the track.
     */
    private int _start(int streamType, int samplerate, int channelCount, int session) {
        this.streamType = streamType;
        this.sampleRate = samplerate;
        this.channelConfig = channelCount;

        if (audioTrack == null) {
            // The minimum buffer the platform allows for these parameters is used as the track's
            // buffer size.
            int minBuffer = AudioTrack.getMinBufferSize(samplerate, channelCount, encodingPcmBitConfig);
            // A negative session means no audio session ID is passed; startPlayOnly always uses
            // -1.
            if (session < 0)
                audioTrack = new AudioTrack(streamType, samplerate, channelCount, encodingPcmBitConfig, minBuffer, AudioTrack.MODE_STREAM);
            else
                audioTrack = new AudioTrack(streamType, samplerate, channelCount, encodingPcmBitConfig, minBuffer, AudioTrack.MODE_STREAM, session);
            audioTrack.setVolume(1.0f);
            int st = audioTrack.getState();

            // On failure -1 is returned, no playback thread starts and the track is released, so the
            // next start builds a new one.
            if (st == AudioTrack.STATE_INITIALIZED) {
                thread = new Thread(runnable, "AudioPlayer");
                thread.setPriority(Thread.MAX_PRIORITY);
                thread.start();
                return 0;
            }
            audioTrack.release();
            audioTrack = null;
            return -1;
        }
        return 0;
    }

    public int start(int streamType, int session) {
        // Reuses the current sampleRate and channelConfig fields, which start as 16000 Hz mono.
        return _start(streamType, sampleRate, channelConfig, session);
    }

    public int startPlayOnly(int streamType) {
        return _start(streamType, sampleRate, channelConfig, -1);
    }

    public int stop() {
        if (thread != null) {
            thread.interrupt();
            try {
                // Join waits for the thread to release the track, so a later start can build a new
                // one.
                thread.join();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * With no decoder and no track, the element is dropped; the returned size is the playback
     * backlog.
     */
    public int play(QueueElement el) {
        if (decoder != null) {
            decoder.decode(el);
        } else if (audioTrack != null) {
            synchronized (queue) {
                queue.add(el);
            }
        }
        return queue.size();
    }

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {

            // This thread owns the track from play through to release.
            audioTrack.play();
            while(thread != null && thread.isInterrupted() == false) {
                QueueElement el = null;
                synchronized (queue) {
                    if (queue.size() > 0)
                        el = queue.removeFirst();
                }

                if(el == null) {
                    try {
                        // Polls every 100 ms while the queue is empty; an interrupt from stop
                        // throws here and breaks the loop.
                        Thread.sleep(100);
                    } catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }
                } else {
                    if(audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
                        if (amp != 1.0f)
                            el = amplifier(el, amp);
                        // bufferLength acts as an end index, so offset 0 with length 640 writes
                        // 640 bytes, which is 320 samples or 20 ms at 16000 Hz mono.
                        audioTrack.write(el.buffer, el.offset, el.bufferLength - el.offset);
                        // Drop a fifth of the backlog to keep playback latency low
                        synchronized (queue) {
                            // After each write, a fifth of the remaining backlog is discarded from
                            // the oldest end; 12 queued removes 2, and fewer than 5 removes none.
                            int cnt = queue.size() / 5;
                            while (cnt-- > 0)
                                queue.removeFirst();
                        }
                    }
                }
            }
            // The field is cleared after release, so the next _start builds a new track.
            audioTrack.stop();
            audioTrack.release();
            audioTrack = null;
        }
    };

    @Override
    public void onDecoded(int code, QueueElement el) {
        // Decoded elements are queued even when no track exists; they are played only once a
        // thread is running.
        synchronized (queue) {
            queue.add(el);
        }
    }


    @Override
    public void onDecodeError(int code, int error) {

    }

    public Decoder getDecoder() {
        return decoder;
    }

    public void setDecoder(Decoder decoder) {
        this.decoder = decoder;
    }


    public float getAmp() {
        return amp;
    }

    public void setAmp(float amp) {
        this.amp = amp;
    }

    /**
     * Treats the buffer as little-endian 16-bit samples: the low byte is masked unsigned and the
     * high byte keeps its sign. Each sample is scaled and truncated, and only its low 16 bits are
     * stored. For example, bytes 0x10 0x00 are 16, which with amp 2.0 become 32, written as 0x20
     * 0x00.
     */
    private QueueElement amplifier(QueueElement el, float amp) {
        int tmp = 0;
        byte[] result = new byte[el.bufferLength];
        for (int i = 0, j = 0; i < el.bufferLength; i += 2, j += 2) {
            tmp = (int) (((el.buffer[i] & 0xff) | (el.buffer[i + 1] << 8)) * amp);
            result[j] = (byte) (tmp & 0xff);
            result[j + 1] = (byte) ((tmp & 0xFF00) >> 8);
        }
        el.buffer = result;
        el.bufferLength = result.length;
        return el;
    }
}
