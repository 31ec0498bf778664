/*
 * A RecyclerView adapter for a column of food type tabs. The type whose name equals currentType is
 * highlighted with a white background and a visible line, and it starts as the first type. A map
 * from type name to count puts a badge on types with a positive count. A tapped row reports its
 * position to the registered listener. selectType applies an outside selection except while
 * fromClick is set, which makes those calls wait until one names the current type.
 */
package app.cinema;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalladex.custom.R;
import com.jalladex.custom.entity.TypeBean;

import app.order.payment.TextStyleUtil;
import common.Logger;

import java.util.HashMap;
import java.util.List;

public class FoodTypeAdapter extends RecyclerView.Adapter  {

    private Context context;
    public List<TypeBean> types;
    /**
     * Tabs are matched by name, so two types with the same name are highlighted together.
     */
    public String currentType = "";
    private HashMap<String, Long> typeCounts = new HashMap<>();
    ItemClickListener clickListener;
    public FoodTypeAdapter(Context context, List<TypeBean> types) {
        this.context = context;
        this.types = types;
        if(types!=null && types.size()>0){
            currentType = types.get(0).name;
        }
    }

    public TypeHolder createHolder(ViewGroup parent, int typeId) {
        View view = LayoutInflater.from(context).inflate(R.layout.shop_food_type_item, parent, false);
        return new TypeHolder(view);
    }

    public void bindHolder(TypeHolder holder, int position) {
        TypeBean type = types.get(position);
        if (type != null) {
            holder.nameView.setText(type.name);
            // A badge appears only for names present in the map with a count above zero. Every
            // other row hides it, so recycled rows don't keep an old badge.
            if (typeCounts.containsKey(type.name) && typeCounts.get(type.name) > 0) {
                long count = typeCounts.get(type.name);
                TextStyleUtil.showBadge(holder.badgeView, count);
            } else
                holder.badgeView.setVisibility(View.GONE);
            // The position is kept in a tag, and the listener reads it at click time. It is the
            // position from the last bind.
            holder.itemView.setTag(R.id.id_tag_1,position);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    int pos = (Integer)view.getTag(R.id.id_tag_1);
                    if(clickListener!=null){
                        clickListener.onItemClick(view, pos);
                    }
                }
            });
            if (currentType.equals(type.name)) {
                holder.lineView.setVisibility(View.VISIBLE);
                holder.itemView.setBackgroundColor(Color.WHITE);
            } else {
                holder.lineView.setVisibility(View.GONE);
                holder.itemView.setBackgroundColor(Color.parseColor("#f1f1f1"));
            }

        }
    }

    @Override
    public int getItemCount() {
        // A null type list gives zero rows.
        return types == null ? 0 : types.size();
    }

    /**
     * Replaces the whole map and redraws every row so the badges follow the new counts.
     */
    public void setTypeCounts(HashMap<String, Long> typeCounts) {
        this.typeCounts = typeCounts;
        notifyDataSetChanged();
    }

    public void setCurrentType(String currentType) {
        this.currentType = currentType;
        notifyDataSetChanged();
    }
    public boolean fromClick;
    public void selectType(String currentType) {
        Logger.e("setType"," fromClick = "+fromClick+" currentType = "+this.currentType+" type = "+currentType);
        if(fromClick){
            // While fromClick is set, a call naming a different type changes nothing. A call
            // naming the current type clears the flag, so later calls update the selection again.
            fromClick = !this.currentType.equals(currentType);
        }else{
            Logger.e("setType"," fromClick111111 = "+fromClick);
            // The selection only changes, and rows only redraw, when the type differs from the
            // current one.
            if(!this.currentType.equals(currentType)){
                Logger.e("setType"," fromClick2222222 = "+fromClick);
                this.currentType = currentType;
                notifyDataSetChanged();
            }
        }

    }
    public class TypeHolder extends RecyclerView.ViewHolder {
        public final TextView nameView;
        public final TextView badgeView;
        public final View lineView;

        public TypeHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.tv_type);
            badgeView = (TextView) view.findViewById(R.id.tv_badge);
            lineView = view.findViewById(R.id.iv_type_line);
        }
    }

    public void setClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        bindHolder((TypeHolder) holder, position);
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is passed through but not used, since all rows share one layout.
        return createHolder(parent,viewType);
    }

    public interface ItemClickListener {
        public void onItemClick(View view, int position);
    }
}
