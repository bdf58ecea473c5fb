/*
 * Feeds a grid of menu cells from the MenusModel list. Cell views are reused through a ViewHolder
 * kept in each view's tag, so findViewById runs only when a cell is first inflated. The item id is
 * the position itself.
 */
package apps.corbelbiz.nevendo.demo.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import apps.corbelbiz.nevendo.demo.GS;
import apps.corbelbiz.nevendo.demo.R;
import apps.corbelbiz.nevendo.demo.model.MenusModel;

import java.util.ArrayList;

/**
 * Cells of the home screen grid: each menu's icon (GS.getImage by menu id) above its name. Taps
 * are handled by the grid's item click listener in HomeScreenActivity.
 */
public class HomeGridAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<MenusModel> menus_list;

    public HomeGridAdapter(Activity activity, ArrayList<MenusModel> menus_list) {
        this.activity = activity;
        this.menus_list = menus_list;
    }

    @Override
    public int getCount() {
        return menus_list.size();
    }

    @Override
    public MenusModel getItem(int position) {
        return menus_list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new cell looks up its views once and stores them as its tag; a recycled cell reads
        // them back.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_home_grid, parent, false);
            holder = new ViewHolder();
            holder.icon = convertView.findViewById(R.id.ivMenuIcon);
            holder.name = convertView.findViewById(R.id.tvMenuName);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MenusModel model = menus_list.get(position);
        // GS.getImage maps the menu's id to a drawable resource id, so the icon follows the id
        // rather than the name shown.
        holder.icon.setImageResource(GS.getImage(model.getMenusNameId()));
        holder.name.setText(model.getMenusName());
        return convertView;
    }

    /**
     * Holds a cell's two views between getView calls.
     */
    static class ViewHolder {
        ImageView icon;
        TextView name;
    }
}
