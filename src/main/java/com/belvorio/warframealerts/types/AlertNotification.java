/*
 * Ties an alert's guid to a numeric row id in the notifications content provider and uses that
 * pair as the tag and id of an Android notification. saveFor finds or creates the row, so one guid
 * keeps one id, and showOn and cancelFrom then post and remove the notification under that same
 * pair. The id, guid and expiry travel as a Bundle wrapped in a Parcel.
 */
package com.belvorio.warframealerts.types;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Comparator;

import timber.log.Timber;
import com.belvorio.warframealerts.sync.provider.contract.AlertNotificationContract;

public class AlertNotification implements Parcelable, Comparator<AlertNotification> {
	private Integer id;
	private String guid;
	private AlertDate expiry;
	public static final Creator<AlertNotification> CREATOR = new Creator<AlertNotification>() {
		@Override
		public AlertNotification createFromParcel(Parcel source) {
			return new AlertNotification(source);
		}

		@Override
		public AlertNotification[] newArray(int size) {
			return new AlertNotification[size];
		}
	};

	public AlertNotification() {
	}

	public AlertNotification(Cursor cursor) {
		setId(
				cursor.getInt(
						cursor.getColumnIndex(
								"_id")
				)
		);
		// String.valueOf turns a null guid into the text "null".
		setGuid(String.valueOf(
				cursor.getString(
						cursor.getColumnIndex(
								"guid")
				))
		);
		setExpiry(
				new AlertDate(
						cursor.getString(
								cursor.getColumnIndex(
										"expiry"
								)
						)
				)
		);

	}

	public AlertNotification(Bundle bundle) {
		// _id is optional, so a notification that has not been saved yet keeps a null id.
		if (bundle.containsKey("_id")) {
			setId(bundle.getInt("_id"));
		}
		setGuid(bundle.getString("guid"));
		setExpiry(bundle.getParcelable("expiry"));
	}

	protected AlertNotification(Parcel in) {
		this(in.readBundle(AlertNotification.class.getClassLoader()));
	}

	public AlertNotification(AlertItem event) {
		setGuid(event.getGuid());
		setExpiry(event.getExpiry());
	}

	/**
	 * Create an AlertNotification instance, using the Notifications Database for processing.
	 *
	 * @param context Android context, can be Activity
	 * @param event   AlertItem instance to create.
	 * @return The AlertNotification instance created.
	 */
	public static AlertNotification saveFor(Context context, AlertItem event) {
		AlertNotification notification = new AlertNotification(event);
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(
					AlertNotificationContract.AlertNotifications.CONTENT_URI,
					null,
					"guid=?",
					new String[]{event.getGuid()},
					null
			);
			// An existing row for this guid is reused, so repeated calls for one alert return the
			// same id without inserting again.
			if (cursor != null) {
				cursor.moveToFirst();
				if (cursor.getCount() > 0) {
					notification.setId(cursor.getInt(cursor.getColumnIndex("_id")));
					return notification;
				}
			}
		} catch (Exception ex) {
			//TODO: debug/firebase exception
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// Reached when no row matched or the lookup threw. The new id is parsed from the second
		// path segment of the returned URI, so the insert URI must carry the row id in that
		// position.
		ContentValues values = new ContentValues();
		values.put("guid", event.getGuid());
		values.put("expiry", event.getExpiry().toString());
		Uri uri = context.getContentResolver().insert(
				AlertNotificationContract.AlertNotifications.CONTENT_URI,
				values
		);
		Timber.d("row" + uri.toString());
		notification.setId(Integer.valueOf(uri.getPathSegments().get(1)));
		return notification;
	}

	/**
	 * String.valueOf makes a null guid compare as the text "null" instead of throwing.
	 */
	public int compareGuids(AlertNotification lhs, AlertNotification rhs) {
		return String.valueOf(lhs.getGuid()).compareTo(String.valueOf(rhs.getGuid()));
	}

	public Bundle toBundle() {
		Bundle bundle = new Bundle();
		// getId is unboxed here, so the id must already be set (by saveFor or by a Bundle with
		// _id) before toBundle or writeToParcel runs.
		bundle.putInt("_id", getId());
		bundle.putString("guid", getGuid());
		bundle.putParcelable("expiry", getExpiry());
		return bundle;
	}

	/**
	 * Uses the guid as tag and the row id as id; this must be the same pair that showOn used for
	 * the alert.
	 */
	public AlertNotification cancelFrom(NotificationManager mgr) {
		mgr.cancel(getGuid(), getId());
		return this;
	}

	public AlertNotification showOn(NotificationManager mgr, Notification not) {
		mgr.notify(getGuid(), getId(), not);
		return this;
	}

	public AlertNotification setExpiry(AlertDate expiry) {
		this.expiry = expiry;
		return this;
	}

	public AlertNotification setId(Integer id) {
		this.id = id;
		return this;
	}

	public AlertNotification setGuid(String guid) {
		this.guid = guid;
		return this;
	}

	public Integer getId() {
		return id;
	}

	public String getGuid() {
		return guid;
	}

	@Override
	public int compare(AlertNotification lhs, AlertNotification rhs) {
		return compareGuids(lhs, rhs);
	}

	public AlertDate getExpiry() {
		return expiry;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeBundle(toBundle());
	}
}
