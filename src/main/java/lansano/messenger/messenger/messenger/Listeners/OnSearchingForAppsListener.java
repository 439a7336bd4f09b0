/*
 * Callbacks for separate stages of finding, sorting and ranking installed apps, none taking
 * arguments.
 */
package lansano.messenger.messenger.messenger.Listeners;

public interface OnSearchingForAppsListener {
    void onFinishedSortingByAlphabet();
    void onFinishedLoadingOpenRates();
    void onPreparedMostOpenedApps();
    void onFinishedLoadingLastOpenedApps();
    void onFinishedFindingInstalledApps();
}
