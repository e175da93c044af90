/*
 * A drawer entry: its title text and an int icon value, both set at construction.
 */
package com.galretec.lyriq.model;

public class DrawerMenuItem {
    public String title;
    public int icon;

    public DrawerMenuItem(String title, int icon) {
        this.title = title;
        this.icon = icon;
    }
}
