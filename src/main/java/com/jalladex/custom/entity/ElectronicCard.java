/*
 * Serializable membership card description with price, renewal price, display colour, a link, text
 * lines and a list of privileges. Several strings default to empty or fixed values rather than
 * null.
 */
package com.jalladex.custom.entity;

import java.io.Serializable;
import java.util.List;

public class ElectronicCard implements Serializable {
    public String notice_item = "";
    public String out_level_id;
    public String out_level_name;
    public String out_level_type = "";
    public String status;
    public String price;
    public String renew_price;
    public String msg;
    public String color = "";
    public String url = "";
    public String out_card_level_type_id = "1";
    public String notice = "是否确认续卡";
    public List<String> desc;
    public List<PrivilegeOnLine> privilege;
    public String month = "";
}
