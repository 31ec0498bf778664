package com.jalladex.custom.net.entity;

import java.io.Serializable;

/**
 * An order as the order screens pass it on.
 */
public class Order implements Serializable {
    public String order_num;
    public String order_type;
    public String order_status;
}
