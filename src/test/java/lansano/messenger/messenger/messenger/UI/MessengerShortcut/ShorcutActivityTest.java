/*
 * Robolectric tests of the main screen with four packages installed. The third has no launcher
 * activity and the fourth is not in the messenger list. The h1000dp qualifier gives a tall screen,
 * so every row is laid out and counted by getChildCount. loadData runs the same loading chain as
 * the loading screen, and settle waits for it. presenter reads the private mPresenter by
 * reflection, and the other helpers inspect dialogs, started services and windows.
 */
package lansano.messenger.messenger.messenger.UI.MessengerShortcut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import lansano.messenger.messenger.messenger.AppInfo;
import lansano.messenger.messenger.messenger.Device;
import lansano.messenger.messenger.messenger.Listeners.OnFinishedListener;
import lansano.messenger.messenger.messenger.Model.MessengerApps;
import lansano.messenger.messenger.messenger.Model.MostOpenedMessengerApps;
import lansano.messenger.messenger.messenger.Services.MessengerTrackerService;
import lansano.messenger.messenger.messenger.UI.SplashActivity;
import lansano.messenger.messenger.messenger.Utils.DataManager.FindAndSortMessengerApps;
import lansano.messenger.messenger.messenger.Utils.Permissions.PermissionManagement;
import lansano.messenger.messenger.messenger.Utils.Storage.DataStorage;
import messenger.messenger.messenger.R;

