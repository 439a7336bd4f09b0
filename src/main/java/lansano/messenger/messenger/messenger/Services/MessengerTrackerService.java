/*
 * Background service that checks the foreground package once a second. When that package belongs
 * to a known messenger and PreviousOpenedApps does not already report it, the service records the
 * opening in PreviousOpenedApps, MostOpenedMessengerApps and the last-opened list of
 * MessengerApps, then saves that list. onStartCommand loads the messenger list if it is still
 * empty and posts the polling runnable on a Handler. The runnable reschedules itself after each
 * pass, and onDestroy removes it. The foreground package comes from usage stats on API 21 and
 * above and from the running-task list below that. When the task is removed, the service sends a
 * restart broadcast, delayed through AlarmManager from API 16.
 */
package lansano.messenger.messenger.messenger.Services;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.util.Log;

import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import lansano.messenger.messenger.messenger.Listeners.OnFinishedListener;
import lansano.messenger.messenger.messenger.Model.MessengerApp;
import lansano.messenger.messenger.messenger.Model.MessengerApps;
import lansano.messenger.messenger.messenger.Model.MostOpenedMessengerApps;
import lansano.messenger.messenger.messenger.Model.PreviousOpenedApps;
import lansano.messenger.messenger.messenger.Utils.DataManager.FindAndSortMessengerApps;

import messenger.messenger.messenger.R;

public class MessengerTrackerService extends Service {
    private static final String TAG = "TRACKER_SERVICE";

    /**
     * Fetched lazily in onTaskRemoved and reused on later calls.
     */
    private AlarmManager mAlarmManager;
    private Handler mHandler;
    private Runnable trackTopAppRunnable;
    /**
     * Set only when the messenger list was empty at start; once it is non-null, later start
     * commands do not launch a second load.
     */
    private FindAndSortMessengerApps mAppsFinder;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The service is started, not bound, so binding is refused with null.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With no messengers loaded, no poll could find a match, so the list is built here. The
        // listener does nothing because each pass reads MessengerApps afresh.
        if (mAppsFinder == null &&
                MessengerApps.get(this).getMessengerApps().size() == 0) {
            mAppsFinder =
                    new FindAndSortMessengerApps(this, new OnFinishedListener() {
                        @Override
                        public void onFinished() {

                        }
                    });
            mAppsFinder.prepareMessengersData();

        }
        if (mHandler == null) {
            // A Handler created here belongs to the thread running onStartCommand, which for a
            // service is the main thread, so every poll runs there too.
            mHandler = new Handler();
        }
        // The runnable is created once, and a repeated start command replaces its pending post, so
        // only one polling chain runs.
        if (trackTopAppRunnable == null) {
            trackTopAppRunnable = new Runnable() {
                @Override
                public void run() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        String packageOnTop = getTopActivtyFromLolipopOnwards();
                        // handleInfoAboutOpeningOfMessenger adds the package to
                        // PreviousOpenedApps, so later one-second polls skip it for as long as it
                        // is reported there instead of counting it again.
                        if (!PreviousOpenedApps.get(MessengerTrackerService.this)
                                .isInOpenedApp(packageOnTop)) {
                            // A null top package matches no entry, because equals on a real
                            // package name returns false for null.
                            for (MessengerApp model :
                                    MessengerApps.get(MessengerTrackerService.this).getMessengerApps()) {
                                if (model.getPackageName().equals(packageOnTop)) {
                                    handleInfoAboutOpeningOfMessenger(packageOnTop);
                                }
                            }
                        }
                    } else {
                        try {
                            String packageOnTop = getProcessOld();
                            if (!PreviousOpenedApps.get(MessengerTrackerService.this)
                                    .isInOpenedApp(packageOnTop)) {
                                for (MessengerApp model :
                                        MessengerApps.get(MessengerTrackerService.this).getMessengerApps()) {
                                    if (model.getPackageName().equals(packageOnTop)) {
                                        handleInfoAboutOpeningOfMessenger(packageOnTop);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Failures of the old task query are only logged. The repost below
                            // sits outside the try, so polling continues.
                            e.printStackTrace();
                        }
                    }
                    // Rescheduling comes after both branches, so the chain keeps going whatever
                    // this pass found.
                    mHandler.postDelayed(trackTopAppRunnable, 1000);
                }
            };
        }
        mHandler.removeCallbacks(trackTopAppRunnable);
        mHandler.postDelayed(trackTopAppRunnable, 1000);
        // START_STICKY has the system recreate a killed service and call onStartCommand again,
        // which rebuilds the handler, runnable and chain.
        return Service.START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate: ");
    }

