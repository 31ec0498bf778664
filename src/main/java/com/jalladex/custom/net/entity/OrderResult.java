package com.jalladex.custom.net.entity;

import com.jalladex.custom.entity.MyMaipinInfo;
import com.jalladex.custom.entity.ReturnTicket;
import com.jalladex.custom.entity.ShareInfo;

import java.io.Serializable;
import java.util.List;

/**
 * The state of an order as the server reports it: order_status and its message, and for a ticket
 * order its prices, seats, goods, ticket number and refund settings.
 */
public class OrderResult implements Serializable {
    public String order_status;
    /**
     * msg and message are separate keys; each is kept as sent.
     */
    public String msg;
    public String message;
    public String warning;
    public String mobile;
    public String total_price;
    public String total_fee;
    public String total_service_fee;
    public String coupon_total_subsidy;
    public String ticket_amount;
    public String goods_amount;
    public String show_serial_number;
    public String serial_number_1;
    public String serial_number_2;
    public String qrcode;
    public String total_goods_num;
    public String cinema_goods_name;
    /**
     * Either list is null when the JSON does not carry it.
     */
    public List<MyMaipinInfo> goods_data;
    public List<OrderSeats> seats;
    public ReturnTicket refund_settings;
    public ShareInfo share;
}
