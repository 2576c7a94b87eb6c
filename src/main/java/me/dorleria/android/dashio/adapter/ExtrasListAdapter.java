/*
 * Renders each ExtrasEntry as a single TextView row with a click listener that chooses between
 * openStatistics and exportCsv by entry type. Any type other than statistics is treated as export,
 * for both the label and the action. The stored activity is used to inflate rows, start
 * StatisticsActivity, build ImportExportUtils and show the result snackbar.
 */
package me.dorleria.android.dashio.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.williammora.snackbar.Snackbar;

import java.io.File;

import me.dorleria.android.dashio.R;
import me.dorleria.android.dashio.activity.statistics.StatisticsActivity;
import me.dorleria.android.dashio.utils.AnalyticsUtils;
import me.dorleria.android.dashio.utils.CurrentEntryUtils;
import me.dorleria.android.dashio.utils.ImportExportUtils;

/**
 * Extras rows. A tap on the statistics row opens StatisticsActivity; a tap on the export row
 * writes all events of the current vehicle to a CSV file and tells the user where it is.
 */
public class ExtrasListAdapter extends ArrayAdapter<ExtrasEntry> {

    private final Activity activity;

    public ExtrasListAdapter(Activity activity, int resource) {
        super(activity, resource);
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) convertView;
        // Reuses the recycled row when the list passes one. Otherwise it inflates a new row with
        // attachToRoot false, because the ListView adds the row to the parent itself.
        if (view == null) {
            view = (TextView) activity.getLayoutInflater().inflate(R.layout.one_textview_listrow,
                    parent, false);
        }
        final ExtrasEntry extrasEntry = getItem(position);
        if (extrasEntry.getType() == ExtrasEntry.EXTRAS_TYPE_STATISTICS) {
            view.setText(R.string.title_statistics);
        } else {
            view.setText(R.string.title_export);
        }
        // A fresh listener is set on every getView call, so a recycled row acts on the entry it
        // now shows, not the one it was first built for.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (extrasEntry.getType() == ExtrasEntry.EXTRAS_TYPE_STATISTICS) {
                    openStatistics();
                } else {
                    exportCsv();
                }
            }
        });
        return view;
    }

    private void openStatistics() {
        AnalyticsUtils.logEvent(getClass().getSimpleName(), "openStatistics()");
        activity.startActivity(new Intent(activity, StatisticsActivity.class));
    }

    /**
     * Exports the whole history of the current vehicle, from time 0 until now.
     */
    private void exportCsv() {
        AnalyticsUtils.logEvent(getClass().getSimpleName(), "exportCsv()");
        ImportExportUtils importExportUtils = new ImportExportUtils(activity);
        // A range from 0 to the current time takes in every event of the vehicle up to now. A null
        // file means the write failed, and the failure message is shown instead of the path.
        File csvFile = importExportUtils.writeCsvFile(
                CurrentEntryUtils.getCurrentVehicleId(activity), 0, System.currentTimeMillis());
        String text;
        if (csvFile != null) {
            text = activity.getString(R.string.export_done, csvFile.getAbsolutePath());
        } else {
            text = activity.getString(R.string.export_failed);
        }
        Snackbar.with(activity).text(text).show(activity);
    }
}
