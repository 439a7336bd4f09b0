/*
 * Supplies the two pages of the shortcut pager. Page 0 is a grid of recently opened apps and page
 * 1 is a list of the most opened ones. Each page view is inflated in instantiateItem and returned
 * as its own key, which isViewFromObject matches by identity. The update methods act on the
 * recyclers and adapters that page creation stores in fields.
 */
package lansano.messenger.messenger.messenger.UI.MessengerShortcut;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import lansano.messenger.messenger.messenger.Listeners.OnItemClickListener;
import lansano.messenger.messenger.messenger.Views.Recyclers.LastOpened.LastOpenedAdapter;
import lansano.messenger.messenger.messenger.Views.Recyclers.MostOpened.MostOpenedAdapter;

import messenger.messenger.messenger.R;

public class ViewPagerAdapter extends PagerAdapter {

    private static final String TAG = "VIEW PAGER";

    private Context mContext;
    private RecyclerView mLastOpenedRecycler;
    private LastOpenedAdapter mLastOpenedAdapter;
    private MostOpenedAdapter mMostOpenedAdapter;
    private RecyclerView mMostOpenedRecyclerView;
    private OnItemClickListener mOnLastItemClickListener;


    public ViewPagerAdapter(Context context, OnItemClickListener onLastItemClickListener) {
        this.mContext = context;
        this.mOnLastItemClickListener = onLastItemClickListener;
    }

    @Override
    public int getCount() {
        // Fixed at two pages, matching the two tab icons the activity sets.
        return 2;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View v;

        if(position == 0){
            v = getAppsView(container);
        } else {
            v = getStatisticsView(container);
        }

        container.addView(v);
        return v;
    }

    private View getAppsView(ViewGroup container){
        View v = LayoutInflater.from(container.getContext()).inflate(R.layout.layout_apps, container, false);
        mLastOpenedRecycler = (RecyclerView) v.findViewById(R.id.lastOpeneRecycler);

        // A new last-opened adapter is made each time page 0 is instantiated. The most-opened
        // adapter is created once and reused.
        mLastOpenedAdapter = new LastOpenedAdapter(mContext, mOnLastItemClickListener);
        GridLayoutManager gridManagr = new GridLayoutManager(mContext, 3);
        // The grid has three columns. Position 0 takes the full row and every other item takes one
        // column. For example, seven items lay out as 1, 3, 3.
        gridManagr.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return position == 0 ? 3 : 1;
            }
        });
        mLastOpenedRecycler.setLayoutManager(gridManagr);
        mLastOpenedRecycler.setAdapter(mLastOpenedAdapter);

        return v;
    }

    private View getStatisticsView(ViewGroup container) {
        View v = LayoutInflater.from(container.getContext()).inflate(R.layout.layout_statistics, container, false);

        mMostOpenedRecyclerView = (RecyclerView) v.findViewById(R.id.mostOpenedAppsRecycler);
        if(mMostOpenedAdapter == null) {
            mMostOpenedAdapter = new MostOpenedAdapter(mContext);
        }
        mMostOpenedRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mMostOpenedRecyclerView.setAdapter(mMostOpenedAdapter);

        return v;
    }

    /**
     * Needs page 1 to have been instantiated, since both fields are only set in getStatisticsView.
     */
    public void updateMostOpenedMessengers(){
        mMostOpenedAdapter.notifyDataSetChanged();
        mMostOpenedRecyclerView.invalidate();
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        collection.removeView((View) view);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return null;
    }

    public void updateChart() {
        // Unlike updateMostOpenedMessengers, this skips quietly when page 1 hasn't been built yet.
        if(mMostOpenedAdapter != null) {
            mMostOpenedAdapter.updateChart();
        }
    }
}
