/*
 * Stores the selected menu item id in preferences under R.string.selected_menu_key, and reads it
 * back with 0 passed as the default.
 */
package me.dorleria.android.dashio.utils;

import android.content.Context;

import me.dorleria.android.dashio.R;

public class MenuUtils {

    private Context context;

    public MenuUtils(Context context) {
        this.context = context;
    }

    public void setSelectedMenuItem(int idMenuItem) {
        PreferencesUtils.setInt(context, R.string.selected_menu_key, idMenuItem);
    }

    public int getSelectedMenuItem() {
        return PreferencesUtils.getInt(context, R.string.selected_menu_key, 0);
    }

}
