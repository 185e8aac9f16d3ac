/*
 * Microphone stand-in for trying ZenteTro on a machine without a sound card (not part of the app):
 * the TargetDataLine of WavMicrophoneMixer. Each open reads the WAV file named by ZENTETRO_MIC_WAV
 * (system property, else environment variable) from its start, converted to the opened format; the
 * file plays on while the line is started, at the format's frame rate, and after its end (or with
 * no file set) the line gives silence. Frames the reader leaves for longer than the buffer holds are
 * dropped, as on a real line.
 */
package com.peldedex.zentetro.standin.microphone;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.TargetDataLine;

final class WavMicrophoneLine implements TargetDataLine {

    /** Name of the setting (system property or environment variable) that gives the WAV file. */
    static final String WAV_SETTING = "ZENTETRO_MIC_WAV";

    /**
     * open() with no format uses this one. A real line's default format depends on the device.
     */
    private static final AudioFormat DEFAULT_FORMAT = new AudioFormat(44100f, 16, 1, true, false);

    private final WavMicrophoneMixer mixer;
    private final Object lock = new Object();
    private final List<LineListener> listeners = new CopyOnWriteArrayList<>();

    private AudioFormat format = DEFAULT_FORMAT;
    private int bufferSize;
    private AudioInputStream source;
    private boolean open;
    private boolean running;
    /** Frames the microphone has captured before the current run, and when that run started. */
    private long framesBeforeRun;
    private long runStartNanos;
    /** Frames handed to the reader or dropped. */
    private long framesTaken;

    WavMicrophoneLine(WavMicrophoneMixer mixer) {
        this.mixer = mixer;
    }

    @Override
    public void open(AudioFormat format, int bufferSize) throws LineUnavailableException {
        synchronized (lock) {
            if (open) {
                if (!format.matches(this.format)) throw new IllegalStateException("Line already open in " + this.format);
                return;
            }
            if (!WavMicrophoneMixer.LINE_INFO.isFormatSupported(format) || format.getFrameRate() <= 0) {
                throw new IllegalArgumentException("Format not supported: " + format);
            }
            source = openSource(format);
            this.format = format;
            int frameSize = format.getFrameSize();
            int size = bufferSize > 0 ? bufferSize : (int) (format.getFrameRate() / 2) * frameSize;
            // A real line may change a requested size to suit the device. Here it is only trimmed
            // to whole frames, e.g. 1001 bytes at 2-byte frames gives 1000.
            this.bufferSize = Math.max(frameSize, size - size % frameSize);
            framesBeforeRun = 0;
            framesTaken = 0;
            running = false;
            open = true;
        }
        mixer.openLines.add(this);
        notifyListeners(LineEvent.Type.OPEN);
    }

    @Override
    public void open(AudioFormat format) throws LineUnavailableException {
        open(format, AudioSystem.NOT_SPECIFIED);
    }

    @Override
    public void open() throws LineUnavailableException {
        open(DEFAULT_FORMAT);
    }

    /** The WAV file in [format], or null (silence) when the setting is blank. */
    private static AudioInputStream openSource(AudioFormat format) throws LineUnavailableException {
        String path = System.getProperty(WAV_SETTING);
        if (path == null || path.isBlank()) path = System.getenv(WAV_SETTING);
        if (path == null || path.isBlank()) {
            System.err.println("[microphone stand-in] " + WAV_SETTING + " is not set: the microphone gives silence");
            return null;
        }
        try {
            AudioInputStream in = AudioSystem.getAudioInputStream(new File(path));
            return in.getFormat().matches(format) ? in : AudioSystem.getAudioInputStream(format, in);
        } catch (Exception e) {
            LineUnavailableException failure = new LineUnavailableException(
                    "[microphone stand-in] cannot play " + path + " as " + format + ": " + e.getMessage());
            failure.initCause(e);
            throw failure;
        }
    }

    @Override
    public int read(byte[] b, int off, int len) {
        int frameSize = format.getFrameSize();
        if (len % frameSize != 0) throw new IllegalArgumentException("Length is not a whole number of frames: " + len);
        int done = 0;
        synchronized (lock) {
            while (done < len && open) {
                long ready = readyFrames();
                if (ready > 0) {
                    int n = (int) Math.min(ready, (len - done) / frameSize) * frameSize;
                    pull(b, off + done, n);
                    framesTaken += n / frameSize;
                    done += n;
                } else if (!running) {
                    break;
                } else {
                    long waitMs = (long) ((len - done) / frameSize * 1000L / format.getFrameRate());
                    try {
                        lock.wait(Math.max(1, Math.min(waitMs, 20)));
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        break;
                    }
                }
            }
        }
        return done;
    }

