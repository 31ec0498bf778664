/*
 * Plain holder for key, value, label and extra strings; unlike its neighbours it does not
 * implement Serializable.
 */
package com.jalladex.custom.entity;

public class ExtraInfo {

    public String key;
    public String value;
    public String label;
    public String extra;
}
