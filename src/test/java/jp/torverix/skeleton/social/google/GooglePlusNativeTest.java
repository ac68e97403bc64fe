/*
 * Tests GooglePlusNative, GameHelper and GoogleRealTimeMultiplayer under Robolectric, with Play
 * Games classes that keep their state in static fields: GoogleApiClient.signedIn, unlocked
 * achievements, submitted scores and messages received per participant. Each test resets that
 * state and sets REALTIMEMULTIPLAYER to null before building Skeleton, so sign-in begins connected
 * and multiplayer begins uninitialized. Screens opened for result are read from the shadow
 * activity and answered with receiveResult, which sends the result back through
 * Skeleton.onActivityResult.
 */
package jp.torverix.skeleton.social.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.multiplayer.Invitations;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMultiplayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import jp.torverix.skeleton.Skeleton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class GooglePlusNativeTest {
	Skeleton skeleton;

	@Before
	public void start(){
		GoogleApiClient.signedIn = true;
		GooglePlusNative.REALTIMEMULTIPLAYER = null;
		Games.Achievements.unlocked.clear();
		Games.RealTimeMultiplayer.received.clear();
		skeleton = Robolectric.buildActivity(Skeleton.class).setup().get();
	}
	IntentForResult opened(){
		return shadowOf(skeleton).getNextStartedActivityForResult();
	}
	/** The screen that was opened last hands its result back. */
	void answer(IntentForResult screen, int resultCode, Intent data){
		// receiveResult finds the request code from the recorded intent, so the same screen can be
		// answered twice, as one test does with cancel and then OK.
		shadowOf(skeleton).receiveResult(screen.intent, resultCode, data);
	}

	@Test
	public void signOutAndUserSignInThroughTheSignInScreen(){
		assertTrue(GooglePlusNative.isSignedIn());
		GooglePlusNative.signOut();
		assertFalse(GooglePlusNative.isSignedIn());
		// While signed out, a user-started signIn fails to connect and opens the sign-in screen
		// with REQUEST_CODE_RESOLVE_ERR. RESULT_OK from it reconnects, and RESULT_CANCELED leaves
		// the helper signed out.
		GooglePlusNative.signIn();
		IntentForResult screen = opened();
		assertEquals(ConnectionResult.ACTION_SIGN_IN, screen.intent.getAction());
		assertEquals(GooglePlusNative.REQUEST_CODE_RESOLVE_ERR, screen.requestCode);
		answer(screen, Activity.RESULT_OK, null);
		assertTrue(GooglePlusNative.isSignedIn());
		GooglePlusNative.signIn();
		answer(opened(), Activity.RESULT_CANCELED, null);
		assertFalse(GooglePlusNative.isSignedIn());
	}
	@Test
	public void achievementsScreenOrSignInWhenSignedOut(){
		GooglePlusNative.showAchievements();
		IntentForResult screen = opened();
		assertEquals(Achievements.ACTION_SHOW, screen.intent.getAction());
		assertEquals(GooglePlusNative.RC_ACHIEVEMENTS, screen.requestCode);
		GooglePlusNative.signOut();
		// While signed out, showAchievements opens the sign-in screen instead of the achievements
		// screen.
		GooglePlusNative.showAchievements();
		assertEquals(ConnectionResult.ACTION_SIGN_IN, opened().intent.getAction());
	}
	@Test
	public void leaderboardScreenAndBestScoreOrSignInWhenSignedOut(){
		GooglePlusNative.showLeaderboard("board");
		IntentForResult screen = opened();
		assertEquals("board", screen.intent.getStringExtra(Leaderboards.EXTRA_LEADERBOARD_ID));
		assertEquals(GooglePlusNative.RC_LEADERBOARDS, screen.requestCode);
		GooglePlusNative.submitScore("board", 30);
		// A lower later score leaves 30 as the stored best, and a score submitted while signed out
		// is dropped.
		GooglePlusNative.submitScore("board", 10);
		assertEquals(Long.valueOf(30), Games.Leaderboards.scores.get("board"));
		GooglePlusNative.signOut();
		GooglePlusNative.submitScore("board", 50);
		assertEquals(Long.valueOf(30), Games.Leaderboards.scores.get("board"));
		GooglePlusNative.showLeaderboard("board");
		assertEquals(ConnectionResult.ACTION_SIGN_IN, opened().intent.getAction());
	}
	@Test
	public void achievementsUnlockOnlyWhenSignedIn(){
		GooglePlusNative.unlockAchievement("a1");
		GooglePlusNative.unlockAchievementImmediate("a2");
		GooglePlusNative.signOut();
		// Both unlock forms are ignored after signOut, so only a1 and a2 are recorded.
		GooglePlusNative.unlockAchievement("a3");
		GooglePlusNative.unlockAchievementImmediate("a4");
		assertEquals(new HashSet<>(Arrays.asList("a1", "a2")), Games.Achievements.unlocked);
	}
	@Test
	public void accountsOfGoogle(){
		assertEquals("[]", GooglePlusNative.getAccounts());
		shadowOf(AccountManager.get(skeleton)).addAccount(new Account("taro@example.com", "com.google"));
		// Only accounts of type com.google are listed, each as an object holding its name.
		shadowOf(AccountManager.get(skeleton)).addAccount(new Account("taro", "com.other"));
		assertEquals("[{\"name\":\"taro@example.com\"}]", GooglePlusNative.getAccounts());
	}
	@Test
	public void multiplayerDoesNothingBeforeItIsInitialized(){
		// Before initializeRealTimeMultiplayer, these calls open nothing and getParticipants gives
		// null. After it, with no room yet, participants are "[]" and broadcasts send nothing.
		GooglePlusNative.showPlayers(1, 3);
		GooglePlusNative.broadcastMessage("hi", true);
		assertNull(opened());
		assertNull(GooglePlusNative.getParticipants());
		GooglePlusNative.initializeRealTimeMultiplayer();
		assertEquals("[]", GooglePlusNative.getParticipants());
		GooglePlusNative.broadcastMessage("hi", true);
		assertTrue(Games.RealTimeMultiplayer.received.isEmpty());
	}
	@Test
	public void pickedPlayersMakeARoomThatGetsMessages(){
		GooglePlusNative.initializeRealTimeMultiplayer();
		GooglePlusNative.showPlayers(1, 3);
		IntentForResult screen = opened();
		assertEquals(RealTimeMultiplayer.ACTION_SELECT_OPPONENTS, screen.intent.getAction());
		// A cancelled picker leaves no room. The same screen, then answered OK with bob and one
		// automatch slot, builds a room of me, bob and auto1.
		answer(screen, Activity.RESULT_CANCELED, null);
		assertEquals("[]", GooglePlusNative.getParticipants());
		answer(screen, Activity.RESULT_OK, new Intent().putStringArrayListExtra(Games.EXTRA_PLAYER_IDS, new ArrayList<>(Arrays.asList("bob")))
				.putExtra(Multiplayer.EXTRA_MIN_AUTOMATCH_PLAYERS, 1).putExtra(Multiplayer.EXTRA_MAX_AUTOMATCH_PLAYERS, 1));
		assertEquals("[{\"id\":\"me\",\"name\":\"Me\"},{\"id\":\"bob\",\"name\":\"bob\"},{\"id\":\"auto1\",\"name\":\"Player 1\"}]", GooglePlusNative.getParticipants());
		GooglePlusNative.broadcastMessage("ready", true);
		GooglePlusNative.broadcastMessage("go", false);
		// Both messages reach every participant except the caller's participant me, recorded per
		// participant id: the reliable one sent to each in turn, the unreliable one to the others
		// at once.
		Map<String, Object> expected = new HashMap<>();
		expected.put("bob", Arrays.asList("reliable ready", "unreliable go"));
		expected.put("auto1", Arrays.asList("reliable ready", "unreliable go"));
		assertEquals(expected, Games.RealTimeMultiplayer.received);
	}
	@Test
	public void quickGameIsAutoMatched(){
		GooglePlusNative.initializeRealTimeMultiplayer();
		// (2, 2) with no invitees fills the room by automatch: me plus two automatched players.
		GooglePlusNative.startQuickGame(2, 2);
		assertEquals("[{\"id\":\"me\",\"name\":\"Me\"},{\"id\":\"auto1\",\"name\":\"Player 1\"},{\"id\":\"auto2\",\"name\":\"Player 2\"}]", GooglePlusNative.getParticipants());
	}
	@Test
	public void acceptedInvitationJoinsTheInvitersRoom(){
		GooglePlusNative.initializeRealTimeMultiplayer();
		GooglePlusNative.showInvitation();
		IntentForResult inbox = opened();
		assertEquals(Invitations.ACTION_INBOX, inbox.intent.getAction());
		// The invitation from the inbox result joins a room whose participant list puts the
		// inviter before me.
		answer(inbox, Activity.RESULT_OK, new Intent().putExtra(Multiplayer.EXTRA_INVITATION, Games.Invitations.receive("ann", "Ann")));
		assertEquals("[{\"id\":\"ann\",\"name\":\"Ann\"},{\"id\":\"me\",\"name\":\"Me\"}]", GooglePlusNative.getParticipants());
	}
}
