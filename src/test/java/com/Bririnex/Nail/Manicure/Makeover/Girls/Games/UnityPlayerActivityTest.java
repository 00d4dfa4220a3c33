/*
 * Drives UnityPlayerActivity under Robolectric and checks what it forwards to the player view and
 * the ad library by reading the log lines those two write under the tags "Unity" and "CMS". Each
 * test starts from a freshly set-up activity with the log cleared, so only the calls the test
 * itself makes are seen. Ad readiness is switched on per action ID in CMSMain's static set and
 * switched off again after each test, because that set outlives a single test in the same JVM.
 */
package com.Bririnex.Nail.Manicure.Makeover.Girls.Games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.kovacnicaCmsLibrary.CMSMain;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/** The jobs of shared/jobs.md, numbered as there. */
@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest {

	/**
	 * The exact flag set expected in immersive mode; assertEquals compares the whole mask, so one
	 * extra or missing flag fails the test.
	 */
	private static final int IMMERSIVE = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
			| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
			| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;

	/**
	 * IDs marked ready during the current test, kept so the after-hook can remove them from
	 * CMSMain's static set before the next test runs.
	 */
	private final List<String> readyIDs = new ArrayList<>();
	private ActivityController<UnityPlayerActivity> controller;
	private UnityPlayerActivity activity;

	@Before
	public void launch() {
		// setup() carries the activity through create, start, resume and visible, so every test
		// begins with it resumed.
		controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
		activity = controller.get();
		// Drops the startCMS, loadingStarted and resume lines written during setup, so assertions
		// on logged() see only what the test caused; test 1 builds its own activity to see those
		// start-up lines.
		ShadowLog.clear();
	}

	@After
	public void noAdReady() {
		// Clears only IDs set through adReady; test 11 sets "7" directly and switches it off
		// itself.
		readyIDs.forEach(id -> CMSMain.setADreadyForActionID(id, false));
	}

	private void adReady(String actionID) {
		// From here every isADready or show query for this ID returns true and logs "-> true"
		// under "CMS".
		CMSMain.setADreadyForActionID(actionID, true);
		readyIDs.add(actionID);
	}

	private static List<String> logged(String tag) {
		// Messages of one tag, in logging order, without tag or level.
		return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
	}

	/** What Unity was sent, as "object.method(message)". */
	private static List<String> unity() {
		// Only UnitySendMessage lines have the "object.method(message)" shape with a parenthesis;
		// lines such as "pause", "resume" or "quit" are dropped.
		return logged("Unity").stream().filter(msg -> msg.contains("(")).collect(Collectors.toList());
	}

	// 1
	@Test
	public void startShowsUnityWithBannerContainerAndStartsCms() {
		// Built apart from the shared activity, whose start-up lines launch() has already cleared.
		UnityPlayerActivity started = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();

		ViewGroup content = started.findViewById(android.R.id.content);
		UnityPlayer player = (UnityPlayer) content.getChildAt(0);
		// Expected tree: the UnityPlayer is the content view's first child and the banner
		// container is the player's first child.
		LinearLayout container = (LinearLayout) player.getChildAt(0);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) container.getLayoutParams();
		assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, params.width);
		assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, params.height);
		assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, params.gravity);
		// Only the first two CMS lines are checked, since resuming during setup logs to "CMS"
		// after them.
		assertEquals(List.of("startCMS fromServer=false crossPromotion=true", "loadingStarted"), logged("CMS").subList(0, 2));
		assertEquals(List.of(), unity());
	}

	// 2
	@Test
	public void lifecycleReachesUnityAndCms() {
		controller.pause();
		assertEquals(List.of("pause"), logged("Unity"));
		// The line holds the activity's toString, so it matches only when the activity passes
		// itself to CMSMain.pause.
		assertEquals(List.of("pause " + activity), logged("CMS"));

		ShadowLog.clear();
		controller.resume();
		// A resume with no permission change leaves the flag false; granting storage between pause
		// and resume must set it.
		assertFalse(activity.permissionChanged);
		controller.pause();
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		controller.resume();
		assertTrue(activity.permissionChanged);
		assertTrue(logged("Unity").contains("resume"));
		// The activity must register itself as the CMS listener on resume.
		assertTrue(logged("CMS").contains("resume " + activity + " listener " + activity));

		ShadowLog.clear();
		Configuration landscape = new Configuration(activity.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// Robolectric recreates an activity on a configuration change it does not handle, so
		// assertSame checks that the orientation change is handled in place.
		controller.configurationChange(landscape);
		controller.windowFocusChanged(false);
		assertSame(activity, controller.get());
		// Order matters: the configuration line comes first, the focus line second.
		assertTrue(logged("Unity").get(0).startsWith("configurationChanged "));
		assertEquals("windowFocusChanged false", logged("Unity").get(1));

		controller.pause().stop().destroy();
		// Destroying must end the player with quit.
		assertTrue(logged("Unity").contains("quit"));
	}

	// 3
	@Test
	public void immersiveFlagsReturnAfterFocusAndWhenStatusBarShows() {
		View decor = activity.getWindow().getDecorView();
		controller.windowFocusChanged(true);
		// 499 ms of looper time leaves the flags unset, one more millisecond applies them, so they
		// return exactly 500 ms after focus is gained.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
		assertEquals(0, decor.getSystemUiVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertEquals(IMMERSIVE, decor.getSystemUiVisibility());

		decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
		// While FULLSCREEN is still set the listener leaves the flags alone; once visibility drops
		// to 0, as when bars show, the full immersive mask comes back.
		decor.dispatchSystemUiVisibilityChanged(View.SYSTEM_UI_FLAG_FULLSCREEN);
		assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN, decor.getSystemUiVisibility());

		decor.setSystemUiVisibility(0);
		decor.dispatchSystemUiVisibilityChanged(0);
		assertEquals(IMMERSIVE, decor.getSystemUiVisibility());
	}

	// 4
	@Test
	public void inputGoesToUnity() {
		// Key, touch and generic motion events each take their own dispatch path; all must arrive
		// as injectEvent calls.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
		activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		MotionEvent scroll = MotionEvent.obtain(0, 0, MotionEvent.ACTION_SCROLL, 10, 10, 0);
		scroll.setSource(InputDevice.SOURCE_MOUSE);
		activity.dispatchGenericMotionEvent(scroll);
		// A character-string event gives ACTION_MULTIPLE; dispatch returns true because
		// injectEvent does.
		assertTrue(activity.dispatchKeyEvent(new KeyEvent(SystemClock.uptimeMillis(), "nail", 0, 0)));

		List<String> injected = logged("Unity");
		// Exactly five lines shows each event was injected once, none twice.
		assertEquals(5, injected.size());
		assertTrue(injected.get(0).startsWith("injectEvent KeyEvent { action=ACTION_DOWN"));
		assertTrue(injected.get(1).startsWith("injectEvent KeyEvent { action=ACTION_UP"));
		assertTrue(injected.get(2).startsWith("injectEvent MotionEvent { action=ACTION_DOWN"));
		assertTrue(injected.get(3).startsWith("injectEvent MotionEvent { action=ACTION_SCROLL"));
		assertTrue(injected.get(4).startsWith("injectEvent KeyEvent { action=ACTION_MULTIPLE"));
	}

	// 5
	@Test
	public void cmsStatusReachesUnity() {
		activity.optionsReady();
		activity.bannerAvaiableForActionID("1");
		activity.bannerUnavaibleForActionID("1");
		activity.videoRewardedForActionID("4");
		// Each CMS callback becomes one WebelinxCMS message; a reward carries its ID after "#".
		assertEquals(List.of("WebelinxCMS.OnCMSReady(true)", "WebelinxCMS.BannerStatus(Ready)",
				"WebelinxCMS.BannerStatus(NotReady)", "WebelinxCMS.VideoRewardStatus(Reward#4)"), unity());
	}

	// 6
	@Test
	public void startAdBeforeAppStartIsLoadedThenClosedOnce() {
		activity.startInterstitialAvaiableForActionID("9");
		activity.takeoverADdisplayedForActionID("9");
		activity.takeoverADhiddenForActionID("9");
		activity.takeoverADdisplayedForActionID("9");
		// Available before AppStartFinished: the ad is reported loaded, HandleOnAdClosed is sent
		// once although the ad is displayed twice, and each later step ends the fake loading and
		// logs loadingHidden.
		assertEquals(List.of("WebelinxCMS.HandleOnAdLoaded(9)", "WebelinxCMS.HandleOnAdClosed()",
				"WebelinxCMS.HideFakeLoadingCallback()", "WebelinxCMS.HideFakeLoadingCallback()"), unity());
		assertEquals(List.of("loadingHidden", "loadingHidden"), logged("CMS"));
	}

	// 6
	@Test
	public void hiddenAdClosesStartAdEndsFakeLoadingOrFinishesOnExit() {
		activity.startInterstitialUnavaiableForActionID("6");
		activity.takeoverADdisplayedForActionID("5");
		activity.takeoverADhiddenForActionID("6");
		activity.takeoverADhiddenForActionID("5");
		// Unavailable start ad reports failure; hiding IDs 6 and 5 gives one close and one end of
		// fake loading, and the activity keeps running.
		assertEquals(List.of("WebelinxCMS.HandleOnAdFailedToLoad()", "WebelinxCMS.HandleOnAdClosed()",
				"WebelinxCMS.HideFakeLoadingCallback()"), unity());
		assertFalse(activity.isFinishing());

		activity.takeoverADhiddenForActionID("7");
		// Hiding ID 7, the exit ID here and in test 11, finishes the activity.
		assertTrue(activity.isFinishing());
	}

	// 6
	@Test
	public void startAdAfterAppStartIsShownAtOnce() {
		activity.AppStartFinished();
		activity.startInterstitialUnavaiableForActionID("6");
		adReady("8");
		activity.startInterstitialAvaiableForActionID("8");
		activity.takeoverADdisplayedForActionID("8");
		activity.takeoverADhiddenForActionID("8");
		// After AppStartFinished an unavailable start ad only ends fake loading, while a ready one
		// is shown at once and CMS logs "-> true".
		assertEquals(List.of("WebelinxCMS.HideFakeLoadingCallback()",
				"WebelinxCMS.ShowMessage(Prikazan je start interstitial sa ID-jem 8)",
				"WebelinxCMS.HideFakeLoadingCallback()"), unity());
		assertEquals(List.of("loadingHidden", "showStartInterstitialForActionID 8 -> true", "loadingHidden"), logged("CMS"));

		ShadowLog.clear();
		// Both calls pass straight through to CMSMain.
		activity.CMSLoadingStarted();
		activity.CMSLoadingHidden();
		assertEquals(List.of("loadingStarted", "loadingHidden"), logged("CMS"));
	}

	// 7
	@Test
	public void bannerShowsOnlyWhenReadyAndHides() {
		ViewGroup content = activity.findViewById(android.R.id.content);
		LinearLayout container = (LinearLayout) ((UnityPlayer) content.getChildAt(0)).getChildAt(0);
		activity.IsBannerAvailable("2");
		activity.ShowBanner("2");
		// A banner that is not ready adds no view.
		assertEquals(0, container.getChildCount());

		adReady("2");
		activity.IsBannerAvailable("2");
		activity.ShowBanner("2");
		View shown = container.getChildAt(0);
		activity.ShowBanner("2");
		// A second ShowBanner for the same ready ID replaces the view; CMSMain builds a new view
		// each call, so the child differs but stays single and visible.
		assertEquals(1, container.getChildCount());
		assertEquals(View.VISIBLE, container.getVisibility());
		View banner = container.getChildAt(0);
		assertTrue(banner != shown && banner.getVisibility() == View.VISIBLE);

		activity.ShowBanner("3");
		// A not-ready ID leaves the current banner in place.
		assertSame(banner, container.getChildAt(0));
		// Trace: IsBannerAvailable("2") not ready sends NotReady, ShowBanner("2") not ready sends
		// NotReady, IsBannerAvailable("2") ready sends Ready, the two successful shows send
		// nothing, ShowBanner("3") sends NotReady.
		assertEquals(List.of("WebelinxCMS.BannerStatus(NotReady)", "WebelinxCMS.BannerStatus(NotReady)",
				"WebelinxCMS.BannerStatus(Ready)", "WebelinxCMS.BannerStatus(NotReady)"), unity());

		activity.HideBanner();
		assertEquals(0, container.getChildCount());
	}

	// 8
	@Test
	public void interstitialAnswersReadyOrNotReady() {
		adReady("3");
		activity.ShowInterstitial("3");
		activity.ShowInterstitial("4");
		// The status carries the ID after "#".
		assertEquals(List.of("WebelinxCMS.InterstitialStatus(Ready#3)", "WebelinxCMS.InterstitialStatus(NotReady#4)"), unity());
	}

	// 9
	@Test
	public void videoRewardLogsWhenShownElseNotReady() {
		adReady("4");
		activity.ShowVideoReward("4");
		// A shown reward sends nothing to Unity and logs under "Video Reward" instead.
		assertEquals(List.of(), unity());
		assertEquals(List.of("Video Reward Shown"), logged("Video Reward"));

		activity.ShowVideoReward("5");
		assertEquals(List.of("WebelinxCMS.VideoRewardStatus(NotReady#5)"), unity());
	}

	// 10
	@Test
	public void startInterstitialShownOrClosedBeforeAppStart() {
		adReady("6");
		activity.ShowStartInterstitial("6");
		activity.ShowStartInterstitial("5");
		// Before AppStartFinished a not-ready start ad is closed with HandleOnAdClosed, reported
		// NotReady and fake loading hidden; after it, only NotReady is sent.
		assertEquals(List.of("WebelinxCMS.ShowMessage(Prikazan je start interstitial sa ID-jem 6)",
				"WebelinxCMS.HandleOnAdClosed()", "WebelinxCMS.InterstitialStatus(NotReady#5)"), unity());
		assertTrue(logged("CMS").contains("loadingHidden"));

		ShadowLog.clear();
		activity.AppStartFinished();
		activity.ShowStartInterstitial("5");
		assertEquals(List.of("WebelinxCMS.InterstitialStatus(NotReady#5)"), unity());
		assertFalse(logged("CMS").contains("loadingHidden"));
	}

	// 11
	@Test
	public void exitInterstitialShownOrFinishesForExitID() {
		adReady("7");
		activity.ShowExitInterstitial("7");
		activity.ShowExitInterstitial("5");
		assertEquals(List.of("WebelinxCMS.ShowMessage(Prikazan je interstitial sa ID-jem 7)",
				"WebelinxCMS.InterstitialStatus(NotReady#5)"), unity());
		// Only the exit ID finishes the activity when its ad is not ready; ID 5 just reports
		// NotReady.
		assertFalse(activity.isFinishing());

		CMSMain.setADreadyForActionID("7", false);
		activity.ShowExitInterstitial("7");
		assertTrue(activity.isFinishing());
	}

	// 12
	@Test
	public void storagePermissionIsRequestedOnlyForStorage() {
		activity.CheckAndRequestPermission("CAMERA");
		// Any name but "storage" requests nothing and logs a warning under "Permission".
		assertNull(shadowOf(activity).getLastRequestedPermission());
		assertEquals(List.of("Wrong permission requested"), logged("Permission"));

		activity.CheckAndRequestPermission("storage");
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		// Storage is requested with request code 1 for WRITE_EXTERNAL_STORAGE, and nothing is sent
		// until the result arrives.
		assertEquals(1, request.requestCode);
		assertEquals(List.of(Manifest.permission.WRITE_EXTERNAL_STORAGE), List.of(request.requestedPermissions));
		assertEquals(List.of(), unity());

		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		activity.CheckAndRequestPermission("CAMERA");
		// Once granted, any name reports Granted without a new request.
		assertEquals(List.of("WebelinxCMS.PermissionStatus(Granted)"), unity());
	}

	// 12
	@Test
	public void permissionResultIsGrantedOnlyForAFirstGrant() {
		String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
		activity.onRequestPermissionsResult(1, storage, new int[] {PackageManager.PERMISSION_GRANTED});
		activity.onRequestPermissionsResult(1, storage, new int[] {PackageManager.PERMISSION_DENIED});
		activity.onRequestPermissionsResult(1, new String[0], new int[0]);
		// Only the first entry of the results counts; empty arrays report Denied.
		assertEquals(List.of("WebelinxCMS.PermissionStatus(Granted)", "WebelinxCMS.PermissionStatus(Denied)",
				"WebelinxCMS.PermissionStatus(Denied)"), unity());
	}

	// 13
	@Test
	public void shareImageOpensChooserForThePng() {
		activity.ShareImage("nails.png");

		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		// The chooser starts for result with request code 11.
		assertEquals(11, started.requestCode);
		assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
		assertEquals("Share via", started.intent.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/png", send.getType());
		File images = new File(activity.getExternalFilesDir(null), "TempImages");
		// The stream is a file URI under the external files directory's TempImages folder; the
		// file need not exist for the intent to be built.
		assertEquals(Uri.parse("file://" + images + "/nails.png"), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}
}
