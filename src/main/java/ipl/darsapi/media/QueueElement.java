/*
 * Mutable holder for one queued audio or video buffer slice, carrying its type, offset and length,
 * timestamp, rotation and an arbitrary tag.
 */
package ipl.darsapi.media;

public class QueueElement {
    public static final int TYPE_AUDIO = 0;
    public static final int TYPE_VIDEO = 1;

    public int type;
    public byte[] buffer;
    public int offset;
    public int bufferLength;
    public long ts;
    public int rotation;
    public Object tag;

    public QueueElement(int type, byte[] buffer, int offset, int bufferLength, long ts, int rotation, Object tag) {
        this.type = type;
        // Keeps the caller's array reference, not a copy.
        this.buffer = buffer;
        this.offset = offset;
        this.bufferLength = bufferLength;
        this.ts = ts;
        this.rotation = rotation;
        this.tag = tag;
    }
}
