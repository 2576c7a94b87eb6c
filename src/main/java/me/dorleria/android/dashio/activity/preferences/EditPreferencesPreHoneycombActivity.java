/*
 * Lets the user edit unit, week, sync and drive-monitoring settings on a preference screen, and
 * keeps them in step with the stored user entry. On create and on each resume, the entry is read
 * from the database and its seven values are copied into shared preferences. While the screen is
 * resumed, any preference change copies all seven values back, saves the entry and refreshes the
 * summaries. Leaving by Back or Up records the settings version and pushes the saved entry to the
 * backend in an async task. The screen also builds the currency choices from the available
 * locales, shows license notices and the EULA, and offers a logout that erases local data and
 * starts a new task ending in HelloActivity.
 */
package me.dorleria.android.dashio.activity.preferences;

import android.accounts.OperationCanceledException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.view.MenuItem;

import de.psdev.licensesdialog.LicensesDialog;
import de.psdev.licensesdialog.licenses.ApacheSoftwareLicense20;
import de.psdev.licensesdialog.licenses.CreativeCommonsAttributionNoDerivs30Unported;
import de.psdev.licensesdialog.licenses.MITLicense;
import de.psdev.licensesdialog.model.Notice;
import de.psdev.licensesdialog.model.Notices;

import java.util.Currency;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import me.dorleria.android.dashio.BootstrapApplication;
import me.dorleria.android.dashio.R;
import me.dorleria.android.dashio.activity.welcome.HelloActivity;
import me.dorleria.android.dashio.datamodel.UserEntry;
import me.dorleria.android.dashio.ui.MainActivity;
import me.dorleria.android.dashio.util.SafeAsyncTask;
import me.dorleria.android.dashio.utils.AnalyticsUtils;
import me.dorleria.android.dashio.utils.BackendSyncUtils;
import me.dorleria.android.dashio.utils.CurrentEntryUtils;
import me.dorleria.android.dashio.utils.DatabaseUtils;
import me.dorleria.android.dashio.utils.EulaUtils;
import me.dorleria.android.dashio.utils.PreferencesUtils;
import me.dorleria.android.dashio.utils.TripUtils2;
import me.dorleria.android.dashio.utils.UnitUtils;

/**
 * Preference activity that works on one cached UserEntry. It listens for shared-preference changes
 * only between onResume and onPause, so its own bulk writes outside that window never call back
 * into it.
 */
