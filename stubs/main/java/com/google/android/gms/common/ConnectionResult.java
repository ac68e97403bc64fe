package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Stand-in for Google Play services' ConnectionResult. Its resolution is the stand-in's sign-in
 * screen: starting it signs the player back in, so the next connect() succeeds.
 */
public class ConnectionResult {
	public static final int SIGN_IN_REQUIRED = 4;
	public static final String ACTION_SIGN_IN = "com.google.android.gms.SIGN_IN";
	private final int errorCode;

	public ConnectionResult(int errorCode){
		this.errorCode = errorCode;
	}
	public boolean hasResolution(){
		return errorCode == SIGN_IN_REQUIRED;
	}
	/**
	 * Unlike Play services, this declares no SendIntentException and starts a plain intent instead
	 * of the result's pending intent.
	 */
	public void startResolutionForResult(Activity activity, int requestCode){
		GoogleApiClient.signedIn = true;
		activity.startActivityForResult(new Intent(ACTION_SIGN_IN), requestCode);
	}
}
