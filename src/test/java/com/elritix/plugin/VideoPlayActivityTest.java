/*
 * Checks VideoPlayActivity as started by the intent from Util.showIntroVideo. The player loads the
 * intro from raw resources and starts it, then on completion reports OnIntroVideoFinished to Unity
 * and finishes. If it is paused while the app stays in the foreground, it gets started again.
 */
package com.elritix.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.VideoView;

import com.elritix.plugin.Activity.VideoPlayActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

public class VideoPlayActivityTest extends PluginTestBase {

    /**
     * setup() takes the player through create, start and resume, as a launch would.
     */
    private ActivityController<VideoPlayActivity> startIntroVideo() {
        Util.getInstance().showIntroVideo();
        Intent intent = nextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(VideoPlayActivity.class, intent).setup();
    }

    @Test
    public void theIntroVideoPlaysThenTellsUnityAndFinishes() {
        VideoPlayActivity player = startIntroVideo().get();

        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.video_view));
        assertEquals("android.resource://com.elritix.cocobi.littlepolice/" + R.raw.cocobi_intro, video.getVideoURIString());
        // START means start() was called on the VideoView.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        // Called directly in place of real playback reaching its end.
        video.getOnCompletionListener().onCompletion(null);
        assertEquals("AndroidManager.OnIntroVideoFinished()", unityMessages().get(0));
        assertTrue(player.isFinishing());
    }

    @Test
    public void pausedWhileTheAppStaysInFrontThePollRestartsThePlayer() throws Exception {
        ActivityController<VideoPlayActivity> player = startIntroVideo();

        // The app stays in front, since putAppInBackground is never called here.
        player.pause();

        Intent restarted = null;
        // Sleeps for real and never calls idle(), so the restart must come from work off the main
        // looper; it gives up after 50 × 100 ms = 5 s.
        for (int i = 0; i < 50 && restarted == null; i++) {
            Thread.sleep(100);
            restarted = nextStartedActivity();
        }
        assertNotNull(restarted);
        assertEquals(VideoPlayActivity.class.getName(), restarted.getComponent().getClassName());
    }
}