    /** Frames captured so far, counting only the time the line was started. */
    private long capturedFrames() {
        if (!running) return framesBeforeRun;
        return framesBeforeRun + (long) ((System.nanoTime() - runStartNanos) / 1e9 * format.getFrameRate());
    }

    /** Frames waiting in the buffer; older ones beyond its size are dropped first. */
    private long readyFrames() {
        long bufferFrames = bufferSize / format.getFrameSize();
        long ready = capturedFrames() - framesTaken;
        if (ready > bufferFrames) skip(ready - bufferFrames);
        return Math.min(ready, bufferFrames);
    }

    private void skip(long frames) {
        byte[] scratch = new byte[4096 * format.getFrameSize()];
        while (frames > 0) {
            int n = (int) Math.min(frames, 4096);
            pull(scratch, 0, n * format.getFrameSize());
            frames -= n;
            framesTaken += n;
        }
    }

    /** Fills [len] bytes from the file, with silence after its end. */
    private void pull(byte[] b, int off, int len) {
        int done = 0;
        while (source != null && done < len) {
            int r;
            try {
                r = source.read(b, off + done, len - done);
            } catch (IOException e) {
                System.err.println("[microphone stand-in] WAV read failed: " + e.getMessage());
                r = -1;
            }
            if (r <= 0) closeSource();
            else done += r;
        }
        Arrays.fill(b, off + done, off + len, (byte) 0);
    }

    private void closeSource() {
        try {
            if (source != null) source.close();
        } catch (IOException ignored) {
            // nothing left to read from it either way
        }
        source = null;
    }

    @Override
    public void start() {
        synchronized (lock) {
            if (!open || running) return;
            runStartNanos = System.nanoTime();
            running = true;
        }
        notifyListeners(LineEvent.Type.START);
    }

    @Override
    public void stop() {
        synchronized (lock) {
            if (!running) return;
            framesBeforeRun = capturedFrames();
            running = false;
            lock.notifyAll();
        }
        notifyListeners(LineEvent.Type.STOP);
    }

    @Override
    public void close() {
        synchronized (lock) {
            if (!open) return;
            if (running) framesBeforeRun = capturedFrames();
            running = false;
            open = false;
            closeSource();
            lock.notifyAll();
        }
        mixer.openLines.remove(this);
        notifyListeners(LineEvent.Type.CLOSE);
    }

    @Override
    public void flush() {
        synchronized (lock) {
            if (open) skip(readyFrames());
            lock.notifyAll();
        }
    }

    @Override
    public void drain() {
        synchronized (lock) {
            while (open && running && readyFrames() > 0) {
                try {
                    lock.wait(20);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    @Override
    public int available() {
        synchronized (lock) {
            return open ? (int) readyFrames() * format.getFrameSize() : 0;
        }
    }

    @Override public boolean isRunning() { synchronized (lock) { return running; } }

    /**
     * Java Sound lets a started line stay inactive until it actually captures. Here active always
     * equals running.
     */
    @Override public boolean isActive() { return isRunning(); }

    @Override public boolean isOpen() { synchronized (lock) { return open; } }

    @Override public AudioFormat getFormat() { synchronized (lock) { return format; } }

    @Override public int getBufferSize() { synchronized (lock) { return bufferSize; } }

    @Override public int getFramePosition() { return (int) getLongFramePosition(); }

    @Override public long getLongFramePosition() { synchronized (lock) { return capturedFrames(); } }

    @Override
    public long getMicrosecondPosition() {
        synchronized (lock) {
            return (long) (capturedFrames() * 1_000_000L / format.getFrameRate());
        }
    }

    @Override public float getLevel() { return AudioSystem.NOT_SPECIFIED; }

    @Override public Line.Info getLineInfo() { return WavMicrophoneMixer.LINE_INFO; }

    @Override public Control[] getControls() { return new Control[0]; }

    @Override public boolean isControlSupported(Control.Type control) { return false; }

    @Override
    public Control getControl(Control.Type control) {
        throw new IllegalArgumentException("Control not supported: " + control);
    }

    @Override public void addLineListener(LineListener listener) { listeners.add(listener); }

    @Override public void removeLineListener(LineListener listener) { listeners.remove(listener); }

    private void notifyListeners(LineEvent.Type type) {
        LineEvent event = new LineEvent(this, type, getLongFramePosition());
        for (LineListener listener : listeners) listener.update(event);
    }
}
