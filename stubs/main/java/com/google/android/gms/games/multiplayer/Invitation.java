/*
 * Serializable class; in Play Games, an interface.
 */
package com.google.android.gms.games.multiplayer;

import java.io.Serializable;

/**
 * Stand-in for Play Games' invitation to a real-time room.
 */
public class Invitation implements Serializable {
	private final String invitationId;
	private final Participant inviter;

	Invitation(String invitationId, Participant inviter){
		this.invitationId = invitationId;
		this.inviter = inviter;
	}
	public String getInvitationId(){
		return invitationId;
	}
	public Participant getInviter(){
		return inviter;
	}
}
