/*
 * Robolectric tests for the splash screen. Each test starts a fresh Device process with WhatsApp,
 * Telegram, Viber and a notes app installed, builds SplashActivity through its full start-up, lets
 * background work settle and checks whether the activity is finishing. The second test also checks
 * that the screen waits both for the ad step and for the search before it closes.
 */
package lansano.messenger.messenger.messenger.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import lansano.messenger.messenger.messenger.AppInfo;
import lansano.messenger.messenger.messenger.Device;
import lansano.messenger.messenger.messenger.Model.MessengerApp;
import lansano.messenger.messenger.messenger.Model.MessengerApps;
import lansano.messenger.messenger.messenger.Model.MostOpenedMessengerApps;
import lansano.messenger.messenger.messenger.Utils.Storage.DataStorage;

/** The loading screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    @Before
    public void setUp() throws Exception {
        Device.newProcess();
        Device.install("com.whatsapp", "WhatsApp", true);
        Device.install("org.telegram.messenger", "Telegram", true);
        Device.install("com.viber.voip", "Viber", true);
        // Notes is installed but absent from the expected app list, so the list holds only some
        // installed apps, not all of them.
        Device.install("com.example.notes", "Notes", true);
    }

    @Test
    public void findsTheMessengersOrdersThemLoadsTheListsAndCloses() throws Exception {
        // "Gone" names no installed app and is absent from the expected list, so a saved name with
        // no installed app is dropped.
        DataStorage.get(Device.app()).saveDataList("Messenger & Video Calls", "LastOpened",
                new ArrayList<String>(Arrays.asList("WhatsApp", "Gone")));
        DataStorage.get(Device.app()).saveDataList("Messenger & Video Calls", "OpenRate",
                new ArrayList<String>(Arrays.asList("Viber:com.viber.voip:2")));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Device.settle();

        assertTrue(splash.isFinishing());
        ArrayList<String> names = new ArrayList<String>();
        for (MessengerApp app : MessengerApps.get(Device.app()).getMessengerApps()) {
            names.add(app.getAppName() + ":" + app.getPackageName());
        }
        assertEquals(Arrays.asList("WhatsApp:com.whatsapp", "Telegram:org.telegram.messenger", "Viber:com.viber.voip"), names);
        assertTrue(MessengerApps.get(Device.app()).isLastOpenedAppsLoaded());
        assertEquals("Viber", MostOpenedMessengerApps.get(Device.app()).getMostOpenedAppsToDisplay().get(0).getAppName());
    }

    @Test
    public void withAnInterstitialDueItAlsoWaitsForTheAdStep() throws Exception {
        // With the buffer at 4, the test expects the splash to still be open after settling and to
        // close only after the main looper idles one more second.
        AppInfo.get(Device.app()).setBufferForInterstitialAd(4);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Device.settle();
        assertFalse(splash.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(splash.isFinishing());

        // The ad step reports first: the search is held back until then.
        final CountDownLatch searchHeld = new CountDownLatch(1);
        // execute() runs tasks one at a time on AsyncTask's serial executor, so any AsyncTask
        // started after this one waits until the latch opens.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    searchHeld.await();
                } catch (InterruptedException e) {
                    // doInBackground cannot throw checked exceptions, so an interrupt is rethrown
                    // unchecked.
                    throw new RuntimeException(e);
                }
                return null;
            }
        }.execute();
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Reporting the ad step first must not close the screen while the held search is still
        // pending.
        splash.onFinished();
        assertFalse(splash.isFinishing());
        searchHeld.countDown();
        Device.settle();
        assertTrue(splash.isFinishing());
    }
}
