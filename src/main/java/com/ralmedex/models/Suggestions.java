package com.ralmedex.models;

/**
 * Advice for a reading: the activity text, the health label (phi) and its colour, RRGGBB.
 */
public class Suggestions {

    private String activity;
    private String color_code;
    private String phi;

    public String getActivity() {
        return activity;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }

    public String getColor_code() {
        return color_code;
    }

    public void setColor_code(String color_code) {
        this.color_code = color_code;
    }

    public String getPhi() {
        return phi;
    }

    public void setPhi(String phi) {
        this.phi = phi;
    }
}
