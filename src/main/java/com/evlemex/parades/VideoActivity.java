/*
 * Plays up to two videos in one VideoView: first a pre-roll when the intent's pre_roll_url is
 * non-empty, then the video named by video_url. Each play call sets the playingPreRoll flag, and
 * the completion and error listeners read it to learn which video just ended. So only the
 * pre-roll's end or failure starts the next video. A progress view shows from each play call until
 * the player reports it is prepared.
 */
package com.evlemex.parades;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays the pre-roll video, then the chosen video.
 */
public class VideoActivity extends Activity
{
    private VideoView videoView;
    private View progress;
    private String videoUrl;
    private boolean playingPreRoll;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or the window feature request throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.video_activity);
        videoView = (VideoView) findViewById(R.id.videoPlayer);
        progress = findViewById(R.id.video_progress);
        videoUrl = getIntent().getStringExtra("video_url");

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
        {
            @Override
            public void onPrepared(MediaPlayer mp)
            {
                progress.setVisibility(View.GONE);
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
            @Override
            public void onCompletion(MediaPlayer mp)
            {
                if (playingPreRoll)
                {
                    // When the main video ends the flag is false, so nothing more plays.
                    play(videoUrl, false);
                }
            }
        });
        // A pre-roll that can't be played is skipped.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener()
        {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra)
            {
                if (playingPreRoll)
                {
                    play(videoUrl, false);
                    // Returning true marks the error as handled, so the player shows no error of
                    // its own. For the main video, returning false leaves VideoView's usual error
                    // handling in place.
                    return true;
                }
                return false;
            }
        });

        String preRollUrl = getIntent().getStringExtra("pre_roll_url");
        if (TextUtils.isEmpty(preRollUrl))
        {
            play(videoUrl, false);
        }
        else
        {
            play(preRollUrl, true);
        }
    }

    private void play(String url, boolean preRoll)
    {
        playingPreRoll = preRoll;
        progress.setVisibility(View.VISIBLE);
        // The pre-roll can't be skipped or paused; the video gets the usual controls.
        videoView.setMediaController(preRoll ? null : new MediaController(this));
        videoView.setVideoPath(url);
        videoView.start();
    }
}
