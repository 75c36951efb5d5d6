/*
 * Static helpers: two regex checks for account names, and a lookup that turns the newest
 * last-known fix from the enabled location providers into an Address. The lookup never requests a
 * fresh fix. It asks the Geocoder for one address and, when that fails or finds nothing, still
 * returns an Address that carries only the coordinates.
 */
package com.selnelor.dv.tuya;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Account-name checks and the phone's current address for the Tuya screens.
 */
public class TuyaUtils {
    private static final String TAG = "TuyaUtils";
    /** Digits only, 5 to 15 of them (national numbers without the country code). */
    private static final Pattern PHONE = Pattern.compile("^\\d{5,15}$");
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

    public static boolean isPhoneLegal(String text) {
        // Null gives false rather than throwing; a leading + or any spaces also fail because only
        // digits are allowed.
        return text != null && PHONE.matcher(text).matches();
    }

    public static boolean isEmailLegal(String text) {
        return text != null && EMAIL.matcher(text).matches();
    }

    /**
     * The address of the phone's last known location, or null when there is no location, no
     * permission or no geocoder answer.
     */
    public static Address locationAddress(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return null;
        }
        Location best = null;
        try {
            // Only enabled providers are asked, and the fix with the latest getTime wins.
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            // getLastKnownLocation throws SecurityException when location permission is not
            // granted.
            Log.d(TAG, "locationAddress: no location permission");
            return null;
        }
        if (best == null) {
            return null;
        }
        try {
            // getFromLocation is a blocking lookup, so this method should not be called on the
            // main thread.
            List<Address> addresses = new Geocoder(context, Locale.getDefault())
                    .getFromLocation(best.getLatitude(), best.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty()) {
                return addresses.get(0);
            }
        } catch (IOException | IllegalArgumentException e) {
            // IOException comes from an unavailable geocoder service and IllegalArgumentException
            // from out-of-range coordinates; both fall through to the coordinate-only address.
            Log.d(TAG, "locationAddress: " + e.getMessage());
        }
        Address address = new Address(Locale.getDefault());
        address.setLatitude(best.getLatitude());
        address.setLongitude(best.getLongitude());
        return address;
    }
}
