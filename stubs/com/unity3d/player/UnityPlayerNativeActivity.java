// Stand-in for Unity's engine, which hosts this plug-in and is not rebuilt here: the activity that
// the game runs in, made current when it is created.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerNativeActivity extends Activity {
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		UnityPlayer.currentActivity = this;
	}
}
