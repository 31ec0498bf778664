package com.jalladex.custom.net.entity;

import java.io.Serializable;

/**
 * The logged-in user; the server sends the nickname URL-encoded.
 */
public class UserData implements Serializable {
    public String id;
    public String nickname;

    /**
     * A user with a null or empty id counts as no user.
     */
    public boolean isEmpty() {
        return id == null || id.length() == 0;
    }
}
