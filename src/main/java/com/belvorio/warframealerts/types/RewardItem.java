/*
 * Pairs a reward item name, wrapped as LocalizedText for lookup and display, with its count; the
 * constructor sets both.
 */
package com.belvorio.warframealerts.types;

public class RewardItem{
    protected Integer count;
    protected LocalizedText item;
    public RewardItem(String item, Integer count){
        this.item = new LocalizedText(item);
        this.count = count;
    }
    public Integer getCount(){
        return count;
    }
    public LocalizedText getItem(){
        return item;
    }
}
