/*
 * Displays one order as a ticket-style card: a RecyclerView holder that inflates its own layout,
 * looks up its views, colours them, and is then filled from an Order through bindOrder. The mode
 * fixed at construction decides which parts are used. MODE_SIMPLE shows seats with a ticket count
 * and a no-fee hint, while MODE_DETAIL and MODE_STATUS reveal a top section with the order number,
 * ticket number, QR code and status. Goods rows are inflated into goodsLayout, and the
 * select-goods area forwards clicks to an optional listener. Binding again on the same holder
 * replaces the goods rows.
 */
package app.cinema;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.jalladex.custom.R;
import com.jalladex.custom.color.ColorUtil;
import com.jalladex.custom.net.entity.Order;
import com.jalladex.custom.net.entity.OrderGoods;
import app.order.payment.ImageLoader2;
import common.Logger;
import common.PriceFormatter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderDetailViewHolder extends RecyclerView.ViewHolder {
    /**
     * Mode values; the mode is fixed at construction and checked by bindViews, applyTextColors and
     * bindOrder.
     */
    public static final int MODE_SIMPLE = 0;
    public static final int MODE_DETAIL = 1;
    public static final int MODE_STATUS = 2;

    /**
     * Returns the list from the latest bind, which is null or empty when that order had no goods.
     */
    public List<OrderGoods> getGoodsList() {
        return goodsList;
    }

    private List<OrderGoods> goodsList;
    /**
     * Only MODE_DETAIL and MODE_STATUS bind orderNumberText, ticketNumberText, qrCodeImage and
     * seatTotalLayout. In MODE_SIMPLE these stay null, so each use of them sits behind a mode
     * check.
     */
    private int mode;
    private Context context;
    private View background;
    private ImageView topImage;
    private ImageView bottomImage;
    public ImageView posterImage;
    private TextView movieNameText;
    private TextView cinemaText;
    private TextView timeText;
    private TextView mediaText;
    private TextView orderNumberText;
    private TextView ticketNumberText;
    /**
     * Points at order_detail_status until bindViews, in the detail and status modes, repoints it
     * to order_detail_order_status.
     */
    private TextView statusText;
    private TextView seatInfoText;
    private TextView seatPriceText;
    private TextView seatUnitText;
    private TextView seatCountText;
    private TextView totalPriceText;
    private TextView totalPriceHeaderText;
    private TextView totalPriceUnitText;
    private TextView totalPriceHintText;
    private TextView selectGoodsText;
    private View selectGoodsLayout;
    private ImageView selectGoodsImage;
    private ImageView selectGoodsArrow;
    private LinearLayout seatTotalLayout;
    private LinearLayout goodsLayout;
    private ImageView qrCodeImage;

    private View divider0;
    private View divider1;
    private View divider2;

    private OnGoodsSelectListener selectListener;

    public void setSelectListener(OnGoodsSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public interface OnGoodsSelectListener {
        void onSelect(View view);
    }

    /**
     * Static because it must run inside the super call, before any instance field is available.
     */
    private static View inflateDetailView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.layout_order_detail, null, false);
    }

    public OrderDetailViewHolder(Context context) {
        this(context, MODE_SIMPLE);
    }

    /**
     * bindViews must run before applyTextColors, because applyTextColors colours the views that
     * bindViews finds.
     */
    public OrderDetailViewHolder(Context context, int mode) {
        super(inflateDetailView(context));
        this.mode = mode;
        this.context = context;
        bindViews();
        applyTextColors();
    }

    private void bindViews() {
        background = itemView.findViewById(R.id.order_detail_background);
        topImage = (ImageView) itemView.findViewById(R.id.order_detail_top);
        bottomImage = (ImageView) itemView.findViewById(R.id.order_detail_bottom);
        posterImage = (ImageView) itemView.findViewById(R.id.order_detail_stage);
        movieNameText = (TextView) itemView.findViewById(R.id.order_detail_movie_name);
        statusText = (TextView) itemView.findViewById(R.id.order_detail_status);
        timeText = (TextView) itemView.findViewById(R.id.order_detail_time);
        cinemaText = (TextView) itemView.findViewById(R.id.order_detail_cinema);
        mediaText = (TextView) itemView.findViewById(R.id.order_detail_media);
        seatInfoText = (TextView) itemView.findViewById(R.id.order_detail_seat_info);
        seatPriceText = (TextView) itemView.findViewById(R.id.order_detail_seat_price);
        seatUnitText = (TextView) itemView.findViewById(R.id.order_detail_seat_unit);
        seatCountText = (TextView) itemView.findViewById(R.id.order_detail_seat_count);
        totalPriceHeaderText = (TextView) itemView.findViewById(R.id.order_detail_total_price_header);
        totalPriceText = (TextView) itemView.findViewById(R.id.order_detail_total_price);
        totalPriceUnitText = (TextView) itemView.findViewById(R.id.order_detail_total_price_unit);
        totalPriceHintText = (TextView) itemView.findViewById(R.id.order_detail_total_price_hint);
        selectGoodsLayout = itemView.findViewById(R.id.order_detail_select_goods_layout);
        selectGoodsImage = (ImageView) itemView.findViewById(R.id.order_detail_select_goods_img);
        selectGoodsArrow = (ImageView) itemView.findViewById(R.id.order_detail_select_goods_arrow);
        selectGoodsText = (TextView) itemView.findViewById(R.id.order_detail_select_goods);
        goodsLayout = (LinearLayout) itemView.findViewById(R.id.order_detail_goods_layout);
        divider0 = itemView.findViewById(R.id.order_detail_divider_0);
        divider1 = itemView.findViewById(R.id.order_detail_divider_1);
        divider2 = itemView.findViewById(R.id.order_detail_divider_2);
        // A click is dropped while no listener is set; setSelectListener may be called at any
        // time.
        selectGoodsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectListener != null) {
                    selectListener.onSelect(v);
                }
            }
        });

        // Reveals the top section and binds its views. statusText is replaced here, so later
        // colouring and status text go to the top section's view. The seat-row total is hidden in
        // these modes.
        if (mode == MODE_STATUS || mode == MODE_DETAIL) {
            itemView.findViewById(R.id.order_detail_top_layout).setVisibility(View.VISIBLE);
            itemView.findViewById(R.id.order_detail_divider_0).setVisibility(View.VISIBLE);
            orderNumberText = (TextView) itemView.findViewById(R.id.order_detail_order_number);
            ticketNumberText = (TextView) itemView.findViewById(R.id.order_detail_ticket_number);
            statusText = (TextView) itemView.findViewById(R.id.order_detail_order_status);
            qrCodeImage = (ImageView) itemView.findViewById(R.id.order_detail_qrcode);
            seatTotalLayout = (LinearLayout) itemView.findViewById(R.id.order_detail_seat_info_right_total_price);
            seatTotalLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Colours come from ColorUtil by palette index, and addGoodsView uses the same indices for the
     * goods rows. The order number and ticket number are coloured only outside MODE_SIMPLE, where
     * they exist.
     */
    private void applyTextColors() {
        int textColorLv0 = ColorUtil.getColor(14);
        int priceColor = ColorUtil.getColor(12);
        int textColorLv1 = ColorUtil.getColor(16);
        ColorUtil.applyBackground(background);
        movieNameText.setTextColor(textColorLv1);
        cinemaText.setTextColor(textColorLv0);
        timeText.setTextColor(textColorLv0);
        mediaText.setTextColor(textColorLv0);
        if (mode != MODE_SIMPLE) {
            orderNumberText.setTextColor(textColorLv0);
            ticketNumberText.setTextColor(textColorLv0);
        }
        seatInfoText.setTextColor(textColorLv0);
        seatPriceText.setTextColor(priceColor);
        seatUnitText.setTextColor(priceColor);
        seatCountText.setTextColor(textColorLv0);
        totalPriceHeaderText.setTextColor(textColorLv1);
        totalPriceText.setTextColor(priceColor);
        totalPriceUnitText.setTextColor(priceColor);
        totalPriceHintText.setTextColor(textColorLv0);
        selectGoodsText.setTextColor(ColorUtil.getColor(11));
        ColorUtil.applyDividerColor(divider0);
        ColorUtil.applyDividerColor(divider1);
        ColorUtil.applyDividerColor(divider2);
        selectGoodsImage.setImageResource(R.drawable.order_icon_sale);

        topImage.setImageResource(R.drawable.order_bg1);
        bottomImage.setImageResource(R.drawable.order_bg3);
        statusText.setTextColor(textColorLv1);
    }

    public void bindOrder(Order order) {

        ImageLoader2.displayImage(order.movie_img_url, posterImage, R.drawable.home_poster_image);
        movieNameText.setText(order.movie_name);

        // Cinema and hall are joined by one space, and so are date and time below.
        cinemaText.setText(order.cinema_name + " " + order.hall_name);

        timeText.setText(order.start_date + " " + order.start_time);

        // Media and language each take the first non-null of two fields, falling back to an empty
        // string: media null, movie_format "3D" and language "English" show "3D English".
        String media = "";
        String language = "";
        if (order.media != null) {
            media = order.media;
        } else if (order.movie_format != null) {
            media = order.movie_format;
        }

        if (order.language != null) {
            language = order.language;
        } else if (order.movie_language != null) {
            language = order.movie_language;
        }

        mediaText.setText(media + " " + language);

        // Seats are separated by spaces, with a line break before the third seat: "A1,A2,A3" gives
        // "A1 A2 \nA3 " and the count "(3" followed by the ticket unit and ")".
        if (mode == MODE_SIMPLE) {
            String[] seatInfos = order.seat_info.split(",");
            String info = "";

            for (int i = 0; i < seatInfos.length; i++) {

                if (i == 2) {
                    info = info + "\n";
                }

                info = info + seatInfos[i] + " ";
            }
            seatInfoText.setText(info);
            seatCountText.setText("(" + order.seat_info.split(",").length + itemView.getContext().getString(R.string.common_ticket_unit) + ")");
            seatPriceText.setText(PriceFormatter.formatPrice(order.total_ticket_price));
            totalPriceText.setText(PriceFormatter.formatPrice(order.order_money));
            totalPriceHintText.setText(context.getString(R.string.common_no_fee));
        } else {
            // The detail modes list all seats on one line and show the fee instead of the no-fee
            // hint.
            String[] seatInfos = order.seat_info.split(",");
            StringBuilder sb = new StringBuilder();
            for (String seatInfo : seatInfos) {
                sb.append(seatInfo + " ");
            }
            seatInfoText.setText(sb.toString());
            totalPriceText.setText(PriceFormatter.formatPrice(order.order_money));
            totalPriceHintText.setText(context.getString(R.string.common_fee, PriceFormatter.formatPrice(order.order_fee)));
            orderNumberText.setText(context.getString(R.string.order_detail_order_number) + order.order_num);
            // The ticket number and QR code appear only when show_serial_number is "1" and both
            // serial parts are non-empty, shown as the label followed by part1-part2; otherwise
            // both are hidden.
            if (PriceFormatter.isNotEmpty(order.show_serial_number) && order.show_serial_number.equals("1")) {
                if (order.serial_number_1 == null || order.serial_number_2 == null || order.serial_number_1.length() == 0 || order.serial_number_2.length() == 0) {
                    ticketNumberText.setVisibility(View.GONE);
                    qrCodeImage.setVisibility(View.GONE);
                } else {
                    ticketNumberText.setVisibility(View.VISIBLE);
                    qrCodeImage.setVisibility(View.VISIBLE);
                    ticketNumberText.setText(context.getString(R.string.order_detail_ticket_number)
                            + order.serial_number_1 + "-" + order.serial_number_2);
                    // The QR image is set only for a non-empty qrcode. On an encoding failure the
                    // error is printed, and the image view stays visible with whatever it already
                    // held.
                    try {
                        if (PriceFormatter.isNotEmpty(order.qrcode)) {
                            qrCodeImage.setImageBitmap(createQrBitmap(order.qrcode));
                        }
                    } catch (WriterException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                ticketNumberText.setVisibility(View.GONE);
                qrCodeImage.setVisibility(View.GONE);
            }
            Logger.debug("bindData", "mMode:" + mode + " " +
                    "result_msg:" + order.status_result_msg + " " +
                    "show_serial_number:" + order.show_serial_number);

            if (mode == MODE_STATUS) {
                // MODE_STATUS uses the numeric order_status as an index into the order_status
                // string array; MODE_DETAIL shows the server's status message after a label.
                statusText.setText(context.getResources().getTextArray(R.array.order_status)[PriceFormatter.toInt(order.order_status)]);
            } else {
                statusText.setText(context.getString(R.string.order_status_name) + order.status_result_msg);
            }
        }
        // A null or empty goods list clears the rows and the list of an earlier bind.
        if (order.goods_info != null && !order.goods_info.isEmpty()) {
            bindGoodsList(order.goods_info);
        } else {
            goodsLayout.removeAllViews();
            goodsList = order.goods_info;
        }
    }

    /**
     * Hides the goods selector and its divider; nothing in this holder makes them visible again.
     */
    public void hideSelectGoods() {
        divider2.setVisibility(View.GONE);
        selectGoodsLayout.setVisibility(View.GONE);
    }

    /**
     * Clears the old rows before adding one per item, so repeated binds don't stack, and keeps the
     * list for getGoodsList. bindOrder sends null and empty lists to its other branch instead.
     */
    public void bindGoodsList(List<OrderGoods> goodsList) {
        goodsLayout.removeAllViews();
        this.goodsList = goodsList;
        for (OrderGoods goods : goodsList) {
            addGoodsView(goods);
        }
    }

    /**
     * Appends one inflated row, whose price shows the line total rather than the unit price.
     */
    public void addGoodsView(OrderGoods goods) {
        View goodsView = LayoutInflater.from(context).inflate(R.layout.layout_order_detail_goods, null, false);
        TextView goodsName = (TextView) goodsView.findViewById(R.id.order_detail_goods_info);
        TextView goodsPrice = (TextView) goodsView.findViewById(R.id.order_detail_goods_price);
        TextView goodsUnit = (TextView) goodsView.findViewById(R.id.order_detail_goods_unit);
        TextView goodsCount = (TextView) goodsView.findViewById(R.id.order_detail_goods_count);
        goodsName.setTextColor(ColorUtil.getColor(14));
        goodsCount.setTextColor(ColorUtil.getColor(14));
        goodsPrice.setTextColor(ColorUtil.getColor(12));
        goodsUnit.setTextColor(ColorUtil.getColor(12));

        goodsName.setText(goods.name);

        // If price parses to 12.5 and num to 2, the row shows the formatted amount 25.
        goodsPrice.setText(PriceFormatter.formatAmount(PriceFormatter.parsePrice(goods.price) * PriceFormatter.toInt(goods.num)));
        // The count uses the raw num string, e.g. "(2" followed by the count unit and ")".
        goodsCount.setText("(" + goods.num + context.getString(R.string.common_count_unit) + ")");
        goodsLayout.addView(goodsView);
    }

    /**
     * Encodes str as a QR code with low error correction and no quiet-zone margin, requesting 100
     * by 100, and turns the resulting matrix into a bitmap. Width and height are read back from
     * the matrix instead of being assumed.
     */
    public Bitmap createQrBitmap(String str) throws WriterException {
        // 生成二维矩阵,编码时指定大小
        Map<EncodeHintType, Object> hints = new HashMap<>(1);
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);
        hints.put(EncodeHintType.MARGIN, 0);
        BitMatrix matrix = new MultiFormatWriter().encode(str,
                BarcodeFormat.QR_CODE, 100, 100, hints);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        // 二维矩阵转为一维像素数组,也就是一直横着排了
        int[] pixels = new int[width * height];
        // Row-major fill: module (x, y) lands at y*width+x. Dark modules become opaque black and
        // the rest stay 0, which is fully transparent, so the card background shows through.
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (matrix.get(x, y)) {
                    pixels[y * width + x] = 0xff000000;
                }
            }
        }
        // ARGB_4444 keeps the alpha channel that the transparent pixels rely on.
        Bitmap bitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_4444);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
