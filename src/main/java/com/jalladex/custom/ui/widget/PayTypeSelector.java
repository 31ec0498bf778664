package com.jalladex.custom.ui.widget;

import android.content.Context;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.jalladex.custom.R;
import com.jalladex.custom.color.ColorUtil;

import app.order.payment.StringUtils;

/**
 * The online pay types to choose from: WeChat (only with a WeChat app id), Alipay app, Alipay and
 * UnionPay. getPayType is the chosen one ("weixinApp", "alipayApp", "alipay", "unionPay"), null
 * before a choice.
 */
public class PayTypeSelector extends RadioGroup {
    private static final String[] TYPES = {"weixinApp", "alipayApp", "alipay", "unionPay"};
    private static final int[] LABELS = {R.string.pay_type_weixin, R.string.pay_type_alipay_app,
            R.string.pay_type_alipay, R.string.pay_type_union};

    public PayTypeSelector(Context context, String wxAppId) {
        super(context);
        setOrientation(VERTICAL);
        // Without a WeChat app id the loop starts at 1, so WeChat gets no button.
        for (int i = StringUtils.isEmpty(wxAppId) ? 1 : 0; i < TYPES.length; i++) {
            RadioButton button = new RadioButton(context);
            // The id is index + 1, which getPayType maps back as TYPES[id - 1]. Alipay, at index
            // 2, has id 3.
            button.setId(i + 1);
            button.setTag(TYPES[i]);
            button.setText(LABELS[i]);
            button.setTextColor(ColorUtil.getTextColor());
            // The minimum height is 48 dp, which is 144 px at density 3.
            button.setMinHeight((int) (48 * getResources().getDisplayMetrics().density));
            addView(button);
        }
    }

    public String getPayType() {
        int id = getCheckedRadioButtonId();
        return id == NO_ID ? null : TYPES[id - 1];
    }
}
