package com.alnedex.report;

/**
 * One usage-report record: on which page (pageId) and in which module (moduleId) the user did
 * what (action_code), with up to three free parameters. The time is set when it is saved.
 */
public class ActionInfo {

    public String pageId;
    public String moduleId;
    public int    action_code;
    public String param1;
    public String param2;
    public String param3;
    /** When the action happened (ms); set by Report.saveOnClick. */
    public long   actionTime;

    public ActionInfo() {
    }

    public ActionInfo(int actionCode) {
        this.action_code = actionCode;
    }

    public ActionInfo(int actionCode, String param1) {
        this.action_code = actionCode;
        this.param1 = param1;
    }

    public ActionInfo(int actionCode, String param1, String param2, String param3) {
        this.action_code = actionCode;
        this.param1 = param1;
        this.param2 = param2;
        this.param3 = param3;
    }

    public ActionInfo(String pageId) {
        this.pageId = pageId;
    }

    public ActionInfo(String pageId, String moduleId) {
        this.pageId = pageId;
        this.moduleId = moduleId;
    }

    public ActionInfo(String pageId, String moduleId, int actionCode) {
        this.pageId = pageId;
        this.moduleId = moduleId;
        this.action_code = actionCode;
    }

    public ActionInfo(String pageId, String moduleId, int actionCode, String param1) {
        this(pageId, moduleId, actionCode);
        this.param1 = param1;
    }

    public ActionInfo(String pageId, String moduleId, int actionCode, String param1, String param2) {
        this(pageId, moduleId, actionCode, param1);
        this.param2 = param2;
    }

    public ActionInfo(String pageId, String moduleId, int actionCode, String param1, String param2, String param3) {
        this(pageId, moduleId, actionCode, param1, param2);
        this.param3 = param3;
    }
}
