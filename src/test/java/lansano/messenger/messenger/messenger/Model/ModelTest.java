/*
 * Tests of the model singletons that opening, statistics and tracking rest on. Each test starts
 * from cleared singletons with six packages installed as app.<lowercase label>. The open helper
 * counts an open by package through appendMostOpenedApps. The displayed helper prepares the
 * display list the way the loading chain does and renders it as "Name count," pairs followed by
 * the total.
 */
package lansano.messenger.messenger.messenger.Model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import lansano.messenger.messenger.messenger.Device;
import lansano.messenger.messenger.messenger.Utils.Storage.DataStorage;

/** The saved lists, and the rules of the lists that opening, statistics and tracking rest on. */
@RunWith(RobolectricTestRunner.class)
public class ModelTest {
    @Before
    public void setUp() throws Exception {
        Device.newProcess();
        // Package names come from lowercasing the label, for example "Alpha" gives app.alpha.
        String[] labels = {"Alpha", "Bravo", "Charlie", "Delta", "Echo", "Foxtrot"};
        for (String label : labels) {
            Device.install("app." + label.toLowerCase(), label, true);
        }
    }

    private static MostOpenedMessengerApps mostOpened() {
        return MostOpenedMessengerApps.get(Device.app());
    }

    private static void open(String... labels) {
        for (String label : labels) {
            mostOpened().appendMostOpenedApps("app." + label.toLowerCase());
        }
    }

    private static String displayed() {
        // The display list is rebuilt on every read, so counts added since the last call show up.
        // Example output: "Alpha 1,Bravo 1, total 2".
        mostOpened().makeMostOpenedAppsReadyToDisplay();
        StringBuilder shown = new StringBuilder();
        for (MessengerApp app : mostOpened().getMostOpenedAppsToDisplay()) {
            shown.append(app.getAppName()).append(' ').append(app.getOpenRate()).append(',');
        }
        return shown + " total " + mostOpened().getTotalOpenRate();
    }

    @Test
    public void savedListsAreReadBackAfterRestart() throws Exception {
        // Alpha ends with 1 open and Bravo with 2. The names added last come first in the recent
        // list, so the saved list reads Bravo, Alpha.
        open("Alpha", "Bravo", "Bravo");
        MessengerApps.get(Device.app()).addLastOpenedAppName("app.alpha");
        MessengerApps.get(Device.app()).addLastOpenedAppName("app.bravo");
        MessengerApps.get(Device.app()).saveLastOpenedApps();
        // Waits for the background save before newProcess drops the singletons. After that, the
        // expected counts and names can only come from storage.
        Device.settle();

        Device.newProcess();
        assertEquals("Bravo 2,Alpha 1, total 3", displayed());
        assertEquals(Arrays.asList("Bravo", "Alpha"),
                DataStorage.get(Device.app()).getDataList("Messenger & Video Calls", "LastOpened"));
        // A key never written reads back as an empty list, not null.
        assertTrue(DataStorage.get(Device.app()).getDataList("Messenger & Video Calls", "Nothing").isEmpty());
    }

    @Test
    public void aRaisedCountMovesAheadOfLowerOnesAndTiesKeepTheirOrder() {
        open("Alpha", "Bravo", "Charlie");
        assertEquals("Alpha 1,Bravo 1,Charlie 1, total 3", displayed());
        open("Charlie");
        assertEquals("Charlie 2,Alpha 1,Bravo 1, total 4", displayed());
        open("Bravo", "Delta");
        assertEquals("Charlie 2,Bravo 2,Alpha 1,Delta 1, total 6", displayed());
    }

    @Test
    public void aLabelWithAColonKeepsOneEntry() throws Exception {
        // Saved entries separate their parts with colons, yet a label containing a colon must
        // still count as one entry: two opens give 2.
        Device.install("app.chat", "Chat: Work", true);
        mostOpened().appendMostOpenedApps("app.chat");
        mostOpened().appendMostOpenedApps("app.chat");
        assertEquals("Chat: Work 2, total 2", displayed());
    }

    @Test
    public void theTopFourAreShownAndTheRestAddUpToOthers() {
        open("Alpha", "Alpha", "Alpha", "Alpha", "Alpha", "Bravo", "Bravo", "Bravo", "Bravo",
                "Charlie", "Charlie", "Charlie", "Delta", "Delta", "Echo", "Foxtrot");
        assertEquals("Alpha 5,Bravo 4,Charlie 3,Delta 2,Others 2, total 16", displayed());
    }

    @Test
    public void anOpenedAppMovesToTheFrontOfTheRecentListOnce() {
        MessengerApps apps = MessengerApps.get(Device.app());
        ArrayList<MessengerApp> list = new ArrayList<MessengerApp>();
        for (String label : new String[]{"Alpha", "Bravo"}) {
            MessengerApp app = new MessengerApp();
            app.setAppName(label);
            list.add(app);
        }
        apps.setMessengerApps(list);
        apps.addLastOpenedAppName(0);
        apps.addLastOpenedAppName(1);
        apps.addLastOpenedAppName(0);
        apps.addLastOpenedAppName("not.installed");
        assertEquals(Arrays.asList("(unknown)", "Alpha", "Bravo"), apps.getLastOpenedAppNames());
    }

    @Test
    public void theAppOnTopIsKeptAndOneOffTheTopFiveTimesIsDropped() {
        PreviousOpenedApps previous = PreviousOpenedApps.get(Device.app());
        previous.addPreviousApp("app.alpha");
        for (int poll = 0; poll < 4; poll++) {
            assertTrue(!previous.isInOpenedApp("app.other"));
        }
        assertTrue(previous.isInOpenedApp("app.alpha"));
        for (int poll = 0; poll < 4; poll++) {
            previous.isInOpenedApp("app.other");
        }
        assertTrue(previous.getPreviousAppsMap().containsKey("app.alpha"));
        previous.isInOpenedApp("app.other");
        assertTrue(!previous.getPreviousAppsMap().containsKey("app.alpha"));
    }
}
