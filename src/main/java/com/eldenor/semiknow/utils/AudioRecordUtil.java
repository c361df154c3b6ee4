/*
 * startRecording opens the microphone and chooses the file. On failure it releases the recorder
 * and clears soundFile, so getSoundFile then returns null. Otherwise a writer thread reserves 44
 * header bytes, appends raw PCM while the volatile recording flag is set, and then overwrites the
 * header with the final lengths. stopRecording clears the flag, waits for the writer, and only
 * then stops and releases the recorder that the writer reads from.
 */
package com.eldenor.semiknow.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Records a voice message from the microphone into a 16 kHz mono 16-bit WAV file in the app's
 * cache folder. startRecording begins on a background thread; stopRecording ends it and completes
 * the WAV header, after which getSoundFile names the finished file.
 */
public class AudioRecordUtil {
    private static final String TAG = "CXC_AudioRecordUtil";
    private static final int SAMPLE_RATE = 16000;

    private AudioRecord audioRecord;
    private Thread recordThread;
    private volatile boolean recording;
    private String soundFile;

    @SuppressLint("MissingPermission")
    public void startRecording(Context context) {
        // getMinBufferSize returns a negative error code when the format is unsupported. The
        // fallback of 16000 × 2 = 32000 bytes is one second of 16-bit mono audio.
        int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        if (bufferSize <= 0) {
            bufferSize = SAMPLE_RATE * 2;
        }
        // The timestamp in the name gives each recording its own file.
        File file = new File(context.getCacheDir(), "voice_" + System.currentTimeMillis() + ".wav");
        soundFile = file.getAbsolutePath();
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            audioRecord.startRecording();
            // startRecording can return without recording, for example when the microphone is
            // busy, so the state is checked explicitly.
            if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                throw new IllegalStateException("Microphone not recording");
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "Exception: " + e.getMessage());
            if (audioRecord != null) {
                audioRecord.release();
            }
            audioRecord = null;
            soundFile = null;
            return;
        }
        // Set before the thread starts; otherwise the writer's loop would exit at once.
        recording = true;
        final int size = bufferSize;
        recordThread = new Thread(() -> writeWav(file, size));
        recordThread.start();
    }

    public void stopRecording() {
        recording = false;
        if (recordThread != null) {
            try {
                // Waits up to 2 s so the writer can finish its last read and write the header
                // before the recorder is released. After the timeout it continues regardless.
                recordThread.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            recordThread = null;
        }
        if (audioRecord != null) {
            try {
                audioRecord.stop();
            } catch (Exception e) {
                LogUtils.e(TAG, "Exception: " + e.getMessage());
            }
            audioRecord.release();
            audioRecord = null;
        }
    }

    public String getSoundFile() {
        return soundFile;
    }

    private void writeWav(File file, int bufferSize) {
        byte[] buffer = new byte[bufferSize];
        long dataLength = 0;
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Reserves room for the header, whose size fields are only known once recording ends.
            out.write(new byte[44]);
            while (recording) {
                // read returns a negative error code on failure. The sleep below keeps such a loop
                // from spinning.
                int read = audioRecord != null ? audioRecord.read(buffer, 0, buffer.length) : -1;
                if (read > 0) {
                    out.write(buffer, 0, read);
                    dataLength += read;
                } else {
                    Thread.sleep(20);
                }
            }
        } catch (IOException | InterruptedException e) {
            LogUtils.e(TAG, "Exception: " + e.getMessage());
        }
        // Runs after an I/O error too, writing a header for the bytes counted up to that point.
        try (RandomAccessFile wav = new RandomAccessFile(file, "rw")) {
            wav.seek(0);
            wav.write(wavHeader(dataLength));
        } catch (IOException e) {
            LogUtils.e(TAG, "IOException: " + e.getMessage());
        }
    }

    private static byte[] wavHeader(long dataLength) {
        int channels = 1;
        int bits = 16;
        // 16000 samples × 1 channel × 16 bits ÷ 8 = 32000 bytes per second.
        long byteRate = (long) SAMPLE_RATE * channels * bits / 8;
        // The RIFF size excludes the first 8 bytes ("RIFF" and this field), so it is 44 − 8 = 36
        // plus the data length.
        long riffLength = dataLength + 36;
        byte[] h = new byte[44];
        h[0] = 'R'; h[1] = 'I'; h[2] = 'F'; h[3] = 'F';
        putInt(h, 4, riffLength);
        h[8] = 'W'; h[9] = 'A'; h[10] = 'V'; h[11] = 'E';
        h[12] = 'f'; h[13] = 'm'; h[14] = 't'; h[15] = ' ';
        // A PCM fmt chunk is 16 bytes long, and format code 1 at offset 20 means uncompressed PCM.
        putInt(h, 16, 16);
        h[20] = 1;
        h[22] = (byte) channels;
        putInt(h, 24, SAMPLE_RATE);
        putInt(h, 28, byteRate);
        // Block align: 1 channel × 2 bytes = 2. The high bytes of these two-byte fields stay zero
        // from the array's initialisation.
        h[32] = (byte) (channels * bits / 8);
        h[34] = (byte) bits;
        h[36] = 'd'; h[37] = 'a'; h[38] = 't'; h[39] = 'a';
        putInt(h, 40, dataLength);
        return h;
    }

    /**
     * Writes little-endian, low byte first: 32000 is 0x7D00, stored as 00 7D 00 00.
     */
    private static void putInt(byte[] b, int offset, long value) {
        b[offset] = (byte) (value & 0xff);
        b[offset + 1] = (byte) ((value >> 8) & 0xff);
        b[offset + 2] = (byte) ((value >> 16) & 0xff);
        b[offset + 3] = (byte) ((value >> 24) & 0xff);
    }
}