/** The main screen: permission flow, apps tab, opening a messenger, banner, Back, permissions below
 * API 23, floating icon and interstitial buffer. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class ShorcutActivityTest {
    /**
     * Kept so that tests can drive pause, resume and destroy after start.
     */
    private ActivityController<ShorcutActivity> mController;

    @Before
    public void setUp() throws Exception {
        Device.newProcess();
        Device.install("com.whatsapp", "WhatsApp", true);
        Device.install("org.telegram.messenger", "Telegram", true);
        Device.install("com.viber.voip", "Viber", false);
        Device.install("com.example.notes", "Notes", true);
    }

    private ShorcutActivity start() {
        // setup runs create, start, postCreate, resume and visible.
        mController = Robolectric.buildActivity(ShorcutActivity.class).setup();
        return mController.get();
    }

    /** What the loading screen does before the main screen shows. */
    private static void loadData() throws Exception {
        // The listener stays empty because settle is what waits for the chain to end.
        new FindAndSortMessengerApps(Device.app(), new OnFinishedListener() {
            @Override
            public void onFinished() {
            }
        }).prepareMessengersData();
        Device.settle();
    }

    private static AlertDialog dialog(int title) {
        // The most recently shown dialog; it must still be showing and carry the given title in
        // the appcompat title view.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(Device.app().getString(title),
                ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        return dialog;
    }

    private static int dialogsShowing() {
        int showing = 0;
        // Dismissed dialogs stay in getShownDialogs, so only those still showing are counted.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            showing += dialog.isShowing() ? 1 : 0;
        }
        return showing;
    }

    private static Object presenter(ShorcutActivity activity) throws Exception {
        // Stays null until the needed permissions are in place, as the dialog tests check.
        Field field = ShorcutActivity.class.getDeclaredField("mPresenter");
        field.setAccessible(true);
        return field.get(activity);
    }

    private static String startedService() {
        // Takes the next started service off the queue; null when none was started.
        Intent service = shadowOf(Device.app()).getNextStartedService();
        return service == null ? null : service.getComponent().getClassName();
    }

    private static boolean floatingIconShown() {
        // The floating icon is recognised among the views added to the window manager by its
        // content description.
        ShadowWindowManagerImpl windows = Shadow.extract(Device.app().getSystemService(Context.WINDOW_SERVICE));
        for (View view : windows.getViews()) {
            if (Device.app().getString(R.string.floating_icon_description).equals(view.getContentDescription())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void usageAccessDialogOpensTheSettingsAndChecksTheResult() throws Exception {
        // With only usage access missing, exactly one dialog shows. Its positive button opens the
        // usage access settings for a result, and the service is not started yet.
        Device.allow(false, true);
        ShorcutActivity activity = start();
        assertEquals(1, dialogsShowing());
        dialog(R.string.usage_stats_title).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, settings.intent.getAction());
        assertNull(startedService());

        // Coming back without access shows the dialog again and still creates no presenter. The
        // result code is 0 in both cases, so the screen goes by the permission and not by the
        // code.
        shadowOf(activity).receiveResult(settings.intent, 0, null);
        dialog(R.string.usage_stats_title);
        assertNull(presenter(activity));

        Device.allow(true, true);
        shadowOf(activity).receiveResult(settings.intent, 0, null);
        // With access and overlay allowed, the floating presenter is made and the tracker service
        // starts.
        assertTrue(presenter(activity) instanceof FloatingShortcutPresenter);
        assertEquals(MessengerTrackerService.class.getName(), startedService());
    }

    @Test
    public void decliningUsageAccessClosesTheScreen() {
        Device.allow(false, true);
        ShorcutActivity activity = start();
        dialog(R.string.usage_stats_title).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void overlayDialogOpensTheSettingsOrIsDeclinedForGood() throws Exception {
        // With only overlay missing, no presenter is made until the overlay dialog is answered.
        Device.allow(true, false);
        ShorcutActivity activity = start();
        assertNull(presenter(activity));
        dialog(R.string.overlay_disabled_title).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());

        // Declining stores the choice, so the screen goes on with the plain presenter and the
        // service.
        activity = start();
        dialog(R.string.overlay_disabled_title).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertFalse(AppInfo.get(activity).isOverlayPermitted());
        assertTrue(presenter(activity) instanceof ShortcutPresenter);
        assertEquals(MessengerTrackerService.class.getName(), startedService());

        // After the declined screen is destroyed, a new start shows no dialog, since the decline
        // was stored.
        mController.pause().stop().destroy();
        activity = start();
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(presenter(activity) instanceof ShortcutPresenter);
    }

    @Test
    public void appsTabShowsTheBannerAndOneCellPerMessengerRecentFirst() throws Exception {
        // A saved recent name for the package without a launcher puts it first after loading. The
        // non-messenger package never appears.
        DataStorage.get(Device.app()).saveDataList("Messenger & Video Calls", "LastOpened",
                new ArrayList<String>(Arrays.asList("Viber")));
        loadData();
        Device.allow(true, true);
        RecyclerView grid = (RecyclerView) start().findViewById(R.id.lastOpeneRecycler);
        assertEquals(4, grid.getChildCount());
        assertTrue(grid.getChildAt(0).findViewById(R.id.bannerTop) != null);
        // Child 0 is the banner cell, so names[0] is unused; the remaining two follow in
        // alphabetical order.
        String[] names = {null, "Viber", "Telegram", "WhatsApp"};
        for (int i = 1; i < names.length; i++) {
            assertEquals(names[i], ((TextView) grid.getChildAt(i).findViewById(R.id.appTitleTextView)).getText());
        }
    }

    @Test
    public void tappingAMessengerPutsItInFrontCountsItAndLaunchesIt() throws Exception {
        // setPackageStatPerm(false) is set before the screen starts.
        loadData();
        Device.allow(true, true);
        AppInfo.get(Device.app()).setPackageStatPerm(false);
        RecyclerView grid = (RecyclerView) start().findViewById(R.id.lastOpeneRecycler);

        // Child 3 is the last app in the grid. Tapping it puts it first in the recent list, saves
        // that list and a count of 1, and launches the app's package.
        grid.getChildAt(3).performClick();
        Device.settle();
        assertEquals(Arrays.asList("WhatsApp"), MessengerApps.get(Device.app()).getLastOpenedAppNames());
        assertEquals(Arrays.asList("WhatsApp"),
                DataStorage.get(Device.app()).getDataList("Messenger & Video Calls", "LastOpened"));
        assertEquals(Arrays.asList("WhatsApp:com.whatsapp:1"),
                DataStorage.get(Device.app()).getDataList("Messenger & Video Calls", "OpenRate"));
        assertEquals("com.whatsapp", shadowOf(Device.app()).getNextStartedActivity().getComponent().getPackageName());

        // Child 2 is expected to be the package without a launcher: it still goes to the front of
        // the recent list, but no activity is started.
        grid.getChildAt(2).performClick();
        assertEquals("Viber", MessengerApps.get(Device.app()).getLastOpenedAppNames().get(0));
        assertNull(shadowOf(Device.app()).getNextStartedActivity());
    }

    @Test
    public void onApi22MissingUsageAccessIsAskedFor() throws Exception {
        loadData();
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is changed by reflection and restored in finally, so later tests see the real
        // level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        try {
            start();
            dialog(R.string.packages_disabled_title);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void thePresenterIsUsedAsTheTypeItWasCreatedAs() throws Exception {
        loadData();
        Device.allow(true, false);
        AppInfo.get(Device.app()).setBufferForInterstitialAd(4);
        ShorcutActivity activity = start();
        // With overlay denied, the plain presenter is made.
        assertTrue(presenter(activity) instanceof ShortcutPresenter);
        activity.showAppBlockingDisabledDialog();
        Device.settle();
        AlertDialog blocking = dialog(R.string.packages_disabled_title);
        // The positive button must close the blocking dialog.
        blocking.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(blocking.isShowing());

        // Once overlay is allowed, the presenter made at start still handles the tap, and the app
        // is launched.
        Device.allow(true, true);
        ((RecyclerView) activity.findViewById(R.id.lastOpeneRecycler)).getChildAt(3).performClick();
        assertEquals("com.whatsapp", shadowOf(Device.app()).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void theBannerCanBeHandledBeforeTheViewsAreSetUp() {
        Device.allow(true, true);
        // Only create runs here, before start and resume.
        ShorcutActivity activity = Robolectric.buildActivity(ShorcutActivity.class).create().get();
        activity.handleAdBanner();
        // handleAdBanner must hide the container even before the views are set up.
        assertEquals(View.GONE, activity.findViewById(R.id.adContainer).getVisibility());
    }

    @Test
    public void bannerShowsOnTheAppsTabOnly() throws Exception {
        loadData();
        Device.allow(true, true);
        ShorcutActivity activity = start();
        FrameLayout ads = (FrameLayout) activity.findViewById(R.id.adContainer);
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        // On the apps tab the container is visible and holds one ad view. On tab 1 it is hidden
        // and emptied, and going back to tab 0 refills it.
        assertEquals(View.VISIBLE, ads.getVisibility());
        assertEquals(1, ads.getChildCount());
        tabs.getTabAt(1).select();
        assertEquals(View.GONE, ads.getVisibility());
        assertEquals(0, ads.getChildCount());
        tabs.getTabAt(0).select();
        assertEquals(1, ads.getChildCount());

        mController.pause().resume();
        mController.pause().resume();
        // The support TabLayout's private listener list still holds two entries after two more
        // resumes, so resuming does not add listeners.
        Field listeners = TabLayout.class.getDeclaredField("mSelectedListeners");
        listeners.setAccessible(true);
        assertEquals(2, ((ArrayList<?>) listeners.get(tabs)).size());
    }

    @Test
    public void backGoesHomeAndKeepsTheScreen() throws Exception {
        Device.allow(true, true);
        ShorcutActivity activity = start();
        activity.onBackPressed();
        // Intents with a component, such as the loading screen's, are skipped to reach the home
        // intent, which has none.
        Intent home = shadowOf(Device.app()).getNextStartedActivity();
        while (home.getComponent() != null) {
            home = shadowOf(Device.app()).getNextStartedActivity();
        }
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void floatingIconShowsWhileTheScreenIsLeft() throws Exception {
        // The icon shows in the window manager while the screen is paused and is removed on
        // resume.
        loadData();
        Device.allow(true, true);
        start();
        assertFalse(floatingIconShown());
        mController.pause();
        assertTrue(floatingIconShown());
        mController.resume();
        assertFalse(floatingIconShown());
    }

    @Test
    public void eachResumeCountsTowardTheInterstitialButARedirectDoesNot() throws Exception {
        Device.allow(true, true);
        // Without loaded data, the start redirects to SplashActivity and the buffer stays 0, so
        // the redirect is not counted.
        start();
        assertEquals(SplashActivity.class.getName(),
                shadowOf(Device.app()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, AppInfo.get(Device.app()).getBufferForInterstitialAd());

        loadData();
        mController.pause().resume();
        mController.pause().resume();
        // Each later resume adds one. From 4, the next resume shows the interstitial and resets
        // the buffer to 0.
        assertEquals(2, AppInfo.get(Device.app()).getBufferForInterstitialAd());
        AppInfo.get(Device.app()).setBufferForInterstitialAd(4);
        mController.pause().resume();
        assertEquals(0, AppInfo.get(Device.app()).getBufferForInterstitialAd());
        assertTrue(AppInfo.get(Device.app()).isShowingInterstitialAd());
    }

    @Test
    public void aPermissionIsAskedForOnlyWhenNotGranted() throws Exception {
        Device.allow(true, true);
        ShorcutActivity activity = start();
        PermissionManagement presenter = (PermissionManagement) presenter(activity);
        // With PACKAGE_USAGE_STATS granted, no request is made for it.
        shadowOf(Device.app()).grantPermissions(Manifest.permission.PACKAGE_USAGE_STATS);
        presenter.tryToGetPermissionGranted(Manifest.permission.PACKAGE_USAGE_STATS);
        assertNull(shadowOf(activity).getLastRequestedPermission());

        // GET_TASKS has not been granted, so it is asked for with code 1, PermissionManager's
        // GET_TASKS_REQ_CODE.
        presenter.tryToGetPermissionGranted(Manifest.permission.GET_TASKS);
        assertEquals(Arrays.asList(Manifest.permission.GET_TASKS),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void statisticsTabChartsTheTopFourAndOthers() throws Exception {
        // Six saved counts, two of them for packages that are not installed. The list holds the
        // banner, the chart and five rows: the top four plus Others, which sums 2 and 1 into 3
        // even though those packages are absent.
        DataStorage.get(Device.app()).saveDataList("Messenger & Video Calls", "OpenRate", new ArrayList<String>(Arrays.asList(
                "WhatsApp:com.whatsapp:6", "Telegram:org.telegram.messenger:5", "Viber:com.viber.voip:4",
                "Notes:com.example.notes:3", "Gone:com.gone:2", "Old:com.old:1")));
        loadData();
        Device.allow(true, true);
        RecyclerView list = (RecyclerView) start().findViewById(R.id.mostOpenedAppsRecycler);
        assertEquals(7, list.getChildCount());
        assertTrue(list.getChildAt(0).findViewById(R.id.bannerTop) != null);
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.emptyChartText).getVisibility());
        // Each row's rate text carries the " x" suffix.
        String[] rows = {"WhatsApp 6 x", "Telegram 5 x", "Viber 4 x", "Notes 3 x", "Others 3 x"};
        for (int i = 0; i < rows.length; i++) {
            View row = list.getChildAt(i + 2);
            assertEquals(rows[i], ((TextView) row.findViewById(R.id.mostOpenedAppTitle)).getText() + " "
                    + ((TextView) row.findViewById(R.id.appOpenRate)).getText());
        }

        View chart = list.getChildAt(1).findViewById(R.id.customChart);
        Bitmap bitmap = Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888);
        chart.draw(new Canvas(bitmap));
        // A point ten pixels right of centre at a quarter of the height lies just clockwise of
        // twelve o'clock, inside the first slice (6 of 21, about 103 degrees), so it has the first
        // colour. The NATIVE graphics mode draws real pixels for this check.
        assertEquals(0xFF1E88E5, bitmap.getPixel(chart.getWidth() / 2 + 10, chart.getHeight() / 4));
    }

    @Test
    public void statisticsTabWithoutCountsShowsTheEmptyChart() throws Exception {
        loadData();
        Device.allow(true, true);
        RecyclerView list = (RecyclerView) start().findViewById(R.id.mostOpenedAppsRecycler);
        // With no counts, only the banner and chart cells exist; the empty text shows and the
        // placeholder image is set.
        assertEquals(2, list.getChildCount());
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.emptyChartText).getVisibility());
        assertTrue(((ImageView) list.getChildAt(1).findViewById(R.id.emptyChart)).getDrawable() != null);
    }
}
