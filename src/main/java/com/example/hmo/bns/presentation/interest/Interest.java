/*
 * Immutable interest choice: an id, a display title and the resource id of an icon drawable, as
 * built by InterestUtils.
 */
package com.example.hmo.bns.presentation.interest;

public class Interest {
    private final int id, icon;
    private final String title;

    public Interest(int id, String title, int icon) {
        this.id = id;
        this.title = title;
        this.icon = icon;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }
}
