/*
 * Builds the list of installed messenger apps in the background and fills the shared models the
 * screens read. The stages share mFoundApps: findInstalledApps creates it, the sort and the
 * recent-first reordering change it in place, and the last stage hands that same list object to
 * MessengerApps. The stages in between load the saved open rates into MostOpenedMessengerApps and
 * the saved recent names into MessengerApps. Each stage calls the next one directly inside
 * doInBackground, so onFinished runs only after the whole chain, hand-off included, is done.
 */
package lansano.messenger.messenger.messenger.Utils.DataManager;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import lansano.messenger.messenger.messenger.Listeners.OnFinishedListener;
import lansano.messenger.messenger.messenger.Listeners.OnSearchingForAppsListener;
import lansano.messenger.messenger.messenger.Model.MessengerApp;
import lansano.messenger.messenger.messenger.Model.MessengerApps;
import lansano.messenger.messenger.messenger.Model.MostOpenedMessengerApps;
import lansano.messenger.messenger.messenger.Utils.Storage.DataStorage;

import messenger.messenger.messenger.R;

/**
 * Finds the installed messenger apps, orders them by name with the recently opened ones in front,
 * and loads the saved open rates and recent list. Each stage starts the next one when it reports
 * its end; all of them run off the main thread, and the listener is called on the main thread.
 */
public class FindAndSortMessengerApps implements OnSearchingForAppsListener {
    /**
     * Application context taken in the constructor; every stage reads resources, packages and
     * storage through it.
     */
    private Context mContext;
    private OnFinishedListener mOnFinishedListener;
    /**
     * Created again on each run by findInstalledApps and reordered in place by the later stages.
     */
    private ArrayList<MessengerApp> mFoundApps;

    public FindAndSortMessengerApps(Context context, OnFinishedListener onFinishedListener) {
        mContext = context.getApplicationContext();
        mOnFinishedListener = onFinishedListener;
    }

    /**
     * Each call starts a new task that rebuilds the list from scratch.
     */
    public void prepareMessengersData() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                findInstalledApps();
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                mOnFinishedListener.onFinished();
            }
        }.execute();
    }

    private void findInstalledApps() {
        PackageManager packageManager = mContext.getPackageManager();
        mFoundApps = new ArrayList<MessengerApp>();

        // The resource array names every candidate package. getApplicationInfo throws
        // NameNotFoundException for a package that is not installed, and that package is skipped.
        // The name comes from MessengerApps.getAppName, not from the package's own label.
        for (String packageName : mContext.getResources().getStringArray(R.array.messenger_packages)) {
            try {
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
                MessengerApp app = new MessengerApp();
                app.setAppName(MessengerApps.getAppName(mContext, packageName));
                app.setPackageName(packageName);
                app.setAppIcon(packageManager.getApplicationIcon(applicationInfo));
                mFoundApps.add(app);
            } catch (PackageManager.NameNotFoundException e) {
                // not installed
            }
        }
        // Called directly, so the rest of the chain also runs on the background thread.
        onFinishedFindingInstalledApps();
    }

    @Override
    public void onFinishedFindingInstalledApps() {
        // The order ignores case, so "viber" sorts after "Telegram". Collections.sort is stable,
        // so names that are equal when case is ignored keep the resource order.
        Collections.sort(mFoundApps, new Comparator<MessengerApp>() {
            @Override
            public int compare(MessengerApp first, MessengerApp second) {
                return first.getAppName().compareToIgnoreCase(second.getAppName());
            }
        });
        onFinishedSortingByAlphabet();
    }

    @Override
    public void onFinishedSortingByAlphabet() {
        // The "OpenRate" list is read from preferences named after the app. DataStorage returns an
        // empty list when nothing was saved. The tests show entries shaped as label:package:count.
        MostOpenedMessengerApps.get(mContext).initMostOpenedApps(DataStorage.get(mContext)
                .getDataList(mContext.getString(R.string.app_name), "OpenRate"));
        onFinishedLoadingOpenRates();
    }

    @Override
    public void onFinishedLoadingOpenRates() {
        // This needs the counts loaded by the step before.
        MostOpenedMessengerApps.get(mContext).makeMostOpenedAppsReadyToDisplay();
        onPreparedMostOpenedApps();
    }

    @Override
    public void onPreparedMostOpenedApps() {
        // The saved recent names are loaded before the reordering step reads them back through
        // getLastOpenedAppNames.
        MessengerApps.get(mContext).loadLastOpenedApps(DataStorage.get(mContext)
                .getDataList(mContext.getString(R.string.app_name), "LastOpened"));
        onFinishedLoadingLastOpenedApps();
    }

    /**
     * Puts the recently opened apps in front, newest first, and hands the list on.
     */
    @Override
    public void onFinishedLoadingLastOpenedApps() {
        ArrayList<String> lastOpenedAppNames = MessengerApps.get(mContext).getLastOpenedAppNames();

        // Walking from the oldest name to the newest and moving each match to index 0 leaves the
        // newest in front. Example: sorted [T, V, W] with recent [W, V]: V moves first, giving [V,
        // T, W], then W, giving [W, V, T]. Names are matched exactly, case included, and a name
        // with no installed app is skipped. The break moves only the first match.
        for (int i = lastOpenedAppNames.size() - 1; i >= 0; i--) {
            for (int j = 0; j < mFoundApps.size(); j++) {
                if (mFoundApps.get(j).getAppName().equals(lastOpenedAppNames.get(i))) {
                    mFoundApps.add(0, mFoundApps.remove(j));
                    break;
                }
            }
        }
        // The last stage; after it the task's onPostExecute calls the listener.
        MessengerApps.get(mContext).setMessengerApps(mFoundApps);
    }
}
