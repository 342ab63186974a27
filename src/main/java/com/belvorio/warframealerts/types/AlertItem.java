/*
 * Holds one alert as typed fields plus the raw JSON it was built from, and converts it between the
 * alerts content provider, Bundles and Parcels. An item is built from a model Alert or its string
 * map, from a provider row, or from a Bundle. When it is read back from a row or a Bundle, mission
 * type, location, faction and rewards are rebuilt from the stored JSON, so jsonData is what
 * carries them through storage. Each instance can also act as a Comparator that orders alerts by
 * calling the getters named in SORT_KEYS through reflection. The remaining methods are display
 * helpers for remaining time, duration, progress and rewards.
 */
package com.belvorio.warframealerts.types;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.firebase.crash.FirebaseCrash;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UnknownFormatConversionException;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;
import com.belvorio.warframealerts.locale.LocaleManager;
import com.belvorio.warframealerts.model.Alert;
import com.belvorio.warframealerts.model.Platform;
import com.belvorio.warframealerts.sync.provider.contract.AlertContract;

/**
 * Alert data object that round-trips through the content provider (Cursor,
 * ContentProviderOperation), Bundles and Parcels; the Parcel form is always the Bundle form from
 * toBundle.
 */
public class AlertItem implements Parcelable, Comparator<AlertItem> {

	private String guid;
	private Platform platform;
	private AlertDate activation, expiry;
	private SplitText location;
	private LocalizedText missionType;
	private LocalizedText faction;
	private AlertRewards rewards;
	private JSONObject jsonData;
	private SourcePath sourcePath;
	/**
	 * Returns null instead of throwing when the bundled JSON fails to parse, so callers that read
	 * an AlertItem from a Parcel must allow for a null result.
	 */
	public static final Creator<AlertItem> CREATOR = new Creator<AlertItem>() {
		@Override
		public AlertItem createFromParcel(Parcel source) {
			AlertItem returnItem = null;
			try {
				returnItem = new AlertItem(source);
			} catch (JSONException ex) {
				ex.printStackTrace();
			}
			return returnItem;
		}

		@Override
		public AlertItem[] newArray(int size) {
			return new AlertItem[size];
		}
	};

	/**
	 * Getter names that compareItems tries in order; a later key decides only when every earlier
	 * key compared equal or was skipped.
	 */
	public static final String[] SORT_KEYS = new String[]{
			"getGuid",
			"getVersion",
			"getPlatform",
			"getMissionType",
			"getLocation",
			"getFaction",
			"getRewards",
			"getActivation",
			"getExpiry",
			"getSourcePath",
			"getNotificationID"
	};

	/**
	 * Leaves every field null, so dates, platform and the JSON-derived fields must be set before
	 * calling the helpers that dereference them.
	 */
	public AlertItem() {
	}

	/**
	 * Reads only the guid, platform, activation, expiry, jsonData and sourcepath columns; the
	 * mission_type, location and faction columns written by toContentOperation are not read, and
	 * those values come from jsonData instead. A null or empty jsonData leaves them and rewards
	 * null.
	 */
	public AlertItem(Cursor cursor) throws JSONException {
		setGuid(cursor.getString(cursor.getColumnIndex("guid")));
		//TODO: GUID validation
		//TODO: Platform validation
		setPlatform(cursor.getString(cursor.getColumnIndex("platform")));
		setActivation(new AlertDate(cursor.getString(cursor.getColumnIndex("activation"))));
		setExpiry(new AlertDate(cursor.getString(cursor.getColumnIndex("expiry"))));
		String jsonString = cursor.getString(cursor.getColumnIndex("jsonData"));
		if (jsonString != null && jsonString.length() > 0) {
			//TODO: check for errors unserializizing source
			JSONObject jsonObj = new JSONObject(jsonString);
			Alert alert = new Alert(jsonObj);
			setJsonData(jsonObj);
			setMissionType(new LocalizedText(alert.getMissionType()));
			setLocation(new SplitText(alert.getLocation()));
			setFaction(new LocalizedText(alert.getFaction()));
			setRewards(new AlertRewards(alert.getRewards()));
		}
		// A null sourcepath column becomes UNKNOWN through fromString.
		setSourcePath(SourcePath.fromString(cursor.getString(cursor.getColumnIndex("sourcepath"))));
	}

