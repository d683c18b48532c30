/*
 * Stand-in for the doctor's side of the backend, which the patient app never runs: a consultation
 * settled for a patient (as a paid or settled order starts it) and a doctor (or helper) writing in
 * the chat thread with a patient. Tests call it for what happens outside the app.
 */
package backend;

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

    /** The doctor (or a helper) writes a text to the patient; returns the thread id. */
    public static String write(BackendServer server, long fromUserId, long patientId, String text) {
        Store s = server.store();
        synchronized (s) {
            Map<String, Object> thread = DoctorApi.thread(s, patientId, fromUserId);
            long now = Store.now();
            DoctorApi.messages(s, (String) thread.get("threadId")).add(Json.obj("id", s.newId(),
                    "threadId", thread.get("threadId"), "fromUserId", fromUserId, "toUserId", patientId,
                    "msgType", 0, "msg", text, "createTime", now, "resFile", null, "voiceDuration", 0,
                    "extra", null, "disable", 0));
            thread.put("lastMsgTime", now);
            return (String) thread.get("threadId");
        }
    }
}
