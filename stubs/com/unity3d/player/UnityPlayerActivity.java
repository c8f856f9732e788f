// Stand-in for Unity's own activity (the host engine, not served here): a plain Activity, the
// manifest's launcher, on which the game calls the plugin.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
