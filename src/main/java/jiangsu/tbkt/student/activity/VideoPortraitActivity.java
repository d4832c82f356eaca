/*
 * Plays the video whose URL arrives in the "video_url" extra, in the layout's VideoView, starting
 * as soon as the screen is created.
 */
package jiangsu.tbkt.student.activity;

import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

import jiangsu.tbkt.student.R;

/**
 * 竖屏播放视频
 */
public class VideoPortraitActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        VideoView video_view = (VideoView) findViewById(R.id.video_view);
        video_view.setVideoURI(Uri.parse(getIntent().getStringExtra("video_url")));
        video_view.start();
    }
}
