/*
 * Shows the favorites list, where swiping a row offers a delete action, and offers an Edit button
 * that switches to ModifyFavoritesActivity. The list fragment is built only once the manager is
 * ready and only on a fresh start; the fragment manager itself restores the added fragment after
 * recreation. The two favorites screens swap with each other rather than stacking, using CLEAR_TOP
 * and finish.
 */
package com.welvera.android.domovea.ui.smartphone.favorites;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.DataObject;
import com.welvera.android.domovea.persistence.dao.DeviceOrderType;
import com.welvera.android.domovea.services.NotConnectedException;
import com.welvera.android.domovea.services.favorites.FavoriteService;
import com.welvera.android.domovea.services.items.ItemsService;
import com.welvera.android.domovea.ui.common.devices.DeviceListFragment;
import com.welvera.android.domovea.ui.common.favorites.SwipeAction;
import com.welvera.android.domovea.ui.common.favorites.SwipeActionBuilder;
import com.welvera.android.domovea.ui.common.support.activity.actionbar.ButtonData;
import com.welvera.android.domovea.ui.smartphone.support.activity.DomoveaSmartphoneActionBarActivity;

public class FavoritesActivity extends DomoveaSmartphoneActionBarActivity {

	private final static String TAG = FavoritesActivity.class.getSimpleName();

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smartphone_favorites_favoritesactivity);
	}

	@Override
	public ButtonData getActionBarRightButton() {
		final View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				final Intent intent = new Intent();
				intent.setClass(FavoritesActivity.this, ModifyFavoritesActivity.class);
				// CLEAR_TOP removes anything above an existing ModifyFavoritesActivity in the
				// task. Finishing this screen then ensures only one of the two favorites screens
				// remains.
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
		// Adding the fragment only on a fresh start prevents a second copy from stacking on the
		// one restored after recreation.
		if (savedInstanceState == null) {
			final ItemsService itemService = this.manager.getBusinessService(ItemsService.class);
			final FavoriteService favoriteService = this.manager.getBusinessService(FavoriteService.class);
			try {
				// If the favorite root cannot be fetched, the catch below only logs. No list is
				// added and the frame stays empty.
				final DeviceListFragment deviceListFragment = DeviceListFragment.newInstance(itemService.getFavoriteRoot(), null, false, DeviceOrderType.FAVORITE);
				// Every row gets a delete swipe action bound to that row's own dataObject.
				deviceListFragment.setSwipeActionBuilder(new SwipeActionBuilder() {

					@Override
					public SwipeAction createSwipeAction(final DataObject dataObject) {
						final SwipeAction swipeAction = new SwipeAction();
						swipeAction.buttonLabelId = R.string.delete_key;
						swipeAction.action = new Runnable() {

							@Override
							public void run() {
								try {
									// A not-connected failure is only logged, with no message to
									// the user.
									favoriteService.removeFavorite(dataObject);
								} catch (final NotConnectedException e) {
									Log.w(TAG, "NotConnected exception ignored", e);
								}
							}
						};
						return swipeAction;
					}
				});
				// The "deviceList" tag allows the fragment to be looked up again later.
				this.getSupportFragmentManager().beginTransaction()
						.add(R.id.frameLayout, deviceListFragment, "deviceList")
						.show(deviceListFragment).commit();
			} catch (final NotConnectedException e) {
				Log.w(TAG, "NotConnected exception ignored", e);
			}
		}
	}
}
