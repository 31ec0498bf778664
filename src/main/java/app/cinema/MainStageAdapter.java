/*
 * Supplies the stage's FancyCoverFlow with one poster ImageView per PlayInfo, loading
 * movie_img_url over a placeholder. setPlayList swaps the list and turns null into an empty list,
 * but it does not notify, so callers must call notifyDataSetChanged afterwards.
 */
package app.cinema;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jalladex.custom.R;
import com.jalladex.custom.net.entity.PlayInfo;
import com.jalladex.custom.ui.widget.fancycoverflow.FancyCoverFlow;

import app.order.payment.ImageLoader2;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>首页海报</p>
 * One poster (movie_img_url) per movie for the stage flow.
 */
public class MainStageAdapter extends BaseAdapter {

    private Context context;
    private FancyCoverFlow coverFlow;
    private List<PlayInfo> playList = new ArrayList<PlayInfo>();

    public MainStageAdapter(Context context, FancyCoverFlow coverFlow) {
        this.context = context;
        this.coverFlow = coverFlow;
    }

    public void setPlayList(List<PlayInfo> playList) {
        this.playList = playList == null ? new ArrayList<PlayInfo>() : playList;
    }

    @Override
    public int getCount() {
        return playList.size();
    }

    @Override
    public PlayInfo getItem(int position) {
        return playList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView poster;
        // Only an ImageView can be reused. Anything else is replaced by a fresh inflation, which
        // takes coverFlow's layout params but is not attached to it.
        if (convertView instanceof ImageView) {
            poster = (ImageView) convertView;
        } else {
            poster = (ImageView) LayoutInflater.from(context).inflate(R.layout.list_item_main_stage, coverFlow, false);
        }
        ImageLoader2.load(getItem(position).movie_img_url, poster, R.drawable.home_poster_image);
        return poster;
    }
}
