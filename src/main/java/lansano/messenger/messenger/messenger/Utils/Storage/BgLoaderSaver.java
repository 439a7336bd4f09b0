package lansano.messenger.messenger.messenger.Utils.Storage;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;

import messenger.messenger.messenger.R;

/**
 * Saves a list under the app's name and the given key, off the main thread.
 */
public class BgLoaderSaver extends AsyncTask<Void, Void, Void> {
    private Context mContext;
    private String mKey;
    private ArrayList<String> mList;

    public BgLoaderSaver(Context context, String key, ArrayList<String> list) {
        mContext = context.getApplicationContext();
        mKey = key;
        // A copy, so that the caller may go on changing its list while this one is saved.
        mList = new ArrayList<String>(list);
    }

    @Override
    protected Void doInBackground(Void... params) {
        // saveDataList writes with commit(), which blocks until the file is written; that is why
        // it runs here and not on the main thread.
        DataStorage.get(mContext).saveDataList(mContext.getString(R.string.app_name), mKey, mList);
        return null;
    }
}