	/**
	 * Reads the keys written by toBundle: platform arrives as its id string and is resolved
	 * through Platform.fromId, and activation and expiry arrive as Parcelable AlertDates.
	 */
	public AlertItem(Bundle bundle) throws JSONException {
		//TODO: check actual contents
		setGuid(bundle.getString("guid"));
		setPlatform(bundle.getString("platform"));
		setActivation((AlertDate) bundle.getParcelable("activation"));
		setExpiry((AlertDate) bundle.getParcelable("expiry"));
		// As in the Cursor constructor, a Bundle without "jsonData" leaves faction, location, mission
		// type and rewards null.
		if (bundle.containsKey("jsonData")) {
			JSONObject jsonObj = new JSONObject(bundle.getString("jsonData"));
			Alert alert = new Alert(jsonObj);
			setJsonData(jsonObj);
			setMissionType(new LocalizedText(alert.getMissionType()));
			setLocation(new SplitText(alert.getLocation()));
			setFaction(new LocalizedText(alert.getFaction()));
			setRewards(new AlertRewards(alert.getRewards()));
		}
		if (bundle.containsKey("sourcepath")) {
			setSourcePath(SourcePath.fromString(bundle.getString("sourcepath")));
		} else {
			setSourcePath(SourcePath.UNKNOWN);
		}
	}

	protected AlertItem(Parcel in) throws JSONException {
		this(in.readBundle(AlertItem.class.getClassLoader()));
	}

	public AlertItem(Alert alert, SourcePath sourcePath) {
		setSourcePath(sourcePath);
		setFromData(alert);
	}

	public AlertItem(Map<String, String> values, SourcePath sourcePath) {
		setFromData(new Alert(values));
		setSourcePath(sourcePath);
	}

