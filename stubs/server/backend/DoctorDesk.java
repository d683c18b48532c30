/*
 * Stand-in for the doctor's side of the backend, which the patient app never runs: a consultation
 * settled for a patient (as a paid or settled order starts it) and a doctor (or helper) writing in
 * the chat thread with a patient. Tests call it for what happens outside the app.
 */
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** What the doctors' app would do on the server. */
public final class DoctorDesk {

    private DoctorDesk() {
    }

    /** The patient's service (data.json "services") starts, as a settled order starts it. */
    public static void startService(BackendServer server, long patientId, long serviceId) {
        Store s = server.store();
        synchronized (s) {
            DoctorApi.startService(s, s.account(patientId), DoctorApi.service(s, serviceId), false, 0, 0);
        }
    }

    /** The doctor (or a helper) writes a text to the patient; returns the message. */
    public static Map<String, Object> write(BackendServer server, long fromUserId, long patientId, String text) {
        Store s = server.store();
        synchronized (s) {
            return write(s, DoctorApi.thread(s, patientId, fromUserId), fromUserId, patientId, text);
        }
    }

    /** A doctor opens a group chat (thread type 2) with the members; returns its thread id. */
    public static String openGroup(BackendServer server, long doctorId, long... members) {
        Store s = server.store();
        synchronized (s) {
            List<Object> users = new ArrayList<Object>();
            users.add(doctorId);
            for (long member : members) users.add(member);
            String id = "g" + s.newId();
            s.threads.put(id, Json.obj("threadId", id, "type", 2, "userIds", users, "hiddenFor", new ArrayList<Object>(),
                    "readUpTo", new LinkedHashMap<String, Object>(), "services", new ArrayList<Object>(), "createTime", Store.now()));
            return id;
        }
    }

    /** The doctor writes a text in the group; returns the message. */
    public static Map<String, Object> writeInGroup(BackendServer server, String threadId, long doctorId, String text) {
        Store s = server.store();
        synchronized (s) {
            return write(s, s.threads.get(threadId), doctorId, 0, text);
        }
    }

    private static Map<String, Object> write(Store s, Map<String, Object> thread, long fromUserId, long toUserId, String text) {
        long now = Store.now();
        Map<String, Object> message = Json.obj("id", s.newId(), "threadId", thread.get("threadId"), "fromUserId", fromUserId,
                "toUserId", toUserId, "msgType", 0, "msg", text, "createTime", now, "resFile", null, "voiceDuration", 0,
                "extra", null, "disable", 0);
        DoctorApi.messages(s, (String) thread.get("threadId")).add(message);
        thread.put("lastMsgTime", now);
        return Json.copy(message);
    }
}
