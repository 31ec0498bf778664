package com.jalladex.custom.net.entity;

import java.io.Serializable;

/**
 * One feature of a cinema (IMAX hall, parking, ...).
 */
public class FeatureInfo implements Serializable {
    /**
     * Either field is null when the JSON does not carry it.
     */
    public String name;
    public String desc;
}
