package standin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebView;

import com.facebook.LoginActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the Facebook servers that the Facebook SDK talks to: the Graph API (answered
 * in-process from an in-memory SQLite database, through a JVM-wide https handler) and the login,
 * feed and app-request dialog pages (answered by answerDialog / cancelDialog / closeDialog). What a
 * user grants on the login page stays granted to the app; posting to the feed or photos needs
 * publish_stream.
 */
public class FacebookServer extends URLStreamHandler {
	static final String[] TABLES = {
		"CREATE TABLE user(uid INTEGER, first_name TEXT, last_name TEXT, is_app_user INTEGER)",
		"CREATE TABLE friend(uid1 INTEGER, uid2 INTEGER)",
		"CREATE TABLE score(app_id INTEGER, user_id INTEGER, value INTEGER, PRIMARY KEY(app_id, user_id))",
		"CREATE TABLE apprequest(request_id TEXT, app_id INTEGER, sender_uid INTEGER, recipient_uid INTEGER, created_time INTEGER, message TEXT, data TEXT)",
		"CREATE TABLE post(id TEXT, uid INTEGER, kind TEXT, message TEXT, link TEXT, name TEXT, picture TEXT, caption TEXT, description TEXT)"};
	static final String CANCEL = "fbconnect://success?error_code=4201&error_message=User+canceled+the+Dialog+flow";
	static SQLiteDatabase db;
	/** token: {uid, app id} */
	static final Map<String, String[]> tokens = new ConcurrentHashMap<String, String[]>();
	/** "uid app-id": the permissions that the user granted the app */
	static final Map<String, Set<String>> grants = new ConcurrentHashMap<String, Set<String>>();
	static final AtomicInteger ids = new AtomicInteger(1000);
	static boolean installed;
	static String signedIn;

