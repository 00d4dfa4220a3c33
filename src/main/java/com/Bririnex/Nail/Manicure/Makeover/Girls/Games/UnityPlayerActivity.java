/*
 * Hosts a Unity player as the activity's whole content view, passes lifecycle, focus,
 * configuration and input events on to it, and keeps the window in immersive full-screen mode.
 * Callbacks from the CMSMain ad library arrive through the CMSMainInterface methods and are
 * relayed to Unity with UnitySendMessage. Unity in turn calls the public capitalised methods to
 * show banners, interstitials and rewarded videos, to request storage permission and to share an
 * image. The flags appStartFinished and onAdClosedAlreadyHandled, together with
 * startInterstitialID, decide whether a start interstitial is reported to Unity as a startup event
 * or handled directly. onCreate must run first, because it creates mUnityPlayer and the banner
 * container that the other methods use.
 */
package com.Bririnex.Nail.Manicure.Makeover.Girls.Games;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.kovacnicaCmsLibrary.CMSMain;
import com.unity3d.player.UnityPlayer;

import java.io.File;

public class UnityPlayerActivity extends Activity  implements CMSMain.CMSMainInterface {

	/**
	 * Created in onCreate and shut down in onDestroy; every other method assumes it exists.
	 */
	protected UnityPlayer mUnityPlayer; // don't change the name of this variable; referenced from native code

	/**
	 * Holds the last view CMSMain returned to ShowBanner; it is only assigned on the UI thread.
	 */
	ViewGroup  banner;

    /**
     * Wrap-content container over the Unity view. ShowBanner clears it before adding, so it holds
     * at most one banner at a time.
     */
    private LinearLayout layout;

	//Share
	Intent shareIntent;
	File tempFile;
	File newFile;
	/**
	 * Request code passed with the share chooser that ShareImage starts.
	 */
	final int SHARING_DONE = 11;
	Uri imageUri;

    /**
     * Set true in onResume once the storage permission differs from startPermission. Nothing here
     * sets it back to false.
     */
    boolean permissionChanged = false;
	int permissionCheck;
	/**
	 * Storage permission state read once at the end of onCreate; onResume compares against it.
	 */
	int startPermission;
	/**
	 * Action ID whose hidden callback, or whose failed exit interstitial, finishes the activity.
	 * It is assigned in onCreate.
	 */
	String exitID;

	/**
	 * Overwritten by every startInterstitialAvaiableForActionID call. The takeover callbacks
	 * compare against it, ignoring case, to recognise the start interstitial.
	 */
	String startInterstitialID = "6";
	boolean startInterstitialBeforeSplash = true;

	/**
	 * Stays false until AppStartFinished runs. While it is false, start-interstitial results go to
	 * Unity as startup events instead of being acted on directly.
	 */
	boolean appStartFinished = false;
	/**
	 * Makes takeoverADdisplayedForActionID send HandleOnAdClosed at most once during startup.
	 * takeoverADhiddenForActionID reads this flag but does not set it.
	 */
	boolean onAdClosedAlreadyHandled = false;

	boolean disableUnityLog = false; // disbliranje Unity logova


	// Setup activity layout
	@Override protected void onCreate (Bundle savedInstanceState)
	{
		// Must come before setContentView; Android throws if window features are requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		getWindow().setFormat(PixelFormat.RGBX_8888);

		// The player view fills the activity and takes focus so that key events reach it.
		mUnityPlayer = new UnityPlayer(this);
		setContentView(mUnityPlayer);
		mUnityPlayer.requestFocus();

		// banner container at the top center
		layout = new LinearLayout(UnityPlayer.currentActivity);
		// Wrap-content size with top and centre-horizontal gravity keeps the banner at the top
		// middle. It draws over the game because it is added after the player's own content.
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
		layout.setLayoutParams(layoutParams);

		mUnityPlayer.addView(layout);

		exitID = "7";

		// Each flag is true only when its string resource equals YES ignoring case. Any other
		// value, such as "yes " with a trailing space, gives false.
		CMSMain.startCMS(getString(R.string.CMSfromServer).equalsIgnoreCase("YES"),getString(R.string.crossPromotion).equalsIgnoreCase("YES")); // parametar je true ako je podesavanje sa servera, false za hardcode
		CMSMain.loadingStarted();

		// The immersive-sticky flags used by the listener exist only from KitKat (API 19).
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			UiChangeListener();
		}

