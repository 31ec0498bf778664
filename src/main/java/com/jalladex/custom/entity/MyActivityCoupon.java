/*
 * Serializable activity coupon record. It holds the name, type, count, validity window, usage
 * conditions and price values as strings, plus a selection flag and a position for list display.
 */
package com.jalladex.custom.entity;

import java.io.Serializable;

public class MyActivityCoupon implements Serializable {
    public String id;
    public String coupon_name;
    public String coupon_info;
    public String coupon_type;
    public String coupon_num;
    public String validate_date_start;
    public String validate_date_end;
    public String coupon_detail;
    public String can_use;
    public String use_in_strategy;
    public String condition_price;
    public String constant_price;
    public String replace_price;
    public String is_new;
    public boolean isSelected;

    public int position;
}
