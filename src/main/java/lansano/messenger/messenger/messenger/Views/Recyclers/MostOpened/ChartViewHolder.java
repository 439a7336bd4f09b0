/*
 * Looks up the chart row's custom Chart, the empty-chart image and its caption, for
 * MostOpenedAdapter to toggle and redraw.
 */
package lansano.messenger.messenger.messenger.Views.Recyclers.MostOpened;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import lansano.messenger.messenger.messenger.Views.CustomViews.Chart;

import messenger.messenger.messenger.R;

public class ChartViewHolder extends RecyclerView.ViewHolder
{
    /**
     * Kept by MostOpenedAdapter after binding, so updateChart can invalidate this view later.
     */
    protected Chart mChart;
    protected ImageView mEmptyChart;
    protected TextView mNoOpenedMessengerYet;

    public ChartViewHolder(View itemView)
    {
        super(itemView);

        mChart = (Chart) itemView.findViewById(R.id.customChart);
        mEmptyChart = (ImageView) itemView.findViewById(R.id.emptyChart);
        mNoOpenedMessengerYet = (TextView) itemView.findViewById(R.id.emptyChartText);
    }

}
