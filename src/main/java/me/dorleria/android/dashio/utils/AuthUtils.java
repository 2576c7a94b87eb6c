/*
 * Keeps the signed-in user's token and profile JSON in shared preferences and reads single profile
 * fields back by parsing that JSON on each call. setUserInfo stores the JSON first, so the name
 * getters it then calls see the new values, and copies them with a timestamp into the stored user
 * entry. getUserId hashes an account name joined with a string resource into lowercase hex
 * SHA-256.
 */
package me.dorleria.android.dashio.utils;

import android.content.Context;

import java.security.MessageDigest;

import me.dorleria.android.dashio.R;
import me.dorleria.android.dashio.datamodel.UserEntry;

import org.json.JSONException;
import org.json.JSONObject;

public final class AuthUtils {

    public static final String KEY_NAME = "name";
    public static final String KEY_FAMILY_NAME = "family_name";
    public static final String KEY_GIVEN_NAME = "given_name";
    public static final String KEY_LOCALE = "locale";
    public static final String KEY_GENDER = "gender";
    public static final String KEY_PICTURE = "picture";
    private static final String LOG_TAG = "hanx: " + AuthUtils.class.getSimpleName();
    Context mContext;

    public AuthUtils(Context context) {
        mContext = context;
    }

    public void setToken(String token) {
        PreferencesUtils.setString(mContext, R.string.latest_token_key, token);
    }

    /**
     * Passes null as the default, so isAuthenticated is false until a token has been stored.
     */
    public String getToken() {
        return PreferencesUtils.getString(mContext, R.string.latest_token_key, null);
    }

    /**
     * Each setter is wrapped on its own, so one failure does not stop the others and the update
     * still runs; nothing is written to the database when no user entry exists.
     */
    public void setUserInfo(String token, String userInfoJson) {
        PreferencesUtils.setString(mContext, R.string.latest_user_info_key, userInfoJson);
        DatabaseUtils databaseUtils = DatabaseUtils.getInstance(mContext);
        UserEntry userEntry = databaseUtils.getUserEntry();
        if (null != userEntry) {
            try {
                userEntry.setFirstName(getUserGivenName());
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                userEntry.setLastName(getUserFamilyName());
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                userEntry.setTokenTimestamp(System.currentTimeMillis());
            } catch (Exception e) {
                e.printStackTrace();
            }
            databaseUtils.update(userEntry);
        }
    }

    public String getUserInfoJson() {
        return PreferencesUtils.getString(mContext, R.string.latest_user_info_key, mContext.getResources().getString(R.string.default_empty));
    }

    public String getUserName() {
        return getUserInfo(KEY_NAME);
    }

    public String getUserFamilyName() {
        return getUserInfo(KEY_FAMILY_NAME);
    }

    public String getUserGivenName() {
        return getUserInfo(KEY_GIVEN_NAME);
    }

    public String getUserGender() {
        return getUserInfo(KEY_GENDER);
    }

    public String getUserLocale() {
        return getUserInfo(KEY_LOCALE);
    }

    public String getUserPicture() {
        return getUserInfo(KEY_PICTURE);
    }

    /**
     * A missing key, or stored text that is not a JSON object, raises JSONException and yields the
     * default_empty string resource.
     */
    private String getUserInfo(String infoKey) {
        JSONObject obj;
        String property = null;

        try {
            obj = new JSONObject(getUserInfoJson());
            // getString also accepts non-string values, returning "5" for the number 5.
            property = obj.getString(infoKey);
        } catch (JSONException e) {
            property = mContext.getResources().getString(R.string.default_empty);
        }

        return property;
    }

    public boolean isAuthenticated() {
        return null != getToken();
    }

    /**
     * If hashing fails, the account is returned unchanged; a null account makes concat throw, so
     * null comes back.
     */
    public String getUserId(String account) {
        String result = account;
        try {
            // Lowercasing after joining makes "Bob" and "bob" map to the same id.
            String partialId = account.concat("@").concat(mContext.getString(R.string.user_spice)).toLowerCase();
            result = sha256(partialId);
        } catch (Exception e) {
        	e.printStackTrace();
        }
        return result;
    }

    private String sha256(String base) throws Exception{
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        // Uses the platform default charset, which is UTF-8 on Android.
        md.update(base.getBytes());
        byte[] digest = md.digest();
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < digest.length; i++) {
            // Adding 0x100 forces three hex digits, and dropping the first leaves two with any
            // leading zero: 0x0a becomes 266, "10a", then "0a", and -1 masks to 255, then 511,
            // "1ff", "ff". The result is 64 characters.
            String tmpStr = Integer.toString((digest[i]&0xff) + 0x100, 16).substring(1);
            stringBuffer.append(tmpStr);
        }
        return stringBuffer.toString();
    }
}