@SuppressWarnings("deprecation")
public class EditPreferencesPreHoneycombActivity extends PreferenceActivity implements
        SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Written under settings_version_key by performDoneAction each time the user leaves the screen
     * by Back or Up.
     */
    public final static int SETTINGS_VERSION = 0;
    private static final String LOG_TAG = "hanx: "
            + EditPreferencesPreHoneycombActivity.class.getSimpleName();
    /**
     * Cached copy of the stored user entry. It is replaced on create, on every resume and by each
     * save, so it holds what the database returned last.
     */
    private UserEntry userEntry;

    @Override
    @SuppressWarnings("deprecation")
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The preference tree must be loaded here, before create() and setSummary look up keys
        // with findPreference in onResume.
        addPreferencesFromResource(R.xml.preferences);

        userEntry = DatabaseUtils.getInstance(this).getUserEntry();

        // When the user has no units yet, defaults are written through UnitUtils and the entry is
        // read again, so the copy into preferences below carries those defaults and not the
        // earlier empty values.
        boolean hasUnits = new UnitUtils(this).doesUserHaveUnits();
        if (!hasUnits) {
            new UnitUtils(this).setDefaultUserUnits();
            userEntry = DatabaseUtils.getInstance(this).getUserEntry();
        }

        // Runs before the change listener is registered in onResume, so these writes do not save
        // anything back to the database.
        updatePreferencesFromUserEntry();

        // Shows the Up affordance; its clicks arrive in onOptionsItemSelected as
        // android.R.id.home.
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with endSession in onStop, so each visible period of the screen is one analytics
        // session.
        AnalyticsUtils.startSession(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        AnalyticsUtils.endSession(this);
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity first. The current preferences are still saved into the
        // entry afterwards, and then pushed to the backend.
        super.onBackPressed();

        updateUserEntryFromPreferences();
        performDoneAction();
    }

    /**
     * Copies the seven entry values into shared preferences under their resource keys. The entry
     * wins here, so any preference value that was never saved into it is overwritten.
     */
    private void updatePreferencesFromUserEntry() {
        PreferencesUtils.setString(this, R.string.currency_unit_key,
                userEntry.getCurrencyUnit());
        PreferencesUtils.setString(this, R.string.distance_unit_key,
                userEntry.getDistanceUnit());
        PreferencesUtils.setString(this, R.string.volume_unit_key,
                userEntry.getVolumeUnit());
        PreferencesUtils.setString(this, R.string.fuel_consumption_unit_key,
                userEntry.getFuelConsumptionUnit());

        PreferencesUtils.setString(this, R.string.first_day_of_week_key,
                userEntry.getFirstDayOfWeek());
        PreferencesUtils.setString(this, R.string.synchronization_key,
                userEntry.getSyncCondition());
        PreferencesUtils.setString(this, R.string.active_drive_monitoring_key,
                userEntry.getAllowDriveMonitoring());
    }

    /**
     * Reverse of updatePreferencesFromUserEntry: reads all seven preferences, with an empty string
     * for any missing key, stores them in the entry and saves it. The entry returned by update
     * replaces the cached field, so later summaries and saves use the stored version.
     */
    private void updateUserEntryFromPreferences() {
        userEntry.setCurrencyUnit(PreferencesUtils.getString(this,
                R.string.currency_unit_key, ""));
        userEntry.setDistanceUnit(PreferencesUtils.getString(this,
                R.string.distance_unit_key, ""));
        userEntry.setVolumeUnit(PreferencesUtils.getString(this,
                R.string.volume_unit_key, ""));
        userEntry
                .setFuelConsumptionUnit(PreferencesUtils.getString(this,
                        R.string.fuel_consumption_unit_key, ""));

        userEntry.setFirstDayOfWeek(PreferencesUtils.getString(this,
                R.string.first_day_of_week_key, ""));
        userEntry.setSyncCondition(PreferencesUtils.getString(this,
                R.string.synchronization_key, ""));
        userEntry.setAllowDriveMonitoring(PreferencesUtils.getString(this,
                R.string.active_drive_monitoring_key, ""));

        userEntry = DatabaseUtils.getInstance(this).update(userEntry);
    }

    /**
     * Shows each setting's raw stored value, such as a currency code, as its summary. It reads the
     * cached entry, so it has to run after a save or a reload to show current values.
     */
    private void setSummary() {
        ListPreference pref = (ListPreference) findPreference(getResources()
                .getString(R.string.currency_unit_key));
        pref.setSummary(userEntry.getCurrencyUnit());

        pref = (ListPreference) findPreference(getResources().getString(
                R.string.distance_unit_key));
        pref.setSummary(userEntry.getDistanceUnit());

        pref = (ListPreference) findPreference(getResources().getString(
                R.string.volume_unit_key));
        pref.setSummary(userEntry.getVolumeUnit());

        pref = (ListPreference) findPreference(getResources().getString(
                R.string.fuel_consumption_unit_key));
        pref.setSummary(userEntry.getFuelConsumptionUnit());

        pref = (ListPreference) findPreference(getResources().getString(
                R.string.active_drive_monitoring_key));
        pref.setSummary(userEntry.getAllowDriveMonitoring());

        pref = (ListPreference) findPreference(getResources().getString(
                R.string.first_day_of_week_key));
        pref.setSummary(userEntry.getFirstDayOfWeek());

        pref = (ListPreference) findPreference(getResources().getString(
                R.string.synchronization_key));
        pref.setSummary(userEntry.getSyncCondition());
    }

    /**
     * Opened from the eula item's click handler, which is set in create().
     */
    private void showEula() {
        new EulaUtils(this).showEula();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        DatabaseUtils databaseUtils = DatabaseUtils.getInstance(this);
        // create() needs this fresh entry, since it puts the entry's email on the logout item.
        this.userEntry = databaseUtils.getUserEntry();
        // create() runs on every resume. Setting a click listener replaces the earlier one, so
        // handlers do not pile up, and the currency list is rebuilt each time.
        create();

        // The fresh entry is copied into the preferences, so changes made elsewhere while the
        // screen was paused are kept. This runs before the listener is registered, so it cannot
        // trigger onSharedPreferenceChanged.
        updatePreferencesFromUserEntry();
        // Summaries come from the entry just reloaded, so they match the values copied into
        // preferences above.
        setSummary();

        // Registered last, after the bulk copy. onPause removes it, so edits are saved only while
        // the screen is in the foreground.
        getPreferenceManager().getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * Fills the currency choices and wires the licenses, eula and logout items. Those three are
     * looked up by literal keys and are expected to exist in R.xml.preferences.
     */
    private void create() {
        // currency unit choices are built from the available locales
        ListPreference listPreferenceCategory = (ListPreference) findPreference(getResources()
                .getString(R.string.currency_unit_key));
        // The currency item may be absent from the tree; then the list is left as the XML defines
        // it.
        if (listPreferenceCategory != null) {
            // A locale without a usable country makes Currency.getInstance throw, and that locale
            // is skipped. The code is both key and value of a TreeMap, which drops duplicates and
            // sorts the codes. For example, en_US and es_US both give USD, which yields one entry
            // placed after EUR.
            Locale[] locales = Locale.getAvailableLocales();
            Map<String, String> currencies = new TreeMap<String, String>();
            for (Locale locale : locales) {
                try {
                    currencies.put(
                            Currency.getInstance(locale).getCurrencyCode(),
                            Currency.getInstance(locale).getCurrencyCode());
                } catch (Exception exc) {
                    // locale without a currency
                }
            }

            // Both arrays are filled with the same codes in TreeMap key order. The label shown and
            // the value stored for each choice are therefore the same code, which is what
            // setSummary later displays.
            CharSequence[] entries = new String[currencies.size()];
            CharSequence[] entryValues = new String[currencies.size()];

            int i = 0;
            // Keys and values are equal, so the lookup returns the key itself. i indexes both
            // arrays in step and ends at currencies.size().
            for (String country : currencies.keySet()) {
                String currencyCode = currencies.get(country);

                entries[i] = currencyCode;
                entryValues[i] = currencyCode;

                i++;
            }

            listPreferenceCategory.setEntries(entries);
            listPreferenceCategory.setEntryValues(entryValues);
        }

        Preference opensourcelicenses = findPreference("opensourcelicenses");
        // Each click handler returns true to report the click as handled.
        opensourcelicenses.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The notice list is rebuilt on every click and then shown in the license
                // library's dialog.
                Notices notices = new Notices();

                notices.addNotice(new Notice("AndroidViewAnimations",
                        "https://github.com/daimajia/AndroidViewAnimations/",
                        "daimajia", new MITLicense()));
                notices.addNotice(new Notice("NumberProgressBar",
                        "https://github.com/daimajia/NumberProgressBar/",
                        "daimajia", new MITLicense()));
                notices.addNotice(new Notice("android-process-button",
                        "https://github.com/dmytrodanylyk/android-process-button/",
                        "Danylyk Dmytro", new MITLicense()));
                notices.addNotice(new Notice("TimePicker",
                        "https://github.com/edisonw/datetimepicker/",
                        "edisonw", new ApacheSoftwareLicense20()));
                notices.addNotice(new Notice("KenBurnsView",
                        "https://github.com/flavioarfaria/KenBurnsView/",
                        "Flávio Faria", new ApacheSoftwareLicense20()));
                notices.addNotice(new Notice("Android Bootstrap",
                        "http://www.androidbootstrap.com/",
                        "Donn Felker", new ApacheSoftwareLicense20()));
                notices.addNotice(new Notice("SwipeView & PageControl",
                        "https://github.com/jsonfry/uk.co.jasonfry.android.tools/",
                        "Jason Fry", new ApacheSoftwareLicense20()));
                notices.addNotice(new Notice("Gson",
                        "http://code.google.com/p/google-gson/",
                        "Google, Inc.", new ApacheSoftwareLicense20()));
                notices.addNotice(new Notice("ListViewAnimations",
                        "https://github.com/nhaarman/ListViewAnimations/",
                        "Niek Haarman", new ApacheSoftwareLicense20()));
                notices.addNotice(new Notice("DatePicker",
                        "https://github.com/flavienlaurent/datetimepicker/",
                        "Flavien Laurent", new ApacheSoftwareLicense20()));
                notices.addNotice(new Notice("SmoothProgressBar",
                        "https://github.com/castorflex/SmoothProgressBar",
                        "Antoine Merle", new ApacheSoftwareLicense20()));
                notices.addNotice(new Notice("FloatingActionButton",
                        "https://github.com/makovkastar/FloatingActionButton/",
                        "Oleksandr Melnykov", new MITLicense()));
                notices.addNotice(new Notice("SnackBar",
                        "https://github.com/wmora/snackbar/",
                        "William Mora", new MITLicense()));
                notices.addNotice(new Notice("Wishlist",
                        "https://github.com/kevinsawicki/wishlist",
                        "Kevin Sawicki", new ApacheSoftwareLicense20()));
                notices.addNotice(new Notice("Android-RobotoTextView",
                        "http://johnkil.github.io/Android-RobotoTextView/",
                        "Evgeny Shishkin", new ApacheSoftwareLicense20()));
                notices.addNotice(new Notice("Dagger",
                        "http://square.github.io/dagger/",
                        "Square, Inc.", new ApacheSoftwareLicense20()));
                notices.addNotice(new Notice("Otto",
                        "http://square.github.io/otto/",
                        "Square, Inc.", new ApacheSoftwareLicense20()));
                notices.addNotice(new Notice("Picasso",
                        "http://square.github.io/picasso/",
                        "Square, Inc.", new ApacheSoftwareLicense20()));
                notices.addNotice(new Notice("Retrofit",
                        "http://square.github.io/retrofit/",
                        "Square, Inc.", new ApacheSoftwareLicense20()));
                notices.addNotice(new Notice("OkHttp",
                        "http://square.github.io/okhttp/",
                        "Square, Inc.", new ApacheSoftwareLicense20()));
                notices.addNotice(new Notice("StandOut",
                        "http://pingpongboss.github.com/StandOut/",
                        "Mark Wei", new MITLicense()));
                notices.addNotice(new Notice("Butter Knife",
                        "http://jakewharton.github.io/butterknife/",
                        "Jake Wharton", new ApacheSoftwareLicense20()));
                notices.addNotice(new Notice("NineOldAndroids",
                        "http://nineoldandroids.com/",
                        "Jake Wharton", new ApacheSoftwareLicense20()));
                notices.addNotice(new Notice("Car Photo",
                        "https://photos.example/carter/1001/",
                        "Alex Carter", new CreativeCommonsAttributionNoDerivs30Unported()));
                notices.addNotice(new Notice("Car Photo",
                        "https://photos.example/ortega/1002/",
                        "Sam Ortega", new CreativeCommonsAttributionNoDerivs30Unported()));
                notices.addNotice(new Notice("Dashboard Photo",
                        "https://photos.example/robin/1003/",
                        "Robin", new CreativeCommonsAttributionNoDerivs30Unported()));
                notices.addNotice(new Notice("Driver Photo",
                        "http://lens-studio.example/",
                        "Lens Studio",
                        new CreativeCommonsAttributionNoDerivs30Unported()));

                new LicensesDialog(EditPreferencesPreHoneycombActivity.this, notices, false, true)
                        .show();
                return true;
            }
        });

        Preference eula = findPreference("eula");
        eula.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                showEula();
                return true;
            }
        });

        Preference logout = findPreference("logout");
        // The logout item shows the user's email, taken from the entry read in onResume.
        logout.setSummary(userEntry.getEmail());
        logout.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Cleanup happens before the new task starts. The entry is read and deleted,
                // current-entry state is reset and drive monitoring is stopped. Then the whole
                // database is erased, and only after that is the new activity stack launched.
                AnalyticsUtils.logEvent(EditPreferencesPreHoneycombActivity.this.getClass().getSimpleName(), "logout()");

                DatabaseUtils databaseUtils = DatabaseUtils
                        .getInstance(EditPreferencesPreHoneycombActivity.this);
                UserEntry userEntry = databaseUtils.getUserEntry();
                databaseUtils.delete(userEntry);

                CurrentEntryUtils
                        .resetAll(EditPreferencesPreHoneycombActivity.this);
                TripUtils2.stopDriveMonitoring(EditPreferencesPreHoneycombActivity.this);

                Intent intent = new Intent(
                        EditPreferencesPreHoneycombActivity.this,
                        HelloActivity.class);
                // HelloActivity receives its foreground type through the TYPE_KEY extra, passed as
                // the enum constant's name string.
                intent.putExtra(HelloActivity.TYPE_KEY,
                        HelloActivity.Type.FOREGROUND.name());
                databaseUtils.eraseDatabase();
                // A new task, as on a fresh install: MainActivity at its root routes again once
                // HelloActivity is left, and no screen of the removed user stays beneath.
                TaskStackBuilder.create(EditPreferencesPreHoneycombActivity.this)
                        .addNextIntent(new Intent(EditPreferencesPreHoneycombActivity.this, MainActivity.class))
                        .addNextIntent(intent)
                        .startActivities();
                return true;
            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pairs with the registration in onResume, so the bulk copy into preferences at the next
        // resume runs with no listener attached.
        getPreferenceScreen().getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                          String key) {
        // The key is only logged. Whichever preference changed, the handler below treats all seven
        // alike.
        AnalyticsUtils.logEvent(this.getClass().getSimpleName(),
                String.format("onSharedPreferenceChanged() %s", key));

        // Any single change rewrites all seven fields and saves the entry at once, so the database
        // is current even if the screen is left some way other than Back or Up.
        updateUserEntryFromPreferences();
        setSummary();

        // Signals other parts of the app that data changed. The backend push waits until
        // performDoneAction.
        BootstrapApplication.fireFeedUpdated();
    }

    /**
     * Records the settings version and sends the stored user entry to the backend. It is called on
     * Back and on Up. The entry it sends is read from the database inside the task, so it reflects
     * the last save and not the cached field.
     */
    public void performDoneAction() {
        PreferencesUtils.setInt(this, R.string.settings_version_key,
                SETTINGS_VERSION);

        // The Runnable is run at once on the calling thread; its only work is to start the task.
        Runnable putEntries = new Runnable() {
            @Override
            public void run() {
                new SafeAsyncTask<Boolean>() {
                    public Boolean call() throws Exception {
                        final DatabaseUtils databaseUtils = DatabaseUtils
                                .getInstance(EditPreferencesPreHoneycombActivity.this);
                        // The latest put time is set to 0 before the entry is sent.
                        PreferencesUtils.setLong(EditPreferencesPreHoneycombActivity.this,
                                R.string.latest_user_put_time_key, 0L);
                        BackendSyncUtils backendSyncUtils = new BackendSyncUtils(
                                EditPreferencesPreHoneycombActivity.this);
                        // The task's result is the Boolean returned by putUserEntry.
                        return backendSyncUtils.putUserEntry(databaseUtils
                                .getUserEntry());
                    }

                    @Override
                    protected void onException(Exception e) throws RuntimeException {
                        // Delegates to SafeAsyncTask's default handling. An
                        // OperationCanceledException gets nothing beyond that.
                        super.onException(e);
                        if (e instanceof OperationCanceledException) {
                            // don't do anything
                        }
                    }
                }.execute();
            }
        };
        putEntries.run();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Each edit has already been saved by onSharedPreferenceChanged, so Up only needs
                // the backend push before navigating.
                performDoneAction();
                Intent upIntent = NavUtils.getParentActivityIntent(this);
                // When this screen runs in a task other than the app's own, Up builds a fresh back
                // stack from the declared parent. Otherwise it navigates back to the parent in the
                // current task.
                if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
                    TaskStackBuilder.create(this)
                            .addNextIntentWithParentStack(upIntent)
                            .startActivities();
                } else {
                    NavUtils.navigateUpTo(this, upIntent);
                }
                ret = true;
                break;

            default:
                // Other items fall back to the framework's handling, and its result is returned
                // unchanged.
                ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }
}
