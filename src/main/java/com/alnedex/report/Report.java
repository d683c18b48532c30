/*
 * Keeps records not yet sent as one JSON array string in private SharedPreferences, and sends them
 * from a single daemon thread. The object's own lock guards every read-modify-write of that array:
 * saveOnClick appends under it, and sendQueue takes a snapshot under it, posts without it, then
 * removes the sent records under it again. Because the executor has one thread, sends run one
 * after another and never post the same snapshot at once.
 */
package com.alnedex.report;

import android.content.Context;
import android.content.SharedPreferences;

import com.alnedex.common.manager.net.NetManager;
import com.alnedex.common.manager.net.NetManager_;
import com.alnedex.common.manager.net.config.Params;
import com.alnedex.common.utility.CommonUtility;
import com.evdetec.patient.BuildConfig;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The usage reporter (the application's static mReport). saveOnClick queues an ActionInfo on the
 * device and sends the queue in the background: one POST of
 * {"reports":[{"pageId","moduleId","actionCode","param1","param2","param3","actionTime"}, ...]}
 * to the path of BuildConfig.URL_REPORT ("/customer_center/customer_behavior") on NetManager's
 * new API base path, signed like every request. Records the server did not take stay queued for
 * the next send.
 */
public class Report {

    private static final String    PREF_NAME = "report_queue";
    private static final String    KEY_QUEUE = "queue";
    private static final MediaType JSON      = MediaType.parse("application/json; charset=utf-8");

    private final Context         mContext;
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "report");
            thread.setDaemon(true);
            return thread;
        }
    });

    public Report(Context context) {
        // The application context outlives any Activity passed in, so this long-lived reporter can
        // keep it.
        mContext = context.getApplicationContext();
    }

    /**
     * Queues the record (stamped with the current time) and starts sending the queue.
     */
    public void saveOnClick(Context context, ActionInfo actionInfo) {
        actionInfo.actionTime = System.currentTimeMillis();
        JSONObject record = new JSONObject();
        try {
            record.put("pageId", actionInfo.pageId);
            record.put("moduleId", actionInfo.moduleId);
            record.put("actionCode", actionInfo.action_code);
            record.put("param1", actionInfo.param1);
            record.put("param2", actionInfo.param2);
            record.put("param3", actionInfo.param3);
            record.put("actionTime", actionInfo.actionTime);
        } catch (JSONException e) {
            // A record that cannot be built as JSON is dropped and nothing is sent.
            return;
        }
        // Without the lock, a trim in sendQueue between this read and this write could be
        // overwritten, bringing sent records back or losing new ones.
        synchronized (this) {
            JSONArray queue = readQueue();
            queue.put(record);
            writeQueue(queue);
        }
        send();
    }

    /** Sends the queued records in the background. */
    public void send() {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                sendQueue();
            }
        });
    }

    /** The number of records still queued. */
    public synchronized int getQueuedCount() {
        return readQueue().length();
    }

    void sendQueue() {
        JSONArray queue;
        synchronized (this) {
            queue = readQueue();
        }
        // An empty queue makes no request.
        if (queue.length() == 0) return;
        NetManager netManager = NetManager_.getInstance_(mContext);
        try {
            HttpUrl reportPath = HttpUrl.parse(BuildConfig.URL_REPORT);
            HttpUrl url = HttpUrl.parse(netManager.getBaseRequestNewPath().replaceAll("/+$", "") + reportPath.encodedPath());
            if (url == null) return;
            JSONObject body = new JSONObject();
            body.put("reports", queue);
            Request.Builder builder = new Request.Builder().url(url).post(RequestBody.create(JSON, body.toString()));
            netManager.applyHeaders(builder, Params.METHOD_POST, url, true);
            Response response = NetManager.getOkHttpClient().newCall(builder.build()).execute();
            try {
                // On a non-2xx answer the queue is left as it was and is posted again on the next
                // send.
                if (!response.isSuccessful()) return;
            } finally {
                response.close();
            }
            synchronized (this) {
                // Records queued while sending stay for the next send.
                JSONArray current = readQueue();
                JSONArray rest = new JSONArray();
                // The snapshot is a prefix of the current queue, because records are only appended
                // elsewhere. With 3 sent and 5 now queued, indices 3 and 4 are kept.
                for (int i = queue.length(); i < current.length(); i++) {
                    rest.put(current.opt(i));
                }
                writeQueue(rest);
            }
        } catch (Exception e) {
            CommonUtility.DebugLog.log("report not sent: " + e);
        }
    }

    private SharedPreferences prefs() {
        return mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    private JSONArray readQueue() {
        try {
            // A missing key reads as "[]".
            return new JSONArray(prefs().getString(KEY_QUEUE, "[]"));
        } catch (JSONException e) {
            // A string that is not a JSON array reads as empty, so the next write replaces it.
            return new JSONArray();
        }
    }

    private void writeQueue(JSONArray queue) {
        // commit stores the string before it returns.
        prefs().edit().putString(KEY_QUEUE, queue.toString()).commit();
    }
}
