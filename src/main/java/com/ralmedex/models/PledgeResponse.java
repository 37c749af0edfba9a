/*
 * Payload of the pledges call: the list of pledges for the device asked about.
 */
package com.ralmedex.models;

import java.util.ArrayList;

public class PledgeResponse {

    private ArrayList<Pledge> pledges;

    public ArrayList<Pledge> getPledges() {
        return pledges;
    }
}
