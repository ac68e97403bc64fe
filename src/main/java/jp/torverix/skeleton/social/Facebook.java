/*
 * Connects native game code to the Facebook Android SDK. Public methods build FQL or Graph
 * requests, or web dialogs, and most report back through a pair of native completion and error
 * methods. The static Activity set by initialize is the context for logins, reauthorizations and
 * dialogs, so initialize must run before the other calls. Plain requests go through
 * executeRequestAsync, which attaches the active session or first opens one through the login UI.
 * Publishing calls go through setPublishPermissions, which adds publish_stream before running the
 * request. The host Activity must forward onActivityResult so the session can finish those flows.
 */
package jp.torverix.skeleton.social;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.WebDialog;
import com.google.android.billing.Base64;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.torverix.skeleton.Skeleton;
import jp.torverix.toilet.R;

/**
 * Facebook class.<br/>
 * フレンド、スコアの取得などの管理を行う共有クラス
 * 
 */
public class Facebook {
	/**
	 * Static and shared by every method in this class; it stays null until initialize runs, and
	 * the SDK calls that receive it need a live Activity.
	 */
	static Activity activity = null;
	public static void initialize(){
		// Takes whatever Activity Skeleton holds at this moment, so calling it again after the
		// Activity is recreated replaces the stored one.
		activity = Skeleton.getActivity();
	}
	
	/**
	 * requestMeがfalseの場合、ログイン（ダイアログが出る）のみ<br>
	 * requestMe(ユーザ情報取得)を呼ぶ場合、Session.statusCallbackが呼ばれる前に処理するとsessionがnullでGET出来ないためコールバック内で行う<br>
	 * 
	 * @param permissions アクセス許可一覧
	 * @param requestMe ユーザ情報を取得
	 */
	public static void login(String permissions, final boolean requestMe){
		// The comma-separated string becomes a list, and entries are not trimmed. For example,
		// "publish_stream,publish_actions" gives two entries. A null or empty string gives an
		// empty list, which skips setPublishPermissions entirely.
		String[] ps = null;
		if(permissions != null && !"".equals(permissions)){
			ps = permissions.split(",");
		}
		final List<String> permissionList = new ArrayList<String>();
		if(ps != null){
			for (String p : ps) {
				permissionList.add(p);
			}
		}
		Session activeSession = Session.getActiveSession();
		if(activeSession == null || !activeSession.isOpened()){
			// getMe needs an open session, so it runs inside the status callback rather than right
			// after this call. The callback stays with the session, so it acts only when the session
			// opens, not again when a reauthorization updates the token.
			Session.openActiveSession(activity, true, new Session.StatusCallback() {
				
			    @Override
			    public void call(Session session, SessionState state, Exception exception) {
			    	if(state == SessionState.OPENED){
			    		// The reauthorization is passed no request here, so only the permission
			    		// dialog results from it.
			    		if(permissionList.size() > 0)setPublishPermissions(permissionList, null);
			    		if(requestMe){
			    			getMe();
			    		}
			    	}
			    }
			});
		}else{
			// With a session already open, both steps start at once, and getMe does not wait for
			// the reauthorization to end.
			if(permissionList.size() > 0)setPublishPermissions(permissionList, null);
			if(requestMe)getMe();
		}
	}
	/**
	 * ログアウト<br/>
	 * アプリのセッションを閉じてトークン情報を消去する
	 */
	public static void logout(){
		Session session = Session.getActiveSession();
        // With no active session there is nothing to close, and the call does nothing.
        if (session != null) {
        	session.closeAndClearTokenInformation();
        }
	}
	/**
	 * アクセストークンを取得
	 * @return アクセストークン
	 */
	public static String getAccessToken(){
		Session session = Session.getActiveSession();
		// Returns an empty string, not null, when no active session exists.
		return session != null ? session.getAccessToken() : "";
	}
	/**
	 * セッション有効
	 * @return セッションが開いている場合true
	 */
	public static boolean isVaildSession(){
		Session session = Session.getActiveSession();
        // Returns false both when there is no session and when the session is not opened.
        return session != null ? session.isOpened() : false;
    }
	/**
	 * ログインユーザ情報を取得してコールバック<br/>
	 * 結果はsendGetMeCompleted()で書き出し<br/>
	 */
	public static void getMe(){
		Bundle params = new Bundle();
		// The FQL query selects only the logged-in user's row, through me(), and
		// executeRequestAsync attaches the session when the request runs.
		params.putString("q", "SELECT uid  , first_name, last_name, is_app_user FROM user WHERE  uid = me()");
		executeRequestAsync(
			new Request(null, "fql", params, HttpMethod.GET, new Request.Callback() {
				@Override
				public void onCompleted(Response response) {
					// On success, the "data" array of the response JSON is passed to native code
					// as one string. A missing graph object or "data" key throws, and the
					// exception message goes to sendGetMeError instead.
					if(response.getError() == null){
						try{
							String json = response.getGraphObject().getInnerJSONObject().getString("data");
							sendGetMeCompleted(json);
						}catch(Exception e){
							sendGetMeError(e.getMessage());
						}
					}else{
						sendGetMeError(response.getError().getErrorMessage());
					}
				}
			})
		);
	}
	private static native void sendGetMeCompleted(String result);
	private static native void sendGetMeError(String error);
	
