package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the cocos2d-x engine's activity. It has no GL surface: runOnGLThread queues the
 * runnable on the main looper.
 */
public class Cocos2dxActivity extends Activity {
	public void runOnGLThread(Runnable runnable){
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
