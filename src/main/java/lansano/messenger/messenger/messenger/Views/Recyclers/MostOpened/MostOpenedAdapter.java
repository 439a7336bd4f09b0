/*
 * Feeds a RecyclerView with a fixed layout: a banner at row 0, the usage chart at row 1, and from
 * row 2 one row per entry of MostOpenedMessengerApps' display list. Each of those rows shows an
 * app's icon, name and open count. getItemViewType maps positions to the view types that
 * onCreateViewHolder inflates, and onBindViewHolder casts holders by the same positions. Binding
 * the chart row keeps its holder in a field so updateChart can later redraw the chart in place.
 */
package lansano.messenger.messenger.messenger.Views.Recyclers.MostOpened;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import lansano.messenger.messenger.messenger.Model.MessengerApp;
import lansano.messenger.messenger.messenger.Model.MostOpenedMessengerApps;
import lansano.messenger.messenger.messenger.Views.Recyclers.BannerViewHolder;

import messenger.messenger.messenger.R;

public class MostOpenedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private Context mContext;

    private MostOpenedViewHolder mMostOpenedViewHolder;
    private BannerViewHolder mBannerViewHolder;
    private ChartViewHolder mChartViewHolder;

    /**
     * View type codes shared by getItemViewType and onCreateViewHolder; any other value falls
     * through to an app row.
     */
    private static final int REGULAR_APP_ICON = 0;
    private static final int GRAPH = 1;
    private static final int BANNER = 2;

    public MostOpenedAdapter(Context mContext)
    {
        this.mContext = mContext;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        RecyclerView.ViewHolder viewHolder;
        View v;

        if (viewType == BANNER)
        {
            v = LayoutInflater.from(mContext).inflate(R.layout.item_banner, parent, false);
            viewHolder = new BannerViewHolder(v);
        }
        else if (viewType == GRAPH)
        {
            v = LayoutInflater.from(mContext).inflate(R.layout.item_chart, parent, false);
            viewHolder = new ChartViewHolder(v);
        }
        else
        {
            v = LayoutInflater.from(mContext).inflate(R.layout.item_opened_most, parent, false);
            viewHolder = new MostOpenedViewHolder(v);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        if (position == 0)
        {
            mBannerViewHolder = (BannerViewHolder) holder;
            mBannerViewHolder.mTopBanner.setImageDrawable(ContextCompat.getDrawable(mContext,
                    R.drawable.banner_graph));
        }
        else if (position == 1)
        {
            // Remembered for updateChart; only the most recently bound chart holder is kept.
            mChartViewHolder = (ChartViewHolder) holder;
            // With no recorded opens, the placeholder image and caption cover the empty chart.
            // Otherwise both are hidden, so a recycled holder does not keep a stale placeholder.
            if (MostOpenedMessengerApps.get(mContext).getTotalOpenRate() == 0)
            {
                mChartViewHolder.mEmptyChart.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.chart_empty));
                mChartViewHolder.mEmptyChart.setVisibility(View.VISIBLE);
                mChartViewHolder.mNoOpenedMessengerYet.setVisibility(View.VISIBLE);
            }
            else
            {
                mChartViewHolder.mNoOpenedMessengerYet.setVisibility(View.GONE);
                mChartViewHolder.mEmptyChart.setVisibility(View.GONE);
            }
        }
        else
        {
            mMostOpenedViewHolder = (MostOpenedViewHolder) holder;
            // The banner and chart rows shift the list by two, so position 2 shows index 0 and
            // position 6 shows index 4.
            MessengerApp currentApp = MostOpenedMessengerApps.get(mContext).getMostOpenedAppsToDisplay().get(position-2);

            mMostOpenedViewHolder.mDot.setImageDrawable(currentApp.getAppIcon());
            mMostOpenedViewHolder.mTitle.setText(currentApp.getAppName());
            mMostOpenedViewHolder.mOpenRate.setText(currentApp.getOpenRate()+" x");

            // Row 6 (list index 4) keeps its name and count but shows the "others" icon instead of
            // the app icon.
            if (position == 6)
            {
                mMostOpenedViewHolder.mDot.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.others_icon));
            }
        }

    }

    @Override
    public int getItemViewType(int pos)
    {
        if (pos == 0)
        {
            return BANNER;
        }
        else if (pos == 1)
        {
            return GRAPH;
        }
        return REGULAR_APP_ICON;
    }

    @Override
    public int getItemCount()
    {
        // Two fixed rows (banner and chart) precede the apps; the count is read fresh from the
        // model on each call. Before the loading screen has built the list there are no apps yet.
        ArrayList<MessengerApp> apps = MostOpenedMessengerApps.get(mContext).getMostOpenedAppsToDisplay();
        return (apps == null ? 0 : apps.size())+2;
    }

    /**
     * Redraws the chart without rebinding the row. It does nothing until the chart row has been
     * bound at least once.
     */
    public void updateChart()
    {
        if (mChartViewHolder!= null)
        {
            if (mChartViewHolder.mChart != null)
            {
                mChartViewHolder.mChart.invalidate();
            }
        }
    }

}
