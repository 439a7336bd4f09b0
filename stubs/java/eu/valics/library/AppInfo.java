// Stand-in for a part of eu.valics.library, the maker's library, which no registry serves.
package eu.valics.library;

import android.app.ActivityManager;
import android.content.Context;

/**
 * Stand-in for AppInfo of the maker's library eu.valics.library: the app's shared flags
 * (interstitial buffer, first run, background, interstitial on screen) kept in its preferences.
 */
public class AppInfo {
    private static AppInfo sAppInfo;

    protected static final String APP_PREFERENCIES = "eu.valics.library.app_preferences";
    private static final String BUFFER_FOR_INTERSTITIAL_AD = APP_PREFERENCIES + ".buffer_for_interstitial_ad";
    private static final String FIRST_RUN = APP_PREFERENCIES + ".first_run";
    private static final String IN_BACKGROUND = APP_PREFERENCIES + ".in_background";
    private static final String SHOWING_INTERSTITIAL_AD = APP_PREFERENCIES + ".showing_interstitial_ad";

    protected Context mContext;

    protected AppInfo(Context context) {
        mContext = context;
    }

    public static AppInfo get(Context context) {
        if (sAppInfo == null) {
            sAppInfo = new AppInfo(context.getApplicationContext());
        }
        return sAppInfo;
    }

    public int getBufferForInterstitialAd() {
        return mContext.getSharedPreferences(APP_PREFERENCIES, Context.MODE_PRIVATE)
                .getInt(BUFFER_FOR_INTERSTITIAL_AD, 0);
    }

    public void setBufferForInterstitialAd(int buffer) {
        mContext.getSharedPreferences(APP_PREFERENCIES, Context.MODE_PRIVATE)
                .edit()
                .putInt(BUFFER_FOR_INTERSTITIAL_AD, buffer)
                .commit();
    }

    public boolean isFirstRun() {
        return mContext.getSharedPreferences(APP_PREFERENCIES, Context.MODE_PRIVATE)
                .getBoolean(FIRST_RUN, true);
    }

    public void wasFirstRun() {
        mContext.getSharedPreferences(APP_PREFERENCIES, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(FIRST_RUN, false)
                .commit();
    }

    public boolean wasInBackground() {
        return mContext.getSharedPreferences(APP_PREFERENCIES, Context.MODE_PRIVATE)
                .getBoolean(IN_BACKGROUND, false);
    }

    public void setInBackground(boolean inBackground) {
        mContext.getSharedPreferences(APP_PREFERENCIES, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(IN_BACKGROUND, inBackground)
                .commit();
    }

    public boolean isShowingInterstitialAd() {
        return mContext.getSharedPreferences(APP_PREFERENCIES, Context.MODE_PRIVATE)
                .getBoolean(SHOWING_INTERSTITIAL_AD, false);
    }

    public void setShowingInterstitialAd(boolean showing) {
        mContext.getSharedPreferences(APP_PREFERENCIES, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(SHOWING_INTERSTITIAL_AD, showing)
                .commit();
    }

    public boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
