/*
 * Hosts the favourites editor fragment declared in its layout and wires two ways out: the
 * fragment's add action opens the add-favourite tabs, and the OK button returns to the favourites
 * list.
 */
package com.welvera.android.domovea.ui.tablet.favorites;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.ui.common.favorites.ModifyFavoritesFragment;
import com.welvera.android.domovea.ui.common.support.activity.actionbar.AbstractButtonData;
import com.welvera.android.domovea.ui.common.support.activity.actionbar.ButtonData;
import com.welvera.android.domovea.ui.tablet.support.activity.MenuActivity;

public class ModifyFavoritesActivity extends MenuActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Found by its id in this activity's layout rather than created here; the add navigation
        // is attached to that instance.
        ModifyFavoritesFragment modifyFavoritesFragment = (ModifyFavoritesFragment) getSupportFragmentManager().findFragmentById(R.id.modify_favorites_fragment);
        modifyFavoritesFragment.setAddToFavoriteNavigationAction(new Runnable() {
            @Override
            public void run() {
                intentHelper.goToActivity(AddFavoriteTabActivity.class);
            }
        });
    }
    @Override
    protected void selectMenuItem() {
        menuBar.setFavoriteSelected();
    }

    @Override
    protected int getFragmentLayoutResource() {
        return R.layout.tablet_favorites_modifyfavoritesactivity;
    }

    @Override
    public AbstractButtonData getActionBarRightButton() {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(ModifyFavoritesActivity.this, FavoritesActivity.class);
                // CLEAR_TOP plus finish() removes this editor, so OK returns to the list instead
                // of opening another screen on top of it.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        };
        return new ButtonData(clickListener, getString(R.string.ok_key), false);
    }

    @Override
    public CharSequence getActionBarTitle() {
        return getString(R.string.favorites_key);
    }
}
