/*
 * Runs the non-floating shortcut screen. On resume it decides whether to check permissions on
 * older API levels, opens the splash screen when messenger data isn't loaded or needs an update,
 * and then asks the view to build its tabs and banner. A messenger click is recorded in the shared
 * lists before the app is launched. The state it shares with the activity, such as first run, the
 * interstitial buffer and the usage-stat flag, lives in AppInfo.
 */
package lansano.messenger.messenger.messenger.UI.MessengerShortcut;

import android.Manifest;
import android.app.Activity;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import eu.valics.library.Presenter.AdPresenter;

import java.util.List;

import lansano.messenger.messenger.messenger.AppInfo;
import lansano.messenger.messenger.messenger.Model.MessengerApps;
import lansano.messenger.messenger.messenger.Model.MostOpenedMessengerApps;
import lansano.messenger.messenger.messenger.Services.MessengerTrackerService;
import lansano.messenger.messenger.messenger.UI.SplashActivity;
import lansano.messenger.messenger.messenger.Utils.Permissions.PermissionManagement;
import lansano.messenger.messenger.messenger.Utils.Permissions.PermissionManager;

public class ShortcutPresenter extends AdPresenter implements PermissionManagement, TrackerService {

    private static final String TAG = "BG_AD_PRES";
    private IShortcutView mView;
    private PermissionManager mPermissionManager;
    private AppInfo mAppInfo;

    public ShortcutPresenter(Activity activity, IShortcutView view) {
        super(activity, AppInfo.get(activity));
        mView = view;
        mPermissionManager = new PermissionManager(activity);
        mAppInfo = AppInfo.get(mContext);
    }

    @Override
    public void onResume() {
        // On first run the checks run and the flag is cleared at once. After that they run only
        // when the app returns from the background while no interstitial is showing.
        if (mAppInfo.isFirstRun()){
            checkNeededPermissions();
            mAppInfo.wasFirstRun();
        } else if (mAppInfo.wasInBackground() && !mAppInfo.isShowingInterstitialAd()) {
            checkNeededPermissions();
        }

        super.onResume();
        // Opening the splash screen also lowers the interstitial buffer by one. For example, 4
        // becomes 3, so the activity's check of 3 + 1 >= 5 turns false. The views are still
        // initialised afterwards.
        if(!areDataReady() || mAppInfo.doesMostOpenedNeedsUpdate()) {
            mAppInfo.setBufferForInterstitialAd(mAppInfo.getBufferForInterstitialAd() - 1);
            mContext.startActivity(new Intent(mContext, SplashActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }

        mView.initViews();
        mView.handleAdBanner();
    }

    public void messengerClicked(int pos){
        // The click is added to the most-opened list here only while the stored usage-stat flag is
        // false.
        if(!mAppInfo.hasPackageStatPerm()) {
            MostOpenedMessengerApps.get(mContext).appendMostOpenedApps(MessengerApps.get(mContext).getMessengerApps().get(pos).getPackageName());
        }

        MessengerApps.get(mContext).addLastOpenedAppName(pos);
        MessengerApps.get(mContext).saveLastOpenedApps();
        mView.updateMostOpenedMessengers();

        openMessenger(pos);
    }

    public void openMessenger(int pos) {
        openApp(mContext, MessengerApps.get(mContext).getMessengerApps().get(pos).getPackageName());
    }

    /**
     * Returns false without starting anything when the package has no launch intent, for example
     * when it isn't installed.
     */
    public static boolean openApp(Context context, String packageName) {
        PackageManager manager = context.getPackageManager();
        Intent i = manager.getLaunchIntentForPackage(packageName);
        if (i == null) {
            return false;
        }
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        context.startActivity(i);
        return true;
    }

    @Override
    public void startMessengerTrackerService() {
        // Skips the start when the service is already running, so repeated resumes don't start it
        // again.
        if(!mAppInfo.isMyServiceRunning(MessengerTrackerService.class)) {
            // Start service
            Intent intent = new Intent(mContext, MessengerTrackerService.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startService(intent);
        }
    }

    private boolean areDataReady() {
        return MessengerApps.get(mContext).isLastOpenedAppsLoaded() && MostOpenedMessengerApps.get(mContext).getMostOpenedAppsToDisplay() != null;
    }

    @Override
    public void checkNeededPermissions() {
        // Nothing is checked on API 23 and above here; the activity handles usage access there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            tryToGetPermissionGranted(Manifest.permission.GET_TASKS);
        } else if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if(!isPackageUsageStatsGrantedOnL()) {
                mView.showAppBlockingDisabledDialog();
            }
        }
    }

    @Override
    public void tryToGetPermissionGranted(String dangerousPermission) {
        // When the permission is already held, the granted callback is called directly with that
        // permission's request code. Otherwise a request is made with the same code.
        if(mPermissionManager.hasPermission(dangerousPermission)) {
            permissionGranted(mPermissionManager.getPermissionRequestCode(dangerousPermission));
        } else {
            mPermissionManager.askForPermission(dangerousPermission, mPermissionManager.getPermissionRequestCode(dangerousPermission));
        }
    }

    @Override
    public void permissionGranted(int requestCode) {

    }

    @Override
    public void permissionDenied(int requestCode) {

    }

    /**
     * Queries daily usage stats from time 0 to now. A non-empty list is taken to mean access is
     * granted. The result is stored in AppInfo, where messengerClicked reads it.
     */
    private boolean isPackageUsageStatsGrantedOnL() {
        UsageStatsManager usageStatsManager = (UsageStatsManager) mContext.getSystemService(Context.USAGE_STATS_SERVICE);
        List<UsageStats> stats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, 0, System.currentTimeMillis());
        if(!stats.isEmpty()) {
            mAppInfo.setPackageStatPerm(true);
        } else {
            mAppInfo.setPackageStatPerm(false);
        }
        return !stats.isEmpty();
    }
}
