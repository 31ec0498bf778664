package com.jalladex.custom.net.entity;

/**
 * The server's Alipay order ("alipay"): the fields PayManager joins into the order info.
 */
public class AlipayOrder {
    public String out_trade_no;
    public String subject;
    public String total_fee;
    public String notify_url;
    public String sign;
}
