/*
 * Holds one goods item's details as strings under the server's field names, with getters and
 * setters that give most of them other names. The chosen quantity is the only int field and starts
 * at 0. Being Serializable, an instance can be written out whole, for example into a Bundle.
 */
package com.jalladex.custom.entity;

import java.io.Serializable;

/**
 * A goods item offered with a ticket order, as getGoodsList sends it, and the quantity chosen.
 */
public class maipinInfo implements Serializable {
    private String goods_id;
    private String goods_name;
    private String goods_type;
    /**
     * Prices are kept as the text received, so any arithmetic has to parse them first; null stays
     * null.
     */
    private String price;
    private String original_price;
    private String goods_pic_url;
    private String goods_alias;
    private String over_inventory_sell_flag;
    /**
     * The inventory is also text, like the flag above it, and is not parsed or checked here.
     */
    private String goods_inventory;
    private int maipinShu;
    /**
     * Unlike the other fields, these two prices are public and have no accessors.
     */
    public String member_price;
    public String nonmember_price;

    public String getMaipinId() {
        return goods_id;
    }

    public void setMaipinId(String id) {
        goods_id = id;
    }

    public String getMaipinNameStr() {
        return goods_name;
    }

    public void setMaipinNameStr(String name) {
        goods_name = name;
    }

    public String getMaipinTypeStr() {
        return goods_type;
    }

    public void setMaipinTypeStr(String type) {
        goods_type = type;
    }

    public String getMaipinPriceStr() {
        return price;
    }

    public void setMaipinPriceStr(String price) {
        this.price = price;
    }

    /** The original price (原价). */
    public String getMaipinYuanJiaStr() {
        return original_price;
    }

    public void setMaipinYuanJiaStr(String originalPrice) {
        original_price = originalPrice;
    }

    public String getPicUrl() {
        return goods_pic_url;
    }

    public void setPicUrl(String url) {
        goods_pic_url = url;
    }

    public String getGoods_alias() {
        return goods_alias;
    }

    public void setGoods_alias(String alias) {
        goods_alias = alias;
    }

    /** "1" when the item may be sold beyond its inventory. */
    public String getOver_inventory_sell_flag() {
        return over_inventory_sell_flag;
    }

    public void setOver_inventory_sell_flag(String flag) {
        over_inventory_sell_flag = flag;
    }

    public String getGoods_inventory() {
        return goods_inventory;
    }

    public void setGoods_inventory(String inventory) {
        goods_inventory = inventory;
    }

    /** The quantity chosen. */
    public int getMaipinShu() {
        return maipinShu;
    }

    public void setMaipinShu(int count) {
        // No bound is applied, so zero, negative or large counts are stored exactly as given.
        maipinShu = count;
    }
}
