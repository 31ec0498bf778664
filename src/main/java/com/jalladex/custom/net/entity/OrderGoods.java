package com.jalladex.custom.net.entity;

import java.io.Serializable;

/**
 * A goods line of an order: what an order sends (id and count) and what its detail shows (name,
 * price, count, picture, and the pickup code the line is collected with).
 */
public class OrderGoods implements Serializable {
    public String goods_id;
    public String name;
    public String price;
    public String num;
    public String code;
    public String pic;

    /**
     * No-argument constructor, for building the object from JSON.
     */
    public OrderGoods() {
    }

    public OrderGoods(Goods goods) {
        goods_id = goods.goods_id;
        name = goods.goods_name;
        price = goods.goods_price;
        // The count becomes text, so 2 gives "2". code and pic stay null.
        num = String.valueOf(goods.num);
    }
}
