/*
 * Serializable result of a shop price calculation: the goods list, total price, promotion id,
 * payment options and nested refund settings.
 */
package com.jalladex.custom.entity;

import java.io.Serializable;
import java.util.List;

public class ShopCalculate implements Serializable {
    public List<FoodBean> goods;
    public String price;
    public String promo_id;
    public String recharge;
    public String can_buy_with_online_pay;
    public String card_pay_verify;
    public String show_can_use;
    public String subsidy_type;
    public ReturnTicket refundSettings;
}
