/*
 * Splash screen that prepares messenger data and holds back the base class's finish until the data
 * are ready and the ad state allows it, tracked by dataReady, adReady and adLoadedCount.
 */
package lansano.messenger.messenger.messenger.UI;

import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v4.content.ContextCompat;

import eu.valics.library.FakeSplashScreen.FakeSplashActivity;
import eu.valics.library.R;

import lansano.messenger.messenger.messenger.AppInfo;
import lansano.messenger.messenger.messenger.Listeners.OnFinishedListener;
import lansano.messenger.messenger.messenger.Utils.DataManager.FindAndSortMessengerApps;

public class SplashActivity extends FakeSplashActivity {
    private static final String TAG = "BG_AD";
    /**
     * Starts false for each new instance, so the first resume always runs the data finder.
     */
    private boolean dataReady = false;
    private boolean adReady = true;
    private int adLoadedCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        setLogo(ContextCompat.getDrawable(this, messenger.messenger.messenger.R.drawable.icon_loading));
        setLoadingTextColor(ContextCompat.getColor(this, messenger.messenger.messenger.R.color.colorPrimary));
        setProgressColor(ContextCompat.getColor(this, messenger.messenger.messenger.R.color.colorPrimary));
    }

    @Override
    public void onResume() {
        super.onResume();
        // A buffer of 4 or more marks the ad as not ready; FloatingShortcutPresenter lowers the
        // buffer by one before opening this screen.
        if (AppInfo.get(this).getBufferForInterstitialAd() >= 4) {
            adReady = false;
        }
        // The finder's listener sets dataReady before calling onFinished, so that call sees the
        // data as ready.
        if (!dataReady || AppInfo.get(this).doesMostOpenedNeedsUpdate()) {
            FindAndSortMessengerApps mAppsFinder =
                    new FindAndSortMessengerApps(SplashActivity.this, new OnFinishedListener() {
                        @Override
                        public void onFinished() {
                            dataReady = true;
                            SplashActivity.this.onFinished();
                        }
                    });
            mAppsFinder.prepareMessengersData();
        } else {
            dataReady = true;
        }
    }

    /**
     * Example with a buffer of 5: adReady is false, so the finder's call finds data ready and only
     * raises adLoadedCount to 1, and the next call finishes. A call that arrives before the data
     * are ready sets adReady, so the finder's later call finishes at once.
     */
    @Override
    public void onFinished() {
        if (dataReady && adReady) {
            super.onFinished();
        } else if (!dataReady) {
            adReady = true;
        } else {
            if (adLoadedCount > 0) {
                super.onFinished();
            } else {
                adLoadedCount++;
            }
        }
    }
}
