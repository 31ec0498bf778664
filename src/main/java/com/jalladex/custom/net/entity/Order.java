package com.jalladex.custom.net.entity;

import java.io.Serializable;

/**
 * An order to pay or show: its number and total.
 */
public class Order implements Serializable {
    public String order_num;
    public String total_price;
}
