/*
 * Serializable food item that tracks how many units are picked. It keeps selectCount and num in
 * step and refuses picks above inventory. setInventory clamps inventory to 999, or raises it to
 * 999 when over-inventory selling is flagged.
 */
package com.jalladex.custom.entity;

import common.Logger;

import java.io.Serializable;
import java.util.List;

public class FoodBean implements Serializable {
    public String id;
    public String cinema_goods_type_id;
    public String pic = "";
    public String name;
    public String intro;
    public String price;
    public String type_name = "";
    public String is_hot_goods;

    public List<String> detail_pic;
    public int inventory;
    private long selectCount;
    private int count;
    public int over_inventory_sell_flag;
    public boolean isSelected = true; //默认为true
    public long num;

    public long getNum() {
        // Reading num also pushes it into selectCount when it fits the inventory, so this getter
        // has that side effect.
        setSelectCount(num);
        return num;
    }

    public void setNum(long num) {
        this.num = num;
        Logger.log("setNum", " num = " + num);
    }

    public long getSelectCount() {
        return selectCount;
    }

    public void setSelectCount(long selectCount) {
        // A count above inventory is ignored entirely. With inventory 5, setSelectCount(6) leaves
        // both selectCount and num as they were.
        if (selectCount <= inventory) {
            this.selectCount = selectCount;
            num = this.selectCount;
        }
    }

    public String getType() {
        return this.type_name;
    }

    public String getPrice() {
        return this.price;
    }

    /**
     * 是否还能继续点商品 根据selectCounts 与库存的差值
     */
    public boolean isCanAdd() {
        // Returns true for any count other than exactly inventory, so 3 against an inventory of 5
        // allows adding.
        return getSelectCount() != inventory;
    }

    public void setInventory() {
        // Flag value 1 forces 999; otherwise 1200 becomes 999 and 40 stays 40.
        if (over_inventory_sell_flag == 1)
            inventory = 999;
        else if (inventory > 999)
            inventory = 999;
    }
}
