/*
 * Group record with id, title, a long itemColor and a list of HomeItemBean entries, all private
 * behind plain getters and setters. setItem keeps the caller's list reference, so later edits to
 * that list show through getItem.
 */
package com.minerex.beans;

import java.util.List;

public class HomeBean {

    private String id;
    private String title;
    private long itemColor;

    private List<HomeItemBean> item;

    public String getId() {
        return this.id;
    }

    public String getTitle() {
        return this.title;
    }

    public long getItemColor() {
        return this.itemColor;
    }

    public List<HomeItemBean> getItem() {
        return this.item;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setItemColor(long itemColor) {
        this.itemColor = itemColor;
    }

    public void setItem(List<HomeItemBean> item) {
        this.item = item;
    }

}
