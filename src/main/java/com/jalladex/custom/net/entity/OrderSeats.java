package com.jalladex.custom.net.entity;

import java.io.Serializable;

/**
 * The tickets of one seat area of an order: its name, count, price and service fee.
 */
public class OrderSeats implements Serializable {
    public String seat_name;
    /**
     * Counts, prices and fees are all text; parse them before summing.
     */
    public String seat_count;
    public String seat_price;
    public String area_total_service_fee;
}
