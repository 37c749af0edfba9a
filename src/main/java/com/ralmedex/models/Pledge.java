package com.ralmedex.models;

/**
 * A pledge with how many have taken it and whether this device has.
 */
public class Pledge {

    private int id;
    private String name;
    private String count;
    private boolean selected;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
