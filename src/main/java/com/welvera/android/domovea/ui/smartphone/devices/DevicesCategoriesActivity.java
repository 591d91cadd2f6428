/*
 * Lets the user pick device categories to filter by and returns them to the caller. The list
 * itself is in DevicesCategoriesFragment. Cancel goes back without setting a result. OK reads the
 * fragment's selection, stores the category ordinals under "categoriesFilter" in the launching
 * Intent, and returns that Intent with RESULT_OK.
 */
package com.welvera.android.domovea.ui.smartphone.devices;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.connector.common.CategoryEnum;
import com.welvera.android.domovea.ui.common.support.activity.actionbar.AbstractButtonData;
import com.welvera.android.domovea.ui.common.support.activity.actionbar.ButtonData;
import com.welvera.android.domovea.ui.smartphone.support.activity.DomoveaSmartphoneActionBarActivity;

import java.util.ArrayList;
import java.util.List;

public class DevicesCategoriesActivity extends DomoveaSmartphoneActionBarActivity {


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smartphone_devices_categoriesactivity);
	}

	@Override
	public CharSequence getActionBarTitle() {
		//no title
		return "";
	}

	@Override
	public ButtonData getActionBarLeftButton() {
		View.OnClickListener l = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();

			}
		};

		return new ButtonData(l, getString(R.string.cancel_key), false);
	}


	@Override
	public AbstractButtonData getActionBarRightButton() {
		View.OnClickListener l = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DevicesCategoriesFragment devicesCategoriesFragment = (DevicesCategoriesFragment) getSupportFragmentManager()
						.findFragmentById(R.id.main_fragment);
				List<CategoryEnum> categories = devicesCategoriesFragment
						.getSelectedItems();

				// Reusing the launching Intent sends its original extras back along with the
				// filter.
				Intent intent = getIntent();
				ArrayList<Integer> categoriesInt = new ArrayList<Integer>();
				// Ordinals tie the result to CategoryEnum's declaration order, so the receiving
				// side must decode them with the same enum.
				for (CategoryEnum category : (ArrayList<CategoryEnum>) categories) {
					if (!CategoryEnum.ALL.equals(category)) {
						// ALL category is useless since it replace all the rest
						categoriesInt.add(category.ordinal());
					}
				}
				intent.putIntegerArrayListExtra("categoriesFilter",
						categoriesInt);
				// If only ALL was selected the list is empty, and DevicesActivity.onResume treats
				// that as no filter.
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		};

		return new ButtonData(l, getString(R.string.ok_key), false);
	}



}
