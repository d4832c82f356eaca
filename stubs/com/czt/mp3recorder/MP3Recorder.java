// Stand-in for the MP3 microphone recorder: no MP3 encoder can run here, so it records raw 16-bit PCM
// (16 kHz, mono, AudioRecord on its own thread) into the file.
package com.czt.mp3recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MP3Recorder {
    private static final int SAMPLE_RATE = 16000;
    private final File file;
    private volatile boolean recording = false;
    private Thread thread;

    public MP3Recorder(File file) {
        this.file = file;
    }

    public void start() throws IOException {
        if (recording) {
            return;
        }
        final FileOutputStream output = new FileOutputStream(file);
        recording = true;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
                AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                        AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
                byte[] buffer = new byte[bufferSize];
                try {
                    audioRecord.startRecording();
                    while (recording) {
                        int size = audioRecord.read(buffer, 0, buffer.length);
                        if (size > 0) {
                            output.write(buffer, 0, size);
                        }
                    }
                    audioRecord.stop();
                    output.close();
                } catch (IOException e) {
                    Log.e("MP3Recorder", "record: " + e.getMessage());
                } finally {
                    audioRecord.release();
                }
            }
        });
        thread.start();
    }

    public void stop() {
        recording = false;
        if (thread != null) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
