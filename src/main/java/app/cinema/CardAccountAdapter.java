/*
 * Shows a member card's transaction history as an expandable list. It takes group labels and, at
 * the same indexes, one list of transactions per group. Row 0 is drawn as a fixed title bar and
 * ignores its label. Every other group shows its label, plus an icon that changes when the group
 * is expanded. Child rows reuse recycled views through an AccountItemHolder kept in the view's
 * tag, and the holder fills in the event, time, status and amount of each transaction.
 */
package app.cinema;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalladex.custom.R;
import com.jalladex.custom.color.ColorUtil;
import com.jalladex.custom.entity.CardTransactionItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 会员卡账户明细的分组列表适配器
 */
public class CardAccountAdapter implements ExpandableListAdapter{

	/**
	 * These empty lists are replaced by the constructor's arguments. The constructor keeps the
	 * caller's lists as they are, so changes the caller makes to them show up here.
	 */
	private List<String> groups = new ArrayList<String>();
	private List<List<CardTransactionItem>> children = new ArrayList<List<CardTransactionItem>>();
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Points to the icon of whichever non-first group view was built last, because each
	 * getGroupView call overwrites it.
	 */
	private ImageView tagIcon;


	public CardAccountAdapter(Context context, List<String> groups , List<List<CardTransactionItem>> children){
		this.context = context;
		inflater = LayoutInflater.from(context);
        this.groups = groups;
		this.children = children;
    }

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// There must be a child list for every group index, otherwise get throws
		// IndexOutOfBoundsException.
		return children.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return children.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are just positions, which matches hasStableIds returning false.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// A new view is inflated on every call and convertView is ignored, so each group row
		// starts from the layout's defaults.
		View view = inflater.inflate(R.layout.list_item_card_account_tag, null,false);
		TextView tv;
		String groupName = groups.get(groupPosition);
		View divider_card_detail_top = view.findViewById(R.id.divider_card_detail_top);
        View divider_card_detail_bottom = view.findViewById(R.id.divider_card_detail_bottom);
		// The first group is a header: it shows a fixed title instead of groups.get(0), and it
		// keeps its layout divider colours and icon.
		if(groupPosition == 0){
            tv = (TextView) view.findViewById(R.id.card_account_tag_text);
            tv.setText("账户明细");
            tv.setTextColor(ColorUtil.getColor(13));
            view.setBackgroundColor(Color.parseColor("#c5c5c5"));
        }else {
            view.setBackgroundColor(ColorUtil.getColor(2));
            tv =  (TextView)view.findViewById(R.id.card_account_tag_text);
            divider_card_detail_top.setBackgroundColor(ColorUtil.getColor(4));
            divider_card_detail_bottom.setBackgroundColor(ColorUtil.getColor(4));
            tv.setTextColor(ColorUtil.getColor(14));
            tagIcon = (ImageView) view.findViewById(R.id.card_account_tag_icon);
            // The icon drawable is chosen from isExpanded each time the row is rebuilt, so it
            // tracks the expand and collapse state.
            if(isExpanded){
                tagIcon.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.wodehuiyuanka_icon_shouqi));
            }else {
                tagIcon.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.wodehuiyuanka_icon_zhankai));
            }
            tv.setText(groupName);
        }


		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		 CardTransactionItem transactionItem = (CardTransactionItem) getChild(groupPosition, childPosition);
		 AccountItemHolder holder;
		 // A new view is inflated only when there is none to recycle. A recycled view already
		 // carries its holder in its tag.
		 if(null == convertView){
			 convertView = inflater.inflate(R.layout.list_item_card_account, null,false);
			 holder = new AccountItemHolder(convertView);
			 convertView.setTag(holder);
		 }else{
			 holder = (AccountItemHolder) convertView.getTag(); 
		 }
		 holder.bind(transactionItem);
		 return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Together with isChildSelectable returning false, this makes rows not selectable.
		return false;
	}

	@Override
	public boolean isEmpty() {
		// Emptiness counts only groups, so groups whose child lists are empty still make the
		// adapter non-empty.
		return getGroupCount() == 0;
	}

	@Override
	public void onGroupExpanded(int groupPosition) {
	}

	@Override
	public void onGroupCollapsed(int groupPosition) {
	}

	@Override
	public long getCombinedChildId(long groupId, long childId) {
		return 0;
	}

	@Override
	public long getCombinedGroupId(long groupId) {
		return 0;
	}


	/**
	 * These static fields are shared by all holders. Each new holder points them at its own
	 * dividers in initViews and colours them right away in initColors, so those two calls must
	 * stay in that order.
	 */
	public static View dividerView;
	public static View dividerLongView;
	public static class AccountItemHolder extends RecyclerView.ViewHolder{
		private TextView eventView;
		private TextView timeView;
		private TextView statusView;
		private TextView moneyView;
		private TextView remainView;
		public AccountItemHolder(View view) {
			super(view);
			initViews();
			initColors();
		}
		
		private void initViews(){
            ColorUtil.applyThemeBackground(itemView, 2);
			eventView = (TextView) itemView.findViewById(R.id.card_account_event);
			timeView = (TextView) itemView.findViewById(R.id.card_account_time);
			statusView = (TextView) itemView.findViewById(R.id.card_account_status);
			moneyView = (TextView) itemView.findViewById(R.id.card_account_money);
			remainView = (TextView) itemView.findViewById(R.id.card_account_remain);
			dividerView = itemView.findViewById(R.id.card_account_divider);
			dividerLongView = itemView.findViewById(R.id.card_account_divider_long);
		}
		private void initColors(){
            ColorUtil.applyDividerColor(dividerView);
            ColorUtil.applyDividerColor(dividerLongView);
			eventView.setTextColor(ColorUtil.getTextColor());
			timeView.setTextColor(ColorUtil.getColor(14));
			statusView.setTextColor(ColorUtil.getColor(16));
			remainView.setTextColor(ColorUtil.getColor(16));
		}
		/**
		 * The event text is set before the amount colour is picked, because the comparison below
		 * reads it back from eventView.
		 */
		public void bind(CardTransactionItem transactionItem){
			eventView.setText(transactionItem.type);
			timeView.setText(transactionItem.time);
			statusView.setText(transactionItem.status);
            int rechargeColor = ColorUtil.getColor(20);
            int spendingColor = ColorUtil.getColor(26);
            // The money colour depends on the event text. Any other type gets the text colour.
            if(eventView.getText().toString().trim().equals("消费")){
                moneyView.setTextColor(spendingColor);
            }else if(eventView.getText().toString().trim().equals("充值")){
                moneyView.setTextColor(rechargeColor);
            }else{
                moneyView.setTextColor(ColorUtil.getTextColor());
            }
            // The amount is concatenated with the unit string, so a sum of "50" shows as "50"
            // followed by that unit.
            moneyView.setText(transactionItem.sum +itemView.getContext().getString(R.string.common_unit));
            // The remaining-balance view is cleared on every bind, so a recycled row never keeps
            // an old value.
            remainView.setText("");

		}
	}
}
