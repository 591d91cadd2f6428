/*
 * Backs a list that mixes category header rows and notification rows: setModel replaces the
 * contents, getView inflates or recycles a cell, and prepareCellView fills it according to the
 * row's kind. Notification rows show the date, title, message and a severity or security icon,
 * while header rows show only the category label. Clicking a notification row runs its goToDetail
 * action on a new thread, and header clicks are ignored.
 */
package com.welvera.android.domovea.ui.common.notifications;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.welvera.android.domovea.R;
import com.welvera.android.domovea.services.notifications.NotificationSeverityEnum;
import com.welvera.android.domovea.services.notifications.NotificationTypeEnum;
import com.welvera.android.domovea.ui.common.support.adapter.DomoveaAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Entries are expected to be NotificationModel rows or CategoryEnum headers; prepareCellView casts
 * anything else to CategoryEnum, which throws ClassCastException.
 */
public class NotificationListAdapter extends DomoveaAdapter implements ListAdapter, AdapterView.OnItemClickListener {

	/** The actual list contents. */
	protected final List<Object> notifications = new ArrayList<Object>();

	public NotificationListAdapter(Context context) {
		super(context);
	}

	/**
	 * Update model contents
	 * 
	 * @param model
	 *            the new model to set.
	 */
	public void setModel(List<Object> model) {
		// Copies the given items into the adapter's own list, so later changes to the caller's
		// list show only after setModel is called again.
		notifications.clear();
		notifications.addAll(model);
		notifyDataSetChanged();
	}

	/** {@inheritDoc} */
	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable across setModel calls.
		return position;
	}

	/** Viewholder holding notification cell view. */
	public static class CellHolder {
		public TextView categoryName;
		public TextView notificationDate;
		public TextView notificationTitle;
		public TextView notificationMessage;
		public ImageView notificationSeverityImage;
		public ImageView arrowImage;
		public LinearLayout layout;
	}

	/** {@inheritDoc} */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		CellHolder holder;
		// A cell is inflated only when no recycled view is offered; its holder is stored as the
		// tag so recycled views skip the findViewById lookups.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.smartphone_notification_cell, null);
			holder = new CellHolder();

			holder.categoryName = (TextView) convertView.findViewById(R.id.category_name);
			holder.layout = (LinearLayout) convertView.findViewById(R.id.layout);
			holder.notificationTitle = (TextView) convertView.findViewById(R.id.notification_title);
			holder.notificationMessage = (TextView) convertView.findViewById(R.id.notification_message);
			holder.notificationDate = (TextView) convertView.findViewById(R.id.notification_date);
			holder.notificationSeverityImage = (ImageView) convertView.findViewById(R.id.notification_severity_image);
			holder.arrowImage = (ImageView) convertView.findViewById(R.id.arrow_image);

			convertView.setTag(holder);
		} else {
			holder = (CellHolder) convertView.getTag();
		}
		prepareCellView(holder, position);

		return convertView;
	}

	/** Prepare a cell view to display a notification or a category header. */
	protected void prepareCellView(CellHolder holder, int position) {

		// Each branch sets the visibility of every part, so a recycled cell that last showed a
		// header displays correctly as a notification, and the reverse.
		Object notificationObject = notifications.get(position);
		if (notificationObject instanceof NotificationModel) {
			NotificationModel notification = (NotificationModel) notificationObject;
			holder.categoryName.setVisibility(View.GONE);
			holder.layout.setVisibility(View.VISIBLE);
			holder.notificationSeverityImage.setVisibility(View.VISIBLE);
			holder.arrowImage.setVisibility(View.VISIBLE);

			// Built on each call with the default locale and time zone, in the same format as the
			// detail screen.
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yy - HH:mm:ss"); //$NON-NLS-1$
			holder.notificationDate.setText(sdf.format(notification.notification.date));

			if (notification.notification.notificationType == NotificationTypeEnum.DOORPHONE_NOTIFICATION) {
				holder.notificationTitle.setText(R.string.label_doorphone_somebody_rang_key);
				holder.notificationMessage.setText(notification.notification.message);
			} else if (notification.notification.notificationType == NotificationTypeEnum.SECURITY_NOTIFICATION) {
				holder.notificationTitle.setText(R.string.security_key);
				holder.notificationMessage.setText(ctx.getString(notification.notification.getSecurityMessageLabelId()));
			} else {
				holder.notificationTitle.setText(notification.notification.title);
				holder.notificationMessage.setText(notification.notification.message);
			}

			// Non-security rows take their icon from the severity; security rows use the
			// notification's own list drawable, which stays visible from the earlier setVisibility
			// call.
			if (notification.notification.notificationType != NotificationTypeEnum.SECURITY_NOTIFICATION) {

				// RING, ALERT and WARNING have icons; a null or any other severity hides the icon.
				if (getSeverityImageId(notification.notification.notificationSeverity) == null) {
					holder.notificationSeverityImage.setVisibility(View.GONE);
				} else {
					holder.notificationSeverityImage.setImageResource(getSeverityImageId(notification.notification.notificationSeverity));
					holder.notificationSeverityImage.setVisibility(View.VISIBLE);
				}
			} else {
				holder.notificationSeverityImage.setImageResource(notification.notification.getDrawableResourceIdForList());
			}

		} else {
			// Anything that is not a NotificationModel is drawn as a category header showing only
			// its label.
			CategoryEnum category = (CategoryEnum) notificationObject;

			holder.categoryName.setVisibility(View.VISIBLE);
			holder.layout.setVisibility(View.GONE);
			holder.notificationSeverityImage.setVisibility(View.GONE);
			holder.arrowImage.setVisibility(View.GONE);

			holder.categoryName.setText(category.labelId);
		}

	}

	/**
	 * Returns a boxed Integer so that null can mark a severity without an icon, including a null
	 * severity.
	 */
	private Integer getSeverityImageId(final NotificationSeverityEnum notificationSeverity) {
		Integer result = null;
		if (notificationSeverity != null) {
			switch (notificationSeverity) {
			case RING:
				result = R.drawable.stateindication_state_notif_bell;
				break;
			case ALERT:
				result = R.drawable.stateindication_state_notif_alarm;
				break;
			case WARNING:
				result = R.drawable.stateindication_state_notif_alert;
				break;
			default:
				break;
			}
		}
		return result;
	}

	/** {@inheritDoc} */
	@Override
	public int getCount() {
		return notifications.size();
	}

	/** {@inheritDoc} */
	@Override
	public Object getItem(int position) {
		return notifications.get(position);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Header rows do nothing; a notification row's goToDetail is started on a new thread, so
		// it runs off the thread that delivered the click.
		Object ob = notifications.get(position);
		if (ob instanceof NotificationModel) {
			NotificationModel model = (NotificationModel) ob;
			new Thread(model.goToDetail).start();
		}

	}
}
