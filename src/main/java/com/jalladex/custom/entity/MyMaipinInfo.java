/*
 * Serializable goods entry with id, content, price, picture link, count and alias, all kept as
 * strings.
 */
package com.jalladex.custom.entity;

import java.io.Serializable;

public class MyMaipinInfo implements Serializable {
    public String goods_id;
    public String goods_content;
    public String price;
    public String goods_pic_url;
    public String good_num;
    public String goods_alias;

}
