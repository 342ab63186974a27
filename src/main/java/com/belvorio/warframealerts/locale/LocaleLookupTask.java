/*
 * Resolves one localized string for a TextView and reports each result to a Handler as message 0,
 * carrying the task itself so the handler can call getView and getValue. start posts the cached
 * value at once, or the raw key when the cache has none. It then asks LocaleManager for the string
 * asynchronously and posts again whenever a non-null value arrives, so one task can produce two or
 * more messages.
 */
package com.belvorio.warframealerts.locale;

import android.content.Context;
import android.os.Handler;
import android.widget.TextView;

import com.belvorio.warframealerts.types.Language;

public class LocaleLookupTask {
    private final TextView view;
    private final Language locale;
    private final Context context;
    private final String key;
    private String value;
    private Handler handler;

    public LocaleLookupTask(Context context, Handler handler, TextView view, Language locale, String key) {
        this.context = context;
        this.handler = handler;
        this.view = view;
        this.locale = locale;
        this.key = key;
    }

    public void start() {
        timber.log.Timber.d("lookupValue()");
        value = LocaleCache.getInstance().getOrDefault(locale, key);

        notifyHandler();

        // onMissing does nothing, so a string that never resolves keeps the first posted value,
        // which may be the key.
        LocaleManager.getInstance(context).lookupAsync(locale, key, new LocaleStringListener() {
            @Override
            public void onMissing() {

            }

            @Override
            public void onLocalized(String value) {
                try {
                    timber.log.Timber.d("LocaleLookupTask[%s/%s]: %s", locale.getCode(), key, value);

                    if (value != null) {
                        LocaleLookupTask.this.value = value;
                        notifyHandler();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void notifyHandler() {
        handler.obtainMessage(0, this).sendToTarget();
    }

    public TextView getView() {
        return view;
    }

    public String getValue() {
        return value;
    }

    public String getKey() {
        return key;
    }
}