    @Override
    public void onDestroy() {
        // The polling chain ends with the service.
        if (mHandler != null) {
            mHandler.removeCallbacks(trackTopAppRunnable);
        }
        super.onDestroy();
    }


    @Override
    public void onTaskRemoved(Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // The broadcast action is read from the restart_phrase resource. Request code 1 with
            // flags 0 makes repeated removals get back a matching existing PendingIntent.
            Intent i = new Intent(getResources().getString(R.string.restart_phrase));
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 1, i, 0);

            if (mAlarmManager == null) {
                mAlarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            }

            // ELAPSED_REALTIME counts from boot and does not wake a sleeping device. set replaces
            // any earlier alarm with the same PendingIntent, so only one restart is pending.
            mAlarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1000, pendingIntent);
        } else {
            Intent i = new Intent(getResources().getString(R.string.restart_phrase));
            // Below API 16 the same broadcast goes out at once, with no delay.
            sendBroadcast(i);
        }
    }


    /**
     * get current app on top in lolipop and above
     * for get permission to get other app by this way you need ask permission from setting
     * go to setting and finde app usages or history and enable it
     *
     * @return current packageName on top
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    public String getTopActivtyFromLolipopOnwards() {
        String topPackageName = null;
        UsageStatsManager mUsageStatsManager = (UsageStatsManager) getSystemService(USAGE_STATS_SERVICE);
        long time = System.currentTimeMillis();
        // Only the last ten seconds (1000 * 10 ms) are queried, so an app not used in that window
        // is absent. Without usage access the list comes back empty and the method returns null.
        List<UsageStats> stats = mUsageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY
                , time - 1000 * 10, time);
        if (stats != null) {
            // Keying by last-used time makes lastKey the most recent app. For example, A at 100
            // and B at 250 gives B. Equal times overwrite, keeping the later entry in the list.
            SortedMap<Long, UsageStats> mySortedMap = new TreeMap<>();
            for (UsageStats usageStats : stats) {
                mySortedMap.put(usageStats.getLastTimeUsed(), usageStats);
            }
            if (mySortedMap != null && !mySortedMap.isEmpty()) {
                topPackageName = mySortedMap.get(
                        mySortedMap.lastKey()).getPackageName();
            }
        }
        return topPackageName;
    }

    /**
     * get current app on top in api < lolipop
     * for set permission you should set android.permission.GET_TASKS in
     * your manifest
     *
     * @return packageName on top
     */
    private String getProcessOld() throws Exception {
        List<ActivityManager.RunningTaskInfo> runningTask;
        String topPackageName = null;
        ActivityManager activityManager =
                (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // Asks for at most one task, the one on top. An empty list makes get(0) throw, and the
        // runnable's catch receives that exception.
        runningTask = activityManager.getRunningTasks(1);
        if (runningTask != null) {
            ActivityManager.RunningTaskInfo taskTop = runningTask.get(0);
            ComponentName componentTop = taskTop.topActivity;
            topPackageName = componentTop.getPackageName();
        }
        return topPackageName;
    }

    /**
     * Adding to PreviousOpenedApps is what the next poll checks before counting again. The count
     * and recency updates follow, and the save comes last so it persists the list as
     * putMessengerToFrontOfLastOpenedList left it.
     */
    private void handleInfoAboutOpeningOfMessenger(String packageOnTop) {
        putOpenedMessengerToPreviousOpened(packageOnTop);
        addMessengerEntryToMostOpenedApps(packageOnTop);
        putMessengerToFrontOfLastOpenedList(packageOnTop);
        saveLastOpenedMessengersList();
    }


    private void putOpenedMessengerToPreviousOpened(String packageOnTop) {
        PreviousOpenedApps.get(MessengerTrackerService.this)
                .addPreviousApp(packageOnTop);
    }

    private void addMessengerEntryToMostOpenedApps(String packageOnTop) {
        MostOpenedMessengerApps.get(MessengerTrackerService.this)
                .appendMostOpenedApps(packageOnTop);
    }

    private void putMessengerToFrontOfLastOpenedList(String packageOnTop) {
        MessengerApps.get(MessengerTrackerService.this)
                .addLastOpenedAppName(packageOnTop);
    }

    private void saveLastOpenedMessengersList() {
        MessengerApps.get(MessengerTrackerService.this)
                .saveLastOpenedApps();
    }
}
