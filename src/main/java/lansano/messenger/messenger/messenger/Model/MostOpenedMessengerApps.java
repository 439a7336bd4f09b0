/*
 * Keeps per-app open counts as "label:package:count" strings in descending count order and turns
 * them into display entries. appendMostOpenedApps loads the stored list if needed, bumps or adds
 * the opened app, moves it up past lower counts, saves through BgLoaderSaver under "OpenRate" and
 * flags the display data stale in AppInfo. makeMostOpenedAppsReadyToDisplay rebuilds the display
 * list only when it is absent or flagged stale: it keeps the first four parseable entries and
 * folds the rest into one "Others" entry. The string list, the display list and the running total
 * are state shared by this singleton's methods.
 */
package lansano.messenger.messenger.messenger.Model;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;

import lansano.messenger.messenger.messenger.AppInfo;
import lansano.messenger.messenger.messenger.Utils.Storage.BgLoaderSaver;
import lansano.messenger.messenger.messenger.Utils.Storage.DataStorage;

public class MostOpenedMessengerApps {
    /**
     * Splits only at the last two colons, so a label that holds a colon stays one field.
     */
    private static final String FIELD_SEPARATOR = ":(?=[^:]*(:[^:]*)?$)";

    /**
     * Sum of counts over every entry seen by the last display rebuild, shown and folded alike;
     * reset at the start of each rebuild.
     */
    private int mTotalOpenRate = 0;

    private static MostOpenedMessengerApps sMostOpenedMessengerApps;

    /**
     * Working list; null until it is loaded from DataStorage or set by initMostOpenedApps.
     */
    private ArrayList<String> mMostOpenedAppsInStringArray;
    private ArrayList<MessengerApp> mMostOpenedReadyToDisplay;

    private Context mContext;
    private AppInfo mAppInfo;

    private MostOpenedMessengerApps(Context context) {
        mContext = context;
        mAppInfo = AppInfo.get(mContext);
    }

    public static MostOpenedMessengerApps get(Context context) {
        if (sMostOpenedMessengerApps == null) {
            sMostOpenedMessengerApps = new MostOpenedMessengerApps(context.getApplicationContext());
        }
        return sMostOpenedMessengerApps;
    }

    public void initMostOpenedApps(ArrayList<String> mostOpenedApps) {
        // Adopts the caller's list itself as the working list.
        mMostOpenedAppsInStringArray = mostOpenedApps;

        for (String s: mMostOpenedAppsInStringArray) {
            String[] tokens = s.split(":");

            // An entry yields zero tokens only if it consists solely of colons, because split
            // drops trailing empty strings.
            if (tokens.length < 1) {
                mMostOpenedAppsInStringArray.remove(s);
            }
        }
    }

    public void appendMostOpenedApps(String topPackage) {
        // The list is loaded first because the update indexes into it; the stale flag set last
        // makes the next display request rebuild.
        getReadyMostOpenedInStringArray();
        updateMostOpenedAppsInStringArray(topPackage);
        saveMostOpenedAppsStringArray();
        mAppInfo.setMostOpenedNeedsUpdate(true);
    }

    public void makeMostOpenedAppsReadyToDisplay() {
        // The AppInfo flag defaults to true, so the first request after install always rebuilds.
        if (mMostOpenedReadyToDisplay == null || mAppInfo.doesMostOpenedNeedsUpdate()) {
            if (mMostOpenedAppsInStringArray == null) {
                loadMostOpenedAppsInStringArray();
            }
            prepareMostOpenedAppsToDisplay();
        }
    }

    public ArrayList<MessengerApp> getMostOpenedAppsToDisplay(){
        return mMostOpenedReadyToDisplay;
    }

    /** Private helper methods
     *
     */

    private void getReadyMostOpenedInStringArray() {
        if (mMostOpenedAppsInStringArray == null) {
            loadMostOpenedAppsInStringArray();
        }
    }

    private void loadMostOpenedAppsInStringArray() {
        // The loaded list replaces the working list as a whole.
        mMostOpenedAppsInStringArray = DataStorage.get(mContext).getDataList("Messenger & Video Calls", "OpenRate");
    }

    private void updateMostOpenedAppsInStringArray(String messengerPackage) {
        String appName = MessengerApps.getAppName(mContext, messengerPackage);
        // Entries are matched by label, the first field, not by package, so apps that share a
        // label share one counter.
        int pos = getPosOfTopPackage(appName);


        if (isPackageAlreadyInStringArray(pos)) {
            increaseOpenRateOfItem(pos);
            sortMostOpenedAppsStringArray(pos);
        }
        else {
            // New entries go at the end with count 1; since counts written here start at 1 and
            // only grow, the descending order still holds.
            addNewItemToMostOpenedAppsStringArray(appName, messengerPackage);
        }
    }

    private int getPosOfTopPackage(String appName) {
        String[] tokens;

        int pos = -1;

        for (int i = 0; i < mMostOpenedAppsInStringArray.size(); i++) {
            tokens = mMostOpenedAppsInStringArray.get(i).split(FIELD_SEPARATOR);

            if (appName.equals(tokens[0])) {
                pos = i;
                break;
            }
        }

        return pos;
    }

    private boolean isPackageAlreadyInStringArray(int pos) {
        return pos != -1;
    }

    private void increaseOpenRateOfItem(int pos) {
        String[] tokens = mMostOpenedAppsInStringArray.get(pos).split(FIELD_SEPARATOR);

        // Three tokens: name, package and count.
        int increasedOpenRate = Integer.parseInt(tokens[2]) + 1;

        // Removing and then inserting at the same index replaces the entry in place.
        mMostOpenedAppsInStringArray.remove(pos);

        mMostOpenedAppsInStringArray.add(pos, formatMostOpenedAppToFitStringArray(tokens[0], tokens[1], increasedOpenRate));
    }

