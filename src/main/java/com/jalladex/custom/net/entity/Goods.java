package com.jalladex.custom.net.entity;

import java.io.Serializable;

/**
 * A goods item offered with an order (a coupon's combo, a row of GoodsAdapter); num is the count
 * chosen.
 */
public class Goods implements Serializable {
    public String goods_id;
    public String goods_name;
    public String goods_price;
    public String img_url;
    /**
     * Starts at 0; OrderGoods turns it into text.
     */
    public int num;
}
