/*
 * Serializable promotion record with descriptions, a discount amount and a payment type binding.
 * Two flags mark whether it can be used and whether it is selected.
 */
package com.jalladex.custom.entity;

import java.io.Serializable;

public class Promotion implements Serializable {
    public String promotionId;        //促销活动id
    public String promotionName;
    public String promotionDesc;
    public String discountDesc;
    public String discountDetail;
    public String discountShortDesc;  // 短描述
    public String reason;
    public String discountMoney;    //优惠金额
    public boolean canUse;
    public boolean isSelect;
    public String bindPayType;
}
