/*
 * Serializable seat in a seating chart. It holds the id, type, status, coordinates and name behind
 * accessors, public member, price and fee fields, and class-wide status codes, type codes and
 * drawable ids for each seat look. setSitname splits the name on the row character to fill the row
 * and number parts, which getSitPai and getSitHao return with fallback text.
 */
package com.jalladex.custom.entity;

import com.jalladex.custom.R;

import common.PriceFormatter;

import java.io.Serializable;

public class Seat implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * These status codes are ints while the status field is a string; this class does no
     * conversion between them.
     */
    public static final int Status_CanSelect = 0; //可选状态
    public static final int Status_Null = -1; //空位
    public static final int Status_Select = 10; //已被选中
    public static final int Status_Select_Best = 11; //已被选中

    public static final int Type_Null = 0; //空位
    public static final int Type_Tuijian = 2; //推荐
    public static final int Type_Love = 3; //情侣
    public static final int Type_Shake = 4; //震动

    public static final String SEAT_EMPTY = "";  //普通座位

    /**
     * These drawable ids are static but not final, so assigning one changes the look for every
     * seat. Select and Best both start on the same drawable.
     */
    public static int SeatTypeImage_Select = R.drawable.xuanzuo_yixuan;  //座位已被选中
    public static int SeatTypeImage_CanSelect = R.drawable.xuanzuo_kexuan;    //座位可选状态
    public static int SeatTypeImage_UnSelect = R.drawable.xuanzuo_yishou;
    public static int SeatTypeImage_Love = R.drawable.xuanzuo_qinglv_kexuan; //情侣座位,可选状态
    public static int SeatTypeImage_Love_Select = R.drawable.xuanzuo_qinglv_yixuan; //情侣座位,已被选中
    public static int SeatTypeImage_Shake = R.drawable.xuanzuo_zhendong_kexuan; //震动座位,可选状态
    public static int SeatTypeImage_Shake_Select = R.drawable.xuanzuo_zhendong_yixuan; // 震动座位,已被选中
    public static int SeatTypeImage_Best = R.drawable.xuanzuo_yixuan;  //最佳视角

    private String sitid;    //座位 id
    private String type;   //座位类型，和情侣座有关系
    private String status; //座位状态 0表示可以选中，其它表示不能选中
    private String ordinate_horizontal; //坐标左边的X
    private String ordinate_vertical; //坐标的Y
    private String sitname; //座位的名称
    public String isMember;//是否可以使用会员卡
    public String desc;//价格描述，
    public String price;
    public String service_fee;//服务费
    private int num;
    private String fenquId;  //区的 id
    private int seatFlag;  //表示下单 选择的座位数量 为0或1
    /**
     * Float rather than float, so seatPrice stays null until setSeatPrice runs and prints as null
     * in toString.
     */
    private Float seatPrice;

    public Float getSeatPrice() {
        return seatPrice;
    }

    public void setSeatPrice(Float seatPrice) {
        this.seatPrice = seatPrice;
    }

    public String getFenquId() {
        return fenquId;
    }

    public void setFenquId(String fenquId) {
        this.fenquId = fenquId;
    }

    public int getSeatFlag() {
        return seatFlag;
    }

    public void setSeatFlag(int seatFlag) {
        this.seatFlag = seatFlag;
    }

    public int getNum() {
        return num;
    }

    public void setNum(String num) {
        // PriceFormatter.parseInt parses the string, and getNum returns only the parsed int, not
        // the original text.
        this.num = PriceFormatter.parseInt(num);
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getIsMember() {
        return isMember;
    }

    public void setIsMember(String isMember) {
        this.isMember = isMember;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getSitid() {
        return sitid;
    }

    public void setSitid(String sitid) {
        this.sitid = sitid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getOrdinate_horizontal() {
        return ordinate_horizontal;
    }

    public void setOrdinate_horizontal(String ordinate_horizontal) {
        this.ordinate_horizontal = ordinate_horizontal;
    }

    public String getOrdinate_vertical() {
        return ordinate_vertical;
    }

    public void setOrdinate_vertical(String ordinate_vertical) {
        this.ordinate_vertical = ordinate_vertical;
    }

    public String getSitname() {
        return sitname;
    }

    private String sitPai;
    private String sitHao;

    public void setSitname(String sitname) {
        this.sitname = sitname;
        // A null name leaves sitPai and sitHao as they were. "5排12座" splits into "5" and "12座",
        // giving sitPai "5排" and sitHao "12座". "5排" splits into one part only, so both fields stay
        // unchanged.
        if (sitname != null) {
            String[] temps = sitname.split("排");
            if (temps.length == 2) {
                sitPai = temps[0] + "排";
                sitHao = temps[1];
            }
        }
    }

    private String relation_sit;

    public String getRelation_sit() {
        return relation_sit;
    }

    public void setRelation_sit(String relation_sit) {
        this.relation_sit = relation_sit;
    }

    /**
     * priority is public and also has accessors, so it can be set either way.
     */
    public float priority;

    public float getPriority() {
        return priority;
    }

    public void setPriority(float priority) {
        this.priority = priority;
    }


    public String getSitPai() {
        // Falls back to "无排" until setSitname has split a name.
        return sitPai == null ? "无排" : sitPai;
    }

    public String getSitHao() {
        // Both fields are assigned together in setSitname, so testing sitPai tells whether sitHao
        // is set too.
        return sitPai == null ? "无号" : sitHao;
    }

    @Override
    public String toString() {
        // Prints only seatPrice, fenquId and seatFlag.
        return "Seat{" +
                "seatPrice=" + seatPrice +
                ", fenquId='" + fenquId + '\'' +
                ", seatFlag=" + seatFlag +
                '}';
    }
}
