// Stand-in for a part of eu.valics.library, the maker's library, which no registry serves.
package eu.valics.library;

/**
 * Stand-in for NicheAppUtils of the maker's library eu.valics.library: keeps the ad ids and the
 * floating icon's values that the app hands in at start, for the presenters.
 */
public class NicheAppUtils {
    private static String sInterstitialAdId;
    private static String sBannerAdId;
    private static int sFloatingIconRes;
    private static String sFloatingIconTitle;
    private static String sFloatingIconDescription;
    private static String sRestartPhrase;

    public static void initAds(String interstitialAdId, String bannerAdId) {
        sInterstitialAdId = interstitialAdId;
        sBannerAdId = bannerAdId;
    }

    public static void initFloatingIcon(int iconRes, String title, String description, String restartPhrase) {
        sFloatingIconRes = iconRes;
        sFloatingIconTitle = title;
        sFloatingIconDescription = description;
        sRestartPhrase = restartPhrase;
    }

    public static String getInterstitialAdId() {
        return sInterstitialAdId;
    }

    public static String getBannerAdId() {
        return sBannerAdId;
    }

    public static int getFloatingIconRes() {
        return sFloatingIconRes;
    }

    public static String getFloatingIconTitle() {
        return sFloatingIconTitle;
    }

    public static String getFloatingIconDescription() {
        return sFloatingIconDescription;
    }

    public static String getRestartPhrase() {
        return sRestartPhrase;
    }
}
