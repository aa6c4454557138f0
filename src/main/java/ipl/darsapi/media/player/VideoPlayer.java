/*
 * Feeds queued elements to a decoder on a single background thread. play queues an element only
 * when a decoder is set, then wakes the thread. The thread removes elements in arrival order and
 * calls decoder.decode on each. When the queue is empty, it waits on the queue's monitor. stop
 * interrupts and joins the thread and clears it so start can run again. The decoder callbacks here
 * do nothing with the output.
 */
package ipl.darsapi.media.player;

import android.content.Context;

import ipl.darsapi.media.QueueElement;
import ipl.darsapi.media.codec.Decoder;

import java.util.ArrayDeque;
import java.util.Deque;

public class VideoPlayer implements Decoder.DecoderDelegate {

    private Context context = null;

    private Decoder decoder;
    private Deque<QueueElement> queue = new ArrayDeque<>();
    private Thread thread;

    public VideoPlayer(Context context) {
        this.context = context;
    }

    public Decoder getDecoder() {
        return decoder;
    }

    public void setDecoder(Decoder decoder) {
        this.decoder = decoder;
    }

    /**
     * At most one thread runs; a second start has no effect until stop clears the field.
     */
    public int start() {
        if (thread == null) {
            thread = new Thread(runnable, "VideoPlayer");
            thread.start();
        }

        return 0;
    }

    public int stop() {
        if (thread != null) {
            thread.interrupt();
            try {
                thread.join();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Clearing the field lets start create a new thread.
            thread = null;
        }
        return 0;
    }

    public int play(QueueElement el) {
        if (decoder != null) {
            synchronized (queue) {
                queue.add(el);
                // Wakes the playback thread if it is waiting on an empty queue.
                queue.notifyAll();
            }
        }
        return 0;
    }

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            while (thread != null && thread.isInterrupted() == false) {
                if (decoder != null) {
                    // The size is read outside the lock; only this thread removes elements, so a
                    // non-empty queue stays non-empty until the removal below.
                    if (queue.size() > 0) {
                        QueueElement el = null;
                        synchronized (queue) {
                            el = queue.removeFirst();
                        }
                        decoder.decode(el);
                    } else {
                        synchronized (queue) {
                            try {
                                // Blocks until play adds an element, unless one came in since the
                                // check above; an interrupt from stop throws here and ends the loop.
                                if (queue.size() == 0)
                                    queue.wait();
                            } catch (Exception e) {
                                e.printStackTrace();
                                break;
                            }
                        }
                    }
                }
            }
        }
    };

    @Override
    public void onDecoded(int code, QueueElement el) {
    }

    @Override
    public void onDecodeError(int code, int error) {

    }
}
