package com.dalnetix.dil.tex.sdk.tripdb;

import java.util.UUID;

/**
 * Trips as known to TEX.
 */
public class Trip {

    /**
     * @return a new trip id, a random UUID such as "c7c864d2-3155-4354-a6fa-50fe1ef61311"
     */
    public static String generateTripId() {
        return UUID.randomUUID().toString();
    }
}
