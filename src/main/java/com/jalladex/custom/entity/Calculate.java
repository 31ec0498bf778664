/*
 * Serializable holder for a price calculation. Callers fill its public string and number fields
 * directly, with the refund settings and the seat list nested as objects.
 */
package com.jalladex.custom.entity;

import com.jalladex.custom.net.entity.OrderSeats;

import java.io.Serializable;
import java.util.List;

public class Calculate implements Serializable {
    public String coupon_total_subsidy;
    public int coupon_type;
    public String warning = "";
    public String member_promo_warning = "";
    /**
     * code starts as "-1" and promo_id as "0", so an object that is never filled keeps these
     * values instead of null.
     */
    public String code = "-1";
    public String card_pay_verify;
    public String promo_id = "0"; //优惠活动id
    public String recharge;
    public String total_price;
    public String goods_price;
    public String ticket_price_and_coupon_subsidy;
    public String handle_fee;
    public String subsidy_type;
    public String ticket_price;
    public String total_service_fee;
    public String can_buy_with_online_pay;

    public ReturnTicket refund_settings;
    public List<OrderSeats> seats;
    public String show_can_use;

    @Override
    public String toString() {
        // Only seven fields appear in the text; the warnings, most fees, the refund settings and
        // the seats are left out.
        return "Calculate{" +
                "coupon_total_subsidy='" + coupon_total_subsidy + '\'' +
                ", coupon_type=" + coupon_type +
                ", promo_id='" + promo_id + '\'' +
                ", total_price='" + total_price + '\'' +
                ", goods_price='" + goods_price + '\'' +
                ", ticket_price_and_coupon_subsidy='" + ticket_price_and_coupon_subsidy + '\'' +
                ", handle_fee='" + handle_fee + '\'' +
                '}';
    }
}
