package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesStatusCodes;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for Play Games' Achievements API: it keeps the ids of the unlocked achievements. Like
 * the real one, it throws IllegalStateException when the client is not connected.
 */
public class Achievements {
	public static final String ACTION_SHOW = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";
	public final Set<String> unlocked = new HashSet<String>();

	public static class UpdateAchievementResult {
		private final String achievementId;

		UpdateAchievementResult(String achievementId){
			this.achievementId = achievementId;
		}
		public String getAchievementId(){
			return achievementId;
		}
		/**
		 * Always reports STATUS_OK, whereas Play Games reports an error status for an id that the
		 * game does not define.
		 */
		public Status getStatus(){
			return new Status(GamesStatusCodes.STATUS_OK);
		}
	}

	public Intent getAchievementsIntent(GoogleApiClient client){
		if(!client.isConnected())throw new IllegalStateException("GoogleApiClient must be connected.");
		return new Intent(ACTION_SHOW);
	}
	public void unlock(GoogleApiClient client, String id){
		if(!client.isConnected())throw new IllegalStateException("GoogleApiClient must be connected.");
		unlocked.add(id);
	}
	public PendingResult<UpdateAchievementResult> unlockImmediate(GoogleApiClient client, String id){
		unlock(client, id);
		return new PendingResult<UpdateAchievementResult>(new UpdateAchievementResult(id));
	}
}