	/**
	 * ログインユーザのフレンド情報取得<br/>
	 * requestMeがtrueの場合にはログインユーザも含む
	 * 
	 * @param requestMe ログインユーザ情報を含む
	 */
	public static void getFriends(boolean requestMe){
		// With requestMe true, an OR clause on me() is appended, so the logged-in user's row comes
		// back alongside the friends' rows.
		friendsRequestInvoke("SELECT uid , first_name, last_name, is_app_user FROM user WHERE uid in (SELECT uid2 FROM friend where uid1 = me())" + (requestMe ? "or uid = me()" : "") );
	}
	/**
	 * ログインユーザのフレンド情報取得<br/>
	 * requestMeがtrueの場合にはログインユーザも含む
	 * 
	 * @param appUser trueならアプリを使用しているフレンド、falseなら使用していないフレンドに限定
	 * @param requestMe ログインユーザ情報を含む
	 */
	public static void getFriends(boolean appUser, boolean requestMe){
		// AND binds tighter than OR, so with requestMe the query reads (is_app_user = x and uid in
		// friends) or uid = me(). The user's own row is therefore returned whatever its
		// is_app_user value is.
		friendsRequestInvoke("SELECT uid , first_name, last_name, is_app_user FROM user WHERE is_app_user = "+(appUser ? "1" : "0")+" and  uid in (SELECT uid2 FROM friend where uid1 = me())" + (requestMe ? "or uid = me()" : "") );
	}
	/**
	 * Shared by both getFriends overloads. It asks for the ja_JP locale and sends the "data" array
	 * to sendGetFriendsCompleted, or an error message to sendGetFriendsError.
	 */
	private static void friendsRequestInvoke(String query){
		Bundle params = new Bundle();
		params.putString("q", query);
		params.putString("locale", "ja_JP");
		executeRequestAsync(
			new Request(null, "fql", params, HttpMethod.GET, new Request.Callback() {
				@Override
				public void onCompleted(Response response) {
					if(response.getError() == null){
						try{
							String json = response.getGraphObject().getInnerJSONObject().getString("data");
							sendGetFriendsCompleted(json);
						}catch(Exception e){
							sendGetFriendsError(e.getMessage());
						}
					}else{
						sendGetFriendsError(response.getError().getErrorMessage());
					}
				}
			})
		);
	}
	
