/*
 * Microphone stand-in for trying ZenteTro on a machine without a sound card (not part of the app):
 * the mixer of WavMicrophoneProvider. It captures only: 16-bit signed PCM, mono or stereo, either
 * byte order, at any rate; each getLine gives a new WavMicrophoneLine.
 */
package com.peldedex.zentetro.standin.microphone;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.TargetDataLine;

final class WavMicrophoneMixer implements Mixer {

    static final Mixer.Info INFO = new Mixer.Info("ZenteTro WAV microphone", "ZenteTro",
            "Microphone stand-in playing the WAV file named by " + WavMicrophoneLine.WAV_SETTING, "1.0") { };

    static final WavMicrophoneMixer INSTANCE = new WavMicrophoneMixer();

    static final DataLine.Info LINE_INFO = new DataLine.Info(TargetDataLine.class, new AudioFormat[] {
            pcm16(1, false), pcm16(2, false), pcm16(1, true), pcm16(2, true),
    }, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED);

    /** Lines open at the moment. */
    final List<WavMicrophoneLine> openLines = new CopyOnWriteArrayList<>();

    private volatile boolean open;

    private WavMicrophoneMixer() { }

    private static AudioFormat pcm16(int channels, boolean bigEndian) {
        return new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, AudioSystem.NOT_SPECIFIED, 16, channels,
                2 * channels, AudioSystem.NOT_SPECIFIED, bigEndian);
    }

    @Override public Mixer.Info getMixerInfo() { return INFO; }

    @Override public Line.Info[] getSourceLineInfo() { return new Line.Info[0]; }

    @Override public Line.Info[] getTargetLineInfo() { return new Line.Info[] {LINE_INFO}; }

    @Override public Line.Info[] getSourceLineInfo(Line.Info info) { return new Line.Info[0]; }

    @Override
    public Line.Info[] getTargetLineInfo(Line.Info info) {
        return isLineSupported(info) ? getTargetLineInfo() : new Line.Info[0];
    }

    @Override public boolean isLineSupported(Line.Info info) { return info != null && info.matches(LINE_INFO); }

    @Override
    public Line getLine(Line.Info info) {
        if (!isLineSupported(info)) throw new IllegalArgumentException("Line not supported: " + info);
        return new WavMicrophoneLine(this);
    }

    @Override
    public int getMaxLines(Line.Info info) { return isLineSupported(info) ? AudioSystem.NOT_SPECIFIED : 0; }

    @Override public Line[] getSourceLines() { return new Line[0]; }

    @Override public Line[] getTargetLines() { return openLines.toArray(new Line[0]); }

    @Override
    public void synchronize(Line[] lines, boolean maintainSync) {
        throw new IllegalArgumentException("Synchronization not supported");
    }

    @Override
    public void unsynchronize(Line[] lines) {
        throw new IllegalArgumentException("Synchronization not supported");
    }

    @Override public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) { return false; }

    @Override public Line.Info getLineInfo() { return new Line.Info(Mixer.class); }

    @Override public void open() { open = true; }

    @Override public void close() { open = false; }

    @Override public boolean isOpen() { return open; }

    @Override public Control[] getControls() { return new Control[0]; }

    @Override public boolean isControlSupported(Control.Type control) { return false; }

    @Override
    public Control getControl(Control.Type control) {
        throw new IllegalArgumentException("Control not supported: " + control);
    }

    /**
     * Listeners on the mixer are ignored, so opening or closing it sends no events. In Java Sound,
     * a Line's listeners are told of open and close.
     */
    @Override public void addLineListener(LineListener listener) { }

    @Override public void removeLineListener(LineListener listener) { }
}
