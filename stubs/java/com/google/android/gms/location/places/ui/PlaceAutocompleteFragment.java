// Stand-in for Google Play services places' PlaceAutocompleteFragment (the Play services app is
// missing here). The app only declares fields of this type and never shows one.
package com.google.android.gms.location.places.ui;

@SuppressWarnings("deprecation")
public class PlaceAutocompleteFragment extends android.app.Fragment {
}
