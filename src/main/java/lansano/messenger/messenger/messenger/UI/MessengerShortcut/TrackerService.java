package lansano.messenger.messenger.messenger.UI.MessengerShortcut;

/**
 * Implemented by presenters that start the background tracker service.
 */
public interface TrackerService {

    /**
     * Starts MessengerTrackerService, which tracks which of the messenger apps are being used.
     */
    void startMessengerTrackerService();
}
