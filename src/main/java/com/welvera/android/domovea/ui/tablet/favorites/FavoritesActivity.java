/*
 * Shows the user's favourite devices by adding a device list fragment, rooted at the favourites
 * root and in favourite order, to the frame layout once the inherited manager is ready. The right
 * action bar button switches to the favourites editor, which switches back here the same way.
 */
package com.welvera.android.domovea.ui.tablet.favorites;

import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.persistence.dao.DeviceOrderType;
import com.welvera.android.domovea.services.NotConnectedException;
import com.welvera.android.domovea.services.items.ItemsService;
import com.welvera.android.domovea.ui.common.devices.DeviceListFragment;
import com.welvera.android.domovea.ui.common.support.activity.actionbar.ButtonData;
import com.welvera.android.domovea.ui.tablet.support.activity.MenuActivity;

public class FavoritesActivity extends MenuActivity {
    private static final String TAG = FavoritesActivity.class.getSimpleName();

    @Override
    protected void selectMenuItem() {
        menuBar.setFavoriteSelected();
    }

    @Override
    public ButtonData getActionBarRightButton() {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(FavoritesActivity.this, ModifyFavoritesActivity.class);
                // With CLEAR_TOP and the finish() below, the editor replaces this screen instead
                // of stacking on it, so switching back and forth does not grow the back stack.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        };
        return new ButtonData(clickListener, getString(R.string.edit_key), false);
    }

    @Override
    public CharSequence getActionBarTitle() {
        return getString(R.string.favorites_key);
    }

    @Override
    protected void onManagerReady() {
        super.onManagerReady();
        // Only on a fresh start: after recreation the fragment manager restores the fragment
        // tagged deviceList, and adding it again would put a second list in the frame.
        if (savedInstanceState == null) {
            ItemsService itemService = manager.getBusinessService(ItemsService.class);
            try {
                DeviceListFragment deviceListFragment = DeviceListFragment.newInstance(itemService.getFavoriteRoot(), null, false, DeviceOrderType.FAVORITE);
                FragmentManager fm = getSupportFragmentManager();
                fm.beginTransaction().add(R.id.frameLayout, deviceListFragment, "deviceList").show(deviceListFragment).commit();
            } catch (NotConnectedException e) {
                // Without a connection no list is added and the frame stays empty.
                Log.w(TAG, "NotConnected exception ignored", e);
            }
        }
    }

    @Override
    protected int getFragmentLayoutResource() {
        return R.layout.tablet_favorites_favoritesactivity;
    }
}
