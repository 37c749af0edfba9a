// Stand-in for Google Play services maps' CameraUpdateFactory (the Play services app is missing here).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * Makes the camera changes the app asks for: a new centre, a new zoom, or a whole new position.
 */
public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    /**
     * Centres on latLng and keeps zoom, tilt and bearing. A null latLng is refused.
     */
    public static CameraUpdate newLatLng(final LatLng latLng) {
        if (latLng == null) {
            throw new NullPointerException("latLng must not be null");
        }
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition c) {
                return new CameraPosition(latLng, c.zoom, c.tilt, c.bearing);
            }
        };
    }

    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition c) {
                return new CameraPosition(c.target, zoom, c.tilt, c.bearing);
            }
        };
    }

    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        if (position == null) {
            throw new NullPointerException("position must not be null");
        }
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition c) {
                return position;
            }
        };
    }
}
