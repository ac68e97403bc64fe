package com.google.android.gms.games.multiplayer;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Play Games' Invitations API: the invitations that the player got, by id.
 */
public class Invitations {
	public static final String ACTION_INBOX = "com.google.android.gms.games.SHOW_INVITATIONS";
	public final Map<String, Invitation> inbox = new HashMap<String, Invitation>();

	public Intent getInvitationInboxIntent(GoogleApiClient client){
		return new Intent(ACTION_INBOX);
	}
	/** Another player invites the signed-in player. */
	public Invitation receive(String inviterId, String inviterName){
		Invitation invitation = new Invitation("invitation" + (inbox.size() + 1), new Participant(inviterId, inviterName));
		inbox.put(invitation.getInvitationId(), invitation);
		return invitation;
	}
}
