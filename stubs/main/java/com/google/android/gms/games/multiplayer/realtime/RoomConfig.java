package com.google.android.gms.games.multiplayer.realtime;

import android.os.Bundle;

import com.google.android.gms.games.multiplayer.Multiplayer;

import java.util.ArrayList;

/**
 * Stand-in for Play Games' RoomConfig and its builder.
 */
public class RoomConfig {
	RoomUpdateListener listener;
	final ArrayList<String> invitees = new ArrayList<String>();
	int minAutoMatchPlayers;
	String invitationId;

	public static Builder builder(RoomUpdateListener listener){
		Builder builder = new Builder();
		builder.config.listener = listener;
		return builder;
	}
	/**
	 * Drops the exclusive bit mask, which Play Games keeps in the criteria.
	 */
	public static Bundle createAutoMatchCriteria(int minAutoMatchPlayers, int maxAutoMatchPlayers, long exclusiveBitMask){
		Bundle criteria = new Bundle();
		criteria.putInt(Multiplayer.EXTRA_MIN_AUTOMATCH_PLAYERS, minAutoMatchPlayers);
		criteria.putInt(Multiplayer.EXTRA_MAX_AUTOMATCH_PLAYERS, maxAutoMatchPlayers);
		return criteria;
	}
	public static class Builder {
		final RoomConfig config = new RoomConfig();

		/**
		 * Ignores the listener, so no message ever reaches it; Play Games delivers the room's
		 * messages there.
		 */
		public Builder setMessageReceivedListener(RealTimeMessageReceivedListener listener){
			return this;
		}
		public Builder addPlayersToInvite(ArrayList<String> playerIds){
			config.invitees.addAll(playerIds);
			return this;
		}
		public Builder setAutoMatchCriteria(Bundle criteria){
			config.minAutoMatchPlayers = criteria.getInt(Multiplayer.EXTRA_MIN_AUTOMATCH_PLAYERS);
			return this;
		}
		public Builder setInvitationIdToAccept(String invitationId){
			config.invitationId = invitationId;
			return this;
		}
		public RoomConfig build(){
			return config;
		}
	}
}