	private static native void sendGetFriendsCompleted(String result);
	private static native void sendGetFriendsError(String error);
	/**
	 * ユーザ情報の取得<br/>
	 * @param users ユーザIDのコンマ区切りリスト(ex:"12345,123456,1234567")
	 */
	public static void getUsers(String users){
		Bundle params = new Bundle();
		// The ids are inserted verbatim into the IN list. For example, "12345,123456" becomes "uid
		// in (12345,123456)", so the argument must already be a comma-separated list of numbers.
		params.putString("q", "SELECT uid , first_name, last_name, is_app_user FROM user WHERE uid in ("+ users +")");
		executeRequestAsync(
			new Request(null, "fql", params, HttpMethod.GET, new Request.Callback() {
				@Override
				public void onCompleted(Response response) {
					if(response.getError() == null){
						try{
							String json = response.getGraphObject().getInnerJSONObject().getString("data");
							sendGetUsersCompleted(json);
						}catch(Exception e){
							sendGetUsersError(e.getMessage());
						}
					}else{
						sendGetUsersError(response.getError().getErrorMessage());
					}
				}
			})
		);
	}
	private static native void sendGetUsersCompleted(String result);
	private static native void sendGetUsersError(String error);
	/**
	 * ログインユーザの壁に投稿(FBDialog)<br/>
	 * @param link_url 投稿に付けるURL
	 * @param title 投稿のタイトル
	 * @param description 投稿の概要
	 * @param picture_url 投稿に設定するイメージのurl
	 */
	public static void postToWall(final String link_url, final String title, final String description, final String picture_url) {
		// Always goes through openActiveSession, even when a session is already open, and builds
		// the dialog only once the session reports opened (not again on a token update).
		Session.openActiveSession(activity, true,  new Session.StatusCallback() {
		    @Override
		    public void call(Session session, SessionState state, Exception e) {
		        if (state == SessionState.OPENED) {
			        // The four feed fields go into the dialog, which shows the post to the user
			        // before anything is published.
			        Bundle postParams = new Bundle();
			        postParams.putString("name", title);
			        postParams.putString("description", description);
			        postParams.putString("link", link_url);
			        postParams.putString("picture", picture_url);
			        WebDialog feedDialog = (
			            new WebDialog.FeedDialogBuilder(activity,
			                Session.getActiveSession(),
			                postParams))
			            .setOnCompleteListener(new WebDialog.OnCompleteListener() {
							@Override
							public void onComplete(Bundle bundle, FacebookException er) {
								// A cancelled dialog arrives as a non-null exception and one closed
								// without posting has no post_id, so the bonus of 1 is granted only
								// for a completed post.
								if(er == null && bundle.getString("post_id") != null){
									Share.onGetedShareBonus(1);
								}
							}
							
						})
			            .build();
			        feedDialog.show();
		        }
		    }
		});
	}
	/**
	 * ログインユーザの壁に投稿(graph-API)<br/>
	 * アプリ認証パーミッションのpublish_streamで投稿するためその認証が貼ってない場合には先に認証させる<br/>
	 * @param message メッセージ
	 * @param link_url 投稿に付けるURL
	 * @param title 投稿のタイトル
	 * @param caption 投稿のキャプション
	 * @param description 投稿の概要
	 * @param picture_url 投稿に設定するイメージのurl
	 */
	public static void postToWall(String message, 
				String link_url,
				String title,
				String caption,
				String description,
				String picture_url
			){
		// Unlike the dialog overload, this posts directly to the feed edge with no user preview.
		Bundle params = new Bundle();
		params.putString("name", title);
		params.putString("link", link_url);
		params.putString("message", message);
		params.putString("picture", picture_url);
		params.putString("caption", caption);
		params.putString("description", description);
		// The request is built with a null session. executeRequestAsync, reached from
		// setPublishPermissions, attaches the session just before the request is sent.
		Request request = new Request(
			null,
		    "feed",
		    params, 
		    HttpMethod.POST,
		    new Request.Callback() {
				@Override
			    public void onCompleted(Response response) {
					if(response.getError() == null){
						sendPostToWallCompleted();
					}else{
						sendPostToWallError(response.getError().getErrorMessage());
					}
			    }
		});
		// The feed POST runs once publish_stream is granted.
		setPublishPermissions(Arrays.asList("publish_stream"), request);
	}
	private static native void sendPostToWallCompleted();
	private static native void sendPostToWallError(String error);
	
	
	/**
	 * 写真を投稿<br/>
	 * @param message 写真のキャプション(ex:"私の部屋が雨の大雨注意報！")
	 * @param imageBase64 base64でエンコードされた画像データ
	 */
	public static void postPhoto(String message, String imageBase64) {
		byte[] decodedBytes;
		try {
			// When the string cannot be decoded, a fixed error message is reported and the method
			// returns before building any request.
			decodedBytes = Base64.decode(imageBase64);
		} catch (Exception e) {
			sendPostPhotoError("imageBase64 format error.");
			return;
		}
		// BitmapFactory returns null when the bytes do not form an image it can decode.
		Bitmap bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
		Request request = Request.newUploadPhotoRequest(
				null, 
				bitmap, 
				new Request.Callback() {
				    @Override
				    public void onCompleted(Response response) {
				    	if(response.getError() == null){
				    		 sendPostPhotoCompleted();
				    	}else{
				    		 sendPostPhotoError(response.getError().getErrorMessage());
				    	}
				    	
				    }
				});

		// The caption is set as a "message" parameter on the upload request before
		// setPublishPermissions runs it.
		Bundle parameters = request.getParameters();
		parameters.putString("message", message);
		setPublishPermissions(Arrays.asList("publish_stream"), request);
	}
	private static native void sendPostPhotoCompleted();
	private static native void sendPostPhotoError(String error);
	
