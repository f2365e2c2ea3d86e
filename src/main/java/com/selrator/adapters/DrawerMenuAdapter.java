package com.selrator.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selrator.R;
import com.melmeza.LoginManager;
import com.melmeza.models.Section;

import java.util.ArrayList;
import java.util.List;

/**
 * The DrawerMenuAdapter is the adapter for Navigation Drawers ListView.
 *
 * It gets the section names from the sections passed in during creation.
 * It gets the logged in status from the LoginManager during creation, or refresh
 */
public class DrawerMenuAdapter extends BaseAdapter {

    /**
     * Row indices of the static items, set on every initializeData. They are static, so they hold
     * the values from the most recent build of any instance.
     */
    public static int FAVOURITES;
    public static int SETTINGS;
    public static int LOGIN;

    private List<Section> mSections = new ArrayList<Section>();
    private List<MenuItem> mMenuItems = new ArrayList<MenuItem>();

    private Context context;

    public DrawerMenuAdapter(Context context, List<Section> sections) {
        super();
        this.context = context;

        // The list is held by reference, and refresh rebuilds from it. Changes the caller makes to
        // it appear after refresh.
        this.mSections = sections;
        initializeData();
    }

    /**
     * Populates internal data list mMenuItems with static menu items as well as provided {@code List<Section> sections}
     */
    public void initializeData() {
        // Order matters. addDynamicMenuItems clears the list first, and the static indices are
        // taken from the size left after the sections.
        addDynamicMenuItems();

        addStaticMenuItems();
    }

    /**
     * Rebuilds mMenuItems, updating the Login string
     */
    public void refresh() {
        initializeData();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mMenuItems.size();
    }

    @Override
    public MenuItem getItem(int position) {
        return mMenuItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are rebound fully, including the chiclet colour, so no stale colour
        // survives.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.drawer_menu_list_item, null);
        }

        MenuItem menuItem = getItem(position);

        TextView title = (TextView) convertView.findViewById(R.id.drawer_menu_item_title);
        title.setText(menuItem.label);

        TextView chiclet = (TextView) convertView.findViewById(R.id.drawer_menu_item_chiclet);

        // The colour is stored without the hash, so "FF0000" becomes "#FF0000". A value parseColor
        // cannot read makes it throw IllegalArgumentException.
        if (menuItem.color != null && menuItem.color.length() > 0) {
            int color = Color.parseColor("#" + menuItem.color);
            chiclet.setBackgroundColor(color);
        } else {
            chiclet.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
        }

        return convertView;
    }

    /**
     * Adds the menu items that aren't related to section names:
     * Favourites
     * Settings
     * Login
     *
     * MUST be called AFTER the {@code List<Section> sections} have been added to {@code List<MenuItem> mMenuItems}
     */
    private void addStaticMenuItems() {
        // With 5 sections, FAVOURITES is 5, SETTINGS 6 and LOGIN 7.
        FAVOURITES = mMenuItems.size();
        SETTINGS = FAVOURITES + 1;
        LOGIN = SETTINGS + 1;

        mMenuItems.add(new MenuItem(context.getString(R.string.favourites)));
        mMenuItems.add(new MenuItem(context.getString(R.string.settings)));
        LoginManager loginManager = LoginManager.getInstance(context);
        // The label reflects login state at build time. refresh must be called after login or
        // logout to update it.
        if (!loginManager.isUserLoggedIn()){
            mMenuItems.add(new MenuItem(context.getString(R.string.txt_login)));
        } else {
            mMenuItems.add(new MenuItem(context.getString(R.string.logout)));
        }
    }

    /**
     * Adds any section names to the {@code List<MenuItem> mMenuItems}
     */
    private void addDynamicMenuItems() {
        // Clearing makes repeated builds replace the rows instead of appending duplicates.
        if (!mMenuItems.isEmpty()) {
            mMenuItems.clear();
        }

        for (Section section : mSections) {
            mMenuItems.add(new MenuItem(section.name, section.colour));
        }
    }

    /**
     * Static items have a null colour, so their chiclet is transparent.
     */
    private class MenuItem {
        private String label;
        private String color;

        MenuItem(String label) {
            this.label = label;
        }

        MenuItem(String label, String color) {
            this.label = label;
            this.color = color;
        }
    }
}
