/*
 * A share sheet docked at the bottom of the screen. The constructor turns the payload into JSON,
 * reads its "share" member back as a ShareInfo, and sends clicks from the four platform buttons
 * and the cancel button to one handler. Each click closes the sheet first. The clicked view's tag
 * names the platform, and the stored title, contents, url and image_url go to ShareSDK.share.
 */
package com.jalladex.custom.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.jalladex.custom.R;
import com.jalladex.custom.entity.ShareInfo;

import java.io.Serializable;

import app.order.payment.JsonUtils;
import cn.sharesdk.framework.ShareSDK;
import common.Logger;

/**
 * The share sheet: the platforms of assets/ShareSDK.xml and a cancel button. It shares the
 * "share" block (ShareInfo) of its payload; type names the payload: 2 a cinema (CinemaData),
 * 6 a paid order (Order).
 */
public class ShareDialog extends Dialog implements View.OnClickListener {
    private final int type;
    private final ShareInfo share;

    public ShareDialog(Activity activity, int type, Serializable payload) {
        super(activity);
        this.type = type;
        // The share block is read once, here. Because the field is final, the payload cannot
        // change what gets shared later.
        share = JsonUtils.fromJson(JsonUtils.getString(JsonUtils.toJson(payload), "share"), ShareInfo.class);
        // requestWindowFeature must come before setContentView, because the window rejects feature
        // requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_share);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        // Gives the sheet full width, with a height that follows its content.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        findViewById(R.id.share_wechat).setOnClickListener(this);
        findViewById(R.id.share_wechat_moments).setOnClickListener(this);
        findViewById(R.id.share_sina_weibo).setOnClickListener(this);
        findViewById(R.id.share_qq).setOnClickListener(this);
        findViewById(R.id.share_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dismissing first means every button closes the sheet, whether or not a share follows.
        dismiss();
        // Platform views must carry a String tag. A view whose tag is null only closes the sheet.
        String platform = (String) v.getTag();
        if (platform == null) {
            return;
        }
        Logger.d("ShareDialog", "type " + type + " to " + platform);
        ShareSDK.share(platform, share.title, share.contents, share.url, share.image_url);
    }
}
