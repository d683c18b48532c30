/*
 * Stand-in for the app's backend, which can't be had here: the fixed catalogue (doctors,
 * services, goods, articles, banners, cities, ...) read from data.json beside this class.
 */
package backend;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * What a user can't add, read once from data.json: the class path resource "backend/data.json"
 * (the test resources), else the file named by the system property "backend.data", else
 * stubs/server/backend/data.json under the working directory.
 */
public class Data {

    private final Map<String, Object> mRoot;

    @SuppressWarnings("unchecked")
    Data(Map<String, Object> root) {
        mRoot = root;
    }

    @SuppressWarnings("unchecked")
    static Data load() {
        try {
            InputStream in = Data.class.getResourceAsStream("data.json");
            if (in == null) {
                String path = System.getProperty("backend.data", "stubs/server/backend/data.json");
                File file = new File(path);
                if (!file.exists()) throw new IllegalStateException("data.json not found (" + file.getAbsolutePath() + ")");
                in = new FileInputStream(file);
            }
            try {
                return new Data((Map<String, Object>) Json.parse(new String(Req.readAll(in), Req.UTF_8)));
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException("data.json unreadable", e);
        }
    }

    /** The list under the key (empty when there is none). */
    @SuppressWarnings("unchecked")
    public List<Map<String, Object>> list(String key) {
        Object value = mRoot.get(key);
        if (!(value instanceof List)) return Collections.emptyList();
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Object item : (List<Object>) value) {
            if (item instanceof Map) list.add((Map<String, Object>) item);
        }
        return list;
    }

    /** The plain values (strings) under the key. */
    @SuppressWarnings("unchecked")
    public List<Object> values(String key) {
        Object value = mRoot.get(key);
        return value instanceof List ? (List<Object>) value : Collections.emptyList();
    }

    /** The object under the key (an empty map when there is none). */
    @SuppressWarnings("unchecked")
    public Map<String, Object> obj(String key) {
        Object value = mRoot.get(key);
        return value instanceof Map ? (Map<String, Object>) value : Collections.<String, Object>emptyMap();
    }

    /** The entry of the list whose field equals the id (compared as text), or null. */
    public Map<String, Object> byId(String key, String idField, Object id) {
        return Store.find(list(key), idField, id);
    }
}
