/*
 * Plays the video at the address in the video_url intent extra inside the activity_video layout.
 * When playback completes, it notifies the one listener held in a static field and then closes
 * itself. The listener is registered with setOnVideoComListener before the activity starts, and
 * each call replaces the one set before.
 */
package jiangsu.tbkt.student.shuxue;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

import jiangsu.tbkt.student.R;

/**
 * 全屏播放视频，播放结束通知监听者
 */
public class VideoAllScreenActivity extends Activity {

    /**
     * Being static, it outlives each activity instance and is shared by all of them; null means
     * nobody is notified, though the activity still finishes.
     */
    private static OnVideoComListener onVideoComListener;

    public interface OnVideoComListener {
        void onVideoCom();
    }

    public static void setOnVideoComListener(OnVideoComListener listener) {
        onVideoComListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        VideoView video_view = (VideoView) findViewById(R.id.video_view);
        video_view.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (onVideoComListener != null) {
                    onVideoComListener.onVideoCom();
                }
                finish();
            }
        });
        video_view.setVideoURI(Uri.parse(getIntent().getStringExtra("video_url")));
        video_view.start();
    }
}
