/*
 * Serializable page of goods: a total page count, a goods name and a list of maipinInfo entries.
 */
package com.jalladex.custom.entity;

import java.io.Serializable;
import java.util.List;

public class MaipinInfos implements Serializable {
    public String total_page_num;
    public String cinema_goods_name;
    public List<maipinInfo> goods_data;

}
