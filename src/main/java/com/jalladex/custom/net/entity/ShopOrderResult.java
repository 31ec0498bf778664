package com.jalladex.custom.net.entity;

import com.jalladex.custom.entity.ReturnTicket;

import java.util.List;

/**
 * The detail of a goods order: status, pickup code, pickup or seat delivery, its goods lines
 * (each with the code it is collected with) and the refund settings.
 */
public class ShopOrderResult {
    public String order_num;
    public String order_status;
    /**
     * Amounts and times stay the strings the server sent; nothing here parses them.
     */
    public String total_amount;
    public String create_time;
    public String ticket_code;
    /** "0" pickup at the counter, otherwise delivery to the seat. */
    public String is_delivery;
    public String delivery_time;
    public String delivery_location;
    public String mobile;
    public String separate_message;
    /**
     * The delivery state comes as a code, with the text to show beside it.
     */
    public String delivery_status_code;
    public String delivery_status_desc;
    /** The refund note. */
    public String message;
    public List<OrderGoods> goods_detail;
    public ReturnTicket refund_settings;
}
