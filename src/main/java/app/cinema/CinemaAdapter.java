/*
 * A BaseAdapter listing the cinemas where an online card can be used. The constructor flattens the
 * cinema lists of all ElectronicCinema groups into one list, keeping group order and skipping null
 * or empty groups. Each getView recycles its row through a CinemaHolder, works out the row's
 * distance from the user coordinates read when the adapter was built, and stores it on the item
 * before binding. The holder shows a city header at the first row and wherever the city changes.
 * It shows the distance only when the selected city matches the cinema's region and a location
 * city is known.
 */
package app.cinema;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalladex.custom.R;
import com.jalladex.custom.application.LYAppContext;
import com.jalladex.custom.color.ColorUtil;
import com.jalladex.custom.entity.City;
import com.jalladex.custom.entity.ElectronicCinema;
import com.jalladex.custom.net.entity.CinemaData;

import app.order.payment.StringUtils;
import common.DistanceUtil;
import common.Logger;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class CinemaAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<CinemaData> cinemas;

    public CinemaAdapter(Context context, List<ElectronicCinema> groups) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.cinemas = new ArrayList<CinemaData>();
        // A null or empty group list leaves the adapter with zero rows.
        if (groups != null && groups.size() > 0) {
            int size = groups.size();

            for (int i = 0; i < size; ++i) {
                List<CinemaData> groupCinemas = groups.get(i).cinema;
                if (groupCinemas != null && groupCinemas.size() > 0) {
                    this.cinemas.addAll(groupCinemas);
                }
            }
        }

    }

    public int getCount() {
        return this.cinemas.size();
    }

    public Object getItem(int i) {
        return this.cinemas.get(i);
    }

    public long getItemId(int i) {
        return i;
    }

    public View getView(int i, View view, ViewGroup viewGroup) {
        CinemaHolder holder;
        if (view == null) {
            view = this.inflater.inflate(R.layout.card_online_detail_cinemas_item, viewGroup, false);
            holder = new CinemaHolder(view);
            view.setTag(holder);
        } else {
            holder = (CinemaHolder) view.getTag();
        }

        // These visibilities are overwritten by bind, which applies the full city-header rule.
        if(i==0){
            holder.cityView.setVisibility(View.VISIBLE);
        }else{
            holder.cityView.setVisibility(View.GONE);
        }

        CinemaData item = cinemas.get(i);
        // The result is stored on the item and truncated to int. It is treated as metres, since
        // bind divides it by 1000 and labels it km. Both user coordinates must parse as doubles,
        // or parseDouble throws.
        item.distanceMe = (int) DistanceUtil.getDistance(StringUtils.toDouble(item.lat), StringUtils.toDouble(item.lng),
                Double.parseDouble(this.userLat), Double.parseDouble(this.userLng));
        holder.bind(i, item);

        return view;
    }

    /**
     * The list is emptied without notifying observers, so the caller must call
     * notifyDataSetChanged for the view to update.
     */
    public void clear() {
        this.cinemas.clear();
    }

    private class CinemaHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView labelView;
        TextView addressView;
        TextView distanceView;
        public TextView cityView;
        View dividerView;

        public CinemaHolder(View view) {
            super(view);
            this.nameView = (TextView) view.findViewById(R.id.list_item_select_cinema_name);
            this.labelView = (TextView) view.findViewById(R.id.list_item_select_cinema_name_label);
            this.addressView = (TextView) view.findViewById(R.id.list_item_select_cinema_address);
            this.distanceView = (TextView) view.findViewById(R.id.list_item_cinemadistance);
            this.cityView = (TextView) view.findViewById(R.id.tv_city);
            this.dividerView = view.findViewById(R.id.list_item_select_cinema_divider);
            // Styling is applied once, when the holder is created. The label stays hidden for
            // every row.
            ColorUtil.applyThemeBackground(view, 2);
            this.nameView.setTextColor(ColorUtil.getTextColor());
            this.addressView.setTextColor(ColorUtil.getColor(14));
            this.distanceView.setTextColor(ColorUtil.getColor(14));
            this.labelView.setVisibility(View.GONE);
            ColorUtil.applyTagStyle(this.labelView);
            ColorUtil.applyDividerColor(this.dividerView);
        }

        public void bind(int i, CinemaData cinema) {
            this.nameView.setText(cinema.name);
            addressView.setText(cinema.address);
            this.cityView.setText(cinema.city_name);

            // The city header shows on the first row and where a row's city differs from the
            // row above it, whatever order the rows are bound in.
            if (i==0) {
                this.cityView.setVisibility(View.VISIBLE);
                dividerView.setVisibility(View.VISIBLE);
            } else if (CinemaAdapter.this.cinemas.get(i - 1).city_name.equals(cinema.city_name)) {
                this.cityView.setVisibility(View.GONE);
                dividerView.setVisibility(View.VISIBLE);
            } else {
                this.cityView.setVisibility(View.VISIBLE);
                dividerView.setVisibility(View.GONE);
            }

            // The distance is visible only when a named city is selected and its id equals the
            // cinema's region_area.
            City selectCity = LYAppContext.getInstance().cacheStore.getCity();
            if (selectCity != null && StringUtils.isNotEmpty(selectCity.name)) {
                if(selectCity.id.equals(cinema.region_area)){
                    this.distanceView.setVisibility(View.VISIBLE);
                } else{
                    this.distanceView.setVisibility(View.GONE);
                }
            } else {
                this.distanceView.setVisibility(View.GONE);
            }

            String locationCity = LYAppContext.getInstance().cacheStore.getLocationCity();
            Logger.e(" distance", " city_location = " + locationCity + " curSeeCity =  city.name = " + (selectCity != null ? selectCity.name : null));
            // The text is set only when a distance was computed (not -1), a location city is known
            // and a city is selected. Otherwise the distance is hidden. For example, 1234 becomes
            // "1.2km".
            if (cinema.distanceMe != -1 && StringUtils.isNotEmpty(locationCity) && selectCity != null) {
                String distanceKm = new DecimalFormat("0.0").format(cinema.distanceMe / 1000.0D);

                distanceView.setText(distanceKm + "km");

            } else {
                this.distanceView.setVisibility(View.GONE);
            }
            // The last row never shows a divider.
            if (i == CinemaAdapter.this.cinemas.size() - 1) {
                dividerView.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Field initializers run before the constructor body, so these coordinates are read once, when
     * the adapter is created.
     */
    String userLat = LYAppContext.getInstance().cacheStore.getLatitude();
    String userLng = LYAppContext.getInstance().cacheStore.getLongitude();
}
