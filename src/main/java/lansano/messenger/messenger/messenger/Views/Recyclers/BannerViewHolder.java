/*
 * Holds the single ImageView of the banner row layout, which the adapters fill with a banner
 * drawable when binding their first row.
 */
package lansano.messenger.messenger.messenger.Views.Recyclers;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import messenger.messenger.messenger.R;

public class BannerViewHolder extends RecyclerView.ViewHolder
{
    public ImageView mTopBanner;
    public BannerViewHolder(View itemView)
    {
        super(itemView);

        mTopBanner = (ImageView) itemView.findViewById(R.id.bannerTop);
    }

}
