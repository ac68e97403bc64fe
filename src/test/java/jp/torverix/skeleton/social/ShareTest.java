/*
 * Tests Share's targets under Robolectric. Each share opens an activity that the shadow records,
 * and coming back to Skeleton through pause and resume after enough time pays a bonus line to
 * NativeGame. Shares to an installed app are enabled by adding a package to the shadow package
 * manager, and image shares resolve target activities from ResolveInfo entries added for an
 * intent. Share.checkingType, which holds 2 after the tweet page opens, is reset to -1 before each
 * test.
 */
package jp.torverix.skeleton.social;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import jp.torverix.skeleton.Skeleton;
import standin.NativeGame;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
	ActivityController<Skeleton> controller;
	Skeleton skeleton;

	@Before
	public void start(){
		Share.checkingType = -1;
		controller = Robolectric.buildActivity(Skeleton.class).setup();
		skeleton = controller.get();
		NativeGame.LINES.clear();
	}
	void install(String packageName){
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		shadowOf(skeleton.getPackageManager()).installPackage(info);
	}
	/** The user leaves for the share and comes back after the given seconds. */
	void comeBackAfter(int seconds){
		// Pause then resume runs Share.onResume through Skeleton. The shadow clock advance is the
		// time the bonus depends on, and the final idle runs anything posted on resume.
		controller.pause();
		ShadowSystemClock.advanceBy(Duration.ofSeconds(seconds));
		controller.resume();
		shadowOf(Looper.getMainLooper()).idle();
	}
	Intent opened(){
		return shadowOf(skeleton).getNextStartedActivity();
	}
	static ResolveInfo app(String packageName, String name, String label){
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = packageName;
		info.activityInfo.name = name;
		info.nonLocalizedLabel = label;
		return info;
	}
	static String image(){
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		return Base64.encodeToString(png.toByteArray(), Base64.DEFAULT);
	}

	@Test
	public void twitterOpensTheTweetPageAndPaysBonusTwo(){
		// The text is form-encoded into the text query, so a space becomes + and & becomes %26.
		Share.shareToTwitter("hi there&");
		assertEquals(Uri.parse("https://twitter.com/intent/tweet?text=hi+there%26"), opened().getData());
		comeBackAfter(10);
		assertEquals(Arrays.asList("onGetedShareBonus 2"), NativeGame.LINES);
	}
	@Test
	public void lineOpensOnlyWhenInstalledAndPaysBonusThree(){
		Share.shareToLine("hi");
		// Without the app installed, nothing is started at all.
		assertNull(opened());
		install("jp.naver.line.android");
		Share.shareToLine("hi");
		assertEquals(Uri.parse("line://msg/text/hi"), opened().getData());
		comeBackAfter(10);
		assertEquals(Arrays.asList("onGetedShareBonus 3"), NativeGame.LINES);
	}
	@Test
	public void whatsAppOpensOnlyWhenInstalledAndPaysBonusFour(){
		Share.shareToWhatsApp("hi");
		assertNull(opened());
		install("com.whatsapp");
		Share.shareToWhatsApp("hi");
		// The started intent wraps the actual send intent in EXTRA_INTENT, as a chooser does, and
		// that inner intent is pinned to the app's package.
		Intent send = opened().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("com.whatsapp", send.getPackage());
		assertEquals("hi", send.getStringExtra(Intent.EXTRA_TEXT));
		comeBackAfter(10);
		assertEquals(Arrays.asList("onGetedShareBonus 4"), NativeGame.LINES);
	}
	@Test
	public void bonusNeedsTenSecondsAndComesOncePerShare(){
		Share.shareToTwitter("hi");
		// A 9-second return pays nothing and also ends that share, so the following 10-second
		// return still pays nothing. The second share pays bonus 2 once, even though the user
		// comes back twice.
		comeBackAfter(9);
		comeBackAfter(10);
		assertEquals(Arrays.asList(), NativeGame.LINES);
		Share.shareToTwitter("hi");
		comeBackAfter(10);
		comeBackAfter(10);
		assertEquals(Arrays.asList("onGetedShareBonus 2"), NativeGame.LINES);
	}
	@Test
	public void storeReviewDialogOpensTheStorePage(){
		Share.shareToStore();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Review", shadowOf(dialog).getTitle().toString());
		assertEquals(skeleton.getString(jp.torverix.toilet.R.string.dialog_message_review), shadowOf(dialog).getMessage().toString());
		assertEquals("Cancel", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		// The positive button opens the store details page of the app's own package once the
		// click's posted work runs.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Uri.parse("market://details?id=jp.torverix.toilet"), opened().getData());
	}
	@Test
	public void imageGoesToTheTwitterAppAsJpegFile() throws Exception {
		String image = image();
		install("com.twitter.android");
		Intent tweet = new Intent(Intent.ACTION_SEND).setType("image/jpeg");
		// Installing the package and registering the composer activity for an image/jpeg send lets
		// the image go straight to that activity.
		shadowOf(skeleton.getPackageManager()).addResolveInfoForIntent(tweet, app("com.twitter.android", "com.twitter.android.composer.ComposerActivity", "Twitter"));
		Share.shareImageWithMessage(1, image, "look");
		// The decoded image bytes are written unchanged to twitter_temp.jpg under external storage
		// and shared by file Uri.
		File file = new File(Environment.getExternalStorageDirectory(), "twitter_temp.jpg");
		assertArrayEquals(Base64.decode(image, Base64.DEFAULT), Files.readAllBytes(file.toPath()));
		Intent sent = opened();
		assertEquals("com.twitter.android.composer.ComposerActivity", sent.getComponent().getClassName());
		assertEquals(Uri.fromFile(file), sent.getParcelableExtra(Intent.EXTRA_STREAM));
		assertEquals("look", sent.getStringExtra(Intent.EXTRA_TEXT));
	}
	@Test
	public void imageWithoutTheTwitterAppFallsBackToTheTweetPage(){
		// Without the app, the image is dropped and only the message goes to the tweet page, and
		// checkingType becomes 2, the same number as the tweet bonus.
		Share.shareImageWithMessage(1, image(), "look");
		assertEquals(Uri.parse("https://twitter.com/intent/tweet?text=look"), opened().getData());
		assertEquals(2, Share.checkingType);
	}
	@Test
	public void shareViewOffersTextWithTheAppName(){
		Share.showShareView("hi");
		Intent chooser = opened();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("hi", send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("Toilet", send.getStringExtra(Intent.EXTRA_SUBJECT));
	}
	@Test
	public void shareViewWithImageLabelsEachAppInNameOrder(){
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
		// Resolvers are added b then a, but the chooser's main intent is b.mail and the first
		// initial intent is a.chat. So targets are ordered by label, and the last one becomes the
		// main intent.
		shadowOf(skeleton.getPackageManager()).addResolveInfoForIntent(send, app("b.mail", "b.mail.Send", "Bmail"));
		shadowOf(skeleton.getPackageManager()).addResolveInfoForIntent(send, app("a.chat", "a.chat.Send", "Achat"));
		Share.showShareView("hi", image());
		Intent chooser = opened();
		Intent last = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("b.mail.Send", last.getComponent().getClassName());
		assertEquals("hi", last.getStringExtra(Intent.EXTRA_TEXT));
		// The image reaches each app through a content Uri, not a file Uri.
		assertEquals("content", ((Uri) last.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
		Intent[] initial = (Intent[]) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
		assertEquals("a.chat", initial[0].getComponent().getPackageName());
	}
	@Test
	public void shareViewWithAnImageThatCannotBeSavedStillOffersTheText(){
		// With invalid data refused, the bytes cannot be decoded as a bitmap, so the chooser still
		// carries the text but no stream.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		Share.showShareView("hi", Base64.encodeToString("no image".getBytes(), Base64.DEFAULT));
		Intent send = opened().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("hi", send.getStringExtra(Intent.EXTRA_TEXT));
		assertNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
	}
}
