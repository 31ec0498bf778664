/*
 * Serializable score entry with details and price, plus an isExpand display flag that starts
 * false.
 */
package com.jalladex.custom.entity;

import java.io.Serializable;

public class Score implements Serializable {
    public String type;
    public String name;
    public String score;
    public String price;
    public String validate_time;
    public String details;
    public String desc = "";

    public boolean isExpand = false;

}