	/** Answers https for graph.facebook.com, once per JVM; any other host has no network. */
	static synchronized void install(){
		if(!installed){
			URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new FacebookServer() : null);
			installed = true;
		}
	}
	public static void reset(){
		install();
		db = SQLiteDatabase.create(null);
		for(String table : TABLES){
			db.execSQL(table);
		}
		tokens.clear();
		grants.clear();
		signedIn = null;
	}
	public static void addUser(long uid, String firstName, String lastName, boolean isAppUser){
		db.execSQL("INSERT INTO user VALUES (?,?,?,?)", new Object[]{uid, firstName, lastName, isAppUser ? 1 : 0});
	}
	public static void addFriends(long uid1, long uid2){
		db.execSQL("INSERT INTO friend VALUES (?,?),(?,?)", new Object[]{uid1, uid2, uid2, uid1});
	}
	/** The user whom the login page signs in. */
	public static void signInAs(long uid){
		signedIn = String.valueOf(uid);
	}
	/** The rows as a JSON array of objects keyed by column name. */
	public static String query(String sql, String... args){
		return rows(sql, args).toString();
	}
	static JSONArray rows(String sql, String... args){
		JSONArray rows = new JSONArray();
		try(Cursor cursor = db.rawQuery(sql, args)){
			while(cursor.moveToNext()){
				JSONObject row = new JSONObject();
				for(int i = 0; i < cursor.getColumnCount(); i++){
					row.put(cursor.getColumnName(i), cursor.getType(i) == Cursor.FIELD_TYPE_INTEGER ? (Object) cursor.getLong(i)
							: cursor.isNull(i) ? JSONObject.NULL : cursor.getString(i));
				}
				rows.put(row);
			}
		}catch(JSONException e){
			throw new IllegalStateException(e);
		}
		return rows;
	}
	/** An FQL query of the user, each me() bound to the user's uid. */
	static JSONArray fql(String query, String uid){
		// Runs the text as SQLite SQL on these tables, with no check that the WHERE clause uses an
		// indexable column as FQL demands.
		String[] parts = query.split("me\\(\\)", -1);
		String[] args = new String[parts.length - 1];
		Arrays.fill(args, uid);
		return rows(TextUtils.join("?", parts), args);
	}
	static String post(String uid, String kind, Uri params){
		String id = uid + "_" + ids.incrementAndGet();
		String link = params.getQueryParameter("link");
		for(String other : new String[]{"achievement", "profile"}){
			if(link == null)link = params.getQueryParameter(other);
		}
		db.execSQL("INSERT INTO post VALUES (?,?,?,?,?,?,?,?,?)", new Object[]{id, uid, kind, params.getQueryParameter("message"), link,
				params.getQueryParameter("name"), params.getQueryParameter("picture"), params.getQueryParameter("caption"), params.getQueryParameter("description")});
		return id;
	}
	static String request(String appId, String sender, List<String> recipients, Uri params){
		String id = String.valueOf(ids.incrementAndGet());
		for(String recipient : recipients){
			db.execSQL("INSERT INTO apprequest VALUES (?,?,?,?,?,?,?)", new Object[]{id, appId, sender, recipient,
					System.currentTimeMillis() / 1000, params.getQueryParameter("message"), params.getQueryParameter("data")});
		}
		return id;
	}

	static Set<String> grants(String uid, String appId){
		return grants.computeIfAbsent(uid + " " + appId, key -> ConcurrentHashMap.newKeySet());
	}
	/** A batch: each request of the gzipped form's "batch" list, answered as on its own. */
	static Object[] batch(byte[] body) throws IOException, JSONException {
		String form = new String(new GZIPInputStream(new ByteArrayInputStream(body)).readAllBytes(), StandardCharsets.UTF_8);
		JSONArray requests = new JSONArray(Uri.parse("?" + form).getQueryParameter("batch"));
		JSONArray answers = new JSONArray();
		for(int i = 0; i < requests.length(); i++){
			JSONObject request = requests.getJSONObject(i);
			Object[] answer = answer(request.getString("method"), Uri.parse("https://graph.facebook.com/" + request.getString("relative_url")));
			answers.put(new JSONObject().put("code", answer[0]).put("body", answer[1].toString()));
		}
		return new Object[]{200, answers};
	}
	/** The answer of the Graph API to one request: {HTTP status, JSON body}. */
	static Object[] answer(String method, Uri uri) throws JSONException {
		// A token stays valid until reset, even though the login redirect says it expires in 3600
		// seconds and Facebook's tokens do expire.
		String[] user = tokens.get(String.valueOf(uri.getQueryParameter("access_token")));
		if(user == null)return error("Invalid OAuth access token.", "OAuthException", 190);
		List<String> segments = uri.getPathSegments();
		String path = TextUtils.join("/", segments.subList(1, segments.size()));
		String uid = user[0];
		try{
			switch(method + " " + path){
			case "GET fql":
				String q = uri.getQueryParameter("q");
				if(!q.startsWith("{"))return new Object[]{200, new JSONObject().put("data", fql(q, uid))};
				JSONObject queries = new JSONObject(q);
				JSONArray data = new JSONArray();
				for(Iterator<String> names = queries.keys(); names.hasNext();){
					String name = names.next();
					data.put(new JSONObject().put("name", name).put("fql_result_set", fql(queries.getString(name), uid)));
				}
				return new Object[]{200, new JSONObject().put("data", data)};
			// Gives only the id, whereas Facebook's /me also returns the user's name.
			case "GET me":
				return new Object[]{200, new JSONObject().put("id", uid)};
			case "GET me/permissions":
				JSONArray granted = new JSONArray();
				for(String permission : grants(uid, user[1])){
					granted.put(new JSONObject().put("permission", permission).put("status", "granted"));
				}
				return new Object[]{200, new JSONObject().put("data", granted)};
			case "POST feed":
			case "POST me/photos":
				if(!grants(uid, user[1]).contains("publish_stream")){
					return error("(#200) The user hasn't authorized the application to perform this action", "OAuthException", 200);
				}
			case "POST me/achievements":
			case "POST me/friendsmashsample:smash":
				return new Object[]{200, new JSONObject().put("id", post(uid, path, uri))};
			case "POST me/apprequests":
				String request = request(user[1], uid, Arrays.asList(uid), uri);
				return new Object[]{200, new JSONObject().put("request", request).put("to", new JSONArray().put(uid))};
			case "POST me/scores":
				db.execSQL("INSERT OR REPLACE INTO score VALUES (?,?,?)", new Object[]{user[1], uid, uri.getQueryParameter("score")});
				return new Object[]{200, true};
			}
			if("DELETE".equals(method) && segments.size() == 2){
				if(db.delete("apprequest", "request_id = ?", new String[]{path}) > 0)return new Object[]{200, true};
				return error("Unsupported delete request.", "GraphMethodException", 100);
			}
		}catch(RuntimeException e){
			return error(e.getMessage(), "FqlException", 601);
		}
		return error("Unknown path components: /" + path, "OAuthException", 2500);
	}
	static Object[] error(String message, String type, int code) throws JSONException {
		return new Object[]{400, new JSONObject().put("error", new JSONObject().put("message", message).put("type", type).put("code", code))};
	}

	@Override
	protected URLConnection openConnection(URL url) throws IOException {
		if(!"graph.facebook.com".equals(url.getHost()))throw new IOException("No network for " + url.getHost());
		return new HttpURLConnection(url){
			final ByteArrayOutputStream body = new ByteArrayOutputStream();
			Object[] answer;

			@Override public void connect(){}
			@Override public void disconnect(){}
			@Override public boolean usingProxy(){ return false; }
			@Override public OutputStream getOutputStream(){ return body; }
			@Override public int getResponseCode() throws IOException {
				if(answer == null){
					try{
						answer = url.getPath().isEmpty() ? batch(body.toByteArray()) : answer(getRequestMethod(), Uri.parse(url.toString()));
					}catch(JSONException e){
						throw new IOException(e);
					}
				}
				return (Integer) answer[0];
			}
			@Override public InputStream getInputStream() throws IOException {
				getResponseCode();
				return new ByteArrayInputStream(answer[1].toString().getBytes(StandardCharsets.UTF_8));
			}
			@Override public InputStream getErrorStream(){
				return new ByteArrayInputStream(answer[1].toString().getBytes(StandardCharsets.UTF_8));
			}
		};
	}

	static WebView webView(){
		return ReflectionHelpers.getField(ShadowDialog.getLatestDialog(), "webView");
	}
	/** Does what the page that the latest dialog shows would do, and redirects to its result. */
	public static void answerDialog(){
		Uri page = Uri.parse(shadowOf(webView()).getLastLoadedUrl());
		String redirect;
		if(page.getPath().endsWith("dialog/oauth")){
			String token = "token" + ids.incrementAndGet();
			tokens.put(token, new String[]{signedIn, page.getQueryParameter("client_id")});
			String scope = page.getQueryParameter("scope");
			// Grants every permission asked for, whereas on Facebook's login page the user can
			// decline some.
			if(scope != null)grants(signedIn, page.getQueryParameter("client_id")).addAll(Arrays.asList(scope.split(",")));
			redirect = "fbconnect://success#access_token=" + token + "&expires_in=3600&granted_scopes=" + (scope == null ? "" : Uri.encode(scope));
		}else{
			String[] user = tokens.get(page.getQueryParameter("access_token"));
			if(page.getPath().endsWith("dialog/feed")){
				redirect = "fbconnect://success?post_id=" + post(user[0], "feed", page);
			}else{
				String to = page.getQueryParameter("to");
				List<String> recipients = new ArrayList<String>();
				if(to != null){
					recipients.addAll(Arrays.asList(to.split(",")));
				}else{
					// With no "to", the request goes to every friend at once, whereas Facebook's
					// dialog lets the user pick which friends get it.
					try(Cursor cursor = db.rawQuery("SELECT uid2 FROM friend WHERE uid1 = ?", new String[]{user[0]})){
						while(cursor.moveToNext())recipients.add(cursor.getString(0));
					}
				}
				redirect = "fbconnect://success?request=" + request(user[1], user[0], recipients, page);
				for(int i = 0; i < recipients.size(); i++){
					redirect += "&to%5B" + i + "%5D=" + recipients.get(i);
				}
			}
		}
		redirect(redirect);
	}
	/** The user cancels the latest dialog. */
	public static void cancelDialog(){
		redirect(CANCEL);
	}
	/** The user presses the page's own Cancel button, which closes it with no result. */
	public static void closeDialog(){
		redirect("fbconnect://success");
	}
	static void redirect(String url){
		WebView view = webView();
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
	}
	/**
	 * The user answers the login screen that the activity opened last: the installer's INTERNET
	 * grant, the screen itself, its OAuth page, and its result handed back to the activity once the
	 * screen finishes (after a reauthorization, once the SDK has checked the new token).
	 */
	public static void answerLogin(Activity activity) throws InterruptedException {
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.INTERNET);
		Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, started);
		ShadowActivity screen = shadowOf(login.get());
		screen.setCallingPackage(activity.getPackageName());
		login.setup();
		answerDialog();
		for(int i = 0; i < 200 && !login.get().isFinishing(); i++){
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		shadowOf(activity).receiveResult(started, screen.getResultCode(), screen.getResultIntent());
	}
}
