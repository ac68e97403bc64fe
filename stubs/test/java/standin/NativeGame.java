/*
 * Each shadow method joins its own name and argument into one string and appends it to the shared
 * static LINES list, so recorded calls keep their order; nothing in this class ever clears that
 * list.
 */
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.torverix.skeleton.social.Facebook;
import jp.torverix.skeleton.social.Share;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native game (C++ through JNI): Robolectric shadows for the native methods of
 * Facebook and Share. Each call records one line, "name argument", in LINES.
 */
public class NativeGame {
	/**
	 * Synchronized so callbacks from several threads can add at once; iterating it still needs a
	 * synchronized block on the list itself.
	 */
	public static final List<String> LINES = Collections.synchronizedList(new ArrayList<String>());

	static void record(String line){
		LINES.add(line);
	}

	@Implements(Facebook.class)
	public static class FacebookNatives {
		@Implementation protected static void sendGetMeCompleted(String result){ record("sendGetMeCompleted " + result); }
		@Implementation protected static void sendGetMeError(String error){ record("sendGetMeError " + error); }
		@Implementation protected static void sendGetFriendsCompleted(String result){ record("sendGetFriendsCompleted " + result); }
		@Implementation protected static void sendGetFriendsError(String error){ record("sendGetFriendsError " + error); }
		@Implementation protected static void sendGetUsersCompleted(String result){ record("sendGetUsersCompleted " + result); }
		@Implementation protected static void sendGetUsersError(String error){ record("sendGetUsersError " + error); }
		@Implementation protected static void sendPostToWallCompleted(){ record("sendPostToWallCompleted"); }
		@Implementation protected static void sendPostToWallError(String error){ record("sendPostToWallError " + error); }
		@Implementation protected static void sendPostPhotoCompleted(){ record("sendPostPhotoCompleted"); }
		@Implementation protected static void sendPostPhotoError(String error){ record("sendPostPhotoError " + error); }
		@Implementation protected static void sendGetAppRequestsCompleted(String result){ record("sendGetAppRequestsCompleted " + result); }
		@Implementation protected static void sendGetAppRequestsError(String error){ record("sendGetAppRequestsError " + error); }
		@Implementation protected static void sendPostAppRequestCompleted(){ record("sendPostAppRequestCompleted"); }
		@Implementation protected static void sendPostAppRequestError(String error){ record("sendPostAppRequestError " + error); }
		@Implementation protected static void sendDeleteAppRequestCompleted(){ record("sendDeleteAppRequestCompleted"); }
		@Implementation protected static void sendDeleteAppRequestError(String error){ record("sendDeleteAppRequestError " + error); }
		@Implementation protected static void postScoreCompleted(){ record("postScoreCompleted"); }
		@Implementation protected static void postScoreError(String error){ record("postScoreError " + error); }
		@Implementation protected static void sendGetScoresCompleted(String scores){ record("sendGetScoresCompleted " + scores); }
		@Implementation protected static void sendGetScoresError(String error){ record("sendGetScoresError " + error); }
	}

	@Implements(Share.class)
	public static class ShareNatives {
		@Implementation protected static void onGetedShareBonus(int type){ record("onGetedShareBonus " + type); }
	}
}
