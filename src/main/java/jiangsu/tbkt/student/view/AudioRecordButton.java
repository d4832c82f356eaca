/*
 * A hold-to-record button. Pressing down starts a MediaRecorder writing to a new file under
 * audio_record on external storage. Dragging out of the button, or more than 50dp above it, marks
 * the take as cancelled, and lifting ends it. The recorder field doubles as the
 * recording-in-progress flag, so moves and releases after a failed start are ignored. The listener
 * hears onRecord and onCancel as the finger crosses the bounds. On release it hears onShort,
 * onNormal, or onFinished followed by onNormal. A listener must be set before the first touch.
 */
package jiangsu.tbkt.student.view;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.Button;

import java.io.File;
import java.io.IOException;

/**
 * 按住录音的按钮：上划出按钮取消，松开结束
 */
public class AudioRecordButton extends Button {

    /**
     * Converted to pixels with the display density at each move; at density 3, for example, the
     * finger may go 150 px above the top edge before the take counts as cancelled.
     */
    private static final int CANCEL_DISTANCE_DP = 50;
    private AudioFinishRecorderListener listener;
    private MediaRecorder recorder;
    private File file;
    private long startTime;
    /**
     * True while the finger is outside the cancel bounds; also forced true when stop fails, so the
     * file gets discarded.
     */
    private boolean isCancel;

    public interface AudioFinishRecorderListener {
        void onFinished(float seconds, String filePath);

        void onNormal();

        void onRecord();

        void onCancel();

        void onShort();
    }

    public AudioRecordButton(Context context) {
        this(context, null);
    }

    public AudioRecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("按住录音");
    }

    public void setAudioFinishRecorderListener(AudioFinishRecorderListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startRecord();
                break;
            case MotionEvent.ACTION_MOVE:
                if (recorder == null) {
                    break;
                }
                // The left, right and bottom limits are the button's own edges, while the top
                // allows the extra cancel margin; coordinates are relative to the view.
                boolean outside = event.getX() < 0 || event.getX() > getWidth()
                        || event.getY() < -CANCEL_DISTANCE_DP * getResources().getDisplayMetrics().density
                        || event.getY() > getHeight();
                // Callbacks and text changes fire only when the finger changes side, not on every
                // move event.
                if (outside && !isCancel) {
                    isCancel = true;
                    setText("松开手指，取消录音");
                    listener.onCancel();
                } else if (!outside && isCancel) {
                    isCancel = false;
                    setText("松开结束");
                    listener.onRecord();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (recorder != null) {
                    endRecord();
                }
                break;
        }
        // Consuming every event keeps this button receiving the rest of the gesture after
        // ACTION_DOWN.
        return true;
    }

    private void startRecord() {
        File dir = new File(Environment.getExternalStorageDirectory(), "audio_record");
        dir.mkdirs();
        file = new File(dir, SystemClock.uptimeMillis() + ".mp3");
        isCancel = false;
        startTime = SystemClock.uptimeMillis();
        recorder = new MediaRecorder();
        try {
            file.createNewFile();
            // MediaRecorder needs this order: source, output format, encoder, output file, then
            // prepare and start.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(file.getAbsolutePath());
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            // 录音器不可用：按取消处理
            Log.e("AudioRecordButton", "录音失败", e);
            // Returns to idle with no recorder and no file, so the next press starts clean.
            recorder.release();
            recorder = null;
            file.delete();
            listener.onNormal();
            return;
        }
        setText("松开结束");
        listener.onRecord();
    }

    private void endRecord() {
        // Measured from press to release, so 2500 ms gives 2.5 s; anything under 1 s goes to
        // onShort even if it was also cancelled.
        float seconds = (SystemClock.uptimeMillis() - startTime) / 1000f;
        try {
            // stop throws when no valid audio was captured; the take is then treated like a cancel
            // and its file deleted.
            recorder.stop();
        } catch (RuntimeException e) {
            Log.e("AudioRecordButton", "停止录音失败", e);
            isCancel = true;
        }
        recorder.release();
        recorder = null;
        setText("按住录音");
        if (seconds < 1) {
            file.delete();
            listener.onShort();
        } else if (isCancel) {
            file.delete();
            listener.onNormal();
        } else {
            listener.onFinished(seconds, file.getAbsolutePath());
            listener.onNormal();
        }
    }
}
