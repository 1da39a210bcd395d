package com.sylatix.clubpersonal.util;

public class LocationHelper {

    /**
     * Moves the given meters from the current latitude and longitude in the given direction
     * and returns the resulting latitude (NORTH, SOUTH) or longitude (EAST, WEST); 0 otherwise.
     */
    public static double moveToPoint(double currentLat, double currentLon, double meters, String pos) {

        //Increase or decrease according to our need
        double per_meter = 8.9e-06;
        // Example: 100 meters gives a shift of 100 × 8.9e-06 = 0.00089.
        double moveMeter = meters * per_meter;
        double latplus = currentLat + moveMeter;
        double latminus = currentLat - moveMeter;
        double lonplus = currentLon + (moveMeter / Math.cos(currentLat * 0.018));
        double lonminus = currentLon - (moveMeter / Math.cos(currentLat * 0.018));

        // Matching is by case-insensitive substring in this order, so "northeast" returns the
        // latitude. A null pos throws.
        if (pos.toUpperCase().contains("NORTH")) {
            return latplus;
        } else if (pos.toUpperCase().contains("SOUTH")) {
            return latminus;
        } else if (pos.toUpperCase().contains("EAST")) {
            return lonplus;
        } else if (pos.toUpperCase().contains("WEST")) {
            return lonminus;
        }

        // An unrecognised direction returns 0, which is also a valid coordinate.
        return 0;

    }
}
