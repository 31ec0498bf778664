/*
 * Serializable seat area entry that pairs an area id with price and service fee strings.
 */
package com.jalladex.custom.entity;

import java.io.Serializable;

public class SeatFenquInfo implements Serializable {
    public String area_id;
    public String price;
    public String service_fee;
}
