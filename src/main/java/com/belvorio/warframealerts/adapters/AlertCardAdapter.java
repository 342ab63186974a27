/*
 * Binds a list of alerts to card views in a RecyclerView: onCreateViewHolder builds an
 * AlertViewHolder from the card layout, and onBindViewHolder hands each position to bindItem,
 * which sets colours, progress bar weights, the type icon and the texts. Localized title and
 * location text come straight from LocaleCache when cached. Otherwise a LocaleLookupTask is
 * started from one background thread, and its result comes back through a main-looper Handler.
 * Before any lookup, each text view is tagged with the key it was bound to, so the handler can
 * drop results for keys the view no longer shows. The display language is read from preferences
 * once, in the constructor.
 */
package com.belvorio.warframealerts.adapters;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvorio.warframealerts.R;
import com.belvorio.warframealerts.fragments.AlertItemFragment;
import com.belvorio.warframealerts.locale.LocaleCache;
import com.belvorio.warframealerts.locale.LocaleLookupTask;
import com.belvorio.warframealerts.types.AlertItem;
import com.belvorio.warframealerts.types.Language;
import com.belvorio.warframealerts.types.SourcePath;
import com.belvorio.warframealerts.types.SplitText;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AlertCardAdapter extends RecyclerView.Adapter {
    private final Context context;
    private final List<AlertItem> items;
    private final FragmentManager fragmentManager;
    private final Language language;
    private final Handler handler;

    /**
     * A single-thread executor, so lookup tasks are started one after another, in submission
     * order, off the main thread.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    public AlertCardAdapter(Context context, FragmentManager fragmentManager, List<AlertItem> items){
        timber.log.Timber.d("+++new AlertCardAdapter()");
        this.context = context;
        language = Language.fromPreferences(context);
        this.items = items;
        this.fragmentManager = fragmentManager;
        // The handler runs on the main looper, so its setText calls happen on the UI thread, where
        // views may be changed.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Every message sent to this handler must carry a LocaleLookupTask as its obj, or
                // the cast throws ClassCastException.
                LocaleLookupTask task = (LocaleLookupTask) msg.obj;
                // A view rebound to another key since the lookup started keeps its new text.
                if (task.getKey().equals(task.getView().getTag())) {
                    task.getView().setText(task.getValue());
                }
            }
        };
        timber.log.Timber.d("mItems: " + String.valueOf(items.size()));
    }

    /**
     * The tag is set before the cache check, so even a cache hit replaces an older pending key and
     * makes any late result for that key miss the handler's tag check. On a cache miss the view
     * keeps its current text until the handler writes the looked-up value.
     */
    private void setCachedText(final Context context, final TextView textView, final String key) {
        textView.setTag(key);
        String cached = LocaleCache.getInstance().lookup(context, key);
        if (cached != null) {
            textView.setText(cached);
        } else {
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    new LocaleLookupTask(
                        context,
                        handler,
                        textView,
                        language,
                        key
                    ).start();
                }
            });
        }
    }

    /**
     * Works like setCachedText, with the same tagging and background lookup on a miss. On a cache
     * hit it shows only SplitText.firstPart of the cached string.
     */
    private void setFormattedText(final Context context, final TextView textView, final String key) {
        textView.setTag(key);
        String cached = LocaleCache.getInstance().lookup(context, key);
        if (cached != null) {
            textView.setText(SplitText.firstPart(cached));
        } else {
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    new LocaleLookupTask(
                            context,
                            handler,
                            textView,
                            language,
                            key
                    ).start();
                }
            });
        }
    }

    /**
     * Holds the card's child views, found once when the holder is built, so binding a recycled
     * card does no view searches. The progress bars are plain Views because only their background
     * and layout params change.
     */
    public static class AlertViewHolder extends RecyclerView.ViewHolder {
        public View itemView;
        public TextView titleView;
        public TextView detailView;
        public TextView locationView;
        public TextView expireView;
        public View progressBar1;
        public View progressBar2;
        public ImageView alertTypeIcon;

        public AlertViewHolder(View view) {
            super(view);
            itemView = view;
            titleView = (TextView) view.findViewById(R.id.listitem_alert_list_title);
            detailView = (TextView) view.findViewById(R.id.listitem_alert_list_detail);
            locationView = (TextView) view.findViewById(R.id.listitem_alert_list_location);
            expireView = (TextView) view.findViewById(R.id.listitem_alert_list_expire);
            progressBar1 = view.findViewById(R.id.listitem_alert_list_progress_bar1);
            progressBar2 = view.findViewById(R.id.listitem_alert_list_progress_bar2);
            alertTypeIcon = (ImageView) view.findViewById(R.id.listitem_alert_list_alerttype);
        }
    }

    public AlertViewHolder newViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so the RecyclerView attaches the card itself, while the parent
        // still supplies the layout params.
        View itemView = LayoutInflater.
                from(parent.getContext()).
                inflate(R.layout.cardview_alert, parent, false);
        return new AlertViewHolder(itemView);
    }

    public void bindItem(AlertViewHolder holder, int position) {
        // The click listener captures this item, so a recycled card opens whichever alert it was
        // last bound to.
        final AlertItem item = items.get(position);

        /** OnClick Handler **/
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timber.log.Timber.d("+++onClick():" + item.getGuid());
                // show the alert's details in the content frame, keeping this list on the back stack
                fragmentManager.beginTransaction()
                        .replace(R.id.content_frame, AlertItemFragment.newInstance(item))
                        .addToBackStack(item.getGuid())
                        .commit();
            }
        });

        // A null item skips every view update, so the card keeps the content from its previous
        // binding.
        if (item != null) {
            // Colours
            if(item.isExpired()){
                // Both branches set all five colours because holders are recycled. Without the
                // else branch, a card reused for an active alert would stay gray.
                holder.progressBar1.setBackgroundColor(context.getResources().getColor(R.color.expiredbackground));
                holder.detailView.setTextColor(context.getResources().getColor(R.color.Gray));
                holder.expireView.setTextColor(context.getResources().getColor(R.color.Gray));
                holder.locationView.setTextColor(context.getResources().getColor(R.color.Gray));
                holder.titleView.setTextColor(context.getResources().getColor(R.color.Gray));
            } else {
                holder.progressBar1.setBackgroundColor(context.getResources().getColor(R.color.progressgreen));
                holder.detailView.setTextColor(context.getResources().getColor(R.color.abc_primary_text_material_light));
                holder.expireView.setTextColor(context.getResources().getColor(R.color.abc_primary_text_material_light));
                holder.locationView.setTextColor(context.getResources().getColor(R.color.abc_primary_text_material_light));
                holder.titleView.setTextColor(context.getResources().getColor(R.color.abc_primary_text_material_light));
            }

            // Progress-Bar
            if(holder.progressBar1 != null && holder.progressBar2 != null) {
                // The two weights always add up to 1, splitting the bar between the two views. For
                // example, a progress of 0.25 gives progressBar1 a weight of 0.75 and progressBar2
                // a weight of 0.25.
                float progress = item.getProgress();
                LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        1.0f - progress
                );
                LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        progress
                );
                holder.progressBar1.setLayoutParams(param1);
                holder.progressBar2.setLayoutParams(param2);
            }

            // Alert Type
            if(holder.alertTypeIcon != null) {
                // Only alerts whose source path is SourcePath.CM get the bell icon; every other
                // source gets ic_nobell.
                if (item.getSourcePath() != SourcePath.CM) {
                    holder.alertTypeIcon.setImageResource(R.drawable.ic_nobell);
                } else {
                    holder.alertTypeIcon.setImageResource(R.drawable.ic_bell);
                }
            }

            // Title Text View
            if(holder.titleView != null){
                // The title is looked up by the mission type's key, and the result is cached or
                // fetched in the background.
                setCachedText(
                        context,
                        holder.titleView,
                        item.getMissionType().getKey()
                );
            }

            // Location Text View
            if(holder.locationView != null){
                setFormattedText(
                        context,
                        holder.locationView,
                        item.getLocation().getKey()
                );
            }

            // Detail Text View
            if(holder.detailView != null){
                // Reward text is built by the item itself and set directly, with no locale lookup.
                holder.detailView.setText(item.rewardsText(context));
            }

            // Expire Text View
            if(holder.expireView != null){
                // Only the exact string "EXPIRED" is swapped for the localized uc_expired
                // resource; any other remaining-time text is shown as it is.
                if(item.remainingText().contentEquals("EXPIRED")) {
                    holder.expireView.setText(context.getResources().getString(R.string.uc_expired));
                } else {
                    holder.expireView.setText(item.remainingText());
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates AlertViewHolder instances.
        bindItem((AlertCardAdapter.AlertViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }
}
