package com.welvera.android.domovea.ui.common.support.tools;

import android.app.Activity;
import android.content.Intent;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.bo.Camera;
import com.welvera.android.domovea.bo.DataObject;
import com.welvera.android.domovea.bo.Group;
import com.welvera.android.domovea.ui.common.support.activity.DomoveaActivity;
import com.welvera.android.domovea.ui.tablet.cameras.CameraDetailActivity;
import com.welvera.android.domovea.ui.tablet.devices.DeviceDetailFragment;
import com.welvera.android.domovea.ui.tablet.devices.DevicesActivity;

/**
 * Diese Klasse stellt eine Handlung dar, deren Ziel ist, ein {@link DataObject} in der richtigen Activity anzuzeigen.
 * <p>
 * Die Bestimmung der Activity hängt ab von:
 * </p>
 * <ul>
 * <li>ist der Bildschirm ein Smartphone oder ein Tablet</li>
 * <li>ist die Gerätedetail-Ansicht auf dem Smartphone freigegeben</li>
 * <li>der Art des {@link DataObject} (Gruppe, Kamera oder Gerät)</li>
 * </ul>
 * <p>
 * Eine Activity, die {@link DataObjectAction.DataObjectActionInterceptor} implementiert, kann die Handlung abfangen.
 * </p>
 * 
 * Um diese Handlung auszulösen, wird einfach {@link #run(DataObject)} aufgerufen, oder man benutzt {@link #getRunnable(DataObject)}, um ein Runnable daraus zu machen.
 * 
 */
public class DataObjectAction
{
	private final DomoveaActivity activity;

	/**
	 * Erzeugt eine neue Handlung.
	 * 
	 * @param activity activity
	 */
	public DataObjectAction(final Activity activity)
	{
		// The activity must be a DomoveaActivity; any other Activity makes this cast throw
		// ClassCastException.
		this.activity = (DomoveaActivity) activity;
	}

	/**
	 * Löst die Handlung aus. Wenn die aktuelle {@link Activity} {@link DataObjectActionInterceptor}
	 * implementiert, wird zuerst ihr {@link DataObjectActionInterceptor#interceptAction(DataObject)} aufgerufen.
	 */
	public void run(final DataObject dataObject)
	{
		final DataObjectActionInterceptor dataObjectActionInterceptor = activity instanceof DataObjectActionInterceptor ? (DataObjectActionInterceptor) activity : null;

		boolean isIntercepted = false;
		if (dataObjectActionInterceptor != null)
		{
			// An interceptor that returns true consumes the action, and nothing below runs.
			isIntercepted = dataObjectActionInterceptor.interceptAction(dataObject);
		}

		if (!isIntercepted)
		{
			// Both flags are read from resources, so they can differ by device configuration.
			boolean isTablet = activity.getResources().getBoolean(R.bool.isTablet);
			final boolean tabletDevicesActivated = activity.getResources().getBoolean(R.bool.tabletDevicesActivated);

			if (isTablet)
			{
				// On tablets, groups and cameras open activities and every other object opens the
				// detail dialog; tabletDevicesActivated is only consulted on smartphones.
				if (dataObject instanceof Group)
				{
					//Open Devices in TabletOnly
					IntentHelper.goToActivity(activity, DevicesActivity.class, activity.getTitle(), new IntentHelper.IntentPutExtra()
					{
						@Override
						public void putExtra(Intent intent)
						{
							intent.putExtra("Group", dataObject);
						}
					});
				}
				else if (dataObject instanceof Camera)
				{
					//Open the camera activities
					IntentHelper.goToActivity(activity, CameraDetailActivity.class, activity.getTitle(), new IntentHelper.IntentPutExtra()
					{
						@Override
						public void putExtra(Intent intent)
						{
							intent.putExtra("Camera", (Camera) dataObject);
						}
					});
				}
				else
				{
					//Open the device detail for other types of devices
					final DeviceDetailFragment fragment = DeviceDetailFragment.newInstance(dataObject);
					// The dialog closes itself through this runnable.
					fragment.setCloseDetailRunnable(new Runnable()
					{
						@Override
						public void run()
						{
							fragment.dismiss();
						}
					});
					// Shown as a dialog tagged "deviceDetail" in the support fragment manager.
					fragment.show(activity.getSupportFragmentManager(), "deviceDetail");
				}
			}
			else
			{
				// Cameras are checked first, so they open the camera screen even when
				// tabletDevicesActivated is false.
				if (dataObject instanceof Camera)
				{
					//Open the cameras activity
					IntentHelper.goToActivity(activity, com.welvera.android.domovea.ui.smartphone.cameras.CameraDetailActivity.class, activity.getTitle(), new IntentHelper.IntentPutExtra()
					{
						@Override
						public void putExtra(Intent intent)
						{
							intent.putExtra("Camera", dataObject);
						}
					});
				}
				else if (dataObject instanceof Group || !tabletDevicesActivated)
				{
					//Open the group activity
					IntentHelper.goToActivity(activity, com.welvera.android.domovea.ui.smartphone.devices.DevicesActivity.class, activity.getTitle(), new IntentHelper.IntentPutExtra()
					{
						@Override
						public void putExtra(Intent intent)
						{
							// With tabletDevicesActivated false, single devices also arrive here
							// under the "DataObject" key, not only groups.
							intent.putExtra("DataObject", dataObject);
						}
					});
				}
				else
				{
					//Open the device detail
					final DeviceDetailFragment fragment = DeviceDetailFragment.newInstance(dataObject);
					fragment.setCloseDetailRunnable(new Runnable()
					{
						@Override
						public void run()
						{
							fragment.dismiss();
						}
					});
					fragment.show(activity.getSupportFragmentManager(), "deviceDetail");
				}
			}
		}
	}

	/**
	 * Creates a runnable out of the action.
	 * 
	 * @return die erzeugte Runnable
	 */
	public Runnable getRunnable(final DataObject dataObject)
	{
		return new Runnable()
		{
			@Override
			public void run()
			{
				// The action runs when the Runnable runs, so the interceptor and the resource
				// flags are read then, not at creation.
				DataObjectAction.this.run(dataObject);
			}
		};
	}

	/**
	 * Fängt die Handlung in einer spezifischen Activity ab.
	 */
	public interface DataObjectActionInterceptor
	{
		/**
		 * Wird aufgerufen, um die Handlung für ein Objekt abzufangen.
		 * 
		 * @return true, falls die Handlung abgefangen wurde und nicht weiter ausgeführt werden soll
		 */
		boolean interceptAction(DataObject dataObject);
	}
}
