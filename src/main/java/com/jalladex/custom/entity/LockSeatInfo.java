/*
 * Serializable seat lock result holding the lock flag, unfinished-order marker, seat id and lock
 * ttl as strings.
 */
package com.jalladex.custom.entity;

import java.io.Serializable;

public class LockSeatInfo implements Serializable {
    public String lock_flag;
    public String exist_unfinished_order;
    public String seat_id;
    public String lock_ttl;
}
