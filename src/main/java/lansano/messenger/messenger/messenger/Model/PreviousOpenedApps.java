/*
 * Process-wide singleton that ages recently opened packages in a map from package name to counter.
 * addPreviousApp records a package at 0, and each isInOpenedApp call reports whether the given
 * package is tracked while advancing every other entry.
 */
package lansano.messenger.messenger.messenger.Model;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Helper class helps keep track of the activities open by user in recent history.
 */

public class PreviousOpenedApps {
    private static final String TAG = "LOCKER_SERVICE_PREViOUS";

    private Context mContext;
    private HashMap<String, Integer> mPreviousAppsMap;
    private static PreviousOpenedApps sPreviousOpenedApps;

    private PreviousOpenedApps(Context context) {
        mContext = context;
        mPreviousAppsMap = new HashMap<String, Integer>();
    }

    public static PreviousOpenedApps get(Context context) {
        if (sPreviousOpenedApps == null) {
            sPreviousOpenedApps = new PreviousOpenedApps(context.getApplicationContext());
        }
        return sPreviousOpenedApps;
    }

    public HashMap<String, Integer> getPreviousAppsMap() {
        return mPreviousAppsMap;
    }

    public void addPreviousApp(String packageName) {
        // Putting a package that is already present resets its counter to 0.
        mPreviousAppsMap.put(packageName, 0);
    }

    // Resets the counter of the top package; other entries age by one and are removed once their counter reaches 4.
    public boolean isInOpenedApp(String topPackage) {
        boolean isInOpenedApp = false;

        Iterator<Map.Entry<String, Integer>> it = mPreviousAppsMap.entrySet().iterator();

        while(it.hasNext()) {
            Map.Entry<String, Integer> pair = it.next();

            // A null package returns false at once, without ageing anything.
            if (topPackage == null) {
                break;
            }

            if (topPackage.equals(pair.getKey())) {
                pair.setValue(0);
                isInOpenedApp = true;

                if (mPreviousAppsMap.size() == 0) {
                    break;
                }
            }
            else {
                // Example: with {A:3, B:4} and top package C, A becomes 4 and B is removed. An
                // entry reset to 0 survives four non-matching calls and is removed on the fifth.
                if (pair.getValue() >= 4) {
                    // Removing through the iterator keeps the ongoing iteration valid.
                    it.remove();
                }
                else {
                    pair.setValue(pair.getValue() + 1);
                }
            }
            // Logs every visited entry, including one just removed.
            Log.d(TAG, pair.getKey() + " = " + pair.getValue());
        }

        return isInOpenedApp;
    }
}
