package com.google.android.gms.games.multiplayer.realtime;

import com.google.android.gms.games.multiplayer.Participant;

import java.util.ArrayList;

/**
 * Stand-in for Play Games' real-time room. A participant's id is its player's id here.
 */
public class Room {
	private final String roomId;
	private final ArrayList<Participant> participants;

	Room(String roomId, ArrayList<Participant> participants){
		this.roomId = roomId;
		this.participants = participants;
	}
	public String getRoomId(){
		return roomId;
	}
	public ArrayList<Participant> getParticipants(){
		return participants;
	}
	public String getParticipantId(String playerId){
		return playerId;
	}
}
