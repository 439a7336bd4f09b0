/*
 * Hosts a two-tab messenger shortcut screen and picks one of two presenters from the usage-access
 * and overlay-permission state. onCreate and onResume route through the permission checks, and
 * each check either shows a dialog that opens a system settings screen or creates a presenter. A
 * settings screen reports back through onActivityResult, keyed by the two request codes. The
 * presenter is created at most once and then calls back into this activity through IShortcutView,
 * building the tabs in initViews and the banner in handleAdBanner. Every dialog shown is recorded
 * in one list, and onPause dismisses each one.
 */
package lansano.messenger.messenger.messenger.UI.MessengerShortcut;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import eu.valics.library.AppInfo;
import eu.valics.library.Presenter.AdPresenter;

import java.util.ArrayList;

import lansano.messenger.messenger.messenger.Listeners.OnItemClickListener;
import lansano.messenger.messenger.messenger.Utils.Permissions.PermissionManagement;

import messenger.messenger.messenger.R;

public class ShorcutActivity extends AppCompatActivity implements IShortcutView, OnItemClickListener{

    public static int USAGE_STATS_REQ_CODE = 123, OVERLAY_PERMISSION_REQ_CODE = 1234;
    private static final String TAG = "SHORTCUT ACTIVITY";

    private TabLayout mTabs;
    private ViewPager mViewPager;

    private AdPresenter mPresenter;
    private ViewPagerAdapter mAdapter;
    private RelativeLayout mRootView;
    private FrameLayout mAdContainer;

