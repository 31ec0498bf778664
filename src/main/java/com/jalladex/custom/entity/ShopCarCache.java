/*
 * Serializable shopping cart for one cinema that keeps two FoodBean lists, goods and foods, each
 * with its own counter, plus a per-type selection map and a food total. getGoodSumMoney totals the
 * selected goods. The clear and delete methods empty or shrink the lists and adjust the counters,
 * and the update methods copy a stored count onto a passed-in item.
 */
package com.jalladex.custom.entity;

import common.Logger;
import common.PriceFormatter;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;

public class ShopCarCache implements Serializable {
    public String cinemaId;
    public List<FoodBean> goods;
    public List<FoodBean> foods;

    public int goodsCount;                          //商品的总数
    public HashMap<String, Long> typeSelect = new HashMap<>();
    public int foodsCount;                           //套餐的总数
    public BigDecimal foodsSumPrice;                 //套餐的总价

    public BigDecimal getGoodSumMoney() {
        BigDecimal sumPrice = BigDecimal.ZERO;
        if (goods != null) {
            int size = goods.size();
            for (int i = 0; i < size; i++) {
                FoodBean bean = goods.get(i);
                // Unselected goods add nothing. A selected item adds the result of
                // PriceFormatter.multiply on its selectCount and its price string.
                if (bean.isSelected)
                    sumPrice = sumPrice.add(PriceFormatter.multiply("" + bean.getSelectCount(), bean.price));
            }
        }
        return sumPrice;
    }

    public void clearGoods() {
        // When the list is null, goodsCount keeps its value; the counter resets only when the list
        // exists.
        if (goods != null) {
            goods.clear();
            goodsCount = 0;
            Logger.log("ShopCarCache", "==============clearGoods");
        }
    }

    public void clearFoods() {
        if (foods != null) {
            foods.clear();
            foodsCount = 0;
            // Besides the list and count, foodsSumPrice returns to zero and typeSelect is emptied.
            // All of this is skipped when foods is null.
            foodsSumPrice = BigDecimal.ZERO;
            typeSelect.clear();
            Logger.log("ShopCarCache", "==============clearFoods");
        }
    }

    public boolean deleteGoods(FoodBean inBean) {
        if (goods != null && goods.size() > 0) {
            int size = goods.size();
            for (int i = 0; i < size; i++) {
                FoodBean bean = goods.get(i);
                // Matches by id and removes the first match, returning false when nothing matches.
                // goodsCount drops by the passed item's selectCount, so 5 minus 2 gives 3.
                if (bean.id.equals(inBean.id)) {
                    boolean result = goods.remove(bean);
                    if (result)
                        goodsCount = (int) (goodsCount - inBean.getSelectCount());
                    return result;
                }
            }
        }
        return false;
    }

    public void updateGoodBeanCount(FoodBean inFood) {
        if (goods != null && inFood != null) {
            int size = goods.size();
            for (int i = 0; i < size; i++) {
                FoodBean bean = goods.get(i);
                // Copies the stored count through setSelectCount, so a count above inFood's own
                // inventory is dropped; only the first match is used.
                if (inFood.id.equals(bean.id)) {
                    inFood.setSelectCount(bean.getSelectCount());
                    return;
                }
            }
        }
    }

    public void updateFoodBeanCount(FoodBean inFood) {
        if (foods != null && inFood != null) {
            int size = foods.size();
            for (int i = 0; i < size; i++) {
                FoodBean bean = foods.get(i);
                if (inFood.id.equals(bean.id)) {
                    inFood.setSelectCount(bean.getSelectCount());
                    return;
                }
            }
        }
    }
}
