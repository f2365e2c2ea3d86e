/*
 * Connects a DrawerLayout and its section list, both found in the activity's current layout, to a
 * drawer toggle. A tap only records the position and closes the drawer; the listener hears of it
 * when the drawer finishes closing, and opening the drawer clears any pending choice. The activity
 * must forward configuration changes, options items, onPostCreate and back presses to the matching
 * methods.
 */
package com.selrator.views;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selrator.R;
import com.selrator.adapters.DrawerMenuAdapter;
import com.melmeza.models.Section;
import com.melmeza.utils.ScreenUtils;

import java.util.List;

public class SectionsDrawerMenu implements AdapterView.OnItemClickListener {
    protected DrawerMenuAdapter drawerMenuAdapter;
    private Activity activity;
    private SectionsDrawerMenuListener drawerMenuListener;
    private DrawerLayout drawerLayout;
    private ListView drawerMenuList;
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Position waiting to be delivered, or -1 when nothing is pending.
     */
    private int drawerItemSelected = -1;

    /**
     * The activity's content view must already hold both drawer ids, because the views are looked
     * up here.
     */
    public SectionsDrawerMenu(Activity context, List<Section> sections, SectionsDrawerMenuListener listener)
    {
        activity = context;
        drawerMenuListener = listener;
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_menu);

        drawerMenuAdapter = new DrawerMenuAdapter(context, sections);
        drawerMenuList = (ListView)findViewById(R.id.drawer_menu_list_view);
        drawerMenuList.setOnItemClickListener(this);
        drawerMenuList.setAdapter(drawerMenuAdapter);

        // Created after drawerLayout is assigned, since the toggle's constructor reads that field.
        drawerToggle = new CustomActionBarDrawerToggle();
        drawerLayout.setDrawerListener(drawerToggle);
    }

    public void onConfigurationChanged(Configuration newConfig)
    {
        drawerToggle.onConfigurationChanged(newConfig);
    }

    public boolean onOptionsItemSelected(MenuItem item)
    {
        return drawerToggle.onOptionsItemSelected(item);
    }

    public void onPostCreate(Bundle savedInstanceState)
    {
        // Call from the activity's onPostCreate so the indicator matches whether the drawer is
        // open.
        drawerToggle.syncState();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // we do not handle the action here but it is stored and processed after the drawer menu is closed
        drawerItemSelected = position;
        // Closing triggers onDrawerClosed, which delivers the stored position.
        drawerLayout.closeDrawer(drawerMenuList);
    }

    /**
     * Returns true when the back press was used to close the drawer, so the caller can skip its
     * default handling.
     */
    public boolean onBackPressed() {
        boolean isDrawerOpen = drawerLayout.isDrawerOpen(drawerMenuList);
        if(isDrawerOpen) {
            drawerLayout.closeDrawer(drawerMenuList);
        }
        return isDrawerOpen;
    }

    public void closeDrawer() {
        if(drawerLayout.isDrawerOpen(drawerMenuList)) {
            drawerLayout.closeDrawer(drawerMenuList);
        }
    }

    private View findViewById(int resId) {
        return activity.findViewById(resId);
    }

    private class CustomActionBarDrawerToggle extends ActionBarDrawerToggle
    {

        public CustomActionBarDrawerToggle()
        {
            super(activity, drawerLayout, R.string.drawer_menu_open, R.string.drawer_menu_close);
            setDrawerIndicatorEnabled(true);
        }

        @Override
        public void onDrawerClosed(View drawerView)
        {
            super.onDrawerClosed(drawerView);

            // A close without a tap leaves -1 and sends nothing; a delivered value stays until the
            // drawer opens again.
            if(drawerItemSelected != -1) {
                handleDrawerSelection(drawerItemSelected);
            }
        }

        @Override
        public void onDrawerOpened(View drawerView)
        {
            super.onDrawerOpened(drawerView);
            // Hides the keyboard each time the drawer finishes opening.
            ScreenUtils.hideKeyboard(activity);

            // mark unselected item
            drawerItemSelected = -1;
        }
    }

    private void handleDrawerSelection(int position)
    {

        // With no listener the selection is dropped.
        if (drawerMenuListener != null)
        {
            drawerMenuListener.onDrawerMenuSelected(position);
        }
    }

    public DrawerMenuAdapter getDrawerMenuAdapter()
    {
        // The same adapter the list view shows, so changes to it appear in the drawer.
        return drawerMenuAdapter;
    }

    public static interface SectionsDrawerMenuListener
    {
        public void onDrawerMenuSelected(int position);
    }
}
