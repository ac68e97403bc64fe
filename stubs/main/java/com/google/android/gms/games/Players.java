package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.multiplayer.Participant;

/**
 * Stand-in for Play Games' Players API: the signed-in player, whose participant id in a room is
 * the player id.
 */
public class Players {
	public static final Participant CURRENT = new Participant("me", "Me");

	/**
	 * Ignores the client and always returns "me", not the signed-in player's own id.
	 */
	public String getCurrentPlayerId(GoogleApiClient client){
		return CURRENT.getParticipantId();
	}
}
