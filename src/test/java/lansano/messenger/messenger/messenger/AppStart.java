/*
 * A Robolectric run of the app's cold start that prints and saves what shows instead of asserting.
 * It installs the apps listed in the "apps" property and sets usage access and overlay from
 * boolean properties. It then launches the app's own launcher activity and follows any screen the
 * app starts itself for up to ten simulated seconds. Finally it saves the main window and every
 * dialog still showing as PNGs under target/, printing each dialog's title and message.
 */
package lansano.messenger.messenger.messenger;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The app's start on a stand-in device (Robolectric is its host):
 * mvn test -Dtest=AppStart -Dapps=com.whatsapp:WhatsApp,org.telegram.messenger:Telegram
 * -DusageAccess=true -Doverlay=true
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        // An empty property yields one empty entry, which is skipped. Each entry is split at its
        // first colon only, so a label may contain colons.
        for (String app : System.getProperty("apps", "").split(",")) {
            if (!app.isEmpty()) {
                Device.install(app.split(":", 2)[0], app.split(":", 2)[1], true);
            }
        }
        // Boolean.getBoolean is true only when the system property equals "true", case ignored.
        Device.allow(Boolean.getBoolean("usageAccess"), Boolean.getBoolean("overlay"));

        // The launcher activity is found through the package manager and loaded by name, so the
        // run never names the activity class.
        Intent launch = Device.app().getPackageManager().getLaunchIntentForPackage(Device.app().getPackageName());
        ActivityController<? extends Activity> main = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
        // Lets the background tasks started during setup finish and their posted callbacks run.
        Device.settle();

        // A screen the app starts itself, such as the loading screen, runs until it closes.
        Intent started = shadowOf(Device.app()).getNextStartedActivity();
        // Only a screen from the app's own package is followed; getNextStartedActivity yields the
        // earliest started intent not yet taken.
        if (started != null && started.getComponent() != null
                && started.getComponent().getPackageName().equals(Device.app().getPackageName())) {
            System.out.println("Started: " + started.getComponent().getClassName());
            Activity screen = Robolectric.buildActivity(
                    Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started)
                    .setup().get();
            // Each pass settles the tasks and then moves the main looper's clock one second on, so
            // delayed posts fire. The loop stops early once the screen finishes.
            for (int second = 0; second < 10 && !screen.isFinishing(); second++) {
                Device.settle();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            }
            System.out.println(screen.isFinishing() ? "Closed" : "Still open");
            // Pausing and resuming the main screen runs its resume work again after the started
            // screen is done.
            main.pause().resume();
            Device.settle();
        }
        // The decor view keeps the size it was laid out at during setup; Bitmap.createBitmap
        // throws if either side is zero.
        save(main.get().getWindow().getDecorView(), "target/start-screen.png");

        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (!dialog.isShowing()) {
                continue;
            }
            // The title is read from the appcompat alert layout's title view, the message from the
            // platform message id.
            System.out.println("Dialog: " + text(dialog, android.support.v7.appcompat.R.id.alertTitle)
                    + "\n" + text(dialog, android.R.id.message));
            save(dialog.getWindow().getDecorView(), "target/start-dialog.png");
        }
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void save(View view, String path) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality argument of 100 has no effect; the path is relative
            // to the working directory.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + path);
    }
}
