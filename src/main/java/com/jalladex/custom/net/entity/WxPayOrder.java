package com.jalladex.custom.net.entity;

/**
 * The server's WeChat pay order ("weixinApp").
 */
public class WxPayOrder {
    /**
     * Every field is kept as the string the server sent, the timestamp included.
     */
    public String appid;
    public String partnerid;
    public String prepayid;
    public String pack;
    public String noncestr;
    public String timestamp;
    public String sign;
}
