/*
 * Keeps two lists in step: a column of food types and one list of all foods. load builds both
 * adapters from the given types, foods and per-type counts. showLists attaches them only once the
 * views and the adapters both exist, so load may run before or after onCreateView. Tapping a type
 * scrolls the foods so that the first food of that type is at the top. Scrolling the foods selects
 * the type of the first visible food.
 */
package fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalladex.custom.R;
import com.jalladex.custom.entity.FoodBean;
import com.jalladex.custom.entity.TypeBean;
import com.jalladex.custom.ui.widget.AddWidget;

import java.util.HashMap;
import java.util.List;

import adapter.FoodListAdapter;
import app.cinema.FoodTypeAdapter;

/**
 * The food page: the column of food types (with the counts chosen per type) beside the foods of
 * all types. A type's tap scrolls the foods to it; scrolling the foods marks the type on top.
 */
public class FoodPageFragment extends Fragment {
    /** The activity, once attached. */
    public Context context;
    private FoodTypeAdapter typeAdapter;
    private FoodListAdapter adapter;
    private RecyclerView typeList;
    private RecyclerView foodList;
    /**
     * Kept in a field so the scroll listener and the type taps use the same manager that lays out
     * the food list.
     */
    private LinearLayoutManager foodLayout;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.shop_food_page, container, false);
        typeList = (RecyclerView) view.findViewById(R.id.rv_food_types);
        typeList.setLayoutManager(new LinearLayoutManager(context));
        foodList = (RecyclerView) view.findViewById(R.id.rv_foods);
        foodLayout = new LinearLayoutManager(context);
        foodList.setLayoutManager(foodLayout);
        foodList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // findFirstVisibleItemPosition gives -1 when no row is shown, hence the lower
                // bound; the upper bound keeps get inside the foods list.
                int first = foodLayout.findFirstVisibleItemPosition();
                if (first >= 0 && first < adapter.foods.size()) {
                    typeAdapter.selectType(adapter.foods.get(first).type_name);
                }
            }
        });
        showLists();
        return view;
    }

    public FoodTypeAdapter getTypeAdapter() {
        return typeAdapter;
    }

    public FoodListAdapter getAdapter() {
        return adapter;
    }

    /** Shows the types and their foods; listener hears the foods' count widgets. */
    public void load(Activity listener, final List<TypeBean> types, final List<FoodBean> foods,
                     HashMap<String, Long> typeCounts) {
        typeAdapter = new FoodTypeAdapter(listener, types);
        typeAdapter.setTypeCounts(typeCounts);
        typeAdapter.setClickListener(new FoodTypeAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                String type = types.get(position).name;
                typeAdapter.fromClick = true;
                typeAdapter.setCurrentType(type);
                // Linear search for the first food of the tapped type; offset 0 puts it at the
                // top. If no food has that type, the list does not move.
                for (int i = 0; i < foods.size(); i++) {
                    if (type.equals(foods.get(i).type_name)) {
                        foodLayout.scrollToPositionWithOffset(i, 0);
                        break;
                    }
                }
            }
        });
        // listener must also implement AddWidget.OnAddClickListener, or this cast throws
        // ClassCastException.
        adapter = new FoodListAdapter(listener, foods, (AddWidget.OnAddClickListener) listener);
        showLists();
    }

    private void showLists() {
        // Whichever of onCreateView and load runs second finds both set and attaches the adapters;
        // a later load swaps in the new adapters on the same views.
        if (typeList != null && adapter != null) {
            typeList.setAdapter(typeAdapter);
            foodList.setAdapter(adapter);
        }
    }
}
