/*
 * Serializable coupon record carrying display text, validity, payment fields and an optional goods
 * combo, plus UI selection and usage flags.
 */
package com.jalladex.custom.entity;

import com.jalladex.custom.net.entity.Goods;

import java.io.Serializable;

public class Coupon implements Serializable {
    private static final long serialVersionUID = 1L;
    public String quanNum;
    public String id;
    /**
     * valid defaults to "1" when a coupon is built without this field being set.
     */
    public String valid = "1";
    public boolean isSelected;  // 判断此优惠券是否被选择

    public int position;

    public String quanName;
    public String quanValiddate;
    public String quanPrice;
    public String quanRule;

    public String creatTime;
    public String payType;
    public String payStatus;
    public String img;
    public String desc;
    public String status;
    public String start;
    public String title;
    public String orderId;
    public String end;
    public String sum;
    public String num;
    public Goods quanCombo;
    public boolean isUsing;


    @Override
    public String toString() {
        // Only quanNum and isSelected appear in the text.
        return "Coupon{" +
                "quanNum='" + quanNum + '\'' +
                ", isSelected=" + isSelected +
                '}';
    }
}
