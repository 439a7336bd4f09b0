/*
 * Checks that the application Robolectric builds is MyApplication and that starting it handed the
 * library its ad ids, floating-icon resource, texts and restart phrase, each compared with the
 * resource it should come from.
 */
package lansano.messenger.messenger.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import eu.valics.library.NicheAppUtils;
import messenger.messenger.messenger.R;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {
    @Test
    public void startHandsAdIdsAndFloatingIconToTheLibrary() {
        // Robolectric builds the application class declared in the manifest.
        assertTrue(Device.app() instanceof MyApplication);
        // The ad ids come from the library's own string resources; the floating-icon and restart
        // values come from the app's resources.
        assertEquals(Device.app().getString(eu.valics.library.R.string.interstitial_ad_id), NicheAppUtils.getInterstitialAdId());
        assertEquals(Device.app().getString(eu.valics.library.R.string.banner_ad_id), NicheAppUtils.getBannerAdId());
        assertEquals(R.drawable.floating_app_icon_messenger, NicheAppUtils.getFloatingIconRes());
        assertEquals(Device.app().getString(R.string.floating_icon_title), NicheAppUtils.getFloatingIconTitle());
        assertEquals(Device.app().getString(R.string.floating_icon_description), NicheAppUtils.getFloatingIconDescription());
        assertEquals(Device.app().getString(R.string.restart_phrase), NicheAppUtils.getRestartPhrase());
    }
}
