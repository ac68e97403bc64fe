package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

/**
 * Stand-in for Google Play services' GoogleApiClient, which talks to the Play services app on a
 * device. connect() connects at once while the player is signed in; after Games.signOut it
 * reports SIGN_IN_REQUIRED instead.
 */
public class GoogleApiClient {
	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);
	}
	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}
	public static class Builder {
		private final ConnectionCallbacks callbacks;
		private final OnConnectionFailedListener failedListener;

		public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener){
			this.callbacks = callbacks;
			this.failedListener = failedListener;
		}
		/**
		 * Ignores its argument, as addScope does.
		 */
		public Builder addApi(Object api){
			return this;
		}
		public Builder addScope(Object scope){
			return this;
		}
		public GoogleApiClient build(){
			return new GoogleApiClient(this);
		}
	}

	/** Whether the player is signed in to Play Games on this device. */
	public static boolean signedIn = true;
	private final Builder builder;
	private boolean connected;

	private GoogleApiClient(Builder builder){
		this.builder = builder;
	}
	/**
	 * Calls the callback before returning, whereas the Play services client connects
	 * asynchronously and calls back later.
	 */
	public void connect(){
		if(signedIn){
			connected = true;
			builder.callbacks.onConnected(null);
		}else{
			builder.failedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED));
		}
	}
	public void disconnect(){
		connected = false;
	}
	public boolean isConnected(){
		return connected;
	}
}
