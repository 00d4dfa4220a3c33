/*
 * Stand-in for the CMS ad library, an ad service that is not rebuilt here. No ad network is
 * reached: no ad is ready until setADreadyForActionID says so, and no callback is ever called
 * (the real library calls them as its ads load, show and close). What it is told is logged
 * under the tag "CMS".
 */
package com.kovacnicaCmsLibrary;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.HashSet;
import java.util.Set;

public class CMSMain {

	public interface CMSMainInterface {
		void cmsStarted();
		void optionsReady();
		void takeoverADdisplayedForActionID(String actionID);
		void takeoverADhiddenForActionID(String actionID);
		void nativeAvaiableForActionID(String actionID);
		void nativeUnavaiableForActionID(String actionID);
		void bannerAvaiableForActionID(String actionID);
		void bannerUnavaibleForActionID(String actionID);
		void startInterstitialAvaiableForActionID(String actionID);
		void startInterstitialUnavaiableForActionID(String actionID);
		void videoRewardedForActionID(String actionID);
		void videoRewardedAvaiableForActionID(String actionID);
		void videoRewardedUnavaiableForActionID(String actionID);
		void nativeDidClick(String actionID);
	}

	private static final String TAG = "CMS";

	private static final Set<String> readyActionIDs = new HashSet<>();

	public static void setADreadyForActionID(String actionID, boolean ready) {
		if (ready) {
			readyActionIDs.add(actionID);
		} else {
			readyActionIDs.remove(actionID);
		}
	}

	public static void startCMS(boolean fromServer, boolean crossPromotion) {
		Log.i(TAG, "startCMS fromServer=" + fromServer + " crossPromotion=" + crossPromotion);
	}

	public static void loadingStarted() {
		Log.i(TAG, "loadingStarted");
	}

	public static void loadingHidden() {
		Log.i(TAG, "loadingHidden");
	}

	public static void pause(Activity activity) {
		Log.i(TAG, "pause " + activity);
	}

	public static void resume(Activity activity, CMSMainInterface listener) {
		Log.i(TAG, "resume " + activity + " listener " + listener);
	}

	public static boolean isADreadyForActionID(Activity activity, String actionID) {
		return ready("isADreadyForActionID", actionID);
	}

	public static boolean showInterstitialForActionID(Activity activity, String actionID) {
		return ready("showInterstitialForActionID", actionID);
	}

	public static boolean showVideoRewardlForActionID(Activity activity, String actionID) {
		return ready("showVideoRewardlForActionID", actionID);
	}

	public static boolean showStartInterstitialForActionID(Activity activity, String actionID) {
		return ready("showStartInterstitialForActionID", actionID);
	}

	public static boolean showExitInterstitialForActionID(Activity activity, String actionID) {
		return ready("showExitInterstitialForActionID", actionID);
	}

	/** A placeholder banner of one solid colour, 320 × 50 dp, for a ready ID; else null. */
	public static ViewGroup bannerViewForActionID(Activity activity, String actionID) {
		if (!ready("bannerViewForActionID", actionID)) {
			return null;
		}
		float density = activity.getResources().getDisplayMetrics().density;
		FrameLayout banner = new FrameLayout(activity);
		banner.setBackgroundColor(Color.rgb(0x1E, 0x88, 0xE5));
		banner.setLayoutParams(new ViewGroup.LayoutParams((int) (320 * density), (int) (50 * density)));
		return banner;
	}

	private static boolean ready(String query, String actionID) {
		boolean ready = readyActionIDs.contains(actionID);
		Log.i(TAG, query + " " + actionID + " -> " + ready);
		return ready;
	}
}
