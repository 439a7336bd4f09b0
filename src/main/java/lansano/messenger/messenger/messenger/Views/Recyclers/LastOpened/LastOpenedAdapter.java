/*
 * Feeds a RecyclerView with a banner image in row 0, followed by one row per app in the
 * MessengerApps list showing its icon and name. getItemViewType marks row 0 as type 0, which
 * onCreateViewHolder inflates as a BannerViewHolder, and every later row as type 1. Those rows
 * become LastOpenedViewHolders, which report clicks to the listener passed to the constructor. The
 * row count is fixed when the adapter is built, while onBindViewHolder rereads the app list on
 * each bind, so a list that changes size later is not reflected in the count.
 */
package lansano.messenger.messenger.messenger.Views.Recyclers.LastOpened;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import lansano.messenger.messenger.messenger.Listeners.OnItemClickListener;
import lansano.messenger.messenger.messenger.Model.MessengerApp;
import lansano.messenger.messenger.messenger.Model.MessengerApps;
import lansano.messenger.messenger.messenger.Views.Recyclers.BannerViewHolder;

import messenger.messenger.messenger.R;

public class LastOpenedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private int size;
    private Context mContext;

    private OnItemClickListener mOnItemClickListener;
    private LastOpenedViewHolder mLastOpenedViewHolder;
    private BannerViewHolder mBannerViewHolder;

    private static final String TAG = "updateChart";

    public LastOpenedAdapter(Context pContext, OnItemClickListener pOnItemClickListener)
    {
        mContext = pContext;
        mOnItemClickListener = pOnItemClickListener;
        // The apps plus one banner row: with 4 apps the adapter reports 5 rows. This is computed
        // once here, not on each getItemCount call.
        size = MessengerApps.get(mContext).getMessengerApps().size()+1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        RecyclerView.ViewHolder viewHolder;
        // Type 0 only ever comes from position 0 in getItemViewType.
        if(viewType == 0)
        {
            View v1 = LayoutInflater.from(mContext).inflate(R.layout.item_banner, parent, false);
            viewHolder = new BannerViewHolder(v1);
        }
        else
        {
            View v1 = LayoutInflater.from(mContext).inflate(R.layout.item_opened_last, parent, false);
            viewHolder = new LastOpenedViewHolder(v1, mOnItemClickListener);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // Position 0 always has view type 0, so the holder created for it is a BannerViewHolder
        // and the cast holds.
        if (position == 0)
        {
            mBannerViewHolder = (BannerViewHolder) holder;
            mBannerViewHolder.mTopBanner.setImageDrawable(ContextCompat.getDrawable(mContext,
                    R.drawable.banner_messenger_videocall));
        }
        else
        {
            mLastOpenedViewHolder = (LastOpenedViewHolder) holder;
            // Rows are shifted by the banner, so position 3 shows the app at index 2.
            MessengerApp currentApp = MessengerApps.get(mContext).getMessengerApps().get(position-1);

            mLastOpenedViewHolder.mAppIcon.setImageDrawable(currentApp.getAppIcon());
            mLastOpenedViewHolder.mAppTitle.setText(currentApp.getAppName());
        }
    }

    @Override
    public int getItemViewType(int pos) {
        return pos == 0 ? 0 : 1;
    }

    @Override
    public int getItemCount()
    {
        return size;
    }

}
