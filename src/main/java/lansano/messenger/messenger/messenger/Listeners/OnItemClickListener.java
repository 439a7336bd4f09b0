/*
 * Callback that receives the position of a clicked item.
 */
package lansano.messenger.messenger.messenger.Listeners;

public interface OnItemClickListener {
    void onItemClicked(int pos);
}
