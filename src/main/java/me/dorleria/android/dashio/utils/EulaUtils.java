/*
 * Shows the license text from a raw resource in an alert dialog, either as a plain notice or as a
 * gate that must be accepted once. Acceptance is kept as a boolean preference: OK on the gated
 * dialog sets it, reset clears it, and the gated dialog appears only while it is false. All
 * instances share one static context, which both dialogs, their callbacks and initDialog read.
 */
package me.dorleria.android.dashio.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.TextView;

import me.dorleria.android.dashio.R;

public class EulaUtils {

  /**
   * Static, so each new instance replaces the context for every other instance; the gated dialog's
   * decline paths cast it to an Activity.
   */
  private static Context mContext;

  public EulaUtils(Context context) {
    mContext = context;
  }

  /**
   * Clearing the flag makes the next showEulaRequireAcceptance call show the gated dialog again.
   */
  public void reset() {
    PreferencesUtils.setBoolean(mContext, R.string.eula_accepted_key, false);
  }

  /**
   * The title is read through the static mContext rather than the context argument, so a
   * constructor must have run before this is called.
   */
  @SuppressWarnings("deprecation")
  private static AlertDialog.Builder initDialog(Context context) {
    CharSequence eulaText = ResourceUtils.readFile(context, R.raw.eula);

    AlertDialog.Builder builder = new AlertDialog.Builder(context);

    builder.setCancelable(true);
    builder.setTitle(String.format("%s", mContext.getResources().getString(R.string.eula_title)));
    builder.setMessage(eulaText);

    return builder;
  }

  public void showEula() {
    AnalyticsUtils.logEvent(getClass().getSimpleName(), "showEula()");
    AlertDialog.Builder builder = initDialog(mContext);
    // A null listener still closes the dialog when OK is pressed and leaves the acceptance flag
    // untouched.
    builder.setPositiveButton(android.R.string.ok, null);
    AlertDialog alertDialog = builder.create();

    // Fonts are set after show() because the dialog's title, message and button views are only
    // reachable once it has been shown.
    alertDialog.show();

    TextView title;
    title = (TextView) alertDialog.findViewById(android.R.id.title);
    FontUtils.setRobotoFont(mContext, title);
    TextView message;
    message = (TextView) alertDialog.findViewById(android.R.id.message);
    FontUtils.setRobotoFont(mContext, message);

    Button button = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
    FontUtils.setRobotoFont(mContext, button);

    button = alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
    FontUtils.setRobotoFont(mContext, button);

    button = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
    FontUtils.setRobotoFont(mContext, button);
  }

  @SuppressWarnings("deprecation")
  public void showEulaRequireAcceptance() {
    AnalyticsUtils.logEvent(getClass().getSimpleName(), "showEulaRequireAcceptance()");
    // Once the flag is true this method shows nothing at all.
    if (!PreferencesUtils.getBoolean(mContext, R.string.eula_accepted_key, false)) {
      AlertDialog.Builder builder = initDialog(mContext);

      builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {
          PreferencesUtils.setBoolean(mContext, R.string.eula_accepted_key, true);
          dialog.dismiss();
        }
      });

      builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
          // Declining stops drive monitoring and closes the hosting activity, leaving the flag
          // false so the dialog comes back on the next call.
          TripUtils2.stopDriveMonitoring(mContext);
          ((Activity) mContext).finish();
        }
      });

      builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
        public void onCancel(DialogInterface dialog) {
          TripUtils2.stopDriveMonitoring(mContext);
          ((Activity) mContext).finish();
        }
      });

      AlertDialog alertDialog = builder.create();

      alertDialog.show();
      TextView title;
      title = (TextView) alertDialog.findViewById(android.R.id.title);
      FontUtils.setRobotoFont(mContext, title);
      TextView message;
      message = (TextView) alertDialog.findViewById(android.R.id.message);
      FontUtils.setRobotoFont(mContext, message);

      Button button = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
      FontUtils.setRobotoFont(mContext, button);

      button = alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
      FontUtils.setRobotoFont(mContext, button);

      button = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
      FontUtils.setRobotoFont(mContext, button);
    }
  }
}
