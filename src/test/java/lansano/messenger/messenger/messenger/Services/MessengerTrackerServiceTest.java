/*
 * Tests of the tracker service over simulated seconds with three packages installed; the third is
 * never counted. onTop adds a daily usage record with the package as last used, moves the main
 * looper one second on and settles, once for each second asked. Results are read back from the
 * preferences the service saves, as each list's toString.
 */
package lansano.messenger.messenger.messenger.Services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.time.Duration;
import java.util.Arrays;

import lansano.messenger.messenger.messenger.Device;
import lansano.messenger.messenger.messenger.Utils.Storage.DataStorage;
import messenger.messenger.messenger.R;

/** The tracker service. */
@RunWith(RobolectricTestRunner.class)
public class MessengerTrackerServiceTest {
    private ServiceController<MessengerTrackerService> mService;

    @Before
    public void setUp() throws Exception {
        Device.newProcess();
        Device.install("com.whatsapp", "WhatsApp", true);
        Device.install("org.telegram.messenger", "Telegram", true);
        Device.install("com.example.notes", "Notes", true);
        // create, then onStartCommand with flags 0 and start id 1; settle lets the work started
        // there finish.
        mService = Robolectric.buildService(MessengerTrackerService.class).create().startCommand(0, 1);
        Device.settle();
    }

    private static void onTop(String packageName, int seconds) throws Exception {
        UsageStatsManager usageStats = (UsageStatsManager) Device.app().getSystemService(Context.USAGE_STATS_SERVICE);
        for (int second = 0; second < seconds; second++) {
            // Timestamps come from the wall clock, while the looper's clock is moved on
            // separately.
            long now = System.currentTimeMillis();
            shadowOf(usageStats).addUsageStats(UsageStatsManager.INTERVAL_DAILY,
                    ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(packageName)
                            .setFirstTimeStamp(now).setLastTimeStamp(now).setLastTimeUsed(now).build());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Device.settle();
        }
    }

    private static String saved(String key) {
        return DataStorage.get(Device.app()).getDataList("Messenger & Video Calls", key).toString();
    }

    @Test
    public void aMessengerOnTopIsCountedOncePerStayAndPutInFront() throws Exception {
        // Three seconds on top count once and put the app at the front of the recent list; entries
        // read label:package:count.
        onTop("com.whatsapp", 3);
        assertEquals("[WhatsApp:com.whatsapp:1]", saved("OpenRate"));
        assertEquals("[WhatsApp]", saved("LastOpened"));

        onTop("org.telegram.messenger", 2);
        // Six seconds on another app drop the first messenger from the stay record. The second
        // messenger is counted once and moves to the front.
        onTop("com.example.notes", 6);
        assertEquals("[WhatsApp:com.whatsapp:1, Telegram:org.telegram.messenger:1]", saved("OpenRate"));
        assertEquals("[Telegram, WhatsApp]", saved("LastOpened"));

        // Coming back after that counts again, giving 2, and moves it to the front.
        onTop("com.whatsapp", 1);
        assertEquals("[WhatsApp:com.whatsapp:2, Telegram:org.telegram.messenger:1]", saved("OpenRate"));
        assertEquals("[WhatsApp, Telegram]", saved("LastOpened"));
    }

    @Test
    public void aSecondStartAddsNoPollingAndStoppingEndsIt() throws Exception {
        // A second start with start id 2. Later, three seconds elsewhere are too short to end the
        // stay, so the return is not counted again and the count stays 1.
        mService.startCommand(0, 2);
        onTop("com.whatsapp", 1);
        onTop("com.example.notes", 3);
        onTop("com.whatsapp", 1);
        assertEquals("[WhatsApp:com.whatsapp:1]", saved("OpenRate"));

        // After destroy no more polls happen, so a new messenger on top changes nothing.
        mService.destroy();
        onTop("org.telegram.messenger", 2);
        assertEquals("[WhatsApp:com.whatsapp:1]", saved("OpenRate"));
    }

    @Test
    public void removingTheTaskSchedulesTheRestartBroadcast() {
        // The restart is checked through the PendingIntent of the next scheduled alarm, whose
        // saved intent must carry the restart phrase as its action.
        mService.get().onTaskRemoved(null);
        AlarmManager alarms = (AlarmManager) Device.app().getSystemService(Context.ALARM_SERVICE);
        assertEquals(Device.app().getString(R.string.restart_phrase),
                shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent().getAction());
    }
}
