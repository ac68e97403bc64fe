package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Play Games' Leaderboards API: it keeps the best score per leaderboard. Like the
 * real one, it throws IllegalStateException when the client is not connected.
 */
public class Leaderboards {
	public static final String ACTION_SHOW = "com.google.android.gms.games.SHOW_LEADERBOARD";
	public static final String EXTRA_LEADERBOARD_ID = "com.google.android.gms.games.LEADERBOARD_ID";
	public final Map<String, Long> scores = new HashMap<String, Long>();

	public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId){
		if(!client.isConnected())throw new IllegalStateException("GoogleApiClient must be connected.");
		return new Intent(ACTION_SHOW).putExtra(EXTRA_LEADERBOARD_ID, leaderboardId);
	}
	public void submitScore(GoogleApiClient client, String leaderboardId, long score){
		if(!client.isConnected())throw new IllegalStateException("GoogleApiClient must be connected.");
		// Keeps the larger score, whereas Play Games keeps the smaller one on a leaderboard where
		// lower is better.
		scores.merge(leaderboardId, score, Math::max);
	}
}
