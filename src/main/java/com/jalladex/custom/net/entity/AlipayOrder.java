package com.jalladex.custom.net.entity;

/**
 * The server's Alipay order ("alipay"): the fields PayManager joins into the order info.
 */
public class AlipayOrder {
    public String partner;
    public String seller_id;
    public String out_trade_no;
    public String subject;
    public String body;
    public String total_fee;
    public String notify_url;
    public String service;
    public String payment_type;
    public String _input_charset;
    public String it_b_pay;
    public String sign;
    public String sign_type;
}
