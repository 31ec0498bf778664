/*
 * Serializable address record for shop orders. It holds hall, row and seat parts, day, hour and
 * minute parts, a table list and further address and time strings, most defaulting to empty.
 */
package com.jalladex.custom.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class ShopAddress implements Serializable {
    public String id;
    public String name;
    public String time_type = "";
    public String address_type = "";
    public ArrayList<String> tables;

    public String ting = "";
    public String pai = "";
    public String zuo = "";

    public String hour = "";
    public String day = "";
    public String minute = "";
    public String address1 = "";

    public String time1 = "";
    public String date = "";
    public String type = "";
    public String address;


    /**
     * Sets only the seven listed fields; id, name, the type fields, tables, time1, date and
     * address keep their current values.
     */
    public void setData(String address1, String ting, String pai, String zuo, String day, String hour, String minute) {
        this.address1 = address1;
        this.ting = ting;
        this.pai = pai;
        this.zuo = zuo;

        this.day = day;
        this.hour = hour;
        this.minute = minute;
    }

    @Override
    public String toString() {
        // Leaves out address_type, tables, time1, date, type and address.
        return "ShopAddress{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", time_type='" + time_type + '\'' +
                ", ting='" + ting + '\'' +
                ", pai='" + pai + '\'' +
                ", zuo='" + zuo + '\'' +
                ", hour='" + hour + '\'' +
                ", day='" + day + '\'' +
                ", minute='" + minute + '\'' +
                ", address1='" + address1 + '\'' +
                '}';
    }
}
