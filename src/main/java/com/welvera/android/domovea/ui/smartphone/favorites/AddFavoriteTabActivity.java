/*
 * Screen for adding favorites, offering three pages in a ViewPager: all items, by group and by
 * category. Three toggle buttons act as tabs. Each button click checks itself, unchecks the other
 * two and jumps to its page without animation. Button order must match the adapter positions 0, 1
 * and 2. The screen starts on page 0 with the all button checked, and the left action-bar button
 * goes back.
 */
package com.welvera.android.domovea.ui.smartphone.favorites;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ToggleButton;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.ui.common.favorites.AddAllFavoritesFragment;
import com.welvera.android.domovea.ui.common.favorites.AddByCategoryFavoritesFragment;
import com.welvera.android.domovea.ui.common.favorites.AddByGroupFavoritesFragment;
import com.welvera.android.domovea.ui.common.support.activity.actionbar.AbstractButtonData;
import com.welvera.android.domovea.ui.common.support.activity.actionbar.ButtonData;
import com.welvera.android.domovea.ui.smartphone.support.activity.DomoveaSmartphoneActionBarActivity;

public class AddFavoriteTabActivity extends DomoveaSmartphoneActionBarActivity {

	private ViewPager viewPager;
	private ToggleButton allButton;
	private ToggleButton groupButton;
	private ToggleButton categoryButton;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smartphone_favorites_addfavoritestabactivity);
		this.viewPager = (ViewPager) findViewById(R.id.favorites_viewpager);
		this.allButton = (ToggleButton) findViewById(R.id.all_button);
		this.groupButton = (ToggleButton) findViewById(R.id.group_button);
		this.categoryButton = (ToggleButton) findViewById(R.id.category_button);
		this.viewPager.setAdapter(new TabAdapter(getSupportFragmentManager()));
		this.viewPager.setCurrentItem(0);
		this.allButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				selectButton(AddFavoriteTabActivity.this.allButton);
				// Passing false switches to the page instantly instead of with a smooth scroll.
				AddFavoriteTabActivity.this.viewPager.setCurrentItem(0, false);
			}
		});
		this.groupButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				selectButton(AddFavoriteTabActivity.this.groupButton);
				AddFavoriteTabActivity.this.viewPager.setCurrentItem(1, false);
			}
		});
		this.categoryButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				selectButton(AddFavoriteTabActivity.this.categoryButton);
				AddFavoriteTabActivity.this.viewPager.setCurrentItem(2, false);
			}
		});
		// Makes the initial button state match page 0, which the pager shows first.
		selectButton(this.allButton);
	}

	/**
	 * Keeps the three toggles acting like a radio group. A ToggleButton flips its own state before
	 * its click listener runs, so tapping the already-checked button would leave it unchecked. The
	 * final setChecked(true) puts it back.
	 */
	private void selectButton(final ToggleButton selectedButton) {
		if (selectedButton != this.allButton) {
			this.allButton.setChecked(false);
		}
		if (selectedButton != this.groupButton) {
			this.groupButton.setChecked(false);
		}
		if (selectedButton != this.categoryButton) {
			this.categoryButton.setChecked(false);
		}
		selectedButton.setChecked(true);
	}

	/**
	 * Static, so it holds no reference to the activity. The state adapter may destroy pages and
	 * call getItem again, and each call builds a fresh fragment.
	 */
	public static class TabAdapter extends FragmentStatePagerAdapter {

		public TabAdapter(final FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(final int position) {
			if (position == 0) {
				return new AddAllFavoritesFragment();
			} else if (position == 1) {
				return new AddByGroupFavoritesFragment();
			} else if (position == 2) {
				return new AddByCategoryFavoritesFragment();
			}
			// Only reached for positions outside 0 to 2, which getCount keeps the pager from
			// requesting.
			return null;
		}

		@Override
		public int getCount() {
			// Must equal the number of branches in getItem and the number of tab buttons.
			return 3;
		}
	}

	@Override
	public ButtonData getActionBarLeftButton() {
		final View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				// Behaves exactly like the system back key, returning to the previous screen.
				AddFavoriteTabActivity.this.onBackPressed();
			}
		};
		return new ButtonData(clickListener, getString(R.string.favorites_key), true);

	}

	@Override
	public AbstractButtonData getActionBarRightButton() {
		// Null means this screen supplies no right-hand action-bar button.
		return null;
	}

	@Override
	public CharSequence getActionBarTitle() {
		return getString(R.string.favorites_key);
	}
}
