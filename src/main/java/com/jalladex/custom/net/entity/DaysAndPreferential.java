package com.jalladex.custom.net.entity;

import java.io.Serializable;

/**
 * A show day ("yyyy-MM-dd") and its discount flag ("2" = none).
 */
public class DaysAndPreferential implements Serializable {
    public String show_date;
    /**
     * The field name must match the server's key for JSON mapping, spelling included.
     */
    public String preferetial;
}
