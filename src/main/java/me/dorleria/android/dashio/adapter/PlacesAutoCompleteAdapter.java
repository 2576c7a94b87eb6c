package me.dorleria.android.dashio.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.Locale;
import java.util.TreeSet;

import me.dorleria.android.dashio.R;
import me.dorleria.android.dashio.datamodel.FillupExpenseEntry;
import me.dorleria.android.dashio.datamodel.GenericExpenseEntry;
import me.dorleria.android.dashio.datamodel.TripEntry;
import me.dorleria.android.dashio.utils.DatabaseUtils;

/**
 * Place suggestions for the place and vendor wizards. The online place lookup is not part of the
 * app, so the suggestions are the trip locations and vendors already stored in the user's trips,
 * fillups and expenses (all vehicles) that start with the typed text, ignoring case.
 */
public class PlacesAutoCompleteAdapter extends ArrayAdapter<String> implements Filterable {
    private ArrayList<String> resultList = new ArrayList<String>();

    public PlacesAutoCompleteAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }

    @Override
    public int getCount() {
        return resultList.size();
    }

    @Override
    public String getItem(int index) {
        return resultList.get(index);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Runs on a worker thread, so the database is read here.
                FilterResults filterResults = new FilterResults();
                ArrayList<String> places = new ArrayList<String>();
                if (constraint != null) {
                    places = autocomplete(constraint.toString());
                }
                filterResults.values = places;
                filterResults.count = places.size();
                return filterResults;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                resultList = (ArrayList<String>) results.values;
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
    }

    // stored places starting with the input, sorted and without duplicates
    private ArrayList<String> autocomplete(String input) {
        DatabaseUtils databaseUtils = DatabaseUtils.getInstance(getContext());
        TreeSet<String> places = new TreeSet<String>();
        for (TripEntry tripEntry : databaseUtils.getTripEntries()) {
            places.add(tripEntry.getDepartureLocation());
            places.add(tripEntry.getArrivalLocation());
        }
        for (FillupExpenseEntry fillupEntry : databaseUtils.getFillupExpenseEntries()) {
            places.add(fillupEntry.getVendor());
        }
        for (GenericExpenseEntry expenseEntry : databaseUtils.getGenericExpenseEntries()) {
            places.add(expenseEntry.getVendor());
        }

        // The default-empty placeholder is never offered.
        String defaultEmpty = getContext().getResources().getString(R.string.default_empty);
        String prefix = input.toLowerCase(Locale.getDefault());
        ArrayList<String> result = new ArrayList<String>();
        for (String place : places) {
            if (!place.equalsIgnoreCase(defaultEmpty) && place.toLowerCase(Locale.getDefault()).startsWith(prefix)) {
                result.add(place);
            }
        }
        return result;
    }
}
