/*
 * Static helpers the tests share to shape the device before starting the app's components.
 * newProcess clears the singletons and install adds packages to the shadow package manager. allow
 * sets the usage-stats app op and overlay permission, and settle drains the background tasks and
 * the main looper. The tests call newProcess first in setUp, then install and allow, before
 * starting an activity or service.
 */
package lansano.messenger.messenger.messenger;

import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.ComponentName;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.Process;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import lansano.messenger.messenger.messenger.Model.MessengerApps;
import lansano.messenger.messenger.messenger.Model.MostOpenedMessengerApps;
import lansano.messenger.messenger.messenger.Model.PreviousOpenedApps;
import lansano.messenger.messenger.messenger.Utils.Storage.DataStorage;

/** The stand-in device of the start and the tests: installed apps, permissions, a clean process. */
public class Device {
    /**
     * Each class here keeps its shared instance in a static field of its own type.
     */
    private static final Class<?>[] SINGLETONS = {MessengerApps.class, MostOpenedMessengerApps.class,
            PreviousOpenedApps.class, DataStorage.class, AppInfo.class, eu.valics.library.AppInfo.class};

    /** Forgets the app's singletons, as a new process would. */
    public static void newProcess() throws IllegalAccessException {
        for (Class<?> singleton : SINGLETONS) {
            for (Field field : singleton.getDeclaredFields()) {
                // Only a static field whose declared type is exactly the class itself is cleared;
                // constants and other statics are left alone. A get method that creates the
                // instance when the field is null, as DataStorage.get does, then builds a fresh
                // one.
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == singleton) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    public static Application app() {
        // The Application Robolectric created for the current test.
        return RuntimeEnvironment.getApplication();
    }

    /** Installs an app with a label and, where launcher is true, a launcher activity. */
    public static void install(String packageName, String label, boolean launcher) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // nonLocalizedLabel lets the package manager return this label without any resources.
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app().getPackageManager()).installPackage(info);
        if (launcher) {
            // The activity class is the package name plus ".Main" and need not exist. The
            // MAIN/LAUNCHER filter lets getLaunchIntentForPackage find it. With launcher false the
            // package is installed but has no launch intent.
            ComponentName main = new ComponentName(packageName, packageName + ".Main");
            shadowOf(app().getPackageManager()).addActivityIfNotPresent(main);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(app().getPackageManager()).addIntentFilterForActivity(main, filter);
        }
    }

    public static void allow(boolean usageAccess, boolean overlay) {
        AppOpsManager appOps = (AppOpsManager) app().getSystemService(Context.APP_OPS_SERVICE);
        // Sets the usage-stats app op for this app's uid. False gives MODE_DEFAULT, not
        // MODE_IGNORED.
        shadowOf(appOps).setMode("android:get_usage_stats", Process.myUid(), app().getPackageName(),
                usageAccess ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_DEFAULT);
        ShadowSettings.setCanDrawOverlays(overlay);
    }

    /** Lets the app's background tasks (run one after another) end, then runs what they posted. */
    public static void settle() throws Exception {
        // AsyncTask.execute uses the serial executor, so get() on this empty task returns only
        // after every task queued before it has run.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                return null;
            }
        }.execute().get();
        // Runs onPostExecute and whatever else was posted. A task queued during this idle is left
        // for the next call, which is why callers settle inside their loops.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
