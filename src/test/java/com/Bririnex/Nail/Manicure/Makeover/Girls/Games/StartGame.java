package com.Bririnex.Nail.Manicure.Makeover.Girls.Games;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: launches the manifest's launcher activity as Android does, with Robolectric as the
 * Android host, and prints what reached Unity and the CMS stand-in. Run by
 * {@code mvn -q test-compile exec:exec}; not a test (Surefire does not pick up this name).
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(StartGame.class);
		result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void launch() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
		Class<? extends Activity> activity = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
		System.out.println("Launching " + activity.getName());
		Robolectric.buildActivity(activity, launcher).setup();
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			if (item.tag.equals("Unity") || item.tag.equals("CMS")) {
				System.out.println(item.tag + ": " + item.msg);
			}
		}
	}
}
