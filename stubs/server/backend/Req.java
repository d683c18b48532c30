/*
 * Stand-in for the app's backend, which can't be had here: one request as the handlers see it
 * (path parameters, query string, JSON / form / multipart body, the caller's account).
 */
package backend;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The parameters of a request: the query string, then the entries of a JSON object body, form
 * fields or multipart text parts, all in {@link #params}; a JSON array body in {@link #body};
 * uploaded files in {@link #files}; the "{name}" parts of the route in {@link #pathParams}.
 */
public class Req {

    static final Charset UTF_8 = Charset.forName("UTF-8");

    /** One uploaded file part. */
    public static class Upload {
        public final String name;
        public final byte[] bytes;

        Upload(String name, byte[] bytes) {
            this.name = name;
            this.bytes = bytes;
        }
    }

    public final String method;
    public final String path;
    public final Map<String, String> headers;
    public final Map<String, Object> params = new LinkedHashMap<String, Object>();
    public final Map<String, List<Upload>> files = new LinkedHashMap<String, List<Upload>>();
    public Map<String, String> pathParams = Collections.emptyMap();
    /** The parsed JSON body (a map or a list), or null. */
    public Object body;
    /** The caller's account, or null when not logged in. */
    Store.Account mUser;
    final Store mStore;

    Req(Store store, String method, String path, String rawQuery, Map<String, String> headers,
        String contentType, byte[] bytes) {
        mStore = store;
        this.method = method;
        this.path = path;
        this.headers = headers;
        if (rawQuery != null) parseForm(rawQuery);
        if (bytes != null && bytes.length > 0) parseBody(contentType == null ? "" : contentType, bytes);
    }

    // ------------------------------------------------------------------ parsing

    private void parseForm(String form) {
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            params.put(key, value);
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    @SuppressWarnings("unchecked")
    private void parseBody(String contentType, byte[] bytes) {
        String lower = contentType.toLowerCase();
        if (lower.startsWith("multipart/")) {
            parseMultipart(contentType, bytes);
            return;
        }
        String text = new String(bytes, UTF_8);
        if (lower.contains("x-www-form-urlencoded")) {
            parseForm(text);
            return;
        }
        if (text.trim().isEmpty()) return;
        try {
            body = Json.parse(text.trim());
        } catch (IllegalArgumentException e) {
            throw ApiError.bad("请求格式错误");
        }
        if (body instanceof Map) params.putAll((Map<String, Object>) body);
    }

    private void parseMultipart(String contentType, byte[] bytes) {
        String boundary = null;
        for (String part : contentType.split(";")) {
            part = part.trim();
            if (part.startsWith("boundary=")) boundary = part.substring(9).replace("\"", "");
        }
        if (boundary == null) throw ApiError.bad("请求格式错误");
        byte[] delimiter = ("--" + boundary).getBytes(UTF_8);
        int pos = indexOf(bytes, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < bytes.length && bytes[start] == '-' && bytes[start + 1] == '-') break;
            start += 2; // CRLF after the delimiter
            int next = indexOf(bytes, delimiter, start);
            if (next < 0) break;
            int headerEnd = indexOf(bytes, "\r\n\r\n".getBytes(UTF_8), start);
            if (headerEnd < 0 || headerEnd > next) break;
            String partHeaders = new String(bytes, start, headerEnd - start, UTF_8);
            int contentStart = headerEnd + 4;
            int contentEnd = next - 2; // CRLF before the next delimiter
            byte[] content = new byte[Math.max(0, contentEnd - contentStart)];
            System.arraycopy(bytes, contentStart, content, 0, content.length);
            String name = headerValue(partHeaders, "name");
            String filename = headerValue(partHeaders, "filename");
            if (name != null && !name.isEmpty()) {
                if (filename != null) {
                    List<Upload> list = files.get(name);
                    if (list == null) files.put(name, list = new ArrayList<Upload>());
                    list.add(new Upload(filename, content));
                } else {
                    params.put(name, new String(content, UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String headerValue(String headers, String key) {
        for (String line : headers.split("\r\n")) {
            if (!line.toLowerCase().startsWith("content-disposition")) continue;
            for (String part : line.split(";")) {
                part = part.trim();
                if (part.startsWith(key + "=")) return part.substring(key.length() + 1).replace("\"", "");
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    static byte[] readAll(java.io.InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    // ------------------------------------------------------------------ reading parameters

    public boolean has(String name) {
        Object value = params.get(name);
        return value != null && !"".equals(value);
    }

    public Object raw(String name) {
        return params.get(name);
    }

    /** A parameter as text, or null. Whole numbers read without ".0". */
    public String str(String name) {
        return Store.text(params.get(name));
    }

    public String str(String name, String def) {
        String value = str(name);
        return value == null ? def : value;
    }

    /** A required text parameter. */
    public String need(String name) {
        String value = str(name);
        if (value == null || value.trim().isEmpty()) throw ApiError.bad("缺少参数 " + name);
        return value;
    }

    public long lng(String name, long def) {
        return Store.toLong(params.get(name), def, name);
    }

    public int integer(String name, int def) {
        return (int) lng(name, def);
    }

    public double dbl(String name, double def) {
        return Store.toDouble(params.get(name), def, name);
    }

    /** A required whole number parameter. */
    public long needLong(String name) {
        need(name);
        return lng(name, 0);
    }

    /** A path parameter of the route ("{id}"). */
    public String pathParam(String name) {
        return pathParams.get(name);
    }

    public long pathLong(String name) {
        return Store.toLong(pathParams.get(name), 0, name);
    }

    /** The JSON array body, or an empty list. */
    @SuppressWarnings("unchecked")
    public List<Object> bodyList() {
        return body instanceof List ? (List<Object>) body : new ArrayList<Object>();
    }

    // ------------------------------------------------------------------ the caller

    /** The caller's account, or null. */
    public Store.Account user() {
        return mUser;
    }

    /** The caller's account; a request without a valid login is refused with "401". */
    public Store.Account login() {
        if (mUser == null) throw ApiError.login();
        return mUser;
    }

    // ------------------------------------------------------------------ paging

    /**
     * One page of a list as the app asks for it: "start" / "limit" (an offset; limit 0 or none:
     * to the end). Without paging parameters the whole list.
     */
    public <T> List<T> page(List<T> all) {
        int limit = integer("limit", 0);
        if (has("start") || has("limit")) {
            return slice(all, integer("start", 0), limit);
        }
        return all;
    }

    /** A page by number: page (counted from firstPage) of size rows. */
    public <T> List<T> pageBy(List<T> all, String pageParam, String sizeParam, int firstPage, int defSize) {
        int size = integer(sizeParam, defSize);
        int page = integer(pageParam, firstPage) - firstPage;
        return slice(all, Math.max(0, page) * size, size);
    }

    public static <T> List<T> slice(List<T> all, int offset, int limit) {
        if (offset < 0) offset = 0;
        if (offset >= all.size()) return new ArrayList<T>();
        int end = limit > 0 ? Math.min(all.size(), offset + limit) : all.size();
        return new ArrayList<T>(all.subList(offset, end));
    }
}
