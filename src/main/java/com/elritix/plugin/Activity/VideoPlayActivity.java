/*
 * Plays a video bundled in the app's raw resources full screen, then on completion sends
 * OnIntroVideoFinished to the Unity object AndroidManager and closes itself. If the activity
 * pauses before the video ends, a Timer polls Util.isAppRunning on a background thread. A return
 * to the foreground relaunches playback through Util.showIntroVideo instead of resuming in place,
 * and staying away too long exits the process. The flags isFinishVideo, isTimerRunning and
 * isRestartCalled are shared by the UI and timer threads, so at most one restart or exit results.
 */
package com.elritix.plugin.Activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.VideoView;

import com.elritix.plugin.R;
import com.elritix.plugin.Util;
import com.unity3d.player.UnityPlayer;

import java.util.Timer;
import java.util.TimerTask;

public class VideoPlayActivity extends Activity
{

    private static final String TAG = VideoPlayActivity.class.getSimpleName();

    private VideoView _videoView;

    private int stopPosition = 0;

    private Timer timer;

    private boolean isFinishVideo = false;
    private boolean isTimerRunning = false;
    private boolean isRestartCalled = false;

    private float waitTime = 0.0f;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_video_player);

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);

        setViews();
        setListeners();

        playVideo();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // isTimerRunning only turns true when the first tick runs, 500 ms after the pause. A
        // resume before that leaves the timer scheduled, and its next tick sees the app running
        // and performs the restart instead.
        if (isTimerRunning && !isFinishVideo && !isRestartCalled)
        {
            // Zeroes the countdown so a later pause starts counting from nothing.
            waitTime = 0;

            timer.cancel();
            restartVideoPlayer();
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // Each of the three flags blocks a second timer, for example after the video ended or a
        // restart was already requested.
        if (!isFinishVideo && !isTimerRunning && !isRestartCalled)
        {
            startTimer();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    private void setViews()
    {
        _videoView = findViewById(R.id.video_view);
    }

    // Polls whether the app is back in the foreground; quits the process if it stays in the background too long.
    private void startTimer()
    {
        if (timer == null)
        {
            timer = new Timer();
        }

        TimerTask timerTask = new TimerTask()
        {
            @Override
            public void run()
            {
                isTimerRunning = true;

                boolean isAppRunning = Util.getInstance().isAppRunning(VideoPlayActivity.this);
                if (isAppRunning)
                {
                    isTimerRunning = false;

                    timer.cancel();
                    restartVideoPlayer();
                }
                else
                {
                    // The count grows by 0.5 per tick while ticks come a second apart, so it
                    // passes 10 on the 21st tick, about 20.5 s after the pause.
                    waitTime = waitTime + 0.5f;
                    if (waitTime > 10f)
                    {
                        isTimerRunning = false;

                        timer.cancel();
                        // Ends the whole process, Unity included, not just this activity.
                        System.exit(0);
                    }
                }

            }
        };

        // First tick after 500 ms, then one every 1000 ms.
        timer.schedule(timerTask, 500, 1000);
    }

    private void setListeners() {

        _videoView.setOnCompletionListener(mediaPlayer -> {

            // Setting the flag first keeps later onPause and onResume calls from starting a timer
            // or a restart during finish().
            isFinishVideo = true;

            if (timer != null) {

                timer.cancel();
            }

            // Unity routes this by GameObject name and method name, with an empty argument.
            UnityPlayer.UnitySendMessage("AndroidManager", "OnIntroVideoFinished", "");
            finish();
        });
    }

    private void playVideo()
    {
        // An android.resource URI built from the package name and the raw resource id addresses
        // the bundled file without copying it.
        String videoPath = "android.resource://" + getPackageName() + "/" + R.raw.cocobi_intro;

        _videoView.setVideoURI(Uri.parse(videoPath));
        // Puts the video surface above the rest of the window.
        _videoView.setZOrderOnTop(true);
        _videoView.start();
    }

    /**
     * Left empty, so the back key cannot skip the video.
     */
    @Override
    public void onBackPressed() {
    }

    // Both the UI thread (onResume) and the timer thread call this; only the first call relaunches.
    private synchronized void restartVideoPlayer() {

        // Nothing in this class clears the flag, so each instance relaunches at most once.
        if (isRestartCalled) return;
        isRestartCalled = true;

        if (isTimerRunning) isTimerRunning = false;

        Util.getInstance().showIntroVideo();
    }
}
