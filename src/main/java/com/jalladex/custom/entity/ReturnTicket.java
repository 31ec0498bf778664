/*
 * Serializable refund settings made of four strings, all set to empty by the constructor.
 */
package com.jalladex.custom.entity;

import java.io.Serializable;

public class ReturnTicket implements Serializable {
    /**
     * The empty defaults let callers read or compare these strings without a null check when no
     * values were filled in.
     */
    public ReturnTicket() {
        order_can_refund = "";
        dialog_message = "";
        refund_message = "";
        refund = "";
    }

    public String order_can_refund;
    public String dialog_message;
    public String refund_message;
    public String refund;

    @Override
    public String toString() {
        return "ReturnTicket{" +
                "order_can_refund='" + order_can_refund + '\'' +
                ", dialog_message='" + dialog_message + '\'' +
                ", refund_message='" + refund_message + '\'' +
                ", refund='" + refund + '\'' +
                '}';
    }
}