    /**
     * Every dialog this activity shows is added here so that onPause can dismiss it.
     */
    private ArrayList<Dialog> fuckingDialogs;
    private AlertDialog mUsageStatsDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shorcut);

        fuckingDialogs = new ArrayList<>();

        // When an interstitial is due, the permission dialogs are skipped. On API 23+ the
        // presenter then depends only on whether overlays can be drawn right now.
        if(isGoingToShowInterstitial()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(this)) {
                    initShortcutPresenter();
                } else {
                    initFloatingShorcutPresenter();
                }
            } else {
                initFloatingShorcutPresenter();
            }
        } else {
            checkPermissionsAndCreatePresenter();
        }
    }

    /**
     * True once the stored buffer plus one reaches 5. For example, a buffer of 4 gives 5 and
     * returns true, while a buffer of 3 gives 4 and returns false.
     */
    private boolean isGoingToShowInterstitial() {
        AppInfo adAppInfo = AppInfo.get(this);
        return (adAppInfo.getBufferForInterstitialAd() + 1 >= 5);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Read once here because the presenter's onResume below can lower the stored buffer.
        boolean showAd = isGoingToShowInterstitial();

        if(mPresenter != null){
            mPresenter.onResume();
            // The checks re-run only when no interstitial is due and the device is below API 23 or
            // usage access is still missing. The API test comes first, so statUsagePermitted,
            // which needs API 23, is never reached on older devices.
            if((Build.VERSION.SDK_INT < Build.VERSION_CODES.M || !statUsagePermitted()) && !showAd) {
                checkPermissionsAndCreatePresenter();
            }
            if(mAdapter != null) {
                mAdapter.updateChart();
            }
        } else {
            // No presenter exists yet, for example after a dialog was shown in onCreate, so the
            // same permission routing is tried again.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M || !statUsagePermitted()) {
                checkPermissionsAndCreatePresenter();
            }
        }
    }

    @Override
    public void onPause(){
        for(Dialog dialog : fuckingDialogs) {
            dialog.dismiss();
        }

        // The presenter gets the root view so it can pause whatever it attached there.
        if(mPresenter != null){
            mPresenter.onPause(mRootView);
        }
        super.onPause();
    }

    @Override
    public void onBackPressed(){
        // Back sends the user to the home screen instead of finishing this activity.
        closeButtonClicked();
    }

    /**
     * Below API 23 no runtime check is made here, and the floating presenter is created directly.
     */
    private void checkPermissionsAndCreatePresenter() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (statUsagePermitted()) {
                checkOverlayEnabled();
            } else {
                checkStatUsagesEnabled();
            }
        } else {
            initFloatingShorcutPresenter();
        }
    }

    /**
     * Its only caller invokes it when usage access is missing, so there the dialog branch is the
     * one taken.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void checkStatUsagesEnabled() {
        if (!statUsagePermitted()) {
            showUsageStatsProhibitedDialog();
        } else if (lansano.messenger.messenger.messenger.AppInfo.get(this).isOverlayPermitted()) {
            checkOverlayEnabled();
        } else {
            initShortcutPresenter();
        }
    }

    /**
     * Asks AppOpsManager for the usage-stats operation of this app's uid. Only MODE_ALLOWED counts
     * as permitted, and every other mode, MODE_DEFAULT included, returns false.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private boolean statUsagePermitted() {
        AppOpsManager appOps = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOps.checkOpNoThrow("android:get_usage_stats",
                android.os.Process.myUid(), getPackageName());

        return mode == AppOpsManager.MODE_ALLOWED;
    }

    /**
     * The stored overlay preference decides first. If it still allows overlays, the system setting
     * is checked and may prompt the user. If the user declined earlier, the plain presenter is
     * used without asking.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void checkOverlayEnabled() {
        if (lansano.messenger.messenger.messenger.AppInfo.get(this).isOverlayPermitted()) {
            if (!Settings.canDrawOverlays(this)) {
                showOverlaysProhibitedDialog();
            } else {
                initFloatingShorcutPresenter();
            }
        } else {
            initShortcutPresenter();
        }
    }

    /**
     * resultCode is ignored because the settings screens return no useful result. Instead the
     * permission state is read again from the system. Unknown request codes fall back to the plain
     * presenter.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == USAGE_STATS_REQ_CODE) {
            if(!statUsagePermitted()) {
                showUsageStatsProhibitedDialog();
            } else if(!Settings.canDrawOverlays(this)) {
                initShortcutPresenter();
            } else {
                initFloatingShorcutPresenter();
            }
        } else if(requestCode == OVERLAY_PERMISSION_REQ_CODE) {
            if(!Settings.canDrawOverlays(this)) {
                initShortcutPresenter();
            } else {
                initFloatingShorcutPresenter();
            }
        } else {
            initShortcutPresenter();
        }
    }

    private void showUsageStatsProhibitedDialog() {
        // onCreate, onActivityResult and onResume can each ask for it, but one dialog is enough.
        if(mUsageStatsDialog != null && mUsageStatsDialog.isShowing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);

        builder.setTitle(R.string.usage_stats_title);
        builder.setMessage(R.string.usage_stats_message);

        builder.setPositiveButton(R.string.enable, null);
        builder.setNegativeButton(R.string.disable, null);

        // The buttons are given real listeners in onShow, since getButton only returns them once
        // the dialog is shown. Those listeners replace the default close-on-click, so each one
        // dismisses the dialog itself.
        final AlertDialog mAlertDialog = builder.create();

        mAlertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(final DialogInterface dialog) {

                Button positive = mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                positive.setOnClickListener(new View.OnClickListener() {

                    @RequiresApi(api = Build.VERSION_CODES.M)
                    @Override
                    public void onClick(View v) {
                        // Execute the request and dismiss the dialog
                        Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                        // The user's choice comes back through onActivityResult under
                        // USAGE_STATS_REQ_CODE.
                        startActivityForResult(intent, USAGE_STATS_REQ_CODE);
                        dialog.dismiss();
                    }
                });

                Button negative = mAlertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                negative.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Declining usage access closes the whole screen.
                        ShorcutActivity.this.finish();
                        dialog.dismiss();
                    }
                });
            }
        });

        // Kept so that a repeated request returns early while this dialog is still showing.
        mUsageStatsDialog = mAlertDialog;
        fuckingDialogs.add(mAlertDialog);
        mAlertDialog.show();
    }

    private void showOverlaysProhibitedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);

        builder.setTitle(R.string.overlay_disabled_title);
        builder.setMessage(R.string.overlay_disabled_message);

        builder.setPositiveButton(R.string.enable, null);
        builder.setNegativeButton(R.string.disable, null);

        final AlertDialog mAlertDialog = builder.create();

        mAlertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(final DialogInterface dialog) {

                Button positive = mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                positive.setOnClickListener(new View.OnClickListener() {

                    @RequiresApi(api = Build.VERSION_CODES.M)
                    @Override
                    public void onClick(View v) {
                        // Execute the request and dismiss the dialog
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + ShorcutActivity.this.getPackageName()));
                        startActivityForResult(intent, OVERLAY_PERMISSION_REQ_CODE);
                        dialog.dismiss();
                    }
                });

                Button negative = mAlertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                negative.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // Declining is stored so that checkOverlayEnabled stops asking. The plain
                        // presenter is then created, and onResume is called directly so that the
                        // new presenter's resume path runs and builds the views at once.
                        lansano.messenger.messenger.messenger.AppInfo.get(ShorcutActivity.this).setOverlayNotPermitted();
                        initShortcutPresenter();
                        onResume();
                        dialog.dismiss();
                    }
                });
            }
        });

        fuckingDialogs.add(mAlertDialog);
        mAlertDialog.show();
    }

    @Override
    public void initViews(){
        mRootView = (RelativeLayout) findViewById(R.id.rootView);
        mAdContainer = (FrameLayout) findViewById(R.id.adContainer);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mAdapter = new ViewPagerAdapter(this, this);
        mViewPager.setAdapter(mAdapter);

        mTabs = (TabLayout) findViewById(R.id.tabs);
        // The base listener still switches pages. The banner is shown only on the first tab. The
        // listener of the previous resume is dropped first so only one handles each tab change.
        mTabs.clearOnTabSelectedListeners();
        mTabs.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewPager){
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                super.onTabSelected(tab);
                handleAdBanner();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // This creates one tab for each adapter page, which is two. That is what lets setupTabs
        // index tabs 0 and 1.
        mTabs.setupWithViewPager(mViewPager);
        setupTabs();
    }

    private void setupTabs(){
        mTabs.getTabAt(0).setIcon(R.drawable.icon_apps);
        mTabs.getTabAt(1).setIcon(R.drawable.icon_statistic);
    }

    @Override
    public void closeButtonClicked(){
        // The intent only brings the home screen to the front, and this activity stays in its
        // task.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void updateMostOpenedMessengers() {
        // mAdapter is assigned in initViews, so this needs initViews to have run first.
        mAdapter.updateMostOpenedMessengers();
    }

    @Override
    public void showAppBlockingDisabledDialog() {
        // Only the positive button gets a listener in onShow. The negative button keeps its null
        // listener, so the dialog closes without any other action.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);

        builder.setTitle(R.string.packages_disabled_title);
        builder.setMessage(R.string.packages_disabled_message);

        builder.setPositiveButton(R.string.enable, null);
        builder.setNegativeButton(R.string.disable, null);

        final AlertDialog mDialog = builder.create();

        mDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(final DialogInterface dialog) {

                Button button = mDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The permission to ask for depends on the API level: GET_TASKS below 21,
                        // the usage-access settings screen on 21–22, and PACKAGE_USAGE_STATS on
                        // 23+. Both presenters ask through PermissionManagement.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                            ((PermissionManagement) mPresenter).tryToGetPermissionGranted(Manifest.permission.GET_TASKS);
                        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                            startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
                        } else {
                            ((PermissionManagement) mPresenter).tryToGetPermissionGranted(Manifest.permission.PACKAGE_USAGE_STATS);
                        }
                        dialog.dismiss();
                    }
                });
            }
        });

        fuckingDialogs.add(mDialog);
        mDialog.show();
    }

    @Override
    public void handleAdBanner() {
        if(mRootView == null) {
            mRootView = (RelativeLayout) findViewById(R.id.rootView);
        }

        if(mAdContainer == null) {
            mAdContainer = (FrameLayout) findViewById(R.id.adContainer);
        }

        if(mTabs == null) {
            mTabs = (TabLayout) findViewById(R.id.tabs);
        }
        // Tab 0 shows the banner and its container, and any other tab removes the banner and hides
        // the container.
        if(mTabs.getSelectedTabPosition() == 0){
            mPresenter.showRemovedBanner(this, mRootView, mAdContainer);
            mAdContainer.setVisibility(View.VISIBLE);
        } else {
            mPresenter.removeBanner(mRootView, mAdContainer);
            mAdContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClicked(int pos) {

        // The cast follows the class the presenter was created as, which the interstitial path and
        // later permission changes can leave apart from the stored preference and overlay state.
        if(mPresenter instanceof FloatingShortcutPresenter) {
            ((FloatingShortcutPresenter) mPresenter).messengerClicked(pos - 1);
        } else {
            ((ShortcutPresenter) mPresenter).messengerClicked(pos - 1);
        }
    }

    /**
     * Does nothing when a presenter already exists, so the first presenter chosen stays for the
     * activity's lifetime. The tracker service is started right after creation.
     */
    private void initFloatingShorcutPresenter() {
        if(mPresenter == null) {
            mPresenter = new FloatingShortcutPresenter(this, this);
            ((FloatingShortcutPresenter) mPresenter).startMessengerTrackerService();
        }
    }

    private void initShortcutPresenter() {
        if(mPresenter == null) {
            mPresenter = new ShortcutPresenter(this, this);
            ((ShortcutPresenter) mPresenter).startMessengerTrackerService();
        }
    }
}