	/**
	 * アプリリクエストの取得<br/>
	 * @param recipient_uid リクエスト受信者(空の場合はログインユーザ)<br/>
	 * @param sender_uid リクエスト送信者<br/>
	 */
	public static void getAppRequests(String recipient_uid, String sender_uid){
		// A null or empty recipient becomes me(). For example, recipient "" and sender "42" give
		// "... recipient_uid = me() and sender_uid = 42".
		recipient_uid = (recipient_uid == null || "".equals(recipient_uid))? "me()" : recipient_uid;
		// The app id comes from the facebook_id string resource of Skeleton's current Activity,
		// and the condition limits results to this app's requests.
		String q = "SELECT request_id , sender_uid,created_time,message, data  FROM apprequest WHERE app_id= " + Skeleton.getActivity().getString(R.string.facebook_id) + " and recipient_uid = "+ recipient_uid;
		if(sender_uid != null && !"".equals(sender_uid)){
			q += " and sender_uid = " + sender_uid;
		}
		
		Bundle params = new Bundle();
		params.putString("q", q);
		params.putString("locale", "ja_JP");
		executeRequestAsync(
			new Request(null, "fql", params, HttpMethod.GET, new Request.Callback() {
				@Override
				public void onCompleted(Response response) {
					if(response.getError() == null){
						try{
							String json = response.getGraphObject().getInnerJSONObject().getString("data");
							sendGetAppRequestsCompleted(json);
						}catch(Exception e){
							sendGetAppRequestsError(e.getMessage());
						}
					}else{
						sendGetAppRequestsError(response.getError().getErrorMessage());
					}
				}
			})
		);
	}
	private static native void sendGetAppRequestsCompleted(String result);
	private static native void sendGetAppRequestsError(String error);
	/**
	 * アプリリクエストを送信<br/>
	 * @param data アプリ特有のデータの情報文字列
	 */
	public static void postAppRequest(String data){
		Bundle params = new Bundle();
		// Sent straight to the Graph API with an empty message and frictionless set, so no dialog
		// appears. executeRequestAsync replaces the session given here with the active or newly
		// opened one.
		params.putString("message", "");
		params.putString("data", data);
		params.putString("frictionless", "1");
		executeRequestAsync(new Request(
			Session.getActiveSession(),
			"me/apprequests",
			params, 
			HttpMethod.POST,
			new Request.Callback() {
				@Override
			    public void onCompleted(Response response) {
					if(response.getError() == null){
						sendPostAppRequestCompleted();
					}else{
						sendPostAppRequestError(response.getError().getErrorMessage());
					}
			    }
			}
		));
	}
	/**
	 * アプリリクエストをFBDIALOGから送信<br/>
	 * @param recipient_uid 受け取り人のUID
	 * @param title ヘッダタイトル
	 * @param message リクエスト本文 
	 * @param data アプリ特有のデータの情報文字列
	 * @param frictionless リクエストをコメントなしで直接送信
	 */
	public static void postAppRequest(final String recipient_uid, final String title, final String message, final String data, final boolean frictionless){
		// Like the feed dialog, this always goes through openActiveSession and builds the dialog
		// only on the OPENED state.
		Session.openActiveSession(activity, true,  new Session.StatusCallback() {
		    @Override
		    public void call(Session session, SessionState state, Exception e) {
		        if (state == SessionState.OPENED) {
					Bundle params = new Bundle();
					// Through putString, a null or empty recipient or data leaves its key out of
					// the dialog parameters.
					putString(params, "to", recipient_uid);
					// A null title is skipped, and a longer one is cut to 50 characters, so a
					// 60-character title keeps its first 50. The message has no null check and
					// must be non-null, because substring is called on it; it is cut to 255
					// characters.
					if(title != null)putString(params, "title", title.substring(0, Math.min(50, title.length())));
					params.putString("message", message.substring(0, Math.min(255,message.length())));
					putString(params, "data", data);
					if(frictionless)params.putString("frictionless", "1");
					WebDialog requestsDialog = (
				        new WebDialog.RequestsDialogBuilder(activity,
				            Session.getActiveSession(),
				            params))
				        .setOnCompleteListener(new WebDialog.OnCompleteListener() {
			
				            public void onComplete(Bundle values,FacebookException error) {
				                // Each outcome makes exactly one native call and shows one toast.
				                // A cancel exception reports "Request cancelled", and any other
				                // error reports its message with a "Network Error" toast.
				                if (error != null) {
				                    if (error instanceof FacebookOperationCanceledException) {
				                        sendPostAppRequestError("Request cancelled");
				                        Toast.makeText(activity.getApplicationContext(), 
				                            "Request cancelled", 
				                            Toast.LENGTH_SHORT).show();
				                    } else {
				                    	sendPostAppRequestError(error.getMessage());
				                        Toast.makeText(activity.getApplicationContext(), 
				                            "Network Error", 
				                            Toast.LENGTH_SHORT).show();
				                    }
				                } else {
				                    // With no error, the dialog result counts as sent only when it
				                    // carries a "request" id. A result without one is reported the
				                    // same way as a cancel.
				                    final String requestId = values.getString("request");
				                    if (requestId != null) {
				                    	sendPostAppRequestCompleted();
				                        Toast.makeText(activity.getApplicationContext(), 
				                            "Request sent",  
				                            Toast.LENGTH_SHORT).show();
				                    } else {
				                        sendPostAppRequestError("Request cancelled");
				                        Toast.makeText(activity.getApplicationContext(), 
				                            "Request cancelled", 
				                            Toast.LENGTH_SHORT).show();
				                    }
				                }
				            }
				        })
				        .build();
					requestsDialog.show();
		        }
		    }
		});
	}
	
