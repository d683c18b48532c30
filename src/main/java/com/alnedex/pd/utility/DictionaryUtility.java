package com.alnedex.pd.utility;

import android.content.Context;

import com.alnedex.common.utility.CommonUtility;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The dictionaries of the app: lists of choices, each an id (as text) and its name, known by a
 * dictionary id. They come with the app (assets/pd_dictionary.json: dictionary id -> {id: name},
 * in display order). The ids in use: "1" doctor roles, "10" / "11" diabetes types (women / men),
 * "19" work intensity, "36" treatment, "39" relations of a friend, "48" complications.
 */
@EBean(scope = EBean.Scope.Singleton)
public class DictionaryUtility {

    static final String DICTIONARY_ASSET = "pd_dictionary.json";

    @RootContext
    Context mContext;

    private Map<String, LinkedHashMap<Object, String>> mDictionaries;

    /** The dictionary's choices, id -> name in display order (a copy: callers may change it). */
    public LinkedHashMap<Object, String> getDict(String dictId) {
        LinkedHashMap<Object, String> dict = getDictionaries().get(dictId);
        return dict == null ? new LinkedHashMap<Object, String>() : new LinkedHashMap<Object, String>(dict);
    }

    /** Same as getDict. */
    public HashMap<Object, String> getHashTableForKey(String dictId) {
        return getDict(dictId);
    }

    /** The name of the id in the dictionary; "" when the dictionary has no such id. */
    public String stringFromId(String dictId, Object id) {
        if (id == null) {
            return "";
        }
        LinkedHashMap<Object, String> dict = getDictionaries().get(dictId);
        String name = dict == null ? null : dict.get(String.valueOf(id));
        return name == null ? "" : name;
    }

    private synchronized Map<String, LinkedHashMap<Object, String>> getDictionaries() {
        if (mDictionaries == null) {
            mDictionaries = new HashMap<String, LinkedHashMap<Object, String>>();
            try {
                JSONObject all = new JSONObject(readAsset(DICTIONARY_ASSET));
                Iterator<String> dictIds = all.keys();
                while (dictIds.hasNext()) {
                    String dictId = dictIds.next();
                    JSONObject items = all.getJSONObject(dictId);
                    LinkedHashMap<Object, String> dict = new LinkedHashMap<Object, String>();
                    Iterator<String> ids = items.keys();
                    while (ids.hasNext()) {
                        String id = ids.next();
                        dict.put(id, items.getString(id));
                    }
                    mDictionaries.put(dictId, dict);
                }
            } catch (IOException | JSONException e) {
                CommonUtility.DebugLog.log("dictionary not read: " + e);
            }
        }
        return mDictionaries;
    }

    private String readAsset(String name) throws IOException {
        InputStream in = mContext.getAssets().open(name);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
