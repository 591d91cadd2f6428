/*
 * Lets the user add favourites through three pages, all devices, by group and by category, shown
 * in a ViewPager and switched by three toggle buttons that act as a single-choice tab row. Each
 * button checks itself, unchecks the other two and jumps to its page without animation, so the
 * button order and the page indices 0 to 2 must match TabAdapter.getItem. The left action bar
 * button leaves for the favourites editor when no favourite exists yet, otherwise for the
 * favourites list.
 */
package com.welvera.android.domovea.ui.tablet.favorites;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ToggleButton;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.services.NotConnectedException;
import com.welvera.android.domovea.services.items.ItemsService;
import com.welvera.android.domovea.ui.common.favorites.AddAllFavoritesFragment;
import com.welvera.android.domovea.ui.common.favorites.AddByCategoryFavoritesFragment;
import com.welvera.android.domovea.ui.common.favorites.AddByGroupFavoritesFragment;
import com.welvera.android.domovea.ui.common.support.activity.actionbar.AbstractButtonData;
import com.welvera.android.domovea.ui.common.support.activity.actionbar.ButtonData;
import com.welvera.android.domovea.ui.tablet.support.activity.MenuActivity;

public class AddFavoriteTabActivity extends MenuActivity {
    private static final String TAG = AddFavoriteTabActivity.class.getSimpleName();

    private ToggleButton allButton;
    private ToggleButton groupButton;
    private ToggleButton categoryButton;
    private ViewPager viewPager;

    /**
     * Static, so it holds no reference to the activity; the state pager adapter builds a page's
     * fragment when needed and may keep only the saved state of pages out of view.
     */
    public static class TabAdapter extends FragmentStatePagerAdapter {

        public TabAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int index) {
            if (index == 0) {
                return new AddAllFavoritesFragment();
            } else if (index == 1) {
                return new AddByGroupFavoritesFragment();
            } else if (index == 2) {
                return new AddByCategoryFavoritesFragment();
            }
            else
                return null;
        }

        @Override
        public int getCount() {
            return 3;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        viewPager = (ViewPager) findViewById(R.id.favorites_viewpager);

        allButton = (ToggleButton) findViewById(R.id.all_button);
        groupButton = (ToggleButton) findViewById(R.id.group_button);
        categoryButton = (ToggleButton) findViewById(R.id.category_button);

        viewPager.setAdapter(new TabAdapter(getSupportFragmentManager()));
        viewPager.setCurrentItem(0);

        allButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectButton(allButton);
                // Passing false jumps straight to the page without a smooth scroll.
                viewPager.setCurrentItem(0,false);
            }
        });
        groupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectButton(groupButton);
                viewPager.setCurrentItem(1,false);
            }
        });
        categoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectButton(categoryButton);
                viewPager.setCurrentItem(2,false);
            }
        });

        // Starts with the all-devices button checked, matching page 0 set on the pager above.
        selectButton(allButton);
    }


    @Override
    protected void selectMenuItem() {
        menuBar.setFavoriteSelected();
    }

    @Override
    protected int getFragmentLayoutResource() {
        return R.layout.tablet_favorites_addfavoritestabactivity;
    }

    /**
     * Keeps exactly one button checked: the other two are cleared and the chosen one is set again,
     * even if the click on that toggle had just unchecked it.
     */
    private void selectButton(ToggleButton selectedButton) {
        if (selectedButton != allButton)
            allButton.setChecked(false);
        if (selectedButton != groupButton)
            groupButton.setChecked(false);
        if (selectedButton != categoryButton)
            categoryButton.setChecked(false);

        selectedButton.setChecked(true);
    }

    @Override
    public ButtonData getActionBarLeftButton() {
        // The service is fetched when the button data is built, not on each click, and the
        // listener captures it.
        final ItemsService itemsService = manager.getBusinessService(ItemsService.class);
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // An empty favourites list sends the user to the editor instead of to an empty
                    // list screen.
                    if (itemsService.isFavoriteListEmpty())
                        intentHelper.goToActivity(ModifyFavoritesActivity.class);
                    else
                        intentHelper.goToActivity(FavoritesActivity.class);
                } catch (NotConnectedException e) {
                    // Without a connection the click is only logged and the user stays on this
                    // screen.
                    Log.w(TAG, "NotConnected exception ignored", e);
                }            }
        };
        return new ButtonData(clickListener, getString(R.string.favorites_key), true);
    }

    @Override
    public AbstractButtonData getActionBarRightButton() {
        return null;
    }

    @Override
    public CharSequence getActionBarTitle() {
        return getString(R.string.favorites_key);
    }
}
