package com.jalladex.custom.net.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A created ticket order: its number, prices, times and the cards it may be paid with.
 */
public class OrderCreate implements Serializable {
    public String order_num;
    public String total_price;
    public String total_fee;
    public String ticket_price;
    public String goods_price;
    public String market_total_price;
    public String market_ticket_price;
    public String market_goods_price;
    public String discount_ticket_price;
    public String server_time;
    public String order_create_time;
    public String is_app_cardPay_verify;
    /**
     * A list here, while Order holds one MemberCard under the same key.
     */
    public List<MemberCard> bind_cards;
}
