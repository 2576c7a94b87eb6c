/*
 * Exports one vehicle's records to a CSV file in the public Downloads directory. writeCsvFile
 * loads the user and vehicle through DatabaseUtils and builds the target path with
 * getExportedFile. It then writes VEHICLE and UNITS sections, followed by TRIPS, FILLUPS and
 * EXPENSES sections. Rows in those three sections are decoded from JSON with Gson and kept only
 * when their start timestamp lies in the requested range. Every method reads the context that the
 * constructor stores in a static field, so an instance must be built before any call.
 */
package me.dorleria.android.dashio.utils;

import android.content.Context;
import android.os.Environment;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import me.dorleria.android.dashio.R;
import me.dorleria.android.dashio.datamodel.FillupExpenseEntry;
import me.dorleria.android.dashio.datamodel.GenericExpenseEntry;
import me.dorleria.android.dashio.datamodel.TripEntry;
import me.dorleria.android.dashio.datamodel.UserEntry;
import me.dorleria.android.dashio.datamodel.VehicleEntry;
import me.dorleria.android.dashio.jsondatabase.JSONEntity;

public final class ImportExportUtils {

    private static final String LOG_TAG = "hanx: " + ImportExportUtils.class.getSimpleName();

    /**
     * The field is static although the constructor sets it, so building a second ImportExportUtils
     * replaces the context that every instance uses.
     */
    private static Context mContext;

    public ImportExportUtils(Context context) {
        mContext = context;
    }

