/*
 * Drives Play Games real-time multiplayer. The player-picker and invitation-inbox screens open on
 * Skeleton.ACTIVITY, and their RESULT_OK answers arrive in onActivityResult, which creates or
 * joins a room with this object as room and message listener. Room callbacks with STATUS_OK store
 * the room in mRoom, and onLeftRoom clears it; broadcastMessage and getParticipants read that
 * stored room. The API client always comes from GooglePlusNative.INSTANCE, so it must be set up
 * before any call. Received messages are only logged as UTF-8 text.
 */
package jp.torverix.skeleton.social.google;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessageReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import jp.torverix.skeleton.Skeleton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Real-time multiplayer over the Play Games API. It keeps the room it is in; messages go to the
 * other participants of that room.
 */
public class GoogleRealTimeMultiplayer implements RoomUpdateListener, RealTimeMessageReceivedListener {
	/**
	 * Request codes passed to startActivityForResult so that onActivityResult can tell the two
	 * screens' results apart.
	 */
	static final int RC_SELECT_PLAYERS = 10000;
	static final int RC_INVITATION_INBOX = 10001;
	/**
	 * Latest room reported with STATUS_OK. It is null before any room exists and after onLeftRoom;
	 * while null, sends do nothing and getParticipants gives "[]".
	 */
	private Room mRoom;

	private static GoogleApiClient getApiClient(){
		return GooglePlusNative.INSTANCE.getApiClient();
	}
	public void showInvitation(){
		Skeleton.ACTIVITY.startActivityForResult(Games.Invitations.getInvitationInboxIntent(getApiClient()), RC_INVITATION_INBOX);
	}
	public void showPlayers(int minPlayers, int maxPlayers){
		Skeleton.ACTIVITY.startActivityForResult(Games.RealTimeMultiplayer.getSelectOpponentsIntent(getApiClient(), minPlayers, maxPlayers), RC_SELECT_PLAYERS);
	}
	/**
	 * An empty invite list with a positive minimum makes a room filled by automatch alone; for
	 * example, (2, 2) asks for exactly two automatched players. With minPlayers 0 no automatch
	 * criteria are set, so nobody is invited.
	 */
	public void startQuickGame(int minPlayers, int maxPlayers){
		createRoom(new ArrayList<String>(), minPlayers, maxPlayers);
	}
	private void createRoom(ArrayList<String> playerIds, int minAutoMatchPlayers, int maxAutoMatchPlayers){
		RoomConfig.Builder builder = RoomConfig.builder(this).setMessageReceivedListener(this).addPlayersToInvite(playerIds);
		// Automatch is requested only for a positive minimum; the picker result defaults both
		// extras to 0, so choosing only named players skips it.
		if(minAutoMatchPlayers > 0){
			builder.setAutoMatchCriteria(RoomConfig.createAutoMatchCriteria(minAutoMatchPlayers, maxAutoMatchPlayers, 0));
		}
		Games.RealTimeMultiplayer.create(getApiClient(), builder.build());
	}
	/**
	 * Only a RESULT_OK of the select-opponents screen or of the invitation inbox does anything.
	 */
	public void onActivityResult(int requestCode, int responseCode, Intent intent){
		if(responseCode != Activity.RESULT_OK)return;
		if(requestCode == RC_SELECT_PLAYERS){
			createRoom(intent.getStringArrayListExtra(Games.EXTRA_PLAYER_IDS),
					intent.getIntExtra(Multiplayer.EXTRA_MIN_AUTOMATCH_PLAYERS, 0),
					intent.getIntExtra(Multiplayer.EXTRA_MAX_AUTOMATCH_PLAYERS, 0));
		}else if(requestCode == RC_INVITATION_INBOX){
			// The inbox's RESULT_OK intent carries the chosen Invitation; accepting its id joins
			// the inviter's room instead of creating one.
			Invitation invitation = (Invitation)intent.getSerializableExtra(Multiplayer.EXTRA_INVITATION);
			Games.RealTimeMultiplayer.join(getApiClient(), RoomConfig.builder(this).setMessageReceivedListener(this)
					.setInvitationIdToAccept(invitation.getInvitationId()).build());
		}
	}
	/**
	 * Sends to every other participant: reliably one by one, or unreliably to all at once.
	 */
	public void broadcastMessage(String message, boolean isReliable){
		if(mRoom == null)return;
		byte[] messageData = message.getBytes(StandardCharsets.UTF_8);
		if(isReliable){
			// The current player's participant id in this room, used to skip oneself, since
			// reliable messages go to one recipient at a time.
			String myId = mRoom.getParticipantId(Games.Players.getCurrentPlayerId(getApiClient()));
			for(Participant participant : mRoom.getParticipants()){
				if(!participant.getParticipantId().equals(myId)){
					// The null callback means that per-message delivery results are not observed.
					Games.RealTimeMultiplayer.sendReliableMessage(getApiClient(), null, messageData, mRoom.getRoomId(), participant.getParticipantId());
				}
			}
		}else{
			Games.RealTimeMultiplayer.sendUnreliableMessageToOthers(getApiClient(), messageData, mRoom.getRoomId());
		}
	}
	/**
	 * One {"id":...,"name":...} per participant of the room, "[]" without a room.
	 */
	public String getParticipants(){
		JSONArray jArray = new JSONArray();
		if(mRoom != null){
			for(Participant participant : mRoom.getParticipants()){
				JSONObject jObject = new JSONObject();
				try {
					jObject.put("id", participant.getParticipantId());
					jObject.put("name", participant.getDisplayName());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				jArray.put(jObject);
			}
		}
		return jArray.toString();
	}
	/**
	 * Shared by the created, joined and connected callbacks: a non-OK status leaves the previous
	 * room, or null, in place.
	 */
	private void keepRoom(int statusCode, Room room){
		if(statusCode == GamesStatusCodes.STATUS_OK){
			mRoom = room;
		}
	}
	@Override
	public void onRoomCreated(int statusCode, Room room){
		keepRoom(statusCode, room);
	}
	@Override
	public void onJoinedRoom(int statusCode, Room room){
		keepRoom(statusCode, room);
	}
	@Override
	public void onRoomConnected(int statusCode, Room room){
		keepRoom(statusCode, room);
	}
	@Override
	public void onLeftRoom(int statusCode, String roomId){
		mRoom = null;
	}
	@Override
	public void onRealTimeMessageReceived(RealTimeMessage message){
		Log.i("GoogleRealTimeMultiplayer", new String(message.getMessageData(), StandardCharsets.UTF_8));
	}
}
