/*
 * Edit-mode favorites screen. It hosts the ModifyFavoritesFragment declared in its layout and
 * routes the fragment's add action to AddFavoriteTabActivity. Its OK button swaps back to
 * FavoritesActivity the same way that screen swaps here.
 */
package com.welvera.android.domovea.ui.smartphone.favorites;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.ui.common.favorites.ModifyFavoritesFragment;
import com.welvera.android.domovea.ui.common.support.activity.actionbar.AbstractButtonData;
import com.welvera.android.domovea.ui.common.support.activity.actionbar.ButtonData;
import com.welvera.android.domovea.ui.smartphone.support.activity.DomoveaSmartphoneActionBarActivity;

public class ModifyFavoritesActivity extends DomoveaSmartphoneActionBarActivity {

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smartphone_favorites_modifyfavoriteslistactivity);
		// The fragment is declared in the layout, so it exists right after setContentView. A
		// layout without it would make this lookup return null.
		final ModifyFavoritesFragment fragment = (ModifyFavoritesFragment) getSupportFragmentManager().findFragmentById(R.id.modify_favorites_fragment);
		fragment.setAddToFavoriteNavigationAction(new Runnable() {
			@Override
			public void run() {
				// Opens the add screen above this one, so going back from it returns here.
				ModifyFavoritesActivity.this.intentHelper.goToActivity(AddFavoriteTabActivity.class);
			}
		});
	}

	@Override
	public AbstractButtonData getActionBarRightButton() {
		final View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				final Intent intent = new Intent();
				intent.setClass(ModifyFavoritesActivity.this, FavoritesActivity.class);
				// CLEAR_TOP plus finish replace this screen with the list instead of stacking
				// another copy.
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