		new AdRequest.Builder()
				.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
				.addTestDevice("99633A9B9397F32DA5BE37BA14786937")
				.addTestDevice("0EAB152358A5F1232120F3EFB1A0841E")
				.addTestDevice("20F7432278FFD0F9AB5E78B6CB211BAB")
				.addTestDevice("95C3C1E186DF0F9500274EB91FE3A7E7")
				.addTestDevice("7E4B7D82F48244F9C2BCB4C588C031CF")
				.addTestDevice("B2F714811B11FEA5144FF60BC8F4D8BA")
				.addTestDevice("53FF8377EE7EA2FF9491AD13AA1B685E")
				.addTestDevice("C6998A1ACB135552A7B11590C6F89142")
				.addTestDevice("73E7A1A1708E4344079B34BBC60FE039")
				.addTestDevice("9A0A4BFF5E63B3A117F835057F3778DE")
				.addTestDevice("EDA434C46069FB16481B789CCC4B4CB2")
				.addTestDevice("DD56A0F0E8E53A98889BDA7C405FFCFC")
				.addTestDevice("14C9A71B00E3EFBF78C393752C4E6258")
				.addTestDevice("CEFA4DC2480F7833B8CB527CA4FC4AAE")
				.addTestDevice("ADC0C1331CA196C2D684FEE0ADDF0D90")
                .build();

