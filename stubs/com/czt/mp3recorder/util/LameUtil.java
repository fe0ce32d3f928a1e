// Stand-in for com.czt.mp3recorder.util.LameUtil, the native LAME MP3 encoder of the original app.
// Encodes for real through jump3r, LAME ported to Java. Mono only: the app records one channel.
package com.czt.mp3recorder.util;

import de.sciss.jump3r.lowlevel.LameEncoder;

import javax.sound.sampled.AudioFormat;

public class LameUtil {
    public static LameEncoder encoder;

    /**
     * Bit rate in kbps, quality as LAME's q (0 best .. 9 fastest). jump3r encodes at the input
     * rate, so outSampleRate must equal inSampleRate (the app passes the same value); right is
     * not used since the app records mono.
     */
    public static synchronized void init(int inSampleRate, int inChannel, int outSampleRate, int outBitrate, int quality) {
        close();
        encoder = new LameEncoder(new AudioFormat(inSampleRate, 16, 1, true, false),
                outBitrate, LameEncoder.CHANNEL_MODE_MONO, quality, false);
    }

    /**
     * Encodes samples of bufferLeft into mp3buf and returns the bytes written (often 0 while
     * LAME fills a frame), or -1 when mp3buf is too small, as LAME does.
     */
    public static synchronized int encode(short[] bufferLeft, short[] bufferRight, int samples, byte[] mp3buf) {
        byte[] pcm = new byte[samples * 2];
        for (int i = 0; i < samples; i++) {
            pcm[2 * i] = (byte) bufferLeft[i];
            pcm[2 * i + 1] = (byte) (bufferLeft[i] >> 8);
        }
        try {
            return encoder.encodeBuffer(pcm, 0, pcm.length, mp3buf);
        } catch (ArrayIndexOutOfBoundsException e) {
            return -1;
        }
    }

    /**
     * Writes the last frames into mp3buf and returns their length.
     */
    public static synchronized int flush(byte[] mp3buf) {
        return encoder.encodeFinish(mp3buf);
    }

    public static synchronized void close() {
        if (encoder != null) {
            encoder.close();
            encoder = null;
        }
    }
}
