/*
 * Binds one app row's container, icon and title views, and forwards taps on the container to an
 * OnItemClickListener as the row's adapter position.
 */
package lansano.messenger.messenger.messenger.Views.Recyclers.LastOpened;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import lansano.messenger.messenger.messenger.Listeners.OnItemClickListener;

import messenger.messenger.messenger.R;

public class LastOpenedViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
{
    protected LinearLayout mContainer;
    protected ImageView mAppIcon;
    protected TextView mAppTitle;

    protected OnItemClickListener mOnItemClickListener;
    public LastOpenedViewHolder(View itemView,OnItemClickListener pOnItemClickListener)
    {
        super(itemView);

        mContainer = (LinearLayout) itemView.findViewById(R.id.itemLastOpenedContainer);
        mAppIcon = (ImageView) itemView.findViewById(R.id.appIconImageView);
        mAppTitle = (TextView) itemView.findViewById(R.id.appTitleTextView);

        mOnItemClickListener = pOnItemClickListener;
        // Only the container is clickable, so taps outside it, if any, are not reported.
        mContainer.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        // The position counts the banner row, so the first app arrives as 1. RecyclerView returns
        // NO_POSITION (-1) here when the row's position is not currently known.
        mOnItemClickListener.onItemClicked(this.getAdapterPosition());
    }
}
