// Stand-in for Google Play services maps' CameraUpdate (the Play services app is missing here).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * A change to a map's camera, applied to the position it is given. Made by CameraUpdateFactory.
 */
public abstract class CameraUpdate {
    CameraUpdate() {
    }

    abstract CameraPosition apply(CameraPosition current);
}
