/*
 * Serves as the app's Cocos2d-x activity. onCreate publishes the instance in the static ACTIVITY
 * field and initializes Facebook and GooglePlusNative, and later lifecycle callbacks and activity
 * results are forwarded to those classes and to Share. Static helpers such as checkInstallPackage
 * read ACTIVITY, so they need onCreate to have run first.
 */
package jp.torverix.skeleton;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;

import jp.torverix.skeleton.social.Facebook;
import jp.torverix.skeleton.social.Share;
import jp.torverix.skeleton.social.google.GooglePlusNative;

/**
 * The app's activity and start. It joins Facebook, Share and GooglePlusNative to its lifecycle.
 */
public class Skeleton extends Cocos2dxActivity {
	/**
	 * Holds the most recently created instance; it is set in onCreate and read by the static
	 * helpers and by other classes.
	 */
	public static Skeleton ACTIVITY;

	public static Skeleton getActivity(){
		return ACTIVITY;
	}
	/**
	 * True when the package manager knows the package.
	 */
	public static boolean checkInstallPackage(String packageName){
		try {
			ACTIVITY.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Assigned before Facebook.initialize and GooglePlusNative.initialize run, so ACTIVITY is
		// already set whenever they execute.
		ACTIVITY = this;
		Facebook.initialize();
		GooglePlusNative.initialize();
	}
	@Override
	protected void onStart(){
		super.onStart();
		GooglePlusNative.INSTANCE.onStart();
	}
	@Override
	protected void onStop(){
		super.onStop();
		GooglePlusNative.INSTANCE.onStop();
	}
	@Override
	protected void onResume(){
		super.onResume();
		Share.onResume();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		Facebook.onActivityResult(requestCode, resultCode, data);
		GooglePlusNative.INSTANCE.onActivityResult(requestCode, resultCode, data);
	}
}
