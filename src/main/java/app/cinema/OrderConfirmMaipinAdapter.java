/*
 * Lists the purchased items on the order confirmation screen and lets the user switch between
 * showing only the first item and showing all of them. Rows are drawn from displayList, while
 * backUpList holds the full list. A click on a row's toggle swaps these references, asks the
 * OrderConfirmActivity to resize through resetMaipinHeight, and refreshes the list. isCollapse
 * records which of the two states is current, and the first click expands.
 */
package app.cinema;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.order.payment.ImageLoader2;
import app.order.payment.StringUtils;
import com.jalladex.custom.R;
import com.jalladex.custom.entity.MyMaipinInfo;
import com.jalladex.custom.ui.activity.order.OrderConfirmActivity;

import java.util.List;

public class OrderConfirmMaipinAdapter extends BaseAdapter {
    private LayoutInflater inflater;


    /**
     * Rows currently shown: after an expand this is the same list object as backUpList, and after
     * a collapse it is a one-element subList view of it.
     */
    private List<MyMaipinInfo> displayList;

    /**
     * Full item list; when it holds a single item the toggle arrow is never shown.
     */
    private List<MyMaipinInfo> backUpList;

    private OrderConfirmActivity activity;

    /**
     * Holder of the row built by the latest getView call; it is replaced on every call.
     */
    private ViewHolder holder;

    /**
     * True while only the first item is shown; the toggle click flips it.
     */
    boolean isCollapse = true;


    public OrderConfirmMaipinAdapter(OrderConfirmActivity context, List<MyMaipinInfo> displayList, List<MyMaipinInfo> backUpList) {
        this.inflater = LayoutInflater.from(context);
        this.displayList = displayList;
        this.backUpList = backUpList;
        activity = context;
    }

    /**
     * 组件集合，对应order_confirm_maipinitem中的控件
     *
     */
    public final class ViewHolder {
        ImageView bgImage;
        TextView nameText;
        TextView typeText;
        TextView numText;
        ImageView moreImage;
        LinearLayout moreLayout;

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

    /**
     * Inflates a fresh row on every call instead of reusing convertView, fills it from displayList
     * at position, and wires the toggle. Any exception is printed, and the method returns the row
     * built so far, or the incoming convertView if inflation failed.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        try {

            holder = new ViewHolder();
            // 获得组件，实例化组件
            convertView = inflater.inflate(R.layout.order_confirm_maipinitem, null);
            holder.bgImage = (ImageView) convertView.findViewById(R.id.ordermaipinbg);
            holder.nameText = (TextView) convertView.findViewById(R.id.ordermaipinname);
            holder.typeText = (TextView) convertView.findViewById(R.id.ordermaipintype);
            holder.numText = (TextView) convertView.findViewById(R.id.ordermaipinnum);
            holder.moreImage = (ImageView) convertView.findViewById(R.id.moreimage);
            holder.moreLayout = (LinearLayout) convertView.findViewById(R.id.moreli);

            // More than one displayed row means the list is expanded, so the arrow points up;
            // otherwise it points down.
            if (displayList.size() > 1) {
                holder.moreImage.setBackgroundResource(R.drawable.chupiao_icon_jiantoushang);
            } else {
                holder.moreImage.setBackgroundResource(R.drawable.chupiao_icon_jiantouxia);
            }
            // With a single item there is nothing to expand, so the arrow is hidden. When
            // expanded, only the last row keeps its toggle: with 3 items, rows 0 and 1 hide it and
            // row 2 shows the up arrow.
            if (backUpList.size() == 1) {
                holder.moreImage.setVisibility(View.GONE);
            } else {
                if (displayList.size() > 1) {
                    if (position != displayList.size() - 1) {

                        holder.moreLayout.setVisibility(View.GONE);
                        holder.moreImage.setVisibility(View.GONE);
                    }
                }
            }

            holder.bgImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoader2.displayImage(displayList.get(position).goods_pic_url, holder.bgImage, R.drawable.querendingdan_maipin_1);
            holder.nameText.setText(displayList.get(position).goods_alias);
            holder.typeText.setText(displayList.get(position).goods_content);
            // Quantity is shown only when it is present and not "1": "3" gives "×3", while "1" or
            // an empty value leaves the text blank.
            if (StringUtils.isNotEmpty(displayList
                    .get(position).good_num)
                    && !displayList.get(position).good_num
                    .equals("1")) {
                holder.numText.setText("×"
                        + displayList.get(position).good_num);
            } else {
                holder.numText.setText("");
            }

            convertView.setTag(holder);

            // The listener acts on adapter-wide state, so it makes no difference which row was
            // clicked.
            holder.moreLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {

                        if (isCollapse) {//变为展开

                            // Expanding shows the full list; the activity resets its height before
                            // the refresh.
                            displayList = backUpList;
                            activity.resetMaipinHeight();
                            notifyDataSetChanged();
                            isCollapse = false;
                        } else {//变为折叠

                            // Collapsing first keeps the expanded list as the backup and then
                            // shows a view of its first element. An empty list makes subList
                            // throw, and the exception is caught and printed.
                            backUpList = displayList;
                            displayList = backUpList.subList(0, 1);
                            activity.resetMaipinHeight();
                            notifyDataSetChanged();
                            isCollapse = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            });


        } catch (Exception e) {

            e.printStackTrace();
        }

        return convertView;
    }

}
