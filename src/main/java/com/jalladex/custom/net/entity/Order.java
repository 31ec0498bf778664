package com.jalladex.custom.net.entity;

import com.jalladex.custom.entity.ShareInfo;

import java.io.Serializable;

/**
 * An order to pay or show: the show and seats of a ticket order, its prices, state and ticket
 * number. pay_order_type is the payment screen's TYPE.
 */
public class Order implements Serializable {
    /**
     * Every amount, time and flag is text as sent; parse before arithmetic or comparison.
     */
    public String order_num;
    public String order_type;
    public String order_status;
    public String status_result_msg;
    public String pay_order_type;
    public String shop_type;
    public String movie_name;
    public String movie_img_url;
    public String media;
    public String movie_format;
    public String language;
    public String movie_language;
    public String cinema_name;
    public String hall_name;
    public String start_date;
    public String start_time;
    public String seat_info;
    public String qrcode;
    public String serial_number_1;
    public String serial_number_2;
    public String show_serial_number;
    public ShareInfo share;
    public String total_price;
    public String total_money;
    public String total_fee;
    public String order_money;
    public String order_fee;
    public String ticket_price;
    public String goods_price;
    public String market_total_price;
    public String market_ticket_price;
    public String market_goods_price;
    public String discount_ticket_price;
    public String allow_member;
    public String is_member_only;
    public String server_time;
    public String order_create_time;
    public String is_app_cardPay_verify;
    /**
     * A single card here, while OrderCreate keeps a list under the same key.
     */
    public MemberCard bind_cards;
    /** Seconds of the lock already used before the payment screen opened. */
    public long usedSeconds;
}
