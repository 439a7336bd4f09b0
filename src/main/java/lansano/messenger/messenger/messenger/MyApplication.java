/*
 * Configures the shared library once per process start, passing it the ad unit IDs and the
 * floating icon's drawable and texts.
 */
package lansano.messenger.messenger.messenger;

import android.app.Application;

import eu.valics.library.NicheAppUtils;
import eu.valics.library.R;

public class MyApplication extends Application {
    @Override
    public void onCreate () {
        super.onCreate();

        // The ad unit IDs come from the library's resources, while the icon resources below come
        // from the app's own R class.
        NicheAppUtils.initAds(getResources().getString(R.string.interstitial_ad_id),
                getResources().getString(R.string.banner_ad_id));

        NicheAppUtils.initFloatingIcon(messenger.messenger.messenger.R.drawable.floating_app_icon_messenger,
                getResources().getString(messenger.messenger.messenger.R.string.floating_icon_title),
                getResources().getString(messenger.messenger.messenger.R.string.floating_icon_description),
                getResources().getString(messenger.messenger.messenger.R.string.restart_phrase));

    }
}
