/*
 * Holds two uses of the same fields. A counter built with a stream id keeps a running total and an
 * acknowledged amount, and addCounts$default and getUnacknowledged both lock on the instance. A
 * counter built with no arguments is used by computeSunTimes instead, which overwrites total,
 * acknowledged and streamId with sunrise and sunset times for a place and instant.
 */
package app.util.counter;

public final class WindowCounter {
    /**
     * 0 means a stream counter and 1 means the sun-time use. Only toString reads it.
     */
    public final int type;
    public long acknowledged;
    public int streamId;
    public static WindowCounter sharedInstance;
    public long total;

    public WindowCounter() {
        this.type = 1;
    }

    public WindowCounter(int streamId) {
        this.type = 0;
        this.streamId = streamId;
    }

    /**
     * Bit 1 of defaultMask replaces addedTotal with 0, and bit 2 does the same for
     * addedAcknowledged. For example, with total 10 and acknowledged 4, adding 5 and 8 gives 15
     * and 12, which passes the last check.
     */
    public static void addCounts$default(WindowCounter windowCounter, long addedTotal, long addedAcknowledged, int defaultMask) {
        if ((defaultMask & 1) != 0) {
            addedTotal = 0;
        }
        if ((defaultMask & 2) != 0) {
            addedAcknowledged = 0;
        }
        synchronized (windowCounter) {
            if (addedTotal < 0) {
                throw new IllegalStateException("Check failed.".toString());
            }
            if (addedAcknowledged < 0) {
                throw new IllegalStateException("Check failed.".toString());
            }
            windowCounter.total += addedTotal;
            windowCounter.acknowledged += addedAcknowledged;
            // Acknowledged may never exceed total. With total 10 and acknowledged 4, adding 0 and
            // 7 would give 11 against 10 and throw.
            if (windowCounter.acknowledged > windowCounter.total) {
                throw new IllegalStateException("Check failed.".toString());
            }
        }
    }

    // Reuses the counter fields: total = sunset time, acknowledged = sunrise time,
    // streamId = 0 while the sun is up, 1 otherwise.
    public void computeSunTimes(double latitude, double longitude, long timeMillis) {
        // days since 2000-01-01 12:00 UTC
        float days = (timeMillis - 946728000000L) / 8.64E7f;
        float meanAnomaly = (0.01720197f * days) + 6.24006f;
        double anomaly = meanAnomaly;
        double centerFirst = Math.sin(anomaly) * 0.03341960161924362d + anomaly;
        double centerSecond = Math.sin(2.0f * meanAnomaly) * 0.00034906598739326d + centerFirst;
        double eclipticLongitude = Math.sin(meanAnomaly * 3.0f) * 5.236000106378924E-6d + centerSecond + 1.796593063d + 3.141592653589793d;
        double longitudeFraction = -longitude / 360.0d;
        double approxNoon = Math.round(days - 9.0E-4f - longitudeFraction) + 9.0E-4f + longitudeFraction;
        double noonCorrected = Math.sin(anomaly) * 0.0053d + approxNoon;
        double solarTransit = Math.sin(2.0d * eclipticLongitude) * -0.0069d + noonCorrected;
        double sinLongitude = Math.sin(eclipticLongitude);
        double declination = Math.asin(Math.sin(0.4092797040939331d) * sinLongitude);
        // Latitude is taken in degrees and scaled to radians here. Longitude goes in as degrees
        // too, as a fraction of a full circle.
        double latitudeRadians = 0.01745329238474369d * latitude;
        double sinHorizon = Math.sin(-0.10471975803375244d);
        double sinLatitude = Math.sin(latitudeRadians);
        double numerator = sinHorizon - Math.sin(declination) * sinLatitude;
        double cosLatitude = Math.cos(latitudeRadians);
        double cosHourAngle = numerator / (Math.cos(declination) * cosLatitude);
        // A cosine at or beyond ±1 means the sun never crosses the horizon that day. Both times
        // are then set to -1 and only streamId carries the result.
        if (cosHourAngle >= 1.0d) {
            // sun stays below the horizon
            this.streamId = 1;
            this.total = -1L;
            this.acknowledged = -1L;
            return;
        }
        if (cosHourAngle <= -1.0d) {
            // sun stays above the horizon
            this.streamId = 0;
            this.total = -1L;
            this.acknowledged = -1L;
            return;
        }
        // The angle is divided by a full turn, which gives a fraction of a day that can be added
        // to or taken from the transit day count.
        double hourAngle = (float) (Math.acos(cosHourAngle) / 6.283185307179586d);
        // Day counts become milliseconds (8.64E7 per day) from the same reference instant. For
        // example, transit 0.5 plus 0.25 gives 0.75 × 8.64E7 = 64,800,000 ms after the reference.
        this.total = Math.round((solarTransit + hourAngle) * 8.64E7d) + 946728000000L;
        this.acknowledged = Math.round((solarTransit - hourAngle) * 8.64E7d) + 946728000000L;
        // Both bounds are strict, so an instant exactly at sunrise or sunset counts as dark (1).
        if (this.acknowledged < timeMillis && this.total > timeMillis) {
            this.streamId = 0;
        } else {
            this.streamId = 1;
        }
    }

    /**
     * Locks the same monitor as addCounts$default, so the two fields read as a pair.
     */
    public final synchronized long getUnacknowledged() {
        return this.total - this.acknowledged;
    }

    @Override
    public final String toString() {
        // Only stream counters (type 0) print their counts. The sun-time use falls back to the
        // default Object text.
        switch (this.type) {
            case 0:
                return "WindowCounter(streamId=" + this.streamId + ", total=" + this.total + ", acknowledged=" + this.acknowledged + ", unacknowledged=" + getUnacknowledged() + ")";
            default:
                return super.toString();
        }
    }
}
