/*
 * Serializable record of one card transaction, with all four fields kept as strings.
 */
package com.jalladex.custom.entity;

import java.io.Serializable;

public class CardTransactionItem implements Serializable {
    public String status;
    public String sum;
    public String time;
    public String type;
}
