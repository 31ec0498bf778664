/*
 * Serializable time slot of start, end, interval and date, each defaulting to empty.
 */
package com.jalladex.custom.entity;

import java.io.Serializable;

public class EveryTime implements Serializable {
    public String start_time = "";
    public String end_time = "";
    public String time_interval = "";
    public String date = "";
}
