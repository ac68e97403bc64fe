/*
 * Static front end over a GameHelper for Play Games sign-in, leaderboards and achievements, plus
 * an optional real-time multiplayer object. initialize must run before any other static method,
 * because all of them use mHelper. The instance methods forward activity lifecycle and results to
 * the helper. The multiplayer calls do nothing until initializeRealTimeMultiplayer has created
 * REALTIMEMULTIPLAYER.
 */
package jp.torverix.skeleton.social.google;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievements;

import jp.torverix.skeleton.Skeleton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GooglePlusNative implements GameHelper.GameHelperListener{

	public static final int ACTIVITY_REQUEST_CODE = 3343259;
	public static  final int REQUEST_CODE_RESOLVE_ERR = 9000;
	public static GooglePlusNative INSTANCE;
	/**
	 * Request codes passed to startActivityForResult for the leaderboard and achievement screens.
	 */
	static final int RC_LEADERBOARDS = 18001; 
	static final int RC_ACHIEVEMENTS = 18002; 
	private static GameHelper mHelper;
	public static  GoogleRealTimeMultiplayer REALTIMEMULTIPLAYER;

	public static void initialize(){
		INSTANCE = new GooglePlusNative();
		// games client
		mHelper = new GameHelper(Skeleton.ACTIVITY, 1 );
        mHelper.setup( INSTANCE);
	}
	public void onStart(){
		mHelper.onStart( Skeleton.ACTIVITY );
	}
	public void onStop(){
		mHelper.onStop();
	}
	/**
	 * Results go to the helper first, then to the multiplayer object when it exists.
	 */
	public void onActivityResult( int requestCode, int responseCode, Intent intent ) {
        mHelper.onActivityResult(requestCode, responseCode, intent);
		if( REALTIMEMULTIPLAYER != null){
	        REALTIMEMULTIPLAYER.onActivityResult( requestCode, responseCode, intent);
		}
    }	public static void initializeRealTimeMultiplayer(){
		REALTIMEMULTIPLAYER = new GoogleRealTimeMultiplayer();
	}
	/**
	 * Logs the network state only. When there is no active network, the resulting exception is
	 * caught and sign-in still goes ahead. Signing out first makes every call restart sign-in from
	 * scratch.
	 */
	public static void signIn(){
		
		ConnectivityManager cm =(ConnectivityManager)Skeleton.ACTIVITY.getSystemService(Context.CONNECTIVITY_SERVICE);
		 
		try {
			Log.i("Network", cm.getActiveNetworkInfo().getState().name());
		} catch (Exception e) {
			e.printStackTrace();
		}
		mHelper.signOut();
		mHelper.beginUserInitiatedSignIn();
	}

	
	public static void signOut(){
		
		mHelper.signOut();
	}


    /**
     * When signed out, starts sign-in instead of showing achievements.
     */
    public static void showAchievements() {
        if (mHelper.isSignedIn()) {
            Skeleton.ACTIVITY.startActivityForResult(Games.Achievements.getAchievementsIntent(mHelper.getApiClient()),RC_ACHIEVEMENTS);
        }else{
        	signIn();
        }
    }

    public static void showLeaderboard(String id) {
        // When signed out, starts sign-in instead of showing the leaderboard.
        if (mHelper.isSignedIn()) {
    		Skeleton.ACTIVITY.startActivityForResult(Games.Leaderboards.getLeaderboardIntent(mHelper.getApiClient(),id), RC_LEADERBOARDS);
        }else{
        	signIn();
        }
    }
	public static void submitScore(String leader_id, long score) {
		// When signed out, the score is dropped, not queued.
		if(!mHelper.isSignedIn())return;
		Games.Leaderboards.submitScore(mHelper.getApiClient(), leader_id, score);
	}
    public static boolean isSignedIn() {
        return mHelper.isSignedIn();
    }

    public static void loadLeaderboard( String leader_id ) {
    	
	}
    public static void loadAchievemtns() {
    	
    }
    /**
     * The signed-in check happens at call time, and the unlock itself is posted to the UI thread.
     * When signed out, the unlock is dropped.
     */
    public static void unlockAchievement( final String achieve_id ) {

    	if(mHelper.isSignedIn()){
    			Skeleton.getActivity().runOnUiThread( new Runnable() {
            	
	            	@Override
	    			public void run() {
	            		Games.Achievements.unlock(mHelper.getApiClient(), achieve_id);
	            	}
            });
		}
    }    
    public static void unlockAchievementImmediate( final String achieve_id ) {
    	// When signed out, the unlock is dropped, as in unlockAchievement.
    	if(!mHelper.isSignedIn())return;
        // Unlike unlockAchievement, this runs on the calling thread and registers a callback for
        // the server result.
        Games.Achievements.unlockImmediate( mHelper.getApiClient(), achieve_id ).setResultCallback(
                new ResultCallback<Achievements.UpdateAchievementResult>() {
                    @Override
                    public void onResult(Achievements.UpdateAchievementResult result) {
                    	JSONObject jObject = new JSONObject();
            			try {
            				jObject.put("ID", result.getAchievementId());
            				jObject.put("Status", result.getStatus() );
            			} catch (JSONException e) {
            				e.printStackTrace();
            			}
                    }
                });

    }
    /**
     * Returns a JSON array with one object per Google account. Two accounts give
     * [{"name":"first"},{"name":"second"}], and none give "[]".
     */
    public static String getAccounts(){

    	JSONArray jArray = new JSONArray();
    	
    	Account[] accounts = AccountManager.get( Skeleton.ACTIVITY ).getAccountsByType("com.google"); 
    	for (Account account : accounts) {
    		JSONObject jObject = new JSONObject();
			try {
				jObject.put("name", account.name);
			} catch (JSONException e) {
				e.printStackTrace();
			}
    		jArray.put( jObject);
    	}
    	
    	return jArray.toString();
    }
	/**
	 * Sign-in outcomes are not acted on by this class.
	 */
	@Override
	public void onSignInFailed() {
		
	}
	@Override
	public void onSignInSucceeded() {
		
	}
	public GoogleApiClient getApiClient(){
		return mHelper.getApiClient();
	}
	public static void showInvitation(){
		if( REALTIMEMULTIPLAYER != null){
			REALTIMEMULTIPLAYER.showInvitation();
		}
	}
	public static void showPlayers( int minPlayers , int maxPlayers ){
		if( REALTIMEMULTIPLAYER != null){
			REALTIMEMULTIPLAYER.showPlayers( minPlayers,maxPlayers);
		}
	}
	public static void startQuickGame( int minPlayers , int maxPlayers ){
		if( REALTIMEMULTIPLAYER != null){
			REALTIMEMULTIPLAYER.startQuickGame( minPlayers,maxPlayers);
		}
	}
	public static void broadcastMessage( String message , boolean isReliable ){
		if( REALTIMEMULTIPLAYER != null){
			REALTIMEMULTIPLAYER.broadcastMessage(  message, isReliable);
		}
	}
	/**
	 * Returns null when multiplayer has not been initialized.
	 */
	public static String getParticipants(){
		String result = null;
		if( REALTIMEMULTIPLAYER != null){
			result = REALTIMEMULTIPLAYER.getParticipants();
		}
		return result;
	}
}
