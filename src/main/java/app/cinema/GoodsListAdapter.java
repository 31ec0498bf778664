/*
 * Lists a ticket order's goods, reading rows from displayList while fullList holds every item.
 * When there is more than one item, the last displayed row carries an arrow. Tapping it swaps
 * displayList between the first item alone and the whole list, redraws, then resets
 * OrderPaySuccessActivity.listHeight and calls fitListViewHeight on the static goodsListView so
 * the list is sized for the new row count. Rows are inflated anew on every getView call.
 */
package app.cinema;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalladex.custom.R;
import com.jalladex.custom.entity.MyMaipinInfo;
import com.jalladex.custom.ui.activity.order.OrderPaySuccessActivity;

import java.util.List;

import app.order.payment.ImageLoader2;
import app.order.payment.StringUtils;

/**
 * The goods of a ticket order on its result screen: folded to the first item, the arrow on the
 * last row opens the full list or folds it again, and the list is resized through
 * OrderPaySuccessActivity's statics.
 */
public class GoodsListAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final List<MyMaipinInfo> fullList;
    /**
     * Holds either the caller's list, fullList itself, or a first-item subList of fullList;
     * getCount and getView follow whichever it is.
     */
    private List<MyMaipinInfo> displayList;

    public GoodsListAdapter(Activity activity, List<MyMaipinInfo> displayList, List<MyMaipinInfo> fullList) {
        this.inflater = LayoutInflater.from(activity);
        this.displayList = displayList;
        this.fullList = fullList;
    }

    @Override
    public int getCount() {
        return displayList.size();
    }

    @Override
    public Object getItem(int position) {
        return displayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = inflater.inflate(R.layout.order_confirm_maipinitem, parent, false);
        MyMaipinInfo item = displayList.get(position);
        ImageLoader2.load(item.goods_pic_url, (ImageView) view.findViewById(R.id.ordermaipinbg), R.drawable.querendingdan_maipin_1);
        ((TextView) view.findViewById(R.id.ordermaipinname)).setText(item.goods_alias);
        ((TextView) view.findViewById(R.id.ordermaipintype)).setText(item.goods_content);
        ((TextView) view.findViewById(R.id.ordermaipinnum)).setText(
                StringUtils.isNotEmpty(item.good_num) && !item.good_num.equals("1") ? "×" + item.good_num : "");
        ImageView moreImage = (ImageView) view.findViewById(R.id.moreimage);
        View moreLayout = view.findViewById(R.id.moreli);
        // There is no arrow for a single-item order, or on any row but the last one shown. For
        // example, with 3 items folded, displayList has 1 row, so row 0 is the last and gets the
        // down arrow. Unfolded, only row 2 gets the up arrow.
        if (fullList.size() == 1 || position != displayList.size() - 1) {
            moreImage.setVisibility(View.GONE);
            moreLayout.setVisibility(View.GONE);
        } else {
            // More than one row shown means the list is unfolded, so the arrow points up to fold
            // it.
            moreImage.setBackgroundResource(displayList.size() > 1 ? R.drawable.chupiao_icon_jiantoushang
                    : R.drawable.chupiao_icon_jiantouxia);
            moreLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // subList returns a view backed by fullList, not a copy.
                    displayList = displayList.size() > 1 ? fullList.subList(0, 1) : fullList;
                    notifyDataSetChanged();
                    OrderPaySuccessActivity.listHeight = 0;
                    OrderPaySuccessActivity.fitListViewHeight(OrderPaySuccessActivity.goodsListView);
                }
            });
        }
        return view;
    }
}
