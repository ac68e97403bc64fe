/*
 * Drives the Facebook and Share social layer under Robolectric against FacebookServer, which holds
 * three users and their friendships, while NativeGame collects each callback to the native side as
 * a text line. Each test starts signed out with a fresh Skeleton, makes a call, lets
 * FacebookServer answer the login screen or dialog it opened, and polls the main looper until the
 * expected callback line appears. Assertions compare the exact JSON sent to the native side or the
 * rows that FacebookServer.query returns.
 */
package jp.torverix.skeleton.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Looper;
import android.util.Base64;

import com.facebook.HttpMethod;
import com.facebook.LoginActivity;
import com.facebook.Session;

import java.io.ByteArrayOutputStream;
import java.util.function.Supplier;

import jp.torverix.skeleton.Skeleton;
import standin.FacebookServer;
import standin.NativeGame;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {
	static final String TARO = "{\"uid\":100,\"first_name\":\"Taro\",\"last_name\":\"Yamada\",\"is_app_user\":1}";
	static final String HANAKO = "{\"uid\":200,\"first_name\":\"Hanako\",\"last_name\":\"Sato\",\"is_app_user\":1}";
	static final String JIRO = "{\"uid\":300,\"first_name\":\"Jiro\",\"last_name\":\"Suzuki\",\"is_app_user\":0}";
	Skeleton skeleton;

	@Before
	public void start(){
		// the SDK keeps the last test's session and its token cache
		Facebook.logout();
		Session.setActiveSession(null);
		// reset runs first so users and friendships don't pile up across tests. User 100 then has
		// friends 200 and 300, and only 300 is not an app user.
		FacebookServer.reset();
		FacebookServer.addUser(100, "Taro", "Yamada", true);
		FacebookServer.addUser(200, "Hanako", "Sato", true);
		FacebookServer.addUser(300, "Jiro", "Suzuki", false);
		FacebookServer.addFriends(100, 200);
		FacebookServer.addFriends(100, 300);
		FacebookServer.signInAs(100);
		skeleton = Robolectric.buildActivity(Skeleton.class).setup().get();
		// Cleared after the activity is built, so nothing emitted during startup can satisfy a
		// later await.
		NativeGame.LINES.clear();
	}
	/** Idles the main looper until found gives non-null, within five seconds. */
	static <T> T await(Supplier<T> found) throws InterruptedException {
		// 200 rounds with a 25 ms sleep make the five-second limit. Each round idles the main
		// looper first, so posted callbacks run before the check.
		for(int i = 0; i < 200; i++){
			shadowOf(Looper.getMainLooper()).idle();
			T result = found.get();
			if(result != null)return result;
			Thread.sleep(25);
		}
		throw new AssertionError("not found; native lines: " + NativeGame.LINES);
	}
	/** The native-side line that starts with name; the lines so far are then cleared. */
	static String await(String name) throws InterruptedException {
		return await(() -> {
			synchronized(NativeGame.LINES){
				for(String line : NativeGame.LINES){
					// Matching the name plus a space, or the name alone, keeps sendGetUsers from
					// matching a sendGetUsersError line. Clearing on a hit means the next await
					// for the same name needs a new line.
					if(line.startsWith(name + " ") || line.equals(name)){
						NativeGame.LINES.clear();
						return line;
					}
				}
			}
			return null;
		});
	}
	static String awaitRows(String sql) throws InterruptedException {
		return await(() -> {
			String rows = FacebookServer.query(sql);
			return "[]".equals(rows) ? null : rows;
		});
	}
	/**
	 * Logs in with no permissions and false as the second argument. As the getMe test shows, this
	 * emits no callback line, which leaves LINES to the test's own calls.
	 */
	void login() throws InterruptedException {
		Facebook.login("", false);
		FacebookServer.answerLogin(skeleton);
	}
	boolean loginScreenOpened(){
		// Idles first so that a login screen started from posted work is recorded; null means no
		// activity was started for result.
		shadowOf(Looper.getMainLooper()).idle();
		IntentForResult started = shadowOf(skeleton).getNextStartedActivityForResult();
		return started != null && LoginActivity.class.getName().equals(started.intent.getComponent().getClassName());
	}

	@Test
	public void loginOpensTheSessionAsksForPublishingAndGetsMe() throws Exception {
		Facebook.login("publish_actions", true);
		FacebookServer.answerLogin(skeleton);
		assertTrue(Facebook.isVaildSession());
		// Still true after answerLogin ran, because the started activity stays recorded until
		// getNextStartedActivityForResult reads it.
		assertTrue(loginScreenOpened());
		assertEquals("sendGetMeCompleted [" + TARO + "]", await("sendGetMeCompleted"));
		// With a valid session, login starts no new screen but still fetches the user, so the same
		// line comes back.
		Facebook.login("", true);
		assertFalse(loginScreenOpened());
		assertEquals("sendGetMeCompleted [" + TARO + "]", await("sendGetMeCompleted"));
	}
	@Test
	public void sessionStateAndLogout() throws Exception {
		assertEquals("", Facebook.getAccessToken());
		assertFalse(Facebook.isVaildSession());
		login();
		assertTrue(Facebook.getAccessToken().startsWith("token"));
		assertTrue(Facebook.isVaildSession());
		Facebook.logout();
		assertFalse(Facebook.isVaildSession());
	}
	@Test
	public void getMeLogsInFirstWhenThereIsNoSessionAndRunsOnce() throws Exception {
		Facebook.getMe();
		// Nothing appears before the login screen is answered, because getMe needs a session
		// first.
		assertTrue(NativeGame.LINES.isEmpty());
		FacebookServer.answerLogin(skeleton);
		assertEquals("sendGetMeCompleted [" + TARO + "]", await("sendGetMeCompleted"));
		Facebook.login("publish_stream", false);
		FacebookServer.answerLogin(skeleton);
		shadowOf(Looper.getMainLooper()).idle();
		// The sleep and second idle give any late callback time to arrive. LINES must stay empty,
		// which shows the earlier getMe ran only once.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[]", NativeGame.LINES.toString());
	}
	@Test
	public void friendsWithOrWithoutMeAndByAppUse() throws Exception {
		login();
		Facebook.getFriends(false);
		assertEquals("sendGetFriendsCompleted [" + HANAKO + "," + JIRO + "]", await("sendGetFriendsCompleted"));
		Facebook.getFriends(true);
		assertEquals("sendGetFriendsCompleted [" + TARO + "," + HANAKO + "," + JIRO + "]", await("sendGetFriendsCompleted"));
		// Per these asserts, with two arguments the first picks app users (true) or non-app users
		// (false) and the second adds the caller. (true, false) yields only 200, and (false, true)
		// yields 100 and 300.
		Facebook.getFriends(true, false);
		assertEquals("sendGetFriendsCompleted [" + HANAKO + "]", await("sendGetFriendsCompleted"));
		Facebook.getFriends(false, true);
		assertEquals("sendGetFriendsCompleted [" + TARO + "," + JIRO + "]", await("sendGetFriendsCompleted"));
	}
	@Test
	public void usersByIdAndAnInvalidIdList() throws Exception {
		login();
		Facebook.getUsers("300,200");
		assertEquals("sendGetUsersCompleted [" + HANAKO + "," + JIRO + "]", await("sendGetUsersCompleted"));
		// A space instead of a comma makes the list invalid, and the server's error text reaches
		// the native side.
		Facebook.getUsers("200 300");
		assertTrue(await("sendGetUsersError").contains("syntax error"));
	}
	@Test
	public void graphWallPostWaitsForPublishingRights() throws Exception {
		login();
		// Posting without publishing rights opens a login screen first; answering it lets the post
		// through as a feed row of user 100.
		Facebook.postToWall("msg", "http://l", "title", "cap", "desc", "http://p");
		FacebookServer.answerLogin(skeleton);
		assertEquals("sendPostToWallCompleted", await("sendPostToWallCompleted"));
		assertEquals("[{\"uid\":100,\"kind\":\"feed\",\"message\":\"msg\",\"link\":\"http:\\/\\/l\",\"name\":\"title\",\"caption\":\"cap\",\"description\":\"desc\"}]",
				FacebookServer.query("SELECT uid, kind, message, link, name, caption, description FROM post"));
		Facebook.logout();
		Facebook.postToWall("msg", "http://l", "title", "cap", "desc", "http://p");
		assertTrue(loginScreenOpened());
	}
	@Test
	public void feedDialogPaysBonusOneOnlyWhenPosted() throws Exception {
		login();
		Share.shareToFacebook("http://l", "title", "desc", "http://p");
		shadowOf(Looper.getMainLooper()).idle();
		FacebookServer.answerDialog();
		// Only the posted dialog pays bonus 1. The cancelled and closed dialogs below pay nothing
		// and store nothing, so one post row remains.
		assertEquals("onGetedShareBonus 1", await("onGetedShareBonus"));
		assertEquals("[{\"kind\":\"feed\",\"name\":\"title\",\"picture\":\"http:\\/\\/p\"}]", FacebookServer.query("SELECT kind, name, picture FROM post"));
		Facebook.postToWall("http://l", "again", "desc", "http://p");
		shadowOf(Looper.getMainLooper()).idle();
		FacebookServer.cancelDialog();
		shadowOf(Looper.getMainLooper()).idle();
		Facebook.postToWall("http://l", "closed", "desc", "http://p");
		shadowOf(Looper.getMainLooper()).idle();
		FacebookServer.closeDialog();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(NativeGame.LINES.isEmpty());
		assertEquals("[{\"n\":1}]", FacebookServer.query("SELECT count(*) n FROM post"));
		// Logging in again must not reopen the feed dialog: the latest dialog is unchanged after
		// the looper idles.
		Facebook.login("publish_stream", false);
		FacebookServer.answerLogin(skeleton);
		Dialog shown = ShadowDialog.getLatestDialog();
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(shown, ShadowDialog.getLatestDialog());
	}
	@Test
	public void photoIsUploadedWithItsMessageUnlessMalformed() throws Exception {
		login();
		Facebook.postPhoto("rain", "%%%");
		assertEquals("sendPostPhotoError imageBase64 format error.", await("sendPostPhotoError"));
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		Facebook.postPhoto("rain", Base64.encodeToString(png.toByteArray(), Base64.DEFAULT));
		// A valid PNG waits for a login answer, and then the message is stored with the photo as a
		// me/photos post.
		FacebookServer.answerLogin(skeleton);
		assertEquals("sendPostPhotoCompleted", await("sendPostPhotoCompleted"));
		assertEquals("[{\"kind\":\"me\\/photos\",\"message\":\"rain\"}]", FacebookServer.query("SELECT kind, message FROM post"));
	}
	@Test
	public void appRequestsAreSentReadAndDeleted() throws Exception {
		login();
		Facebook.postAppRequest("d1");
		assertEquals("sendPostAppRequestCompleted", await("sendPostAppRequestCompleted"));
		// Unlike the one-argument form, which completes without a dialog, this form opens a dialog
		// whose answer or cancel decides the callback.
		Facebook.postAppRequest("200", "title", "come", "d2", true);
		shadowOf(Looper.getMainLooper()).idle();
		FacebookServer.answerDialog();
		assertEquals("sendPostAppRequestCompleted", await("sendPostAppRequestCompleted"));
		Facebook.postAppRequest("200", "title", "come", "d3", false);
		shadowOf(Looper.getMainLooper()).idle();
		FacebookServer.cancelDialog();
		assertEquals("sendPostAppRequestError Request cancelled", await("sendPostAppRequestError"));

		// Empty and null arguments list d1 but not d2. With ids, ("200", "100") finds d2, which
		// 100 sent to 200, and ("200", "300") finds nothing.
		Facebook.getAppRequests("", null);
		String mine = await("sendGetAppRequestsCompleted");
		assertTrue(mine, mine.contains("\"sender_uid\":100") && mine.contains("\"data\":\"d1\"") && !mine.contains("d2"));
		Facebook.getAppRequests("200", "100");
		String sent = await("sendGetAppRequestsCompleted");
		assertTrue(sent, sent.contains("\"message\":\"come\",\"data\":\"d2\""));
		Facebook.getAppRequests("200", "300");
		assertEquals("sendGetAppRequestsCompleted []", await("sendGetAppRequestsCompleted"));

		// Pulls the numeric request_id out of the JSON text; deleting the same id a second time
		// must report sendDeleteAppRequestError.
		String id = sent.replaceAll("(?s).*\"request_id\":\"(\\d+)\".*", "$1");
		Facebook.deleteAppRequest(id);
		assertEquals("sendDeleteAppRequestCompleted", await("sendDeleteAppRequestCompleted"));
		assertEquals("[]", FacebookServer.query("SELECT * FROM apprequest WHERE request_id = ?", id));
		Facebook.deleteAppRequest(id);
		assertTrue(await("sendDeleteAppRequestError").startsWith("sendDeleteAppRequestError "));
	}
	@Test
	public void scoresComeBackAsScoresAndUsers() throws Exception {
		login();
		Facebook.postScore(50);
		assertEquals("postScoreCompleted", await("postScoreCompleted"));
		Facebook.getMyScore();
		assertEquals("sendGetScoresCompleted [{\"name\":\"scores\",\"fql_result_set\":[{\"user_id\":100,\"value\":50}]},"
				+ "{\"name\":\"users\",\"fql_result_set\":[" + TARO + "]}]", await("sendGetScoresCompleted"));
		Facebook.getFriendScores(true);
		assertEquals("sendGetScoresCompleted [{\"name\":\"scores\",\"fql_result_set\":[{\"user_id\":100,\"value\":50}]},"
				+ "{\"name\":\"users\",\"fql_result_set\":[" + TARO + "," + HANAKO + "," + JIRO + "]}]", await("sendGetScoresCompleted"));
		// Score callbacks hold two named result sets, scores and users. User 300 has no score, yet
		// still appears in users beside an empty scores set.
		Facebook.getUserScores("300", false);
		assertEquals("sendGetScoresCompleted [{\"name\":\"scores\",\"fql_result_set\":[]},"
				+ "{\"name\":\"users\",\"fql_result_set\":[" + JIRO + "]}]", await("sendGetScoresCompleted"));
	}
	@Test
	public void achievementAndCustomRequestArePosted() throws Exception {
		login();
		Facebook.postAchievement("http://a");
		assertEquals("[{\"uid\":100,\"link\":\"http:\\/\\/a\"}]", awaitRows("SELECT uid, link FROM post WHERE kind = 'me/achievements'"));
		Facebook.postCustomRequest("ignored", "GET", "http://profile");
		assertEquals("[{\"link\":\"http:\\/\\/profile\"}]", awaitRows("SELECT link FROM post WHERE kind = 'me/friendsmashsample:smash'"));
	}
	@Test
	public void convertsOnlyExactMethodNames(){
		assertEquals(HttpMethod.POST, Facebook.convertToHttpMethod("POST"));
		assertEquals(HttpMethod.GET, Facebook.convertToHttpMethod("GET"));
		assertEquals(HttpMethod.DELETE, Facebook.convertToHttpMethod("DELETE"));
		assertNull(Facebook.convertToHttpMethod("post"));
	}
}
