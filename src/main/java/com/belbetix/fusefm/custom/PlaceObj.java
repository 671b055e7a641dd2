/*
 * Wraps one Google Places Place in a public, freely reassignable field.
 */
package com.belbetix.fusefm.custom;

import com.google.android.gms.location.places.Place;

public class PlaceObj {

    public Place place;

    public PlaceObj() {
    }

    public PlaceObj(Place place) {
        this.place = place;
    }
}
