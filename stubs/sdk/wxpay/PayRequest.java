package wxpay;

/**
 * Stand-in for the WeChat SDK's pay request: what the app hands to WeChat.
 */
public class PayRequest {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;
    public String extData;
}
