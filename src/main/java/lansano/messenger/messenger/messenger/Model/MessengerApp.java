/*
 * Plain holder for one app entry: display name, package name, icon and open count. Each field is
 * set separately through its setter with no checks, so a field stays null, or zero for the count,
 * until it is set.
 */
package lansano.messenger.messenger.messenger.Model;

import android.graphics.drawable.Drawable;

/**
 * One messenger app: its label, package, icon and how often it was opened.
 */
public class MessengerApp {
    private String mAppName;
    private String mPackageName;
    private Drawable mAppIcon;
    /**
     * Count of opens shown in the statistics; the pie chart uses it as this entry's share of the
     * total.
     */
    private int mOpenRate;

    public String getAppName() {
        return mAppName;
    }

    public void setAppName(String appName) {
        mAppName = appName;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public void setPackageName(String packageName) {
        mPackageName = packageName;
    }

    public Drawable getAppIcon() {
        return mAppIcon;
    }

    public void setAppIcon(Drawable appIcon) {
        mAppIcon = appIcon;
    }

    public int getOpenRate() {
        return mOpenRate;
    }

    public void setOpenRate(int openRate) {
        mOpenRate = openRate;
    }
}
