/*
 * Friend connection record built on DatabaseEntry. After the superclass derives its time-based id,
 * the constructor replaces it with one made from the "friend" tag, the lowercased owner and the
 * lowercased friend id, and it keeps the friend id's original case in friendId. It starts with
 * appUser set to true and stores the given connection type and email.
 */
package me.dorleria.android.dashio.datamodel;

import java.util.Locale;

public class FriendEntry extends DatabaseEntry {
    /**
     * Connection type codes; setConnectionType accepts any int without checking it against these.
     */
    public static final int CONNECTION_TYPE_NONE = 0;
    public static final int CONNECTION_TYPE_FRIEND = 1;
    public static final int CONNECTION_TYPE_COOWNER = 2;
    public static final int CONNECTION_TYPE_OWNER = 3;
    private static final String LOG_TAG = "hanx: " + FriendEntry.class
            .getSimpleName();
    private String email;
    private String friendId;
    private int connectionType;
    private boolean appUser;

    public FriendEntry(String creator, String owner, long internalTimestampCreated,
                       long internalTimestampUpdated, int connectionType, String email,
                       String internalUniqueId) {
        super(INTERNAL_TYPE_FRIEND, creator, owner, internalTimestampCreated,
                internalTimestampUpdated);
        // Example: owner "Bob" and id "Ann" give "friend_bob_ann". The creation time drops out, so
        // the same pair always gives the same id. A null internalUniqueId throws
        // NullPointerException here.
        String id = String.format(Locale.US, "%s_%s_%s", INTERNAL_TYPE_FRIEND, owner.toLowerCase(Locale.US), internalUniqueId.toLowerCase(Locale.US));
        this.internalUniqueId = id;
        this.appUser = true;
        this.connectionType = connectionType;
        this.email = email;
        this.friendId = internalUniqueId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getConnectionType() {
        return connectionType;
    }

    public void setConnectionType(int connectionType) {
        this.connectionType = connectionType;
    }

    public String getFriendId() {
        return friendId;
    }

    public void setFriendId(String friendId) {
        this.friendId = friendId;
    }

    public boolean isAppUser() {
        return appUser;
    }

    public void setAppUser(boolean isAppUser) {
        this.appUser = isAppUser;
    }
}
