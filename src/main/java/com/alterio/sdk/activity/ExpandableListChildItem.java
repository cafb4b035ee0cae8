/*
 * Holds one child row of the payment method list: the channel key used as its title and the
 * drawable resource id shown for it.
 */
package com.alterio.sdk.activity;

public class ExpandableListChildItem {
    private String title;
    private int draw;
    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public int getDraw() {
        return draw;
    }
    public void setDraw(int draw) {
        this.draw = draw;
    }
    public ExpandableListChildItem(String title, int draw){
        this.title = title;
        this.draw = draw;
    }
}
