// Stand-in for the scoring service's microphone recorder: AudioRecord (16 kHz, mono, 16-bit) read on
// its own thread, written to a WAV file and handed to the callback buffer by buffer.
package com.chivox;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class AIRecorder {
    private static final int SAMPLE_RATE = 16000;
    private volatile boolean running = false;
    private volatile Thread thread;

    public interface Callback {
        void onStarted();

        void onStopped();

        void onData(byte[] data, int size);
    }

    public void start(final String wavPath, final Callback callback) {
        stop();
        new File(wavPath).getParentFile().mkdirs();
        running = true;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                record(wavPath, callback);
            }
        });
        thread.start();
    }

    public void stop() {
        running = false;
        Thread recordThread = thread;
        if (recordThread != null && recordThread != Thread.currentThread()) {
            try {
                recordThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public boolean isRunning() {
        return running;
    }

    private void record(String wavPath, Callback callback) {
        int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        byte[] buffer = new byte[bufferSize];
        try {
            RandomAccessFile file = new RandomAccessFile(wavPath, "rw");
            file.setLength(0);
            file.write(new byte[44]);
            audioRecord.startRecording();
            callback.onStarted();
            while (running) {
                int size = audioRecord.read(buffer, 0, buffer.length);
                if (size > 0) {
                    file.write(buffer, 0, size);
                    callback.onData(buffer, size);
                }
            }
            audioRecord.stop();
            file.seek(0);
            file.write(wavHeader((int) file.length() - 44));
            file.close();
        } catch (IOException e) {
            Log.e("AIRecorder", "record: " + e.getMessage());
        } finally {
            audioRecord.release();
        }
        callback.onStopped();
    }

    private static byte[] wavHeader(int dataSize) {
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes()).putInt(36 + dataSize).put("WAVE".getBytes());
        header.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1);
        header.putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2).putShort((short) 2).putShort((short) 16);
        header.put("data".getBytes()).putInt(dataSize);
        return header.array();
    }
}
