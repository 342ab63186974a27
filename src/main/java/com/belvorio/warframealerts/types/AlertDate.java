/*
 * Holds an optional timestamp parsed from either a "yyyy-MM-dd HH:mm:ss" string or a numeric epoch
 * value, and turns it into countdown seconds, milliseconds and display strings. Null or
 * unparseable input leaves date null; accessors check for that and return null, "No Data" or an
 * empty string. Parceling writes the millis as a string and reads it back through parse, whose
 * numeric branch restores the value.
 */
package com.belvorio.warframealerts.types;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Class to Help parse the Date Strings from the Site
 */
public class AlertDate implements Parcelable {

    protected Date date;

    protected AlertDate(Parcel in) {
        date = parse(in.readString());
    }

    public AlertDate(String dateString) {
        this.date = parse(dateString);
    }

    public AlertDate(Date date){
        this.date = date;
    }

    /**
     * Tries the text pattern first, in the default time zone, then falls back to a number;
     * example: "1500000000" fails the pattern, is below the threshold and becomes 1500000000000
     * ms.
     */
    public static Date parse(String input) {
        Date tstamp;
        try {
            tstamp = (input != null) ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(input) : null;
        } catch (ParseException e) {
            try {
                Long timems = Long.parseLong(input);
                // values below this threshold are taken as seconds, not milliseconds
                if (timems < 999999999999l) timems = timems * 1000l;
                tstamp = new Date(timems);
            } catch (NumberFormatException e2) {
                tstamp = null;
            }
        }
        return tstamp;
    }

    /**
     * Signed and truncated toward zero: a date 90.5 s before currentDate gives -90.
     */
    public Integer secondsUntil(Date currentDate) {
        if (!hasDate()) return null;
        return (int) ((date.getTime() - currentDate.getTime()) / 1000l);
    }

    public boolean hasDate(){
        return date!=null;
    }

    public Date getDate(){
        return date;
    }

    public Long getMillis(){
        return (!hasDate())?null:date.getTime();
    }

    public Integer secondsFromNow() {
        return secondsUntil(new Date());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Formats in the default time zone without seconds; a missing date gives "No Data", whereas
     * formatDate and formatTime return an empty string.
     */
    public String formatDateTime(){
        SimpleDateFormat requiredFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return (date!=null) ? requiredFormat.format(date) : "No Data";

    }

    public String formatDate(){
        SimpleDateFormat requiredFormat = new SimpleDateFormat("yyyy-MM-dd");
        return (date!=null) ? requiredFormat.format(date) : "";

    }

    public String formatTime(){
        SimpleDateFormat requiredFormat = new SimpleDateFormat("HH:mm");
        return (date!=null) ? requiredFormat.format(date) : "";

    }


    public static final Creator<AlertDate> CREATOR = new Creator<AlertDate>() {
        @Override
        public AlertDate createFromParcel(Parcel in) {
            return new AlertDate(in);
        }

        @Override
        public AlertDate[] newArray(int size) {
            return new AlertDate[size];
        }
    };

    @Override
    public String toString() {
        // Gives the epoch millis as text, or "null" with no date.
        return String.valueOf(getMillis());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as a millisecond string, or "null" with no date, which parse reads back as null
        // because it is not a number.
        dest.writeString(String.valueOf(getMillis()));
    }
}
