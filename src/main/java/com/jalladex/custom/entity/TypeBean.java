/*
 * Serializable category entry with a check flag, id, name, icon and an int count.
 */
package com.jalladex.custom.entity;

import java.io.Serializable;

public class TypeBean implements Serializable {

    public boolean isCheck;
    public String id;
    public String name;
    public String icon;
    public int num;

}