    private void addNewItemToMostOpenedAppsStringArray(String messengerAppName, String messengerAppPackage) {
        mMostOpenedAppsInStringArray.add(formatNewAppToFitMostOpenedStringArray(messengerAppName, messengerAppPackage));
    }

    private void sortMostOpenedAppsStringArray(int pos) {
        int newPos = getNewPos(pos);

        if (newPos != pos) {
            String appToMove = mMostOpenedAppsInStringArray.get(pos);
            // Inserting first shifts the old copy from pos to pos + 1, which is why that index is
            // removed. Example: counts [5,3,3,4] with newPos 1 become [5,4,3,3,4] and then
            // [5,4,3,3].
            mMostOpenedAppsInStringArray.add(newPos, appToMove);
            mMostOpenedAppsInStringArray.remove(pos + 1);
        }
    }

    private int getNewPos(int pos) {
        String[] tokens = mMostOpenedAppsInStringArray.get(pos).split(FIELD_SEPARATOR);

        int newOpenRate = Integer.parseInt(tokens[2]);

        // Walks toward the front while earlier counts are strictly lower and stops at the first
        // count that is equal or higher, so ties keep the older entry first. Example: [5,3,3,4]
        // from pos 3 gives 1.
        for (int i = pos - 1; i >= 0; --i) {
            String[] appTokens = mMostOpenedAppsInStringArray.get(i).split(FIELD_SEPARATOR);
            int curOpenRate = Integer.parseInt(appTokens[2]);
            if (curOpenRate < newOpenRate) {
                pos = i;
            }
            else {
                break;
            }
        }
        return pos;
    }

    private String formatMostOpenedAppToFitStringArray(String appName, String appPackage, int openRate) {
        return appName + ":" + appPackage + ":" + openRate;
    }

    private String formatNewAppToFitMostOpenedStringArray(String appName, String appPackage) {
        return appName + ":" + appPackage + ":" + Integer.toString(1);
    }

    private void saveMostOpenedAppsStringArray() {
        new BgLoaderSaver(mContext, "OpenRate", mMostOpenedAppsInStringArray).execute();
    }

    private void prepareMostOpenedAppsToDisplay(){
        MessengerApp others = new MessengerApp();
        others.setAppName("Others");
        int othersOpenRate = 0;

        int mostOpenedAppsInStringArraySize, j;
        mostOpenedAppsInStringArraySize = mMostOpenedAppsInStringArray.size();
        // Size of the window of individually shown apps; it grows by one for each unparseable
        // entry inside it, so four parseable entries are shown when that many exist.
        j = 4;

        initClearMostOpenedReadyToDisplay();

        for (int i = 0; i < mostOpenedAppsInStringArraySize; i++) {
            if (i < j) {
                MessengerApp app = createMostOpenedFromString(mMostOpenedAppsInStringArray.get(i));
                if (app != null) {
                    mMostOpenedReadyToDisplay.add(createMostOpenedFromString(mMostOpenedAppsInStringArray.get(i)));
                    mTotalOpenRate += app.getOpenRate();
                }
                else {
                    ++j;
                }
            }
            else {
                // Entries past the window only add to the Others count and the total.
                String[] tokens = mMostOpenedAppsInStringArray.get(i).split(FIELD_SEPARATOR);
                if (tokens.length > 1) {
                    int appOpenRate = Integer.parseInt(tokens[2]);
                    othersOpenRate += appOpenRate;
                    mTotalOpenRate += appOpenRate;
                }

                // Others is added only when the last index lies past the window, so with four or
                // fewer parseable entries no Others entry appears. Example: counts [9,7,5,3,2,1]
                // show four apps, Others gets 3 and the total is 27.
                if (isLastMostOpenedApp(i, mostOpenedAppsInStringArraySize - 1)) {
                    others.setOpenRate(othersOpenRate);
                    mMostOpenedReadyToDisplay.add(others);
                }
            }
        }

        // Clearing the stale flag lets later calls reuse this list until the next append.
        mAppInfo.setMostOpenedNeedsUpdate(false);
    }

    private void initClearMostOpenedReadyToDisplay(){
        if (mMostOpenedReadyToDisplay == null) {
            mMostOpenedReadyToDisplay = new ArrayList<MessengerApp>();
        }
        else {
            mMostOpenedReadyToDisplay.clear();
        }
        mTotalOpenRate = 0;
    }

    private MessengerApp createMostOpenedFromString(String appInString) {
        String[] tokens = appInString.split(FIELD_SEPARATOR);
        MessengerApp app = new MessengerApp();

        // An entry with fewer than two fields counts as unparseable, and null is returned.
        if (tokens.length > 1) {
            app.setAppName(tokens[0]);
            app.setPackageName(tokens[1]);

            try {
                PackageManager packageManager = mContext.getPackageManager();
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(app.getPackageName(), 0);
                app.setAppIcon(packageManager.getApplicationIcon(applicationInfo));
            } catch (PackageManager.NameNotFoundException e) {
                // When the package is not installed the stack trace is printed and the entry is
                // kept without an icon.
                e.printStackTrace();
            }


            app.setOpenRate(Integer.parseInt(tokens[2]));
        }
        else {
            app = null;
        }

        return app;
    }

    private boolean isLastMostOpenedApp(int iterator, int size) {
        return iterator == size;
    }

    public int getTotalOpenRate() {
        // Recomputed only during a rebuild, so it reflects the last prepared display list.
        return mTotalOpenRate;
    }
}
