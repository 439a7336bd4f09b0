/*
 * Process-wide singleton holding the current list of MessengerApp entries and a most-recent-first
 * list of opened app labels. Opening an app moves its label to the front. saveLastOpenedApps hands
 * the live label list to BgLoaderSaver under "LastOpened", and loadLastOpenedApps installs a list
 * and marks it as loaded.
 */
package lansano.messenger.messenger.messenger.Model;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;

import lansano.messenger.messenger.messenger.Utils.Storage.BgLoaderSaver;

/**
 * Contains list of MessengerApp's which holds information about the app.
 */

public class MessengerApps {

    public final static boolean EMPTY_MOST_OPENED_APPS = true;
    public final static boolean NOT_EMPTY_OPENED_APPS = false;

    private static MessengerApps sMessengerApps;

    private Context mContext;
    /**
     * Replaced wholesale by setMessengerApps; positions passed to addLastOpenedAppName(int) index
     * into this list.
     */
    private ArrayList<MessengerApp> mMessengerApps;
    /**
     * Labels, newest first, normally with each label present once.
     */
    private ArrayList<String> mLastOpenedAppsNames;
    /**
     * Stays false until loadLastOpenedApps has run, so callers can tell an empty history from one
     * not yet loaded.
     */
    private boolean lastOpenedAppsLoaded = false;

    private MessengerApps(Context context) {
        mContext = context;
        mMessengerApps = new ArrayList<MessengerApp>();
        mLastOpenedAppsNames = new ArrayList<String>();
    }

    public static MessengerApps get(Context context) {
        if (sMessengerApps == null) {
            sMessengerApps = new MessengerApps(context.getApplicationContext());
        }
        return sMessengerApps;
    }

    public void setMessengerApps(ArrayList<MessengerApp> apps) {
        // Stores the caller's list itself, so later changes to it show up here.
        mMessengerApps = apps;
    }

    public ArrayList<MessengerApp> getMessengerApps() {
        return mMessengerApps;
    }

    public void saveLastOpenedApps() {
        new BgLoaderSaver(mContext, "LastOpened", mLastOpenedAppsNames).execute();
    }

    public void loadLastOpenedApps(ArrayList<String> lastOpenedApps) {
        mLastOpenedAppsNames = lastOpenedApps;
        lastOpenedAppsLoaded = true;
    }

    public void addLastOpenedAppName(int pos) {
        // pos indexes mMessengerApps; an out-of-range value makes ArrayList.get throw
        // IndexOutOfBoundsException.
        String appName = mMessengerApps.get(pos).getAppName();

        int idToRemove = -1;
        // The loop keeps the last matching index, and only that one occurrence is removed before
        // the label goes to the front. Example: [A, B, C] plus B gives [B, A, C].
        for (int i = 0; i < mLastOpenedAppsNames.size(); ++i) {
            String s = mLastOpenedAppsNames.get(i);

            if (s.equals(appName)) {
                idToRemove = i;
            }
        }

        if (idToRemove != -1) {
            mLastOpenedAppsNames.remove(idToRemove);
        }
        mLastOpenedAppsNames.add(0, appName);
    }

    public void addLastOpenedAppName(String packageName) {
        // The label is resolved from the package, so a package that is not installed is recorded
        // as "(unknown)".
        String appName = getAppName(mContext, packageName);

        int idToRemove = -1;
        for (int i = 0; i < mLastOpenedAppsNames.size(); ++i) {
            String s = mLastOpenedAppsNames.get(i);

            if (s.equals(appName)) {
                idToRemove = i;
            }
        }

        if (idToRemove != -1) {
            mLastOpenedAppsNames.remove(idToRemove);
        }
        mLastOpenedAppsNames.add(0, appName);
    }

    public ArrayList<String> getLastOpenedAppNames() {
        // Returns the live list, not a copy.
        return mLastOpenedAppsNames;
    }

    public boolean isLastOpenedAppsLoaded() {
        return lastOpenedAppsLoaded;
    }

    public static String getAppName(Context context, String packageName) {
        final PackageManager pm = context.getPackageManager();

        ApplicationInfo ai = null;
        try {
            // Flags 0 asks for no extra data; a package that is not installed raises
            // NameNotFoundException and leaves ai null.
            ai = pm.getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {

        }

        // Falls back to "(unknown)" when the lookup failed; the label, a CharSequence, is cast to
        // String.
        final String applicationName = (String) (ai != null ? pm.getApplicationLabel(ai) : "(unknown)");

        return applicationName;
    }
}
