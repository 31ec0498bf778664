/*
 * Serializable privilege entry whose name and desc start empty, never null, after the no-argument
 * constructor.
 */
package com.jalladex.custom.entity;

import java.io.Serializable;

public class PrivilegeOnLine implements Serializable {
    public String id;
    public String name;
    public String desc = "";

    public PrivilegeOnLine() {
        name = "";
        desc = "";
    }
}
