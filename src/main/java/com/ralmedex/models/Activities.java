package com.ralmedex.models;

/**
 * An outdoor activity with its icon address; status "true" when it is advisable.
 */
public class Activities {

    private String id;
    private String name;
    private String icon;
    private String status;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