	static native void sendPostAppRequestCompleted();
	static native void sendPostAppRequestError(String error);
	/**
	 * アプリリクエストを削除<br/>
	 * @param request_id アプリリクエストのID
	 * */
	public static void deleteAppRequest(String request_id){
		// The request id itself is the Graph path, and the call sends a DELETE with no parameters
		// to that object.
		executeRequestAsync(new Request(
			null,
			request_id,
			null, 
			HttpMethod.DELETE,
			new Request.Callback() {
				@Override
			    public void onCompleted(Response response) {
					if(response.getError() == null){
						sendDeleteAppRequestCompleted();
					}else{
						sendDeleteAppRequestError(response.getError().getErrorMessage());
					}
			    }
			}
		));
	}
	private static native void sendDeleteAppRequestCompleted();
	private static native void sendDeleteAppRequestError(String error);

	/**
	 * スコアの送信<br/>
	 * @param score スコア
	 * */
	public static void postScore(int score){
		Bundle params = new Bundle();  
		// The score is stored as an int in the Bundle and posted to the user's scores edge.
		params.putInt("score", score);  
		executeRequestAsync(new Request(
		    Session.getActiveSession(),  
		    "me/scores",  
		    params,  
		    HttpMethod.POST,  
		    new Request.Callback() {@Override  
		        public void onCompleted(Response response) {  
		        	if(response.getError() == null){
		        		postScoreCompleted();
		        	}else{
		        		postScoreError(response.getError().getErrorMessage());
		        	}
		    }  
		}));
	}
	
	private static native void postScoreCompleted();
	private static native void postScoreError(String error);
	
