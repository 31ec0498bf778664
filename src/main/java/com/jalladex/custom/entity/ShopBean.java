/*
 * Serializable shop item with id, picture, name, price, a stock field named nventory and an
 * over-inventory sell flag, all strings.
 */
package com.jalladex.custom.entity;

import java.io.Serializable;

public class ShopBean implements Serializable {
    public String id;
    public String pic;
    public String name;
    public String price;
    public String nventory;
    public String over_inventory_sell_flag;
}
