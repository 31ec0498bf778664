package com.jalladex.custom.net.entity;

/**
 * The newest app version: update "1" when there is one, force "1" when it is mandatory.
 */
public class ClientUpdateInfo {
    /**
     * Starts true until it is set otherwise.
     */
    public boolean isNeedWarning = true;
    public String update;
    public String force;
    public String version;
    public String desc;
    public String url;

    public boolean isUpdate() {
        return "1".equals(update);
    }

    /** True for an optional update, false for a mandatory one. */
    public boolean isAvailable() {
        // Any force value other than "1", null included, counts as optional.
        return !"1".equals(force);
    }
}
