/*
 * Builds Skeleton through Robolectric's full create-start-resume sequence. It checks that the
 * activity publishes itself as the static activity and that checkInstallPackage reflects the
 * shadow package manager: true after installPackage, false for a package never added.
 */
package jp.torverix.skeleton;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the app: Skeleton as Android creates it. */
@RunWith(RobolectricTestRunner.class)
public class SkeletonTest {
	@Test
	public void startsAndJoinsTheSocialLayer(){
		Skeleton skeleton = Robolectric.buildActivity(Skeleton.class).setup().get();
		assertSame(skeleton, Skeleton.getActivity());
		PackageInfo line = new PackageInfo();
		line.packageName = "jp.naver.line.android";
		shadowOf(skeleton.getPackageManager()).installPackage(line);
		assertTrue(Skeleton.checkInstallPackage("jp.naver.line.android"));
		assertFalse(Skeleton.checkInstallPackage("com.whatsapp"));
	}
}
