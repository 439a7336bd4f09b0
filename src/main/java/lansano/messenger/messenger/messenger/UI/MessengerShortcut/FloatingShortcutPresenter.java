/*
 * Presenter for the floating messenger shortcut screen. On resume it checks the permissions the
 * tracker needs and sends the user to SplashActivity when messenger data are not ready or
 * most-opened data need an update. It then has the view build its views and ad banner. A shortcut
 * click updates most-opened and last-opened data, refreshes the view and launches that messenger.
 * It also starts MessengerTrackerService when it is not running, and records in AppInfo whether
 * usage access is granted, which decides whether clicks are counted here.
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

import eu.valics.library.Presenter.FloatingIconPresenter;

import java.util.List;

import lansano.messenger.messenger.messenger.AppInfo;
import lansano.messenger.messenger.messenger.Model.MessengerApp;
import lansano.messenger.messenger.messenger.Model.MessengerApps;
import lansano.messenger.messenger.messenger.Model.MostOpenedMessengerApps;
import lansano.messenger.messenger.messenger.Services.MessengerTrackerService;
import lansano.messenger.messenger.messenger.UI.SplashActivity;
import lansano.messenger.messenger.messenger.Utils.Permissions.PermissionManagement;
import lansano.messenger.messenger.messenger.Utils.Permissions.PermissionManager;

public class FloatingShortcutPresenter extends FloatingIconPresenter
        implements PermissionManagement, TrackerService {
    private static final String TAG = "BG_AD_PRES";

    private IShortcutView mView;
    private PermissionManager mPermissionManager;
    private AppInfo mAppInfo;

    /**
     * mContext is set by the superclass constructor, which is why AppInfo is read from it only
     * after super.
     */
    public FloatingShortcutPresenter(Activity activity, IShortcutView view) {
        super(activity, AppInfo.get(activity));
        mView = view;
        mPermissionManager = new PermissionManager(activity);
        mAppInfo = AppInfo.get(mContext);
    }

    @Override
    public void onResume() {
        // Permissions are checked on the first run and on each return from background. A return
        // while an interstitial ad is showing is skipped.
        if (mAppInfo.isFirstRun()) {
            checkNeededPermissions();
            mAppInfo.wasFirstRun();
        }else if (mAppInfo.wasInBackground() && !mAppInfo.isShowingInterstitialAd()) {
            checkNeededPermissions();
        }
        super.onResume();
        if (!areDataReady() || mAppInfo.doesMostOpenedNeedsUpdate()) {
            // The splash marks its ad as not ready when the buffer is 4 or more; lowering it here
            // turns a buffer of 4 into 3 before the splash reads it.
            mAppInfo.setBufferForInterstitialAd(mAppInfo.getBufferForInterstitialAd() - 1);
            mContext.startActivity(new Intent(mContext, SplashActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        // The views are set up even when the splash has just been started over this screen.
        mView.initViews();
        mView.handleAdBanner();
    }

    /**
     * clicked on mMessengerShortcut in chat head
     *
     * @param pos of clicked mMessengerShortcut
     */
    public void messengerClicked(int pos) {
        // With usage access, the tracker service detects the opening and counts it, so counting
        // here as well would double it. Without access, this click is the only record.
        if (!mAppInfo.hasPackageStatPerm()) {
            // save most opened timely
            MostOpenedMessengerApps.get(mContext)
                    .appendMostOpenedApps(MessengerApps.get(mContext)
                            .getMessengerApps()
                            .get(pos).getPackageName());
        }
        // pos must be a valid index into the MessengerApps list; the same index selects the app
        // that openMessenger launches.
        MessengerApps.get(mContext).addLastOpenedAppName(pos);
        MessengerApps.get(mContext).saveLastOpenedApps();
        mView.updateMostOpenedMessengers();
        openMessenger(pos);
    }

    public void openMessenger(int pos) {
        openApp(mContext, MessengerApps.get(mContext).getMessengerApps().get(pos).getPackageName());
    }

    /**
     * open opened apps by packageName
     *
     * @param context     of window
     * @param packageName to open
     * @return true if open success
     */
    public static boolean openApp(Context context, String packageName) {
        PackageManager manager = context.getPackageManager();
        // getLaunchIntentForPackage gives null when the package is not installed or has no
        // launcher activity, and this method then reports false.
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
        // The check keeps resumes from sending start commands to a running service, each of which
        // would restart its one-second poll wait.
        if (!mAppInfo.isMyServiceRunning(MessengerTrackerService.class)) {
            Intent intent = new Intent(mContext, MessengerTrackerService.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startService(intent);
        }
    }

    private boolean areDataReady() {
        // Both the loaded last-opened list and a non-null most-opened display list are required;
        // if either is missing, onResume opens the splash.
        return MessengerApps.get(mContext).isLastOpenedAppsLoaded()
                && (MostOpenedMessengerApps
                .get(mContext).getMostOpenedAppsToDisplay() != null);
    }

    @Override
    public void checkNeededPermissions() {
        // Below 21 the tracker needs GET_TASKS; on 21 and 22 it needs usage access, which can
        // only be granted in the settings screen.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            tryToGetPermissionGranted(Manifest.permission.GET_TASKS);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (!isPackageUsageStatsGrantedOnL()) {
                mView.showAppBlockingDisabledDialog();
            }
        }
    }

    @Override
    public void tryToGetPermissionGranted(String dangerousPermission) {
        // A permission that is already held goes through the same permissionGranted path as a
        // granted request, using the request code from PermissionManager.
        if (mPermissionManager.hasPermission(dangerousPermission))
            permissionGranted(mPermissionManager.getPermissionRequestCode(dangerousPermission));
        else
            mPermissionManager.askForPermission(dangerousPermission
                    , mPermissionManager.getPermissionRequestCode(dangerousPermission));
    }

    @Override
    public void permissionGranted(int requestCode) {
    }

    @Override
    public void permissionDenied(int requestCode) {
    }

    /**
     * Stats from time 0 to now come back empty when usage access is missing. The result is stored
     * in AppInfo, where messengerClicked reads it through hasPackageStatPerm.
     */
    private boolean isPackageUsageStatsGrantedOnL() {
        boolean flag = false;
        UsageStatsManager usageStatsManager = (UsageStatsManager) mContext
                .getSystemService(Context.USAGE_STATS_SERVICE);
        List<UsageStats> stats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY,
                0, System.currentTimeMillis());
        if (!stats.isEmpty()) {
            flag = true;
            mAppInfo.setPackageStatPerm(true);
        } else {
            mAppInfo.setPackageStatPerm(false);
        }
        return flag;
    }
}
