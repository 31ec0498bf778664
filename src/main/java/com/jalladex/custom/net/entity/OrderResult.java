package com.jalladex.custom.net.entity;

import java.io.Serializable;

/**
 * The state of an order as the server reports it: order_status and its message.
 */
public class OrderResult implements Serializable {
    public String order_status;
    public String message;
}
