package lansano.messenger.messenger.messenger.Utils.Storage;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * Keeps lists of strings in the preferences file of the given name, each under its key and in its
 * order.
 */
public class DataStorage {
    private static DataStorage sDataStorage;

    private Context mContext;

    private DataStorage(Context context) {
        mContext = context;
    }

    public static DataStorage get(Context context) {
        if (sDataStorage == null) {
            // The application context is held, so this long-lived instance keeps no activity
            // alive.
            sDataStorage = new DataStorage(context.getApplicationContext());
        }
        return sDataStorage;
    }

    public void saveDataList(String name, String key, ArrayList<String> list) {
        // The list is stored as one JSON array string, ["a","b"], which keeps its order; commit()
        // returns only after the write.
        mContext.getSharedPreferences(name, Context.MODE_PRIVATE)
                .edit()
                .putString(key, new JSONArray(list).toString())
                .commit();
    }

    /**
     * Returns a new list of what was saved under name and key, or an empty one.
     */
    public ArrayList<String> getDataList(String name, String key) {
        ArrayList<String> list = new ArrayList<String>();
        // A key never saved gives null here, and so an empty list.
        String saved = mContext.getSharedPreferences(name, Context.MODE_PRIVATE).getString(key, null);

        if (saved != null) {
            try {
                JSONArray array = new JSONArray(saved);
                for (int i = 0; i < array.length(); i++) {
                    list.add(array.getString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }
}
