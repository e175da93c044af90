/*
 * A category with a name and two int icon values, one for the normal state and one for the pressed
 * state, exposed through plain getters and setters. The no-argument constructor leaves the name
 * null and both icons 0.
 */
package com.galretec.lyriq.model;

public class CategoryItem {
    private String name;
    private int icon;
    private int pressedIcon;

    public CategoryItem() {
    }

    public CategoryItem(String name, int icon, int pressedIcon) {
        this.name = name;
        this.icon = icon;
        this.pressedIcon = pressedIcon;
    }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public int getIcon() { return icon; }
    public void setIcon(int icon) { this.icon = icon; }
    public int getPressedIcon() { return pressedIcon; }
    public void setPressedIcon(int pressedIcon) { this.pressedIcon = pressedIcon; }
}