	/**
	 * Returns an AlertItem given a GUID.
	 * Notice: May return Null on no result.
	 */
	public static AlertItem findByGuid(Context context, String guid) {
		Timber.d("call:FindByGUID(" + guid + ")");
		Cursor cursor = null;
		AlertItem item = null;
		try {
			// The guid is appended as an already-encoded path segment, so it goes into the item
			// URI unchanged.
			Uri alertUri = AlertContract.Alerts.CONTENT_URI.buildUpon().appendEncodedPath(guid).build();
			Timber.d("AlertURI: " + alertUri.toString());
			cursor = context.getContentResolver().query(
					alertUri,
					null,
					null,
					null,
					null
			);
			// Any failure, including a null cursor from the resolver, is caught below and the
			// method returns null; when rows exist, only the first one is used.
			cursor.moveToFirst();
			if (cursor.getCount() > 0) {
				item = new AlertItem(cursor);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return item;
	}

	/**
	 * Calls the same named getter on both items through reflection for each entry of SORT_KEYS and
	 * returns the first nonzero compareValues result; 0 means every key compared equal or was
	 * skipped.
	 */
	public int compareItems(AlertItem lhs, AlertItem rhs) {
		Integer compareResult = 0;
		//noinspection ConstantConditions
		if (lhs instanceof AlertItem && rhs instanceof AlertItem) {
			for (String sortKey : SORT_KEYS) {
				try {
					Class leftClass = lhs.getClass();
					Class rightClass = rhs.getClass();
					// A key with no public no-argument getter raises NoSuchMethodException, which
					// is printed; that key is then skipped and the comparison goes on.
					Method leftGetter = leftClass.getMethod(sortKey);
					Method rightGetter = rightClass.getMethod(sortKey);
					compareResult = compareValues(leftGetter.invoke(lhs), rightGetter.invoke(rhs));
					if (compareResult != 0) {
						return compareResult;
					}
				} catch (SecurityException ex) {
					ex.printStackTrace();
				} catch (NoSuchMethodException ex) {
					ex.printStackTrace();
				} catch (InvocationTargetException ex) {
					ex.printStackTrace();
				} catch (IllegalAccessException ex) {
					ex.printStackTrace();
				}
			}
		}
		return compareResult;
	}

	/**
	 * Picks the comparison from the runtime type of lhs and casts rhs to that same type. A null on
	 * either side counts as equal, which hands the decision to the next sort key; LocalizedText
	 * compares by key and AlertDate by its Date.
	 */
	public int compareValues(Object lhs, Object rhs) throws IllegalAccessException {
		int result = 0;

		//null result compare underlying values
		if (lhs == null || rhs == null) {
			result = 0; //do nothing
		} else if (lhs instanceof String) {
			result = ((String) lhs).compareTo((String) rhs);
		} else if (lhs instanceof Integer) {
			result = ((Integer) lhs).compareTo((Integer) rhs);
		} else if (lhs instanceof LocalizedText) {
			result = ((LocalizedText) lhs).getKey().compareTo(((LocalizedText) rhs).getKey());
		} else if (lhs instanceof AlertDate) {
			result = ((AlertDate) lhs).getDate().compareTo(((AlertDate) rhs).getDate());
		} else if (lhs instanceof AlertRewards) {
			result = ((AlertRewards) lhs).compareTo(((AlertRewards) rhs));
		} else if (lhs instanceof Platform) {
			result = ((Platform) lhs).compareTo((Platform) rhs);
		} else if (lhs instanceof SourcePath) {
			result = ((SourcePath) lhs).compareTo((SourcePath) rhs);
		}
		/// TODO: implement, sources and others
		else {
			// Any other getter type throws here; it is not caught by compareItems and escapes the
			// comparator.
			throw new IllegalArgumentException("Unsupported Compare:" + String.valueOf(lhs.getClass()));
		}
		return result;
	}

	/**
	 * INSERT writes guid as a column value, while UPDATE selects the existing row by guid and
	 * leaves that column unchanged. Both then set the same remaining columns, so platform, both
	 * dates, mission type, location and faction must be non-null here.
	 */
	public ContentProviderOperation toContentOperation(OperationType type) {
		ContentProviderOperation.Builder builder = null;
		switch (type) {

			case INSERT:
				builder = ContentProviderOperation.newInsert(AlertContract.Alerts.CONTENT_URI);
				builder.withValue("guid", getGuid());
				break;
			case UPDATE:
				builder = ContentProviderOperation.newUpdate(AlertContract.Alerts.CONTENT_URI);
				builder.withSelection("guid=?", new String[]{getGuid()});
				break;
		}
		builder.withValue("platform", getPlatform().getId());
		builder.withValue("activation", getActivation().toString());
		builder.withValue("expiry", getExpiry().toString());
		//TODO: Localized Text cache
		builder.withValue("mission_type", getMissionType().getKey());
		builder.withValue("location", getLocation().getKey());
		builder.withValue("faction", getFaction().getKey());
		// A missing JSON object is reported to crash reporting, and the operation is built without
		// the jsonData column instead of failing.
		try {
			builder.withValue("jsonData", getJsonData().toString());
		} catch (NullPointerException ex) {
			FirebaseCrash.log("NPE in getContentProviderOperation() on COLUMN_NAME_JSONDATA Alert:" + getGuid() + "; Source:" + getSourcePath());
			FirebaseCrash.report(ex);
		}
		// Without a source path the column is left out; when the row is read back, the null
		// sourcepath becomes UNKNOWN.
		if (getSourcePath() != null) {
			builder.withValue(
					"sourcepath",
					getSourcePath().toString()
			);
		}
		return builder.build();
	}

	/**
	 * Builds the form that the Bundle constructor reads back and that writeToParcel wraps;
	 * platform is stored as its id string.
	 */
	public Bundle toBundle() {
		Bundle bundle = new Bundle();
		bundle.putString("guid", getGuid());
		bundle.putString("platform", getPlatform().getId());
		bundle.putParcelable("activation", getActivation());
		bundle.putParcelable("expiry", getExpiry());
		// An item without JSON is read back from this bundle without its JSON fields.
		if (getJsonData() != null) {
			try {
				bundle.putString("jsonData", getJsonData().toString());
			} catch (NullPointerException ex) {
				FirebaseCrash.log("NPE in toBundle() on COLUMN_NAME_JSONDATA Alert:" + getGuid() + "; Source:" + getSourcePath().toString());
				FirebaseCrash.report(ex);
			}
		}
		if (getSourcePath() != null) {
			bundle.putString("sourcepath", getSourcePath().toString());
		}
		return bundle;
	}

	/**
	 * Copies identity and dates from the model, then stores its JSON and builds the display
	 * fields. If toJson fails, the error is reported and jsonData keeps its previous value (null
	 * on a new item), while the other fields are still set.
	 */
	public AlertItem setFromData(Alert alertData) {
		setGuid(alertData.getGuid());
		setPlatform(alertData.getPlatform());
		setActivation(alertData.getActivationDate());
		setExpiry(alertData.getExpiryDate());
		try {
			setJsonData(alertData.toJson());
		} catch (JSONException e) {
			e.printStackTrace();
			FirebaseCrash.log(alertData.getGuid());
			FirebaseCrash.report(e);
		}

		setMissionType(new LocalizedText(alertData.getMissionType()));
		setLocation(new SplitText(alertData.getLocation()));
		setFaction(new LocalizedText(alertData.getFaction()));
		setRewards(new AlertRewards(alertData.getRewards()));
		return this;
	}

	/**
	 * Sets the Platform
	 * Returns 'this' AlertItem() instance.
	 *
	 * @param platform The Platform Type.
	 */
	public AlertItem setPlatform(Platform platform) {
		//TODO:Validate
		this.platform = platform;
		return this;
	}

	public AlertItem setActivation(AlertDate activation) {
		this.activation = activation;
		return this;
	}

	public AlertItem setSourcePath(SourcePath sourcePath) {
		this.sourcePath = sourcePath;
		return this;
	}

	public AlertItem setGuid(String guid) {
		this.guid = guid;
		return this;
	}

	/**
	 * Wraps the Date in an AlertDate; most setters return this so that calls can be chained.
	 */
	public AlertItem setActivation(Date date) {
		return setActivation(new AlertDate(date));
	}

	public AlertItem setJsonData(JSONObject jsonData) {
		this.jsonData = jsonData;
		return this;
	}

	/**
	 * Larger units come from the seconds value by truncating division: a span of 5,400,000 ms
	 * gives 5400 s, 90 min, 1 h and 0 days. A null date is reported and yields 0. Units other than
	 * SECONDS through DAYS throw UnknownFormatConversionException, which the NullPointerException
	 * catch does not absorb.
	 */
	public Long durationIn(TimeUnit timeUnit) {
		Long value = 0L;
		try {
			switch (timeUnit) {
				case SECONDS:
					value = (getExpiry().getMillis() - getActivation().getMillis()) / 1000L;
					break;
				case MINUTES:
					value = durationIn(TimeUnit.SECONDS) / 60L;
					break;
				case HOURS:
					value = durationIn(TimeUnit.MINUTES) / 60L;
					break;
				case DAYS:
					value = durationIn(TimeUnit.HOURS) / 24L;
					break;
				default:
					throw new UnknownFormatConversionException("Unknown Time Unit");

			}
		} catch (NullPointerException ex) {
			FirebaseCrash.report(ex);
		}
		return value;
	}

	/**
	 * Returns a rewards block
	 */
	public String rewardsText(Context context) {
		// Gives one line per reward: credits first when nonzero, then each item as its translated
		// name and count. For 500 credits and two of one item the lines are "500 cr" and "<name>
		// 2x"; with no rewards the result is an empty string.
		List<String> rewardText = new ArrayList<>();
		if (getRewards() != null) {
			if (getRewards().getCredits() != 0) {
				rewardText.add(getRewards().getCredits() + " cr");
			}
			for (RewardItem item : getRewards().getItems()) {
				LocalizedText lt = item.getItem();
				rewardText.add(LocaleManager.getInstance(context).translate(lt.getEncodedKey()) + " " + item.getCount() + "x");
			}
		}
		return TextUtils.join("\n", rewardText);
	}

	public void setRewards(AlertRewards rewards) {
		this.rewards = rewards;
	}

	public void setLocation(SplitText location) {
		this.location = location;
	}

	public void setMissionType(LocalizedText missionType) {
		this.missionType = missionType;
	}

	public AlertItem setExpiry(AlertDate expiry) {
		this.expiry = expiry;
		return this;
	}

	/**
	 * Returns an AlertItem with a new platform.
	 *
	 * @param platform The platform name
	 */
	public AlertItem setPlatform(String platform) {
		//TODO: throw exception on failure to parse.
		return setPlatform(Platform.fromId(platform));
	}

	public AlertItem setExpiry(Date expiry) {
		return setExpiry(new AlertDate(expiry));
	}

	/**
	 * Returns a text desription of how long is remaining for the currently event.
	 */
	public String remainingText() {
		String remaining = "";
		int day = 86400;
		int hour = 3600;
		int minute = 60;
		if (!getExpiry().hasDate()) {
			return remaining;
		}
		Integer left = getExpiry().secondsFromNow();
		if (left < 0) {
			remaining = "EXPIRED";
		} else {
			// A unit is emitted only when strictly more than one of it remains, and seconds are
			// always appended. For example, 90061 s gives "1d 1h 1m 1s", while exactly 3600 s
			// gives "60m 0s".
			if (day < left) {
				Integer days = Integer.valueOf(left / day);
				remaining = remaining.concat(days.toString() + "d ");
				left -= (days * day);
			}
			if (hour < left) {
				Integer hours = Integer.valueOf(left / hour);
				remaining = remaining.concat(hours.toString() + "h ");
				left -= (hours * hour);
			}
			if (minute < left) {
				Integer mins = Integer.valueOf(left / minute);
				remaining = remaining.concat(mins.toString() + "m ");
				left -= (mins * minute);
			}
			remaining = remaining.concat(left.toString() + "s");
		}

		return remaining;
	}

	public void setFaction(LocalizedText faction) {
		this.faction = faction;
	}

	/**
	 * Gives whole minutes left, truncated: 150 s gives "2m" and 59 s gives "0m".
	 */
	public String remainingMinutesText() {
		String remaining = "";
		int minute = 60;
		Integer left = getExpiry().secondsFromNow();
		if (left < 0) {
			remaining = "EXPIRED";
		} else {
			Integer mins = Integer.valueOf(left / minute);
			remaining = mins.toString() + "m";
		}
		return remaining;
	}

	@Override
	public int compare(AlertItem lhs, AlertItem rhs) {
		return compareItems(lhs, rhs);
	}

	/**
	 * Shows the total length of the alert, not the time left: a 90-minute alert gives "90m", and a
	 * null date gives "0m".
	 */
	public String minutesText() {
		return durationIn(TimeUnit.MINUTES) + "m";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * An expiry without a date counts as expired.
	 */
	public boolean isExpired() {
		return (!getExpiry().hasDate() || getExpiry().secondsFromNow() < 0);
	}

	//Gets if the activation and expiry have the same day
	public boolean hasSameExpiryDay() {
		return (getExpiry().formatDate().equals(getActivation().formatDate()));
	}

	/**
	 * Gets progress of event from activation to expiry as a percentage.
	 */
	public Integer getProgressPercent() {
		// Truncates toward zero, so a progress of 0.756 gives 75.
		return Float.valueOf((getProgress() * 100f)).intValue();
	}

	//Gets progress of event from activation to expiration as a fraction
	public Float getProgress() {
		// Defaults to 1 (complete) when either date is missing. The fraction is not clamped: it is
		// negative before activation and above 1 after expiry, and 30 minutes into a 60-minute
		// alert it is 0.5.
		Float progress = 1.0f;
		Date currentDate = new Date();
		if (getActivation().hasDate() && getExpiry().hasDate()) {
			progress = (float) (currentDate.getTime() - getActivation().getMillis()) / (float) (getExpiry().getMillis() - getActivation().getMillis());
		}

		return progress;
	}

	public LocalizedText getMissionType() {
		return missionType;
	}

	public SplitText getLocation() {
		return location;
	}

	public LocalizedText getFaction() {
		return faction;
	}

	public AlertRewards getRewards() {
		return rewards;
	}

	public String getGuid() {
		return guid;
	}

	public Platform getPlatform() {
		return platform;
	}

	/**
	 * Gets the time the alert was activated.
	 */
	public AlertDate getActivation() {
		return activation;
	}

	/**
	 * Gets the time the alert expires.
	 */
	public AlertDate getExpiry() {
		return expiry;
	}

	/**
	 * Rebuilds the model from the stored JSON, which is null when no JSON was loaded.
	 */
	public Alert parseAlert() throws JSONException {
		return new Alert(jsonData);
	}

	public JSONObject getJsonData() {
		return jsonData;
	}

	public SourcePath getSourcePath() {
		return sourcePath;
	}

	/**
	 * The alert's version from its stored JSON, shown after the guid; null without JSON.
	 */
	public String getSecondaryId() {
		return jsonData != null ? jsonData.optString("version", null) : null;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeBundle(toBundle());
	}

}
