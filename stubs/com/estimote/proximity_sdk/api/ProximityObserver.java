// Stand-in for the Estimote Proximity SDK's observer: the app only keeps a Handler field.
package com.estimote.proximity_sdk.api;

public interface ProximityObserver {
    interface Handler {
        void stop();
    }
}
