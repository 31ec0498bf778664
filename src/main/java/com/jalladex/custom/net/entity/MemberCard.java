package com.jalladex.custom.net.entity;

import java.io.Serializable;

/**
 * A member card of the user: a recharge card (type "1") or an online card (type "2"). The
 * recharge screen adds the order it started and its amount for the result screen.
 */
public class MemberCard implements Serializable {
    public String card_num;
    public String cinema_id;
    public String cinema_name;
    /**
     * Compared as text: "1" for a recharge card, "2" for an online card.
     */
    public String type;
    public String type_id;
    public String type_desc;
    public String level;
    public String card_color;
    public String balance;
    public String lowest_recharge;
    /** "1" when the card can be recharged. */
    public String can_recharge;
    public String integral;
    /** "yyyy-MM-dd[ HH:mm:ss]" */
    public String valid_time;
    /** "1" normal; others are described by card_status_desc. */
    public String card_status;
    public String card_status_desc;
    public String rechargeOrderId;
    public String rechargeMoney;

    public boolean canRecharge() {
        // Only "1" allows recharge; null or any other value does not.
        return "1".equals(can_recharge);
    }
}
