package com.jalladex.custom.net.entity;

/**
 * The server's Alipay order ("alipay"): the fields PayManager joins into the order info.
 */
public class AlipayOrder {
    public String order_no;
    public String subject;
    public String amount;
    /**
     * All four are kept as the exact text the server sent.
     */
    public String sign;
}
