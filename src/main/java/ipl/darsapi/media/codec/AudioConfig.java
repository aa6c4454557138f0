/*
 * Mutable holder of three audio settings, each 0 until set. configureAudio on Encoder or Decoder
 * keeps this very object, so later setter calls change what the codec holds.
 */
package ipl.darsapi.media.codec;

/**
 * Audio settings handed to an encoder or decoder.
 */
public class AudioConfig {
    private int sampleRate;
    private int channelCount;
    private int bps;

    public int getSampleRate() { return sampleRate; }
    public void setSampleRate(int sampleRate) { this.sampleRate = sampleRate; }
    public int getChannelCount() { return channelCount; }
    public void setChannelCount(int channelCount) { this.channelCount = channelCount; }
    public int getBps() { return bps; }
    public void setBps(int bps) { this.bps = bps; }
}
