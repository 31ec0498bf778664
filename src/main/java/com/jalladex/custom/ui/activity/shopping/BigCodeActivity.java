/*
 * Shows an order code full screen, as a barcode in landscape or a QR code in portrait, chosen by
 * the "type" extra, with the "content" extra encoded into the image. In barcode mode the content
 * is also shown as text. The view fields are used right after super.onCreate returns, so they must
 * already be bound by then. Any touch on the screen closes it.
 */
package com.jalladex.custom.ui.activity.shopping;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.jalladex.custom.R;
import com.jalladex.custom.ui.BaseActivity;

import app.order.payment.StringUtils;
import app.order.payment.TextStyleUtil;

/**
 * 功能描述: 商品订单大二维码或条形码页面
 **/
public class BigCodeActivity extends BaseActivity {

    private ImageView qrCodeImage;
    private TextView yiweimaText;
    private ImageView yiweimaImage;
    private LinearLayout yiweimaLayout;


    /**
     * These empty defaults only hold when getIntent() is null; otherwise the extras replace them,
     * and a missing extra makes them null.
     */
    private String codeType = "";
    private String content = "";

    @Override
    protected int getLayoutId() {
        return R.layout.shop_order_big_code;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Intent intent = getIntent();
        if (null != intent) {
            codeType = intent.getStringExtra("type");
            content = intent.getStringExtra("content");
        }

        // Only the exact string "1" selects the barcode, and null, empty or any other value falls
        // to the QR branch. isNotEmpty keeps a null codeType away from equals.
        if (StringUtils.isNotEmpty(codeType) && codeType.equals("1")) {//条形码
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            qrCodeImage.setVisibility(View.GONE);
            yiweimaLayout.setVisibility(View.VISIBLE);
            yiweimaText.setVisibility(View.VISIBLE);
            yiweimaText.setText(content);
            try {
                // The 900x260 bitmap is a wide strip that matches the landscape orientation set
                // above. An encoding failure is only printed, and no image is set.
                yiweimaImage.setImageBitmap(TextStyleUtil.createBarCode(content, 900, 260));
            } catch (WriterException e) {
                e.printStackTrace();
            }
        } else {//二维码
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            qrCodeImage.setVisibility(View.VISIBLE);
            yiweimaLayout.setVisibility(View.GONE);
            yiweimaText.setVisibility(View.GONE);
            try {
                // The QR bitmap is square at 480x480. As with the barcode, a WriterException only
                // prints a stack trace.
                qrCodeImage.setImageBitmap(TextStyleUtil.createQrCode(content, 480, 480));
            } catch (WriterException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch event that reaches the activity, the first ACTION_DOWN included, closes the
        // screen.
        finish();
        return super.onTouchEvent(event);
    }

    @Override
    protected boolean hasTitleBar() {
        return true;
    }

    @Override
    protected void initViews() {


        qrCodeImage = (ImageView) findViewById(R.id.iv_code);
        yiweimaText = (TextView) findViewById(R.id.tv_yiweima_code);
        yiweimaImage = (ImageView) findViewById(R.id.iv_yiweima_code);
        yiweimaLayout = (LinearLayout) findViewById(R.id.ll_yiweima_code);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initActionBar() {
        // The base class is told a title bar exists, but it is hidden here, so together with the
        // fullscreen flag the code fills the whole screen.
        titleBar.hide();
    }
}
