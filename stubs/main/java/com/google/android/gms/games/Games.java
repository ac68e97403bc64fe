package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.multiplayer.Invitations;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMultiplayer;

/**
 * Stand-in for Play Games' entry point. Each API keeps its state here in memory for tests to read.
 */
public final class Games {
	public static final String API = "Games.API";
	public static final String SCOPE_GAMES = "https://www.googleapis.com/auth/games";
	public static final String EXTRA_PLAYER_IDS = "players";
	public static final Achievements Achievements = new Achievements();
	public static final Leaderboards Leaderboards = new Leaderboards();
	public static final Invitations Invitations = new Invitations();
	public static final RealTimeMultiplayer RealTimeMultiplayer = new RealTimeMultiplayer();
	public static final Players Players = new Players();

	/**
	 * Ignores the client and returns nothing, whereas Play Games' signOut returns a PendingResult
	 * of Status.
	 */
	public static void signOut(GoogleApiClient client){
		GoogleApiClient.signedIn = false;
	}
}
