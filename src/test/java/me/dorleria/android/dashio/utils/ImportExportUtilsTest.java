/*
 * Stores a trip, a fillup and a generic expense for one vehicle at start times 2000, 3000 and
 * 9000, then exports the range 2000 to 8000 with writeCsvFile. The test checks the file name, the
 * VEHICLE and UNITS header, and how the trip and fillup rows are formatted. It also checks that
 * the expense outside the range is left out.
 */
package me.dorleria.android.dashio.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import me.dorleria.android.dashio.datamodel.FillupExpenseEntry;
import me.dorleria.android.dashio.datamodel.GenericExpenseEntry;
import me.dorleria.android.dashio.datamodel.TripEntry;

import org.junit.Test;

public class ImportExportUtilsTest extends StoreTestBase {

    @Test
    public void writesTheVehicleEventsOfTheDateRangeAsCsv() throws Exception {
        setKilometerLiter();
        vehicle.setLicensePlate("AB-123");
        vehicle.setMake("Volvo");
        vehicle.setYear(2020);
        vehicle = db.update(vehicle);
        TripEntry trip = db.createTrip(vehicle, user);
        trip.setEventTimestampStart(2000);
        trip.setDepartureOdometer(12345);
        trip.setArrivalOdometer(23456);
        trip.setNotes("work, then home");
        db.update(trip);
        FillupExpenseEntry fillup = db.createFillupExpense(vehicle, user);
        fillup.setEventTimestampStart(3000);
        fillup.setCost(5000);
        fillup.setVolume(40000);
        db.update(fillup);
        GenericExpenseEntry expense = db.createGenericExpense(vehicle, user);
        expense.setEventTimestampStart(9000);
        expense.setVendor("Late Garage");
        db.update(expense);
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdirs();

        File csv = new ImportExportUtils(context).writeCsvFile(vehicle.getInternalUniqueId(), 2000, 8000);
        String text = new String(Files.readAllBytes(csv.toPath()), StandardCharsets.UTF_8);
        assertTrue(csv.getName().startsWith("Dashio_AB-123_"));
        assertTrue(text.startsWith("\nVEHICLE\nLicensePlate,Make,Year\nAB-123,Volvo,2020\n"
                + "\nUNITS\nCurrencyUnit,DistanceUnit,VolumeUnit\nEUR,Kilometers,Liters\n"));
        // The comma in the note is written as a semicolon so it cannot split the row, and the
        // odometers 12345 m and 23456 m show as 12.3 and 23.5 km.
        assertTrue(text.contains(",12.3,23.5,-,-,work; then home\n"));
        // A cost of 5000 shows as 50.00 and a volume of 40000 mL as 40.00; 1.25 is 50.00 / 40.00.
        assertTrue(text.contains(",0.0,50.00,40.00,1.25,-,-\n"));
        assertTrue(text.contains("\nEXPENSES\n"));
        // The expense starts at 9000, after the end of the range at 8000.
        assertFalse(text.contains("Late Garage"));
    }
}