	/**
	 * 自分のスコア情報の取得<br/>
	 * */
	public static void getMyScore(){
		// The fragment completes the clauses as "user_id  = me()" and "uid  = me()". request_me is
		// false, since an extra me() clause would only repeat this one.
		getScoresInvoke(" = me()",false);
	}
	
	/**
	 * フレンドのスコア情報の取得<br/>
	 * */
	public static void getFriendScores(boolean request_me){
		getScoresInvoke("IN (SELECT uid2 FROM friend where uid1 = me())",request_me);
	}
	/**
	 * ユーザのスコア情報の取得<br/>
	 * */
	public static void getUserScores(String uid, boolean request_me){
		// uid is inserted verbatim into the IN list, like getUsers, for example "IN (1,2)".
		getScoresInvoke("IN (" + uid + ")", request_me);
	}
	
	/**
	 * Builds an FQL multiquery: one object holding two named queries, 'scores' and 'users', which
	 * share the same condition fragment. For example, fql "IN (1,2)" with request_me true gives
	 * the scores query "... WHERE user_id IN (1,2) or user_id = me()". Each query sits inside
	 * single quotes, so the fragment must not contain one.
	 */
	public static void getScoresInvoke(String fql,boolean request_me){
		StringBuffer fqlQuery = new StringBuffer();
	    fqlQuery.append("{");
	    fqlQuery.append("'scores':'SELECT user_id ,value FROM score WHERE user_id ").append(fql).append(request_me ? " or user_id = me()" : "").append("',");
	    fqlQuery.append("'users':'SELECT uid , first_name, last_name, is_app_user FROM user WHERE uid ").append(fql).append(request_me ? " or uid = me()" : "").append("'");
	    fqlQuery.append("}");
	    Bundle params = new Bundle();
	    params.putString("q", fqlQuery.toString());
	    params.putString("locale", "ja_JP");
	    Request request = new Request(null, "/fql", params, HttpMethod.GET,
        new Request.Callback(){
            @Override
            public void onCompleted(Response response) {
                // Any exception while reading "data", including one caused by a failed response
                // with no graph object, is reported through sendGetScoresError with the
                // exception's message.
                try {
                	String result = response.getGraphObject().getInnerJSONObject().getString("data");
                	sendGetScoresCompleted(result);
                }catch(Exception e){
                	sendGetScoresError(e.getMessage());
                }
            }
        });
    	executeRequestAsync(request);
	}
	private static native void sendGetScoresCompleted(String scores);
	private static native void sendGetScoresError(String error);
	
	public static HttpMethod convertToHttpMethod(String method) {
		// Matches only the exact upper-case names POST, GET and DELETE; anything else, such as
		// "post" or "PUT", gives null.
		return "POST".equals(method) ? HttpMethod.POST 
				 : ("GET".equals(method) ? HttpMethod.GET : ("DELETE".equals(method) ? HttpMethod.DELETE : null));
	}
	
	/**
	 * Copies the session's current permissions and appends only the missing ones, so the request
	 * lists the full set. For example, current [basic_info] plus [publish_stream] requests
	 * [basic_info, publish_stream]. Nothing is requested when everything is already granted. With
	 * no open session, login runs first. The given request, if any, runs once this is settled: at
	 * once when nothing is requested, else when the reauthorization ends (without the grant it
	 * fails and reports its error).
	 */
	private static void setPublishPermissions(final List<String> permissions, final Request request){
		// Once login succeeds, the callback calls this method again, so the permission check below
		// always runs against an opened session.
		if (Session.getActiveSession() == null || !Session.getActiveSession().isOpened()){
			Session.openActiveSession(activity, true, new Session.StatusCallback() {
			    @Override
			    public void call(Session session, SessionState state, Exception exception) {
			    	if(state == SessionState.OPENED)setPublishPermissions(permissions, request);
			    }
			});
			return;
		}
	    Session session = Session.getActiveSession();
	    // A new list is built so that appending does not touch the session's own list. The
	    // contains check also stops a permission from being added twice when the argument repeats
	    // it.
	    List<String> sessionPermissions = new ArrayList<String>(session.getPermissions());
	    boolean change = false;
	    for (String permission : permissions) {
	        if (!sessionPermissions.contains(permission)) {
	        	sessionPermissions.add(permission);
	        	change = true;
	        }
	    }
	    // requestNewPublishPermissions only starts the reauthorization, so the request waits for
	    // its end (the token updated, or an error) in a callback that stays with the session until
	    // then and is removed once it has run.
	    if (change) {
	        Session.NewPermissionsRequest reauthRequest = new Session.NewPermissionsRequest(activity, sessionPermissions);
	        // With no request there is no callback, and only the reauthorization dialog runs.
	        if (request != null) reauthRequest.setCallback(new Session.StatusCallback() {
			    @Override
			    public void call(Session session, SessionState state, Exception exception) {
			    	if(state != SessionState.OPENED_TOKEN_UPDATED && exception == null)return;
			    	session.removeCallback(this);
			    	executeRequestAsync(request);
			    }
			});
	        session.requestNewPublishPermissions(reauthRequest);
	    } else if (request != null) {
	    	executeRequestAsync(request);
	    }
	}
	
