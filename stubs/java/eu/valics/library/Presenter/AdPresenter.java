// Stand-in for a part of eu.valics.library, the maker's library, which no registry serves.
package eu.valics.library.Presenter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import eu.valics.library.AppInfo;
import eu.valics.library.NicheAppUtils;
import eu.valics.library.R;

/**
 * Stand-in for AdPresenter of the maker's library eu.valics.library. No ads are loaded: the
 * interstitial and the banner are plain placeholders. Each resume counts toward the interstitial,
 * which is shown on the fifth.
 */
public class AdPresenter {
    private static final int RESUMES_PER_INTERSTITIAL = 5;

    protected Context mContext;
    private AppInfo mAdAppInfo;
    private TextView mBanner;

    public AdPresenter(Activity activity, AppInfo appInfo) {
        mContext = activity;
        mAdAppInfo = appInfo;
    }

    public void onResume() {
        mAdAppInfo.setInBackground(false);
        int buffer = mAdAppInfo.getBufferForInterstitialAd() + 1;
        boolean showInterstitial = buffer >= RESUMES_PER_INTERSTITIAL;
        mAdAppInfo.setShowingInterstitialAd(showInterstitial);
        if (showInterstitial) {
            Toast.makeText(mContext, R.string.ad_placeholder, Toast.LENGTH_SHORT).show();
            buffer = 0;
        }
        mAdAppInfo.setBufferForInterstitialAd(buffer);
    }

    public void onPause(View rootView) {
        mAdAppInfo.setInBackground(true);
    }

    public void showRemovedBanner(Activity activity, View rootView, FrameLayout adContainer) {
        if (mBanner == null) {
            mBanner = new TextView(activity);
            mBanner.setText(R.string.ad_placeholder);
            mBanner.setContentDescription(NicheAppUtils.getBannerAdId());
            mBanner.setGravity(Gravity.CENTER);
            mBanner.setMinHeight((int) (50 * activity.getResources().getDisplayMetrics().density));
            mBanner.setBackgroundColor(ContextCompat.getColor(activity, R.color.ad_placeholder_background));
        }
        if (mBanner.getParent() != adContainer) {
            removeBanner(rootView, adContainer);
            adContainer.addView(mBanner);
        }
    }

    public void removeBanner(View rootView, FrameLayout adContainer) {
        if (mBanner != null && mBanner.getParent() != null) {
            ((FrameLayout) mBanner.getParent()).removeView(mBanner);
        }
    }
}
