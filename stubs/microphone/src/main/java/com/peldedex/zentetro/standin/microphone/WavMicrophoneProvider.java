/*
 * Microphone stand-in for trying ZenteTro on a machine without a sound card (not part of the app).
 * A Java Sound mixer provider, registered in META-INF/services, whose one mixer, "ZenteTro WAV
 * microphone", offers a TargetDataLine that plays the WAV file named by the setting ZENTETRO_MIC_WAV
 * (system property or environment variable) at its real rate, converted to the format the line is
 * opened with, and then gives silence. Only the README's start command puts it on the class path.
 */
package com.peldedex.zentetro.standin.microphone;

import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

/** Offers the {@link WavMicrophoneMixer} to {@link javax.sound.sampled.AudioSystem}. */
public final class WavMicrophoneProvider extends MixerProvider {

    @Override
    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[] {WavMicrophoneMixer.INFO};
    }

    /** Null asks for this provider's default mixer, which is the same one. */
    @Override
    public Mixer getMixer(Mixer.Info info) {
        if (info == null || info == WavMicrophoneMixer.INFO) return WavMicrophoneMixer.INSTANCE;
        throw new IllegalArgumentException("Mixer not supported: " + info);
    }
}
