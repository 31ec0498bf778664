package app.order.payment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Environment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.jalladex.custom.R;
import com.jalladex.custom.color.ColorUtil;
import com.jalladex.custom.entity.FoodBean;

import java.io.File;
import java.io.FileOutputStream;

import common.DisplayUtils;
import common.Logger;

/**
 * How the shop screens draw things: prices, labels, stock, count badges, the pickup codes, the
 * fly-to-cart dot, and the saved picture of a screen.
 */
public class TextStyleUtil {

    /** "¥" and the price, the sign smaller. */
    public static void setPriceText(TextView view, String price) {
        SpannableString text = new SpannableString("¥" + price);
        // The span 0..1 covers only the ¥ sign, drawn at 70% size.
        text.setSpan(new RelativeSizeSpan(0.7f), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(text);
    }

    /** "label ：value", the label up to the colon in grey. */
    public static void setLabelText(TextView view, String text) {
        SpannableString span = new SpannableString(text);
        // The end is the index after the full-width colon "：", so the colon turns grey too. An
        // ASCII ':' is not found.
        span.setSpan(new ForegroundColorSpan(Color.parseColor("#8b8b8b")), 0, text.indexOf("：") + 1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(span);
    }

    /** The goods' stock (over-selling goods count as 999), e.g. "库存：28件". */
    public static void showInventory(TextView view, FoodBean bean, String unit) {
        // setInventory fills in inventory before it is read.
        bean.setInventory();
        view.setText("库存：" + bean.inventory + unit);
    }

    /** A count badge, hidden at 0. */
    public static void showBadge(TextView badge, long count) {
        badge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        // Counts above 99 show "99+". The text is set even when the badge is hidden.
        badge.setText(count > 99 ? "99+" : String.valueOf(count));
    }

    /** Asks before emptying the food cart; clear hears the confirm. */
    public static void showClearDialog(Context context, DialogInterface.OnClickListener clear) {
        new AlertDialog.Builder(context).setMessage(R.string.shop_clear_car_tip)
                .setPositiveButton(R.string.shop_clear_car, clear)
                .setNegativeButton(R.string.common_cancel, null).show();
    }

    public static Bitmap createQrCode(String content, int width, int height) throws WriterException {
        return toBitmap(new MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE, width, height));
    }

    public static Bitmap createBarCode(String content, int width, int height) throws WriterException {
        return toBitmap(new MultiFormatWriter().encode(content, BarcodeFormat.CODE_128, width, height));
    }

    private static Bitmap toBitmap(BitMatrix matrix) {
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // matrix.get takes (x, y) and pixels is row-major, hence the index y * width + x.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    public static int getStatusBarHeight(Activity activity) {
        // Looks up the framework's own status_bar_height dimen by name. It gives 0 when the
        // platform has none.
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }

    /** Makes a ListView inside a ScrollView as tall as all its rows. */
    public static void setListViewHeight(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        int height = 0;
        // Each row is built fresh and measured without bounds, so it takes its natural height. The
        // adapter must already be set.
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, listView);
            row.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            height += row.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows: 3 rows of 40px with a 1px divider give 122px.
        params.height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        listView.setLayoutParams(params);
    }

    /** Saves the whole content of the scroll view as a picture in the folder name; "" on failure. */
    public static String captureView(ScrollView view, String name) {
        // The single child holds the full scrolled content. If it has not been laid out, its size
        // is 0, createBitmap throws, and the result is "".
        View content = view.getChildAt(0);
        try {
            Bitmap bitmap = Bitmap.createBitmap(content.getWidth(), content.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // The background is painted white first, since PNG keeps alpha and areas without a
            // background would save as transparent.
            canvas.drawColor(Color.WHITE);
            content.draw(canvas);
            File dir = new File(Environment.getExternalStorageDirectory(), name);
            dir.mkdirs();
            // A timestamp name makes each save a new file.
            File file = new File(dir, System.currentTimeMillis() + ".png");
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            return file.getAbsolutePath();
        } catch (Exception e) {
            Logger.e("TextStyleUtil", "captureView " + e);
            return "";
        }
    }

    /** The dot flying from the centre of from to the cart icon. */
    public static void startAddAnimation(View from, View cartIcon, Activity activity, ViewGroup root) {
        int[] start = new int[2];
        int[] end = new int[2];
        from.getLocationInWindow(start);
        cartIcon.getLocationInWindow(end);
        // Adding half the size moves both points to the centres of the views.
        start[0] += from.getWidth() / 2;
        start[1] += from.getHeight() / 2;
        end[0] += cartIcon.getWidth() / 2;
        end[1] += cartIcon.getHeight() / 2;
        startAddCarAnimation(start, end, activity, root);
    }

    /** A dot in the theme colour flying from start to end (window coordinates) over root. */
    public static void startAddCarAnimation(int[] start, int[] end, Activity activity, final ViewGroup root) {
        int size = DisplayUtils.dp2px(activity, 14);
        int[] origin = new int[2];
        root.getLocationInWindow(origin);
        final View dot = new View(activity);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(ColorUtil.getColor(12));
        dot.setBackgroundDrawable(circle);
        root.addView(dot, new ViewGroup.LayoutParams(size, size));
        // Window coordinates become root coordinates by subtracting root's origin, and size / 2
        // centres the dot. Start x 300, root at x 0 and size 42 give a dot x of 279.
        dot.setX(start[0] - origin[0] - size / 2);
        dot.setY(start[1] - origin[1] - size / 2);
        dot.animate().x(end[0] - origin[0] - size / 2).y(end[1] - origin[1] - size / 2).setDuration(500)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // Removing the dot when it lands keeps repeated adds from piling up views
                        // in root.
                        root.removeView(dot);
                    }
                });
    }

    /** Shows text with the characters from start to end in color. */
    public static void highlightText(TextView view, String text, int color, int start, int end) {
        SpannableString span = new SpannableString(text);
        // start is included and end excluded, and both must lie within text.
        span.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(span);
    }

    /**
     * An online card's face: the card in its colour ("#rrggbb", the card colour of the palette when
     * it has none), rounded, with the level text light on it.
     */
    public static void applyCardStyle(TextView levelView, View card, String typeId, String cardColor) {
        // Colour 23 of the palette stays when cardColor is null or unparseable, since parseColor
        // throws for both.
        int color = ColorUtil.getColor(23);
        try {
            color = Color.parseColor(cardColor);
        } catch (RuntimeException e) {
            // no colour of its own
        }
        GradientDrawable face = new GradientDrawable();
        face.setColor(color);
        // A radius of 12dp: density 3 gives 36px.
        face.setCornerRadius(12 * card.getResources().getDisplayMetrics().density);
        card.setBackgroundDrawable(face);
        levelView.setTextColor(ColorUtil.getColor(13));
    }
}