    /**
     * Returns the absolute path of the shared Downloads directory; this method neither creates the
     * directory nor checks that it can be written.
     */
    public String getExportedFilesDirectory() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                .getAbsolutePath();
    }

    /**
     * Joins the app name, license plate and the two range dates into name_plate_from-to.csv. Each
     * date is a two-digit day, an abbreviated month name and a four-digit year. The month
     * abbreviation follows the default locale, and the plate is used as it is.
     */
    public String getExportedFilename(VehicleEntry vehicleEntry, long timestampFrom, long timestampTo) {
        DateFormat df = new SimpleDateFormat("ddMMMyyyy");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        String formattedDateFrom = df.format(timestampFrom);
        String formattedDateTo = df.format(timestampTo);

        String filename = String.format(
                "%s_%s_%s-%s",
                mContext.getResources().getString(R.string.app_name),
                vehicleEntry.getLicensePlate(),
                formattedDateFrom,
                formattedDateTo);
        filename = String.format("%s.csv", filename);

        return filename;
    }

    /**
     * The File is only a path until writeCsvFile opens it. Opening it with FileWriter overwrites
     * an existing export of the same vehicle and range.
     */
    public File getExportedFile(VehicleEntry vehicleEntry, long timestampFrom, long timestampTo) {
        String filename = getExportedFilename(vehicleEntry, timestampFrom, timestampTo);
        return new File(getExportedFilesDirectory(), filename);
    }

    /**
     * Both bounds are inclusive: with from 1000 and to 2000, times 1000 and 2000 pass and only
     * values such as 999 or 2001 are rejected.
     */
    private boolean isWrongTime(long eventTime, long timestampFrom, long timestampTo) {
        if (eventTime < timestampFrom
                || eventTime > timestampTo) {
            return true;
        }
        return false;
    }

    // Generate a CSV file containing the vehicle, units, trips, fillups and expenses.
    // Output:  the generated CSV file, or null if none was written.
    public File writeCsvFile(String vehicleId, long timestampFrom, long timestampTo) {
        // Stays null when the user or the vehicle cannot be loaded, so the caller gets null and no
        // file is created.
        File csvFile = null;

        long startTime = System.nanoTime();

        DatabaseUtils databaseUtils = DatabaseUtils.getInstance(mContext);
        UserEntry userEntry = databaseUtils.getUserEntry();
        VehicleEntry vehicleEntry = databaseUtils.getVehicleEntryFromId(vehicleId);
        UnitUtils unitUtils = new UnitUtils(mContext);

        // Both entries are required: the vehicle supplies the file name, plate, make and year, and
        // the user supplies the unit columns.
        if (userEntry != null
                && vehicleEntry != null) {
            String csvData = "";

            csvFile = getExportedFile(vehicleEntry, timestampFrom, timestampTo);
            // The writer is closed however the export ends.
            try (FileWriter writer = new FileWriter(csvFile)) {

                // Each section starts with a blank line and its title, then a header row; VEHICLE
                // and UNITS always get exactly one data row.
                csvData = String.format("\nVEHICLE\n");
                writer.append(csvData);
                // Header
                csvData = String.format("LicensePlate,Make,Year\n");
                csvData += String.format("%s,", vehicleEntry.getLicensePlate());
                csvData += String.format("%s,", vehicleEntry.getMake());
                csvData += String.format("%d", vehicleEntry.getYear());
                csvData += "\n";
                writer.append(csvData);
                writer.flush();

                // Units
                csvData = String.format("\nUNITS\n");
                writer.append(csvData);
                // Header
                csvData = String.format("CurrencyUnit,DistanceUnit,VolumeUnit\n");
                csvData += String.format("%s,", userEntry.getCurrencyUnit());
                csvData += String.format("%s,", userEntry.getDistanceUnit());
                csvData += String.format("%s", userEntry.getVolumeUnit());
                csvData += "\n";
                writer.append(csvData);
                writer.flush();

                // Get trips for this vehicle
                ArrayList<JSONEntity> tripJsonEntities = databaseUtils.getSortedEntitiesFromOwnerByType(vehicleEntry.getInternalUniqueId(), "trip");

                Gson gson = new Gson();

                // Trips
                if (tripJsonEntities.size() > 0) {
                    csvData = String.format("\nTRIPS\n");
                    writer.append(csvData);
                    // Header
                    csvData = String.format("Year,Month,Day,DepartureTime,ArrivalTime,DepartureOdometer,ArrivalOdometer,DepartureLocation,ArrivalLocation,Notes\n");
                    writer.append(csvData);

                    for (JSONEntity tripJsonEntity : tripJsonEntities) {
                        TripEntry tripEntry = gson.fromJson(tripJsonEntity.getData().toString(), TripEntry.class);
                        // Only the start timestamp decides inclusion, so a trip that starts inside
                        // the range but ends after it is still exported.
                        if (!isWrongTime(tripEntry.getEventTimestampStart(), timestampFrom, timestampTo)) {
                            // Calendar.getInstance uses the device's default time zone, so the
                            // date and time columns show local time.
                            Calendar tripStart = Calendar.getInstance();
                            tripStart.setTimeInMillis(tripEntry.getEventTimestampStart());
                            Calendar tripEnd = Calendar.getInstance();
                            tripEnd.setTimeInMillis(tripEntry.getEventTimestampEnd());

                            csvData = "";
                            // Year, month and day come from the start only, so a trip that ends
                            // after midnight shows its arrival time without its own date.
                            csvData += String.format("%d,", tripStart.get(Calendar.YEAR));
                            csvData += String.format("%d,", tripStart.get(Calendar.MONTH) + 1); // Months are indexed from zero
                            csvData += String.format("%d,", tripStart.get(Calendar.DAY_OF_MONTH));
                            // The "%2d" width pads a one-digit hour with a space, so 7:05 prints
                            // as " 7:05". Minutes are zero-padded to two digits.
                            csvData += String.format("%2d:%02d,", tripStart.get(Calendar.HOUR_OF_DAY), tripStart.get(Calendar.MINUTE));
                            csvData += String.format("%2d:%02d,", tripEnd.get(Calendar.HOUR_OF_DAY), tripEnd.get(Calendar.MINUTE));
                            // The converted odometer value is divided by 1000 and printed with one
                            // decimal, so a value of 123456 from roundFromMeters prints as 123.5.
                            csvData += String.format("%.1f,", unitUtils.roundFromMeters(tripEntry.getDepartureOdometer()) / 1000.0);
                            csvData += String.format("%.1f,", unitUtils.roundFromMeters(tripEntry.getArrivalOdometer()) / 1000.0);
                            // Commas inside free-text fields become semicolons so they cannot
                            // split the row into extra columns; no quoting is applied.
                            csvData += String.format("%s,", tripEntry.getDepartureLocation().replace(",", ";"));
                            csvData += String.format("%s,", tripEntry.getArrivalLocation().replace(",", ";"));
                            csvData += String.format("%s", tripEntry.getNotes().replace(",", ";"));
                            csvData += "\n";
                            writer.append(csvData);
                        }
                    }
                    writer.flush();
                }

                // Get fillups for this vehicle
                ArrayList<JSONEntity> fillupJsonEntities = databaseUtils.getSortedEntitiesFromOwnerByType(vehicleEntry.getInternalUniqueId(), "fillup");

                // Fillups
                if (fillupJsonEntities.size() > 0) {
                    csvData = String.format("\nFILLUPS\n");
                    writer.append(csvData);
                    // Header
                    csvData = String.format("Year,Month,Day,Time,Odometer,Cost,Volume,Price,Vendor,Notes\n");
                    writer.append(csvData);

                    for (JSONEntity fillupJsonEntity : fillupJsonEntities) {
                        FillupExpenseEntry fillupEntry = gson.fromJson(fillupJsonEntity.getData().toString(), FillupExpenseEntry.class);
                        if (!isWrongTime(fillupEntry.getEventTimestampStart(), timestampFrom, timestampTo)) {
                            Calendar fillupStart = Calendar.getInstance();
                            fillupStart.setTimeInMillis(fillupEntry.getEventTimestampStart());

                            csvData = "";
                            csvData += String.format("%d,", fillupStart.get(Calendar.YEAR));
                            csvData += String.format("%d,", fillupStart.get(Calendar.MONTH) + 1); // Months are indexed from zero
                            csvData += String.format("%d,", fillupStart.get(Calendar.DAY_OF_MONTH));
                            csvData += String.format("%2d:%02d,", fillupStart.get(Calendar.HOUR_OF_DAY), fillupStart.get(Calendar.MINUTE));
                            csvData += String.format("%.1f,", unitUtils.roundFromMeters(fillupEntry.getOdometer()) / 1000.0);
                            // Cost is divided by 100 and printed with two decimals, so a stored
                            // 4599 prints as 45.99.
                            csvData += String.format("%.2f,", fillupEntry.getCost() / 100.0);
                            // The Volume column uses roundFromLiters, while the price below uses
                            // convertFromLiters, so the price is computed from the unrounded
                            // volume.
                            csvData += String.format("%.2f,", unitUtils.roundFromLiters(fillupEntry.getVolume()) / 1000.0);
                            // Price is cost over volume: cost 4599 and a converted volume of 30000
                            // give 45.99 / 30.0, which prints as 1.53. A zero volume makes this
                            // floating-point division print Infinity, or NaN when the cost is also
                            // zero.
                            csvData += String.format("%.2f,", (fillupEntry.getCost() / 100.0) / (unitUtils.convertFromLiters(fillupEntry.getVolume()) / 1000.0));
                            csvData += String.format("%s,", fillupEntry.getVendor().replace(",", ";"));
                            csvData += String.format("%s", fillupEntry.getNotes().replace(",", ";"));
                            csvData += "\n";
                            writer.append(csvData);
                        }
                    }
                    writer.flush();
                }

                // Get expenses for this vehicle
                ArrayList<JSONEntity> expenseJsonEntities = databaseUtils.getSortedEntitiesFromOwnerByType(vehicleEntry.getInternalUniqueId(), "expense");

                // Expenses
                if (expenseJsonEntities.size() > 0) {
                    csvData = String.format("\nEXPENSES\n");
                    writer.append(csvData);
                    // Header
                    csvData = String.format("Year,Month,Day,Time,Odometer,Cost,Vendor,Notes\n");
                    writer.append(csvData);

                    for (JSONEntity expenseJsonEntity : expenseJsonEntities) {
                        GenericExpenseEntry expenseEntry = gson.fromJson(expenseJsonEntity.getData().toString(), GenericExpenseEntry.class);
                        if (!isWrongTime(expenseEntry.getEventTimestampStart(), timestampFrom, timestampTo)) {
                            Calendar expenseStart = Calendar.getInstance();
                            expenseStart.setTimeInMillis(expenseEntry.getEventTimestampStart());

                            // Expense rows follow the fillup layout without the Volume and Price
                            // columns.
                            csvData = "";
                            csvData += String.format("%d,", expenseStart.get(Calendar.YEAR));
                            csvData += String.format("%d,", expenseStart.get(Calendar.MONTH) + 1); // Months are indexed from zero
                            csvData += String.format("%d,", expenseStart.get(Calendar.DAY_OF_MONTH));
                            csvData += String.format("%2d:%02d,", expenseStart.get(Calendar.HOUR_OF_DAY), expenseStart.get(Calendar.MINUTE));
                            csvData += String.format("%.1f,", unitUtils.roundFromMeters(expenseEntry.getOdometer()) / 1000.0);
                            csvData += String.format("%.2f,", expenseEntry.getCost() / 100.0);
                            csvData += String.format("%s,", expenseEntry.getVendor().replace(",", ";"));
                            csvData += String.format("%s", expenseEntry.getNotes().replace(",", ";"));
                            csvData += "\n";
                            writer.append(csvData);
                        }
                    }
                    writer.flush();
                }

                writer.close();

                double elapsedTime = (System.nanoTime() - startTime) / Math.pow(10, 9);
            } catch (IOException e) {
                e.printStackTrace();
                // Any write failure prints the stack trace and returns null, even when earlier
                // sections were already written to the file.
                csvFile = null;
            }
        }

        return csvFile;
    }

}
