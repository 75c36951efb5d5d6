package com.selnelor.dv.tuya;

/**
 * Reply of the cloud API tuya.m.qrcode.parse (read with Gson): the action the scanned code stands
 * for and its data, whose uuid identifies the device to pair.
 */
public class UuidBean {
    private String actionName;
    private ActionData actionData;

    public String getActionName() {
        return actionName;
    }

    public ActionData getActionData() {
        return actionData;
    }

    public static class ActionData {
        private String uuid;

        public String getUuid() {
            return uuid;
        }
    }
}
