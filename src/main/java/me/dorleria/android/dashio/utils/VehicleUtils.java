/*
 * Builds the fixed list of vehicle makes that callers choose from, sorted case-insensitively; the
 * stored context plays no part in building it.
 */
package me.dorleria.android.dashio.utils;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;

/**
 * A wrapper class for vehicle related helpers.
 */
public final class VehicleUtils {
    private static final String LOG_TAG = "hanx: " + VehicleUtils.class.getSimpleName();
    Context mContext;

    /**
     * Constructor; Needs only a context as parameter.
     *
     * @param context Context from which this instantiation is called. For example, the Activity
     *                which will be manipulated by VehicleUtils.
     */
    public VehicleUtils(Context context) {
        mContext = context;
    }

    /**
     * Returns a locally created list with manually defined vehicle makes.
     *
     * @return all available makes as an ArrayList of Strings, sorted case-insensitively
     */
    public ArrayList<String> getAvailableMakes() {
        // Each call builds a fresh list, so a caller that edits the returned list does not change
        // what later calls return.
        ArrayList<String> makeArray;
        makeArray = new ArrayList<>();
        makeArray.add("Alfa Romeo");
        makeArray.add("Ferrari");
        makeArray.add("Dodge");
        makeArray.add("Subaru");
        makeArray.add("Toyota");
        makeArray.add("Volkswagen");
        makeArray.add("Volvo");
        makeArray.add("Audi");
        makeArray.add("BMW");
        makeArray.add("Buick");
        makeArray.add("Cadillac");
        makeArray.add("Chevrolet");
        makeArray.add("Chrysler");
        makeArray.add("Citro\u00ebn");
        makeArray.add("Nissan");
        makeArray.add("Ford");
        makeArray.add("Hyundai");
        makeArray.add("Infiniti");
        makeArray.add("Lexus");
        makeArray.add("Mercury");
        makeArray.add("Mazda");
        makeArray.add("Oldsmobile");
        makeArray.add("Plymouth");
        makeArray.add("Pontiac");
        makeArray.add("Rolls-Royce");
        makeArray.add("Lincoln");
        makeArray.add("Mercedes-Benz");
        makeArray.add("GMC");
        makeArray.add("Saab");
        makeArray.add("Honda");
        makeArray.add("Saturn");
        makeArray.add("Mitsubishi");
        makeArray.add("Isuzu");
        makeArray.add("Jeep");
        makeArray.add("Geo");
        makeArray.add("Suzuki");
        makeArray.add("Land Rover");
        makeArray.add("Acura");
        makeArray.add("Jaguar");
        makeArray.add("Lotus");
        makeArray.add("Porsche");
        makeArray.add("Kia");
        makeArray.add("Lamborghini");
        makeArray.add("Maserati");
        makeArray.add("Aston Martin");
        makeArray.add("Bentley");
        makeArray.add("Daewoo");
        makeArray.add("Morgan");
        makeArray.add("MINI");
        makeArray.add("Renault");
        makeArray.add("Scion");
        makeArray.add("Maybach");
        makeArray.add("Peugeot");
        makeArray.add("Hummer");
        makeArray.add("Bugatti");
        makeArray.add("Shelby");
        makeArray.add("smart");
        makeArray.add("Fiat");
        makeArray.add("Tesla");
        makeArray.add("Daihatsu");

        // The case-insensitive comparator puts lowercase entries such as "smart" among the
        // capitalised ones. Natural String ordering would place it after every capitalised make,
        // because lowercase letters have higher char codes. Here "smart" compares 'm' against the
        // 'u' of "Subaru" and lands just before it.
        Collections.sort(makeArray, String.CASE_INSENSITIVE_ORDER);
        return makeArray;
    }
}  // VehicleUtils
