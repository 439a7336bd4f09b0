/*
 * Screen callbacks through which the shortcut presenter builds, refreshes and prompts its view.
 */
package lansano.messenger.messenger.messenger.UI.MessengerShortcut;

public interface IShortcutView {
    void closeButtonClicked();

    void updateMostOpenedMessengers();

    void showAppBlockingDisabledDialog();

    void initViews();

    void handleAdBanner();
}