        // Baseline for the permission comparison made in onResume.
        startPermission = ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE);

		DisableUnityLogMethod(); // disblira log za build

	}

	/**
	 * Sends DisableLog to Unity's GlobalVariables object only when disableUnityLog is true. With
	 * the default false it does nothing.
	 */
	void DisableUnityLogMethod(){
		if (disableUnityLog)
			UnityPlayer.UnitySendMessage("GlobalVariables","DisableLog","");
	}

	// Re-applies immersive mode whenever the system bars become visible
	public void UiChangeListener() {

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {

			final View decorView = getWindow().getDecorView();

			decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {

				@Override
				public void onSystemUiVisibilityChange(int visibility) {

					// The bars are treated as shown when the FULLSCREEN bit is clear. For example,
					// visibility 0 gives 0 & FULLSCREEN == 0, so the full immersive flag set is
					// applied again. If that bit is already set, nothing changes.
					if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {

						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

							decorView.setSystemUiVisibility(

									View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |

											View.SYSTEM_UI_FLAG_LAYOUT_STABLE |

											View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |

											View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |

											View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | // hide nav bar

											View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar

							);

						}

					}

				}

			});

		}

	}

	@Override protected void onStart()
	{
		super.onStart();
	}

	@Override protected void onStop()
	{
		super.onStop();
	}

	// Quit Unity
	@Override protected void onDestroy ()
	{
		// Unity is quit before the framework teardown; mUnityPlayer must not be used after this.
		mUnityPlayer.quit();
		super.onDestroy();
	}

	// Pause Unity
	@Override protected void onPause()
	{
		super.onPause();
		// Unity pauses after the framework's pause, and the CMS library is told to pause
		// afterwards.
		mUnityPlayer.pause();

		CMSMain.pause(this);
	}

	// Resume Unity
	@Override protected void onResume()
	{
		// The permission can change in system settings while the app is in the background, so it
		// is compared before Unity resumes.
		permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if(permissionCheck != startPermission) {
            permissionChanged = true;
        }
		super.onResume();
		mUnityPlayer.resume();

		// Passes this activity to CMSMain as both the context and the callback listener on every
		// resume.
		CMSMain.resume(this,this);
	}

	// This ensures the layout will be correct.
	@Override public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		mUnityPlayer.configurationChanged(newConfig);
	}

	// Notify Unity of the focus change.
	@Override public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		mUnityPlayer.windowFocusChanged(hasFocus);
		// When focus returns, the immersive flags are set again 500 ms later, posted on the Unity
		// view's message queue.
		if (hasFocus) { // sakrivanje dugmica

			mUnityPlayer.postDelayed(new Runnable() {

				@Override

				public void run() {

					View decorView = getWindow().getDecorView();

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

						decorView.setSystemUiVisibility(

								View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |

										View.SYSTEM_UI_FLAG_LAYOUT_STABLE |

										View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |

										View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |

										View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | // hide nav bar

										View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar

						);

					}

				}

			}, 500);

		}
	}

	@Override public boolean dispatchKeyEvent(KeyEvent event)
	{
		// ACTION_MULTIPLE events, which carry repeated keys or character strings, go straight to
		// Unity. All others take normal dispatch, which can reach onKeyDown and onKeyUp below.
		if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
			return mUnityPlayer.injectEvent(event);
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Each input callback hands the raw event to Unity and returns Unity's consumed result.
	 */
	@Override public boolean onKeyUp(int keyCode, KeyEvent event)	{ return mUnityPlayer.injectEvent(event); }
	@Override public boolean onKeyDown(int keyCode, KeyEvent event)	{ return mUnityPlayer.injectEvent(event); }
	@Override public boolean onTouchEvent(MotionEvent event) 		{ return mUnityPlayer.injectEvent(event); }
	@Override public boolean onGenericMotionEvent(MotionEvent event){ return mUnityPlayer.injectEvent(event); }

	//////////////////////////////////////////// CMS CALLBACKS ///////////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////// CMS CALLBACKS ///////////////////////////////////////////////////////////////////////////


	public void cmsStarted() {
	}

	// tells Unity that the cloud options are loaded
	public void optionsReady() {

		UnityPlayer.UnitySendMessage("WebelinxCMS","OnCMSReady","true");

	}

	public void takeoverADdisplayedForActionID(String actionID) {

		// Only the start interstitial matters here. Before startup finishes, its first display
		// sends HandleOnAdClosed and sets the guard flag, so a second display skips that message.
		// Every display hides the loading overlay and tells Unity to hide its fake loading screen.
		if(startInterstitialID.equalsIgnoreCase(actionID) ){

			if (!appStartFinished && !onAdClosedAlreadyHandled) {
				onAdClosedAlreadyHandled = true;
				UnityPlayer.UnitySendMessage("WebelinxCMS", "HandleOnAdClosed", "");
			}

			CMSMain.loadingHidden();
			UnityPlayer.UnitySendMessage("WebelinxCMS","HideFakeLoadingCallback","");
		}

	}

	public void takeoverADhiddenForActionID(String actionID) {

		// The exit ID is checked first, so closing that ad ends the activity. Closing the start
		// interstitial during startup notifies Unity unless a display callback already did. Any
		// other ID only hides the fake loading screen. actionID must not be null.
		if(actionID.equalsIgnoreCase(exitID)) {
			finish();
		} else if (startInterstitialID.equalsIgnoreCase(actionID) ){
            if (!appStartFinished && !onAdClosedAlreadyHandled) {
                UnityPlayer.UnitySendMessage("WebelinxCMS", "HandleOnAdClosed", "");
            }
        } else{
            UnityPlayer.UnitySendMessage("WebelinxCMS","HideFakeLoadingCallback","");
        }
	}

	public void nativeAvaiableForActionID(String actionID) {

	}

	public void nativeUnavaiableForActionID(String actionID) {

	}

	// sends banner status to Unity
	public void bannerAvaiableForActionID(String actionID) {

		UnityPlayer.UnitySendMessage("WebelinxCMS","BannerStatus","Ready");

	}

	// sends banner status to Unity
	public void bannerUnavaibleForActionID(String actionID) {

		UnityPlayer.UnitySendMessage("WebelinxCMS","BannerStatus","NotReady");

	}

	public void startInterstitialAvaiableForActionID(String actionID) {

		// Stores the ID so later takeover callbacks recognise it. Before startup finishes, Unity
		// gets HandleOnAdLoaded with the ID and decides when to show it. After startup it is shown
		// immediately.
		startInterstitialID = actionID;

		if(!appStartFinished) {
			UnityPlayer.UnitySendMessage("WebelinxCMS","HandleOnAdLoaded",actionID);
		}else {
			ShowStartInterstitial(actionID);
		}

	}

	public void startInterstitialUnavaiableForActionID(String actionID) {
		// During startup a failure goes to Unity. After startup only the loading overlay and the
		// fake loading screen are hidden.
		if(!appStartFinished) {
			UnityPlayer.UnitySendMessage("WebelinxCMS", "HandleOnAdFailedToLoad", "");
		} else {
			CMSMain.loadingHidden();
			UnityPlayer.UnitySendMessage("WebelinxCMS","HideFakeLoadingCallback","");

		}

	}

	// sends reward status to Unity
	public void videoRewardedForActionID(String actionID) {

		// Payload has the form "Reward#" followed by the ID, for example ID "A" gives "Reward#A".
		UnityPlayer.UnitySendMessage("WebelinxCMS","VideoRewardStatus","Reward#"+ actionID);

	}

	public void videoRewardedAvaiableForActionID(String actionID) {

	}

	public void videoRewardedUnavaiableForActionID(String actionID) {

	}

	public void nativeDidClick(String actionID) {

	}


	//////////////////// METHODS TO BE CALLED BY UNITY & TEXTURE MANIPULATION & PERMS ////////////////////////////////////

	//Banner methods

	public void IsBannerAvailable(String ID){

		// Answers Unity synchronously with the same Ready or NotReady strings that the banner
		// callbacks use.
		if (CMSMain.isADreadyForActionID(this,ID)){
			UnityPlayer.UnitySendMessage("WebelinxCMS","BannerStatus","Ready");
		} else {
			UnityPlayer.UnitySendMessage("WebelinxCMS","BannerStatus","NotReady");
		}

	}

	public void ShowBanner(final String actionId) {

		// Android only lets the UI thread change views, so the banner work runs there.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){

			public void run() {

				// A null result means no banner is ready; it is reported as NotReady and the
				// current child is left in place.
				banner = CMSMain.bannerViewForActionID(UnityPlayerActivity.this, actionId);
				if (banner != null) {
					layout.setVisibility(View.VISIBLE);
					layout.removeAllViews();
					layout.addView(banner);
				} else  {
					UnityPlayer.UnitySendMessage("WebelinxCMS","BannerStatus","NotReady");
				}
			}
		});

	}

	public void HideBanner() {

		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){

			public void run() {

				// Removes only the child; the container itself stays visible and empty.
				layout.removeAllViews();
			}
		});

	}

	//Interstitial methods

	public void ShowInterstitial(final String actionID){

		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

			public void run() {

				// Unity receives "Ready#" or "NotReady#" plus the ID, for example "NotReady#A"
				// when the library shows nothing.
				if (CMSMain.showInterstitialForActionID(UnityPlayerActivity.this,actionID)) {
					UnityPlayer.UnitySendMessage("WebelinxCMS","InterstitialStatus","Ready#" + actionID);
				} else{
					UnityPlayer.UnitySendMessage("WebelinxCMS","InterstitialStatus","NotReady#" + actionID);
				}
			}
		});
	}

	//Video Rewarded method

	public void ShowVideoReward(final String actionID){

		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

			public void run() {

				// On success only a log line is written; the reward arrives later through
				// videoRewardedForActionID.
				if (CMSMain.showVideoRewardlForActionID(UnityPlayerActivity.this,actionID)) {
					Log.d("Video Reward", "Video Reward Shown");
				} else{
					UnityPlayer.UnitySendMessage("WebelinxCMS","VideoRewardStatus","NotReady#" + actionID);
				}
			}
		});
	}


	//Start Interstitial

	public void ShowStartInterstitial (final String actionID){

		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){

			public void run() {

				// If showing fails during startup, the loading overlay is hidden and Unity is told
				// the ad closed. NotReady is sent on every failure, before or after startup.
				if (CMSMain.showStartInterstitialForActionID(UnityPlayerActivity.this, actionID)) {

					UnityPlayer.UnitySendMessage("WebelinxCMS", "ShowMessage", "Prikazan je start interstitial sa ID-jem " + actionID);

				} else {

					if (!appStartFinished) {
						CMSLoadingHidden();
						UnityPlayer.UnitySendMessage("WebelinxCMS", "HandleOnAdClosed", "");
					}

					UnityPlayer.UnitySendMessage("WebelinxCMS", "InterstitialStatus", "NotReady#" + actionID);

				}
			}
		});
	}

	//Exit Interstitial

	public void ShowExitInterstitial (final String actionID){

		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){

			public void run() {

				// When the exit ad cannot be shown for the exit ID, the activity finishes at once.
				// Otherwise finishing waits for its hidden callback.
				if(CMSMain.showExitInterstitialForActionID(UnityPlayerActivity.this,actionID)){

					UnityPlayer.UnitySendMessage("WebelinxCMS","ShowMessage","Prikazan je interstitial sa ID-jem " + actionID);

				} else {

					UnityPlayer.UnitySendMessage("WebelinxCMS","InterstitialStatus","NotReady#" + actionID);

					if(actionID.equalsIgnoreCase(exitID)){
						finish();
					}
				}
			}
		});
	}

	void CMSLoadingStarted(){

		CMSMain.loadingStarted();

	}

	/**
	 * Also used by ShowStartInterstitial's failure path during startup.
	 */
	void CMSLoadingHidden(){

		CMSMain.loadingHidden();

	}

	void StartInterstitialBeforeSplashFinished(){

		startInterstitialBeforeSplash = false;

	}

	/**
	 * After this runs, an available start interstitial is shown directly and a failed one just
	 * hides the loading screens. Nothing resets it.
	 */
	void AppStartFinished(){

		appStartFinished = true;

	}
	/*******************************************************
	 * Metoda za checkiranje i namestanje permisije
	 * Poziva se iz Unitija
	 * Ima if blok u kom se navodi koji tip permisije se checkira
	 */
	public void CheckAndRequestPermission(String permissionType) {

		// Always checks write-storage whatever permissionType is, so Granted is reported for any
		// type. A request, with code 1, is made only for STORAGE on API 23 or later, and its
		// result arrives in onRequestPermissionsResult.
		permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

		if (permissionCheck == PackageManager.PERMISSION_GRANTED) {

			UnityPlayer.UnitySendMessage("WebelinxCMS","PermissionStatus","Granted");

		}else if (permissionType.equalsIgnoreCase("STORAGE") && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
				{

			if (permissionCheck == PackageManager.PERMISSION_DENIED) {

				ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},1);

			} else {
				Log.d("Permission", "Unknown permisionCheck status: " + permissionCheck);
			}

		}else {

			Log.d("Permission","Wrong permission requested");

		}

	}


	@Override
	public void onRequestPermissionsResult(int requestCode,String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Promeni string na Granted ako je permisija data, Denied ako nije
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

			UnityPlayer.UnitySendMessage("WebelinxCMS","PermissionStatus","Granted");

		} else {

			UnityPlayer.UnitySendMessage("WebelinxCMS","PermissionStatus","Denied");

		}

	}

	public void ShareImage(String name) {

		permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		shareIntent = new Intent();
		tempFile = new File(getExternalFilesDir(null),"TempImages");
		imageUri = Uri.parse("file://"+tempFile.toString()+"/"+name);
		Log.d("ShareImage","Permisija dozvoljena, Putanja je: " + imageUri.toString());
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
		shareIntent.setType("image/png");
		// The chooser's result comes back tagged with SHARING_DONE.
		startActivityForResult(Intent.createChooser(shareIntent,"Share via"),SHARING_DONE);
	}
}
