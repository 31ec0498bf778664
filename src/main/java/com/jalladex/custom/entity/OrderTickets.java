/*
 * Serializable order record that combines cinema, movie, hall, seat and goods details with
 * pricing, coupon and promotion lists, a member card and two serial numbers. Seat and goods data
 * stay as JSON text in seatInfo and goodsInfo rather than as parsed objects.
 */
package com.jalladex.custom.entity;

import com.jalladex.custom.net.entity.MemberCard;

import java.io.Serializable;
import java.util.ArrayList;

public class OrderTickets implements Serializable {
    /**
     * This fixed serialVersionUID keeps stored serialized forms readable as long as the value is
     * left unchanged.
     */
    private static final long serialVersionUID = 3352645129639602612L;

    /**
     * 影院名称
     **/
    public String cinemaName;
    /**
     * 影院id
     **/
    public String cinemaId;
    /**
     * 影片名称
     **/
    public String movieName;
    /**
     * 影片图片地址
     **/
    public String movieImgUrl;
    /**
     * 放映厅名称
     **/
    public String hallName;
    /**
     * 订单id
     **/
    public String id;
    /**
     * 总价
     **/
    public String totalMoney;
    /**
     * 座位信息json
     **/
    public String seatInfo;
    /**
     * 订单创建时间
     **/
    public long orderCreateTime;
    /**
     * 订单状态
     */
    public String orderStatus;
    /**
     * 商品信息json
     **/
    public String goodsInfo;
    /**
     * 是否校验评论
     **/
    public String commentStatus;

    /**
     * 订单编号
     **/
    public String orderNum;
    /**
     * 影片id
     **/
    public String movieId;
    /**
     * 放映日期
     **/
    public String startDate;
    /**
     * 放映时间
     **/
    public String startTime;
    /**
     * 是否拥有小食品资格
     **/
    public String haveGoods;
    public String showId;
    /**
     * 卖品信息提示
     **/
    public String orderMsg;
    /**
     * 会员卡优惠列表
     **/
    public ArrayList<Coupon> myCouponList;

    /**
     * 付款金额
     **/
    public String totalFee;

    /**
     * allowMember and isMemberOnly are separate flags; this class derives neither from the other.
     */
    public boolean allowMember;

    /**
     * 促销活动列表
     **/
    public ArrayList<Promotion> myPromotionList;

    public String cardNum;
    public MemberCard myCinemaCard;

    public String serialNumber1;
    public String serialNumber2;
    public boolean showSerialNumber;

    public boolean isMemberOnly;// 是否会员独享
    /**
     * serverTime and orderCreateTime are longs, while startDate and startTime stay as strings.
     */
    public long serverTime;
}
