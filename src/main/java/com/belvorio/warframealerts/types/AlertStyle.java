/*
 * Builds the Android notification for an alert in one of three layouts. Each enum constant holds a
 * StyleBuilder that fills the title, collapsed text, expanded big text and summary from the
 * AlertItem. createNotification runs that builder and then applyLogo, so every layout gets the
 * same icon handling. fromId maps a stored integer back to a constant and falls back to CLASSIC
 * for unknown ids.
 */
package com.belvorio.warframealerts.types;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import androidx.core.app.NotificationCompat;

import com.belvorio.warframealerts.R;

public enum AlertStyle {
    /**
     * Collapsed and expanded text both show the remaining-minutes text in square brackets,
     * followed by the location text, and the reward description is the summary.
     */
    CLASSIC(0, new StyleBuilder() {
        @Override
        public NotificationCompat.Builder build(Context c, AlertItem a) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(c);
            builder.setPriority(NotificationCompat.PRIORITY_HIGH).setAutoCancel(true)
                    .setContentTitle(a.getFaction().getText(c))
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText("[" + a.remainingMinutesText() + "] " + a.getLocation().getText(c))
                            .setBigContentTitle(a.getFaction().getText(c))
                            .setSummaryText(a.getRewards().describe(c)))
                    .setContentText("[" + a.remainingMinutesText() + "] " + a.getLocation().getText(c));
            return builder;
        }
    }),
    /**
     * Same as CLASSIC, but it shows the location headline without the remaining time.
     */
    CLEAN(1, new StyleBuilder() {
        @Override
        public NotificationCompat.Builder build(Context c, AlertItem a) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(c);
            builder.setPriority(NotificationCompat.PRIORITY_HIGH).setAutoCancel(true)
                    .setContentTitle(a.getFaction().getText(c))
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(a.getLocation().getHeadline(c))
                            .setBigContentTitle(a.getFaction().getText(c))
                            .setSummaryText(a.getRewards().describe(c)))
                    .setContentText(a.getLocation().getHeadline(c));
            return builder;
        }
    }),
    /**
     * Puts the reward description in the main and expanded text and moves the location headline
     * into the summary line.
     */
    REWARD(2, new StyleBuilder() {
        @Override
        public NotificationCompat.Builder build(Context c, AlertItem a) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(c);
            builder.setPriority(NotificationCompat.PRIORITY_HIGH).setAutoCancel(true)
                    .setContentTitle(a.getFaction().getText(c))
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(a.getRewards().describe(c))
                            .setBigContentTitle(a.getFaction().getText(c))
                            .setSummaryText(a.getLocation().getHeadline(c)))
                    .setContentText(a.getRewards().describe(c));
            return builder;
        }
    }),
    ;

    /**
     * Must stay unique among the constants, because fromId returns the first constant whose id
     * matches.
     */
    private int styleId;
    private StyleBuilder styleBuilder;

    AlertStyle(int id, StyleBuilder styleBuilder) {
        this.styleId = id;
        this.styleBuilder = styleBuilder;
    }

    public int getStyleId() {
        return styleId;
    }

    public NotificationCompat.Builder createNotification(Context c, AlertItem alert) {
        NotificationCompat.Builder builder = this.styleBuilder.build(c, alert);
        applyLogo(c, builder);
        return builder;
    }

    /**
     * Build.VERSION.SDK is a string, so it is parsed before it is compared with the Lollipop level
     * (21). From 21 up, a dedicated small icon is set, the launcher icon is decoded as the large
     * icon and the accent color is white. Below 21, the launcher icon serves as the small icon.
     */
    public void applyLogo(Context c, NotificationCompat.Builder builder) {
        if (Integer.valueOf(Build.VERSION.SDK) >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setSmallIcon(R.drawable.notifcation_logo_lollipop);

            Bitmap b = BitmapFactory.decodeResource(c.getResources(), R.mipmap.ic_launcher);
            builder.setLargeIcon(b);
            builder.setColor(Color.WHITE);

        } else {
            builder.setSmallIcon(R.mipmap.ic_launcher);
        }
    }

    public static final AlertStyle DEFAULT = AlertStyle.CLASSIC;

    /**
     * Linear scan over all constants; an id with no match, such as -1, yields DEFAULT.
     */
    public static AlertStyle fromId(int id) {
        for (AlertStyle item : AlertStyle.values()) {
            if (item.getStyleId() == id) return item;
        }
        return DEFAULT;
    }

    public abstract static class StyleBuilder {
        public abstract NotificationCompat.Builder build(Context c, AlertItem alert);
    }
}
