/*
 * Gives model objects an optional expiry instant in epoch milliseconds; until one is set,
 * hasExpired returns false.
 */
package com.selrator.models;

public abstract class Expirable {

    /**
     * Sentinel meaning no expiry has been set.
     */
    public static final long INVALID_TIMESTAMP = Long.MAX_VALUE;

    private long expirationTime = INVALID_TIMESTAMP;

    public void setExpirationTime(long expirationTime) {
        this.expirationTime = expirationTime;
    }

    public long getExpirationTime() {
        return expirationTime;
    }

    public boolean hasExpired() {
        if (expirationTime != INVALID_TIMESTAMP) {
            long currentTimeStamp = System.currentTimeMillis();
            // Strictly after: at exactly the expiration millisecond the object has not yet
            // expired.
            return currentTimeStamp > expirationTime;
        }
        return false;
    }
}
