/*
 * Holds the icon, title and open-count views of one app row, which MostOpenedAdapter fills per
 * position.
 */
package lansano.messenger.messenger.messenger.Views.Recyclers.MostOpened;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import messenger.messenger.messenger.R;

public class MostOpenedViewHolder extends RecyclerView.ViewHolder
{
    /**
     * Despite its name it receives the app icon, or the "others" icon in row 6.
     */
    protected ImageView mDot;
    protected TextView mTitle, mOpenRate;

    public MostOpenedViewHolder(View itemView)
    {
        super(itemView);

        mDot = (ImageView) itemView.findViewById(R.id.dot);
        mTitle = (TextView) itemView.findViewById(R.id.mostOpenedAppTitle);
        mOpenRate = (TextView) itemView.findViewById(R.id.appOpenRate);
    }
}
