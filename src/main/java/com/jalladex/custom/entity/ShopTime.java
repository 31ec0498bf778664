/*
 * Serializable time range: a time label with start and end hours and minutes as ints.
 */
package com.jalladex.custom.entity;

import java.io.Serializable;

public class ShopTime implements Serializable {
    public String time;
    public int startHours;
    public int startMinutes;
    public int endHours;
    public int endMinutes;
}
