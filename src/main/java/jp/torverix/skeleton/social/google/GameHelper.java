/*
 * Wraps a GoogleApiClient for Play Games sign-in and reports outcomes through a
 * GameHelperListener. setup must run before any other method, because it creates the client and
 * stores the listener that every callback uses. Connection attempts come from onStart or
 * beginUserInitiatedSignIn. The answer from the resolution screen returns through
 * onActivityResult, and mUserInitiatedSignIn is cleared on success and on any such answer.
 */
package jp.torverix.skeleton.social.google;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

/**
 * Sign-in helper over GoogleApiClient. Only a sign-in that the user started resolves a failed
 * connection by opening the sign-in screen; any other failure is reported to the listener.
 */
public class GameHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
	public interface GameHelperListener {
		void onSignInFailed();
		void onSignInSucceeded();
	}

	private final Activity mActivity;
	private final int mClientsToUse;
	private GoogleApiClient mClient;
	private GameHelperListener mListener;
	/**
	 * Set only by beginUserInitiatedSignIn, and read by onConnectionFailed to choose between
	 * opening the resolution screen and reporting failure.
	 */
	private boolean mUserInitiatedSignIn = false;

	public GameHelper(Activity activity, int clientsToUse){
		mActivity = activity;
		mClientsToUse = clientsToUse;
	}
	public void setup(GameHelperListener listener){
		mListener = listener;
		GoogleApiClient.Builder builder = new GoogleApiClient.Builder(mActivity, this, this);
		// 1 asks for the games client
		if((mClientsToUse & 1) != 0){
			builder.addApi(Games.API).addScope(Games.SCOPE_GAMES);
		}
		mClient = builder.build();
	}
	public void onStart(Activity activity){
		mClient.connect();
	}
	public void onStop(){
		mClient.disconnect();
	}
	public void beginUserInitiatedSignIn(){
		mUserInitiatedSignIn = true;
		mClient.connect();
	}
	/**
	 * Games.signOut needs a connected client, so it is skipped when disconnected; disconnect runs
	 * either way.
	 */
	public void signOut(){
		if(mClient.isConnected()){
			Games.signOut(mClient);
		}
		mClient.disconnect();
	}
	public boolean isSignedIn(){
		return mClient.isConnected();
	}
	public GoogleApiClient getApiClient(){
		return mClient;
	}
	/**
	 * A result of the sign-in screen connects again when it is RESULT_OK; any other ends the
	 * sign-in as failed.
	 */
	public void onActivityResult(int requestCode, int responseCode, Intent intent){
		if(requestCode != GooglePlusNative.REQUEST_CODE_RESOLVE_ERR)return;
		mUserInitiatedSignIn = false;
		if(responseCode == Activity.RESULT_OK){
			mClient.connect();
		}else{
			mListener.onSignInFailed();
		}
	}
	@Override
	public void onConnected(Bundle connectionHint){
		mUserInitiatedSignIn = false;
		mListener.onSignInSucceeded();
	}
	@Override
	public void onConnectionFailed(ConnectionResult result){
		if(mUserInitiatedSignIn && result.hasResolution()){
			result.startResolutionForResult(mActivity, GooglePlusNative.REQUEST_CODE_RESOLVE_ERR);
		}else{
			mListener.onSignInFailed();
		}
	}
}
