/*
 * Mutable holder of the video settings, each 0 until set. Encoder.configureVideo keeps the object
 * itself, while Decoder.configureVideo runs uninit, stores it and runs init, so a decoder is
 * rebuilt only when configureVideo is called again, not when a setter changes the held object.
 */
package ipl.darsapi.media.codec;

/**
 * Video settings handed to an encoder or decoder.
 */
public class VideoConfig {
    private int width;
    private int height;
    private int bps;
    private int fps;
    private int keyFrameRate;
    private int previewFormat;

    public int getWidth() { return width; }
    public void setWidth(int width) { this.width = width; }
    public int getHeight() { return height; }
    public void setHeight(int height) { this.height = height; }
    public int getBps() { return bps; }
    public void setBps(int bps) { this.bps = bps; }
    public int getFps() { return fps; }
    public void setFps(int fps) { this.fps = fps; }
    public int getKeyFrameRate() { return keyFrameRate; }
    public void setKeyFrameRate(int keyFrameRate) { this.keyFrameRate = keyFrameRate; }
    public int getPreviewFormat() { return previewFormat; }
    public void setPreviewFormat(int previewFormat) { this.previewFormat = previewFormat; }

    @Override
    public String toString() {
        // Unset fields print as 0: width 640 and height 480 alone give 640x480 bps 0 fps 0 key 0
        // format 0.
        return width + "x" + height + " bps " + bps + " fps " + fps + " key " + keyFrameRate + " format " + previewFormat;
    }
}
