package com.google.android.gms.games.multiplayer.realtime;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.Players;
import com.google.android.gms.games.multiplayer.Participant;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Play Games' RealTimeMultiplayer API. Rooms connect at once; auto-matching fills a
 * room with its minimum of stand-in players; each message sent is kept per recipient, as
 * "reliable TEXT" or "unreliable TEXT".
 */
public class RealTimeMultiplayer {
	public static final String ACTION_SELECT_OPPONENTS = "com.google.android.gms.games.SELECT_OPPONENTS";
	public interface ReliableMessageSentCallback {
		void onRealTimeMessageSent(int statusCode, int tokenId, String recipientParticipantId);
	}
	public final Map<String, List<String>> received = new HashMap<String, List<String>>();
	private Room room;
	private int count;
	private int tokens;

	public Intent getSelectOpponentsIntent(GoogleApiClient client, int minPlayers, int maxPlayers){
		return new Intent(ACTION_SELECT_OPPONENTS).putExtra("min_selections", minPlayers).putExtra("max_selections", maxPlayers);
	}
	/**
	 * Calls onRoomCreated and onRoomConnected before returning, whereas Play Games calls them
	 * later as participants connect.
	 */
	public void create(GoogleApiClient client, RoomConfig config){
		ArrayList<Participant> participants = new ArrayList<Participant>();
		participants.add(Players.CURRENT);
		for(String id : config.invitees){
			participants.add(new Participant(id, id));
		}
		for(int i = 1; i <= config.minAutoMatchPlayers; i++){
			participants.add(new Participant("auto" + i, "Player " + i));
		}
		room = new Room("room" + ++count, participants);
		config.listener.onRoomCreated(GamesStatusCodes.STATUS_OK, room);
		config.listener.onRoomConnected(GamesStatusCodes.STATUS_OK, room);
	}
	public void join(GoogleApiClient client, RoomConfig config){
		ArrayList<Participant> participants = new ArrayList<Participant>();
		participants.add(Games.Invitations.inbox.get(config.invitationId).getInviter());
		participants.add(Players.CURRENT);
		room = new Room("room" + ++count, participants);
		config.listener.onJoinedRoom(GamesStatusCodes.STATUS_OK, room);
		config.listener.onRoomConnected(GamesStatusCodes.STATUS_OK, room);
	}
	/**
	 * Never calls the callback, which Play Games calls with the delivery status; the message is
	 * only kept under the recipient's id.
	 */
	public int sendReliableMessage(GoogleApiClient client, ReliableMessageSentCallback callback, byte[] messageData, String roomId, String recipientParticipantId){
		keep(recipientParticipantId, "reliable ", messageData);
		return ++tokens;
	}
	public int sendUnreliableMessageToOthers(GoogleApiClient client, byte[] messageData, String roomId){
		for(Participant participant : room.getParticipants()){
			if(participant != Players.CURRENT){
				keep(participant.getParticipantId(), "unreliable ", messageData);
			}
		}
		return GamesStatusCodes.STATUS_OK;
	}
	private void keep(String participantId, String kind, byte[] messageData){
		received.computeIfAbsent(participantId, id -> new ArrayList<String>()).add(kind + new String(messageData, StandardCharsets.UTF_8));
	}
}
