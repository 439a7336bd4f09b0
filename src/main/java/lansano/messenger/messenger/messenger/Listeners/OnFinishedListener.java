/*
 * Callback with no arguments, used to signal that some work has completed.
 */
package lansano.messenger.messenger.messenger.Listeners;

public interface OnFinishedListener {
    void onFinished();
}
