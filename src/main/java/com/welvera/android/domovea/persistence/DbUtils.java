package com.welvera.android.domovea.persistence;

import android.database.Cursor;
import android.util.Log;

import com.welvera.android.domovea.bo.HourValue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

/**
 * Static helpers that convert between cursor columns and Java values: booleans as 0/1, dates as
 * epoch milliseconds, and NULL columns as null wrappers.
 */
public class DbUtils {

	private static final String TAG = DbUtils.class.getSimpleName();

	/**
	 * Returns boolean equivalent of the data stored on <b>index</b> position in
	 * the current row of this <b>cursor</b>. Recognized SQLite integer values :
	 * 0 - false, 1 - true.
	 * 
	 * @param cursor
	 *            source cursor
	 * @param index
	 *            the column index within the current row
	 * @return true if the stored value is 1, false otherwise
	 */
	public static boolean getBoolean(Cursor cursor, int index) {
		// Any stored value other than 1, such as 2 or -1, reads as false.
		return cursor.getInt(index) == 1;
	}

	/**
	 * Returns the SQLite equivalent value for the <b>value</b>
	 * 
	 * @param value
	 * @return 1 = true, 0 = false
	 */
	public static int parseBoolean(boolean value) {
		return value ? 1 : 0;
	}

	/**
	 * Returns the date for the time value in milliseconds stored on
	 * <b>index</b> position in the current row of this <b>cursor</b>.
	 * 
	 * @param cursor
	 *            source cursor
	 * @param index
	 *            the column index within the current row
	 * @return date of cursor's data
	 */
	public static Date getDate(Cursor cursor, int index) {
		Long timestamp = cursor.isNull(index) ? null : cursor.getLong(index);
		Date time = null;
		if (timestamp != null) {
			Calendar calendar = Calendar.getInstance();
			// The column holds epoch milliseconds, the form parseDate writes.
			calendar.setTimeInMillis(timestamp);
			time = calendar.getTime();
		}
		return time;
	}
	
	/**
	 * Packs the calendar's year and day of year into one number, year * 1000 + day, by padding the
	 * day to three digits. Example: 5 February 2014 is day 36, padded to "036", giving 2014036. 31
	 * December 2016 gives 2016366. Values sort in date order but are not a day count: 2014365 is
	 * followed by 2015001. Both fields follow the calendar's own time zone.
	 */
	public static int getAbsoluteDay(final Calendar cal) {
		String sYear = Integer.toString(cal.get(Calendar.YEAR));
		String sDayOfYear = Integer.toString(cal.get(Calendar.DAY_OF_YEAR));
		if(sDayOfYear.length() == 1) {
			sDayOfYear = "00" + sDayOfYear;
		} else if(sDayOfYear.length() == 2) {
			sDayOfYear = "0" + sDayOfYear;
		}
		return Integer.parseInt(sYear + sDayOfYear);
	}	

	public static HourValue getHourValue(Cursor cursor, int indexFixed, int indexMin, int indexMax) {
		HourValue hv;

		// A non-NULL fixed column wins. Otherwise both the min and the max column must be
		// non-NULL, and a missing bound yields null rather than a half-filled HourValue.
		Double val = getDouble(cursor, indexFixed);
		if (val != null) {
			hv = new HourValue(val);
		} else {
			val = getDouble(cursor, indexMin);
			Double valeurMax = getDouble(cursor, indexMax);
			if (val != null && valeurMax != null) {
				hv = new HourValue(val, valeurMax);
			} else {
				hv = null;
			}
		}
		return hv;
	}

	public static HourValue getHourValue(Cursor cursor, int index) {

		return getHourValue(cursor, index, index, index);
	}
	
	/**
	 * Returns the time value in milliseconds will be stored on in the current
	 * row.
	 * 
	 * @param date
	 *            a java.util.Date date.
	 * 
	 * @return the date time value, 0 if date is null
	 */
	public static long parseDate(Date date) {
		// A null date is stored as 0, so after reading back it cannot be told apart from the epoch
		// instant.
		long time = 0;
		if (date != null) {
			time = date.getTime();
		}
		return time;
	}

	/**
	 * Returns the Float value stored on <b>index</b> position in the current
	 * row.
	 * 
	 * @param cursor
	 *            source cursor
	 * @param index
	 *            the column index within the current row
	 * @return Float value of cursor's data, null if data is NULL
	 */
	public static Float getFloat(Cursor cursor, int index) {
		// getString serves as the NULL test because the primitive getters cannot return null.
		// Without it, a NULL column would come back as a number. getDouble and getInteger below
		// use the same test.
		return (cursor.getString(index) == null ? null : cursor.getFloat(index));
	}

	/**
	 * Returns the Double value stored on <b>index</b> position in the current
	 * row. Be aware of null value stored in this column
	 * 
	 * @param cursor
	 *            source cursor
	 * @param index
	 *            the column index within the current row
	 * @return Double value of cursor's data, null if data is NULL
	 */
	public static Double getDouble(Cursor cursor, int index) {
		return (cursor.getString(index) == null ? null : cursor.getDouble(index));
	}

	/**
	 * Returns the Integer value stored on <b>index</b> position in the current
	 * row. Be aware of null value stored in this column
	 * 
	 * @param cursor
	 *            source cursor
	 * @param index
	 *            the column index within the current row
	 * @return Integer value of cursor's data, null if data is NULL
	 */
	public static Integer getInteger(Cursor cursor, int index) {
		return (cursor.getString(index) == null ? null : cursor.getInt(index));
	}

	/**
	 * Returns a byte array representing serializable object
	 * 
	 * @param s
	 *            the serializable object
	 * @return the byte stream data, null if error occurres during serialization
	 */
	public static byte[] serialize(Serializable s) {
		byte[] bytes = null;

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream oos;

		try {
			oos = new ObjectOutputStream(bos);
			oos.writeObject(s);
			// flush pushes buffered object data into bos before toByteArray copies it. Without it,
			// the array can come out short.
			oos.flush();
			bytes = bos.toByteArray();

			oos.close();
			bos.close();
		} catch (IOException e) {
			// Failures such as a non-serializable field end up here and show only as the null
			// return.
			Log.e(TAG, "Error during serialization", e);
		}

		return bytes;
	}

	/**
	 * Create an object from byte array serialize
	 * 
	 * @param bytes
	 *            byte array needs deserialize
	 * @return An object, null if error occurres during deserialization
	 */
	public static Object deserialize(byte[] bytes) {
		Object o = null;

		if (bytes == null)
			return null;

		ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
		ObjectInputStream ois;

		try {
			ois = new ObjectInputStream(bis);
			o = ois.readObject();

			ois.close();
			bis.close();
		} catch (IOException e) {
			Log.e(TAG, "Error dure deserialization", e);
		} catch (ClassNotFoundException e) {
			// Raised when the bytes name a class that is not on the classpath. A null input and
			// unreadable bytes both return null, so callers cannot tell them apart.
			Log.e(TAG, "Error dure deserialization", e);
		}

		return o;
	}

}