	/**
	 * Sent with executeBatchAsync and the active session captured at build time, without
	 * executeRequestAsync, so no login starts here. The outcome is only logged, and no native
	 * callback is made.
	 */
	public static void postAchievement(String achievementURL) {
		Bundle postActionParams = new Bundle();
		postActionParams.putString("achievement", achievementURL);
		Request postAchievementRequest = new Request(
						Session.getActiveSession(), 
						"me/achievements",
						postActionParams, 
						HttpMethod.POST, 
						new Request.Callback() {
			@Override
			public void onCompleted(Response response) {
				FacebookRequestError error =
						response.getError();
				if (error == null) {
					Log.i("Facebook","Achievement posted successfully");
					
				} else {
					Log.e("Facebook"
							, "Posting Achievement failed: " + error.getErrorMessage());
				}
			}
		});
		Request.executeBatchAsync(postAchievementRequest);
	}
	
	
	/**
	 * カスタムアプリリクエストを送信<br/>
	 * path, methodは使われず、常にme/friendsmashsample:smashへPOSTする
	 * @param path パス(未使用)
	 * @param method HTTP Method(未使用)
	 * @param param profileパラメータに設定する文字列
	 * */
	public static void postCustomRequest(String path, String method, String param){
		// The path and method arguments are ignored, and only the profile parameter is sent.
		Bundle params = new Bundle();
		params.putString("profile", param);
		Request request = new Request(
			Session.getActiveSession(),
		    "me/friendsmashsample:smash",
		    params, 
		    HttpMethod.POST,
		    new Request.Callback() {
				@Override
			    public void onCompleted(Response response) {
					// The error is read but nothing is reported to native code, so callers get no
					// completion signal.
					response.getError();
			    }
		});
		executeRequestAsync(request);
	}
	/**
	 * Every request here is built with a null session and gets one only at this point. With no
	 * open session the login UI opens first, and the request runs only when the callback sees the
	 * session open (once: not again when a reauthorization updates the token). Until then neither
	 * of its native callbacks fires.
	 */
	private static void executeRequestAsync(final Request request){
		Session activeSession = Session.getActiveSession();
		if(activeSession == null || !activeSession.isOpened()){
			Session.openActiveSession(activity, true, new Session.StatusCallback() {
				
			    @Override
			    public void call(Session session, SessionState state, Exception exception) {
			    	if(state == SessionState.OPENED){
			    		request.setSession(session);
			    		request.executeAsync();
			    	}
			    }
			});
		}else{
			request.setSession(activeSession);
			request.executeAsync();
		}
	}
	 /**
	  * Null and empty values are both left out, so the key is absent rather than set to an empty
	  * string.
	  */
	 static void putString(Bundle params, String key, String value){
		if(value != null && !"".equals(value)){
			params.putString(key, value);
		}
	}
	 
	/**
	 * Must be called from the host Activity's onActivityResult so the session can complete login
	 * and permission dialogs. It passes Skeleton's current Activity rather than the stored field.
	 */
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
	    if (Session.getActiveSession() != null) {
	        Session.getActiveSession().onActivityResult(Skeleton.getActivity(), requestCode, resultCode, data);
	    }
	}
}
