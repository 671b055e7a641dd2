// Stand-in for Google Play services' Place: PlaceObj only holds one, no member is called.
package com.google.android.gms.location.places;

public interface Place {
}
