/*
 * A camera preview that records video and then plays the take back on the same SurfaceView. The
 * surface callbacks open the camera when the surface appears and tear everything down when it
 * goes. startRecord hands the unlocked camera to a MediaRecorder writing an MP4 under
 * video_record. endRecord stops it, reports the file and starts playback, while cancelRecord
 * deletes the file. The recorder field marks a take in progress, and a listener must be set before
 * recording starts.
 */
package jiangsu.tbkt.student.view;

import android.content.Context;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.io.File;
import java.io.IOException;

/**
 * 相机预览 + 录像，录完在同一个 SurfaceView 上回放
 */
public class VideoRecorderView extends FrameLayout implements SurfaceHolder.Callback {

    private SurfaceView surfaceView;
    private Camera camera;
    private MediaRecorder recorder;
    private MediaPlayer player;
    private File file;
    private RecorderListener listener;

    public interface RecorderListener {
        void recording(int maxTime, int nowTime);

        void recordSuccess(File videoFile);

        void recordStop();

        void recordCancel();

        void recordStart();

        void videoStop();

        void videoStart();
    }

    public VideoRecorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        surfaceView.getHolder().addCallback(this);
    }

    public void setRecorderListener(RecorderListener listener) {
        this.listener = listener;
    }

    /**
     * Camera.open with no argument takes the first back-facing camera; the preview needs the
     * surface to exist, so this runs from surfaceCreated or later.
     */
    private void openCamera() throws IOException {
        camera = Camera.open();
        camera.setPreviewDisplay(surfaceView.getHolder());
        camera.startPreview();
    }

    public void startRecord() {
        File dir = new File(Environment.getExternalStorageDirectory(), "video_record");
        dir.mkdirs();
        file = new File(dir, SystemClock.uptimeMillis() + ".mp4");
        try {
            file.createNewFile();
            if (camera == null) {
                openCamera();
            }
            // The camera must be unlocked before MediaRecorder can use it; stopRecorder locks it
            // again.
            camera.unlock();
            recorder = new MediaRecorder();
            recorder.setCamera(camera);
            // MediaRecorder rejects other orders: sources come before the output format, encoders
            // after it, then the output file and prepare.
            recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            recorder.setOutputFile(file.getAbsolutePath());
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            Log.e("VideoRecorderView", "录像失败", e);
            // Any failure, including a camera that cannot open, goes through cancelRecord, which
            // deletes the file and reports recordCancel instead of recordStart.
            cancelRecord();
            return;
        }
        listener.recordStart();
    }

    // 停止并释放录像器，相机交还给预览；stop 失败返回 false
    private boolean stopRecorder() {
        // The recorder is released and the camera relocked even when stop throws, so the camera
        // can preview or record again.
        boolean stopped = true;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            Log.e("VideoRecorderView", "停止录像失败", e);
            stopped = false;
        }
        recorder.release();
        recorder = null;
        camera.lock();
        return stopped;
    }

    public void endRecord() {
        // 按下不足 400ms 时录像还没开始
        if (recorder == null) {
            return;
        }
        // A stop failure means there is no usable video, so the file is removed and the take is
        // reported as cancelled.
        if (!stopRecorder()) {
            file.delete();
            listener.recordCancel();
            return;
        }
        // Listener order is recordStop, then recordSuccess with the file, then playback takes over
        // the surface.
        listener.recordStop();
        listener.recordSuccess(file);
        playVideo();
    }

    public void cancelRecord() {
        if (recorder != null) {
            stopRecorder();
        }
        if (file != null) {
            file.delete();
        }
        listener.recordCancel();
    }

    // 回放刚录好的视频
    private void playVideo() {
        // The preview stops so the player can draw on the surface; the camera stays open and
        // locked.
        camera.stopPreview();
        player = new MediaPlayer();
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                listener.videoStart();
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                listener.videoStop();
            }
        });
        try {
            player.setDataSource(file.getAbsolutePath());
            player.setDisplay(surfaceView.getHolder());
            // prepareAsync returns at once; playback starts and videoStart fires only in
            // onPrepared.
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            // 回放失败：录好的文件保留
            Log.e("VideoRecorderView", "回放失败", e);
            player.release();
            player = null;
            listener.recordCancel();
        }
    }

    /**
     * Releases both the player and the camera; the null checks let it run more than once.
     */
    public void destoryMediaPlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            openCamera();
        } catch (IOException | RuntimeException e) {
            Log.e("VideoRecorderView", "打开相机失败", e);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (recorder != null) {
            cancelRecord();
        }
        destoryMediaPlayer();
    }
}
