/*
 * Singleton over the app's private SharedPreferences file that stores four boolean flags, each
 * under a key built by prefixing the inherited APP_PREFERENCIES name. The public key constants are
 * static but are filled only by the constructor, so they stay null until get() has run once. Every
 * setter writes synchronously with commit(), and each getter falls back to its own default when
 * the key was never written.
 */
package lansano.messenger.messenger.messenger;

import android.content.Context;

public class AppInfo extends eu.valics.library.AppInfo {
    /**
     * Created once by get() and then reused.
     */
    private static AppInfo sAppInfo;

    public static String MOST_OPENED_NEED_UPDATE;
    public static String PACKAGE_STAT_PERMISSION;
    public static String OVERLAY_ON_M_PERMITTED;
    private static String USAGE_STATS_PERMITTED;

    private AppInfo(Context context) {
        super(context);
        // The keys are built here rather than at declaration because they depend on
        // APP_PREFERENCIES from the base class.
        MOST_OPENED_NEED_UPDATE = APP_PREFERENCIES + ".most_opened_update";
        PACKAGE_STAT_PERMISSION = APP_PREFERENCIES + ".package_stat_permission";
        OVERLAY_ON_M_PERMITTED = APP_PREFERENCIES + ".OVERLAY_ON_M_PERMITTED";
        USAGE_STATS_PERMITTED = APP_PREFERENCIES + ".USAGE_STATS_PERMITTED";
    }

    public static AppInfo get (Context context) {
        if (sAppInfo == null) {
            // Keeping the application context stops this long-lived singleton from referencing a
            // short-lived caller context.
            sAppInfo = new AppInfo(context.getApplicationContext());
        }

        return sAppInfo;
    }

    public void setMostOpenedNeedsUpdate(boolean updateNeed) {
        mContext.getSharedPreferences(APP_PREFERENCIES, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(MOST_OPENED_NEED_UPDATE, updateNeed)
                .commit();
    }

    public boolean doesMostOpenedNeedsUpdate () {
        // Defaults to true, so before any write the most-opened data counts as needing a rebuild.
        return mContext.getSharedPreferences(APP_PREFERENCIES, Context.MODE_PRIVATE)
                .getBoolean(MOST_OPENED_NEED_UPDATE, true);
    }

    public void setPackageStatPerm(boolean statsPermissionEnabled) {
        mContext.getSharedPreferences(APP_PREFERENCIES, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(PACKAGE_STAT_PERMISSION, statsPermissionEnabled)
                .commit();
    }

    public boolean hasPackageStatPerm () {
        return  mContext.getSharedPreferences(APP_PREFERENCIES, Context.MODE_PRIVATE)
                .getBoolean(PACKAGE_STAT_PERMISSION, true);
    }

    /**
     * Only ever writes false; nothing here sets this flag back to true.
     */
    public void setOverlayNotPermitted() {
        mContext.getSharedPreferences(APP_PREFERENCIES, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(OVERLAY_ON_M_PERMITTED, false)
                .commit();

    }

    /**
     * Reads true until setOverlayNotPermitted() has run.
     */
    public boolean isOverlayPermitted () {
        return  mContext.getSharedPreferences(APP_PREFERENCIES, Context.MODE_PRIVATE)
                .getBoolean(OVERLAY_ON_M_PERMITTED, true);
    }

    public void setUsageStatsPermitted(boolean permitted) {
        mContext.getSharedPreferences(APP_PREFERENCIES, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(USAGE_STATS_PERMITTED, permitted)
                .commit();
    }

    public boolean getUsageStatsPermitted () {
        // Unlike the other three flags, this one defaults to false.
        return mContext.getSharedPreferences(APP_PREFERENCIES, Context.MODE_PRIVATE)
                .getBoolean(USAGE_STATS_PERMITTED, false);
    }
}
