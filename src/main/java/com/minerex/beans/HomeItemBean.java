/*
 * Entry record of four private strings, id, title, partentId and partentName, with plain getters
 * and setters and no checks. HomeBean holds these in its item list, and bean-style binding takes
 * the property names from the accessor spelling.
 */
package com.minerex.beans;

public class HomeItemBean {

    private String id;
    private String title;
    private String partentId;
    private String partentName;

    public String getId() {
        return this.id;
    }

    public String getTitle() {
        return this.title;
    }

    public String getPartentId() {
        return this.partentId;
    }

    public String getPartentName() {
        return this.partentName;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPartentId(String partentId) {
        this.partentId = partentId;
    }

    public void setPartentName(String partentName) {
        this.partentName = partentName;
    }
}
