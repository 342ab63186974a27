/*
 * Groups an alert's credits, standing and item rewards, built from the model Reward with its xp
 * stored as standing. The class formats these rewards for display and defines the order used when
 * alerts are sorted by rewards: credits first, then standing, then the number of items, then the
 * items themselves by key and count.
 */
package com.belvorio.warframealerts.types;

import android.content.Context;
import android.os.Build;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import com.belvorio.warframealerts.model.Reward;

public class AlertRewards implements Comparator<AlertRewards> {

    protected Long credits;
    protected Long standing;
    protected ArrayList<RewardItem> items = new ArrayList<>();

    /**
     * Starts at zero credits and zero standing with no items; the Reward constructor instead
     * copies whatever values the model returns.
     */
    public AlertRewards(){
        credits = 0L;
        standing = 0L;
    }

    public AlertRewards(Reward rewards){
        setCredits(rewards.getCredits());
        setStanding(rewards.getXp());
        for (com.belvorio.warframealerts.model.RewardItem item : rewards.getItems()) {
            addItem(new RewardItem(item.getName(), item.getCount()));
        }
    }

    public AlertRewards addItem(RewardItem rewardItem){
        items.add(rewardItem);
        return this;
    }

    public AlertRewards setCredits(Long credits){
        this.credits = credits;
        return this;
    }
    public Long getCredits(){
        return credits;
    }
    public String describe(Context context){
        return describe(context, ", ");
    }

    /**
     * Each item's text is followed by the delimiter, then the credits: two items with ", " give
     * "A, B, 500cr", and no items give just "500cr".
     */
    public String describe(Context context, String delim){
        StringBuilder builder = new StringBuilder();
        for(RewardItem item: items){
            builder.append(item.getItem().getText(context));
            builder.append(delim);
        }
        builder.append(credits + "cr");
        return builder.toString();
    }

    public AlertRewards setStanding(Long standing){
        this.standing = standing;
        return this;
    }
    public Long getStanding(){
        return standing;
    }
    public ArrayList<RewardItem> getItems(){
        return items;
    }

    @Override
    public String toString() {
        // Always throws, so concatenating an AlertRewards into a string or logging it fails.
        throw new UnsupportedOperationException();
    }

    /**
     * Compares rewards for sorting on credits, then standing, then items
     */
    public int compareTo(AlertRewards rhs){
        return compareRewards(this, rhs);
    }

    public int compareRewards(AlertRewards lhs, AlertRewards rhs) {
        int compareResult = 0;
        Integer rcomp = 0;
        rcomp = lhs.getCredits().compareTo(rhs.getCredits());
        if(rcomp!=0){
            return rcomp;
        }
        rcomp = lhs.getStanding().compareTo(rhs.getStanding());
        if(rcomp!=0){
            return rcomp;
        }
        // Below KitKat the item counts are compared as decimal strings, e.g. "10" against "9".
        if (lhs.getItems().size() != rhs.getItems().size()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                return Integer.compare(lhs.getItems().size(), rhs.getItems().size());
            }
            else{
                String leftCount = String.valueOf(lhs.getItems().size());
                String rightCount = String.valueOf(rhs.getItems().size());
                return leftCount.compareTo(rightCount);
            }
        }

        //TODO: optimize to iteration.
        for (RewardItem lhsItem : lhs.getItems()) {
            // With equal sizes, each left item is looked up by key on the right. A matching key
            // with a different count decides by count (2 against 3 gives a negative result).
            boolean hasItem = false;
            for (RewardItem rhsItem : rhs.getItems()) {
                if (lhsItem.getItem().getKey().contentEquals(rhsItem.getItem().getKey())) {
                    if (lhsItem.getCount().toString().contentEquals(rhsItem.getCount().toString())) {
                        hasItem = true;
                    } else {
                        return lhsItem.getCount().compareTo(rhsItem.getCount());
                    }
                }
            }
            // Rewards holding different items are ordered by their sorted item keys, so both
            // orders of one pair agree.
            if (!hasItem) {
                return itemKeys(lhs).compareTo(itemKeys(rhs));
            }
        }
        // Repeats the lookup with the count comparison reversed; a left item with no equal entry
        // on the right gives 1.
        for (RewardItem lhsItem : lhs.getItems()) {
            boolean hasItem = false;
            for (RewardItem rhsItem : rhs.getItems()) {
                if (rhsItem.getItem().getKey().contentEquals(lhsItem.getItem().getKey())) {
                    if (rhsItem.getCount().toString().contentEquals(lhsItem.getCount().toString())) {
                        hasItem = true;
                    } else {
                        return rhsItem.getCount().compareTo(lhsItem.getCount());
                    }
                }
            }
            if (!hasItem) {
                return 1;
            }
        }
        return compareResult;
    }

    @Override
    public int compare(AlertRewards lhs, AlertRewards rhs) {
        return compareRewards(lhs, rhs);
    }

    /**
     * Sorting makes the result independent of item order: items b then a give "[a, b]".
     */
    private static String itemKeys(AlertRewards rewards) {
        ArrayList<String> keys = new ArrayList<>();
        for (RewardItem item : rewards.getItems()) {
            keys.add(item.getItem().getKey());
        }
        Collections.sort(keys);
        return keys.toString();
    }
}
