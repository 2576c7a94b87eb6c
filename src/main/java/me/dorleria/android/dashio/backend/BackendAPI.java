/*
 * Declares the backend's REST endpoints for a Retrofit RestAdapter, which builds the
 * implementation at runtime, as BackendSyncFriendEntriesTask does with restAdapter.create. Every
 * resource sits under a user id: vehicles, friends and settings directly under the user, and
 * expenses, fillups and trips under one of its vehicles. Most kinds have a list GET, a single GET
 * and a PUT named sync that sends the whole entry as the body and returns the server's copy. The
 * methods return values instead of taking callbacks, so each call blocks the calling thread, which
 * is why the sync tasks call them from doInBackground.
 */
package me.dorleria.android.dashio.backend;

import java.util.List;

import me.dorleria.android.dashio.datamodel.FillupExpenseEntry;
import me.dorleria.android.dashio.datamodel.FriendEntry;
import me.dorleria.android.dashio.datamodel.GenericExpenseEntry;
import me.dorleria.android.dashio.datamodel.SettingsEntry;
import me.dorleria.android.dashio.datamodel.TripEntry;
import me.dorleria.android.dashio.datamodel.UserEntry;
import me.dorleria.android.dashio.datamodel.VehicleEntry;

import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedString;

public interface BackendAPI {

    /* USERS ******************************************************************************************************/

    @GET("/dashio/api/v1/users/{user_id}")
    public UserEntry getUserEntry(
            @Path("user_id") String userId
    );

    /**
     * Creation is the only POST here and is keyed by email in the path rather than a user id; the
     * body carries the new user and the response is the stored user.
     */
    @POST("/dashio/api/v1/users/{email}")
    public UserEntry createUser(
            @Path("email") String email,
            @Body UserEntry user
    );

    /**
     * The sync overloads share one name and are picked at compile time by parameter count and body
     * type, so a new entry kind needs its own body class or signature to avoid clashing.
     */
    @PUT("/dashio/api/v1/users/{user_id}")
    public UserEntry sync(
            @Path("user_id") String userId,
            @Body UserEntry user
    );

    /* VEHICLES ***************************************************************************************************/

    @GET("/dashio/api/v1/users/{id}/vehicles")
    public List<VehicleEntry> getVehicles(
            @Path("id") String id
    );

    /**
     * The single-vehicle GET nests the vehicle id under the owner's user id; getVehicles above
     * names the same user id {id}.
     */
    @GET("/dashio/api/v1/users/{user_id}/vehicles/{vehicle_id}")
    public VehicleEntry getVehicle(
            @Path("user_id") String userId,
            @Path("vehicle_id") String vehicleId
    );

    @PUT("/dashio/api/v1/users/{user_id}/vehicles/{vehicle_id}")
    public VehicleEntry sync(
            @Path("user_id") String userId,
            @Path("vehicle_id") String vehicleId,
            @Body VehicleEntry vehicle
    );

    /* FRIENDS ****************************************************************************************************/

    @GET("/dashio/api/v1/users/{id}/friends")
    public List<FriendEntry> getFriends(
            @Path("id") String id
    );

    @GET("/dashio/api/v1/users/{user_id}/friends/{friend_id}")
    public FriendEntry getFriend(
            @Path("user_id") String userId,
            @Path("friend_id") String friendId
    );

    @PUT("/dashio/api/v1/users/{user_id}/friends/{friend_id}")
    public FriendEntry sync(
            @Path("user_id") String userId,
            @Path("friend_id") String friendId,
            @Body FriendEntry friend
    );

    /* EXPENSES ***************************************************************************************************/

    @GET("/dashio/api/v1/users/{user_id}/vehicles/{vehicle_id}/expenses")
    public List<GenericExpenseEntry> getExpenses(
        @Path("user_id") String userId,
        @Path("vehicle_id") String vehicleId
    );

    /**
     * Expense, fillup and trip calls need the owning user id and vehicle id, in that order, before
     * the entry's own id.
     */
    @GET("/dashio/api/v1/users/{user_id}/vehicles/{vehicle_id}/expenses/{expense_id}")
    public GenericExpenseEntry getExpense(
        @Path("user_id") String userId,
        @Path("vehicle_id") String vehicleId,
        @Path("expense_id") String expenseId
    );

    @PUT("/dashio/api/v1/users/{user_id}/vehicles/{vehicle_id}/expenses/{expense_id}")
    public GenericExpenseEntry sync(
        @Path("user_id") String userId,
        @Path("vehicle_id") String vehicleId,
        @Path("expense_id") String expenseId,
        @Body GenericExpenseEntry expense
    );

    /* FILLUPS ****************************************************************************************************/

    @GET("/dashio/api/v1/users/{user_id}/vehicles/{vehicle_id}/fillups")
    public List<FillupExpenseEntry> getFillups(
        @Path("user_id") String userId,
        @Path("vehicle_id") String vehicleId
    );

    @GET("/dashio/api/v1/users/{user_id}/vehicles/{vehicle_id}/fillups/{fillup_id}")
    public FillupExpenseEntry getFillup(
        @Path("user_id") String userId,
        @Path("vehicle_id") String vehicleId,
        @Path("fillup_id") String fillupId
    );

    @PUT("/dashio/api/v1/users/{user_id}/vehicles/{vehicle_id}/fillups/{fillup_id}")
    public FillupExpenseEntry sync(
        @Path("user_id") String userId,
        @Path("vehicle_id") String vehicleId,
        @Path("fillup_id") String fillupId,
        @Body FillupExpenseEntry fillup
    );

    /* TRIPS ******************************************************************************************************/

    @GET("/dashio/api/v1/users/{user_id}/vehicles/{vehicle_id}/trips")
    public List<TripEntry> getTrips(
            @Path("user_id") String userId,
            @Path("vehicle_id") String vehicleId
    );

    @GET("/dashio/api/v1/users/{user_id}/vehicles/{vehicle_id}/trips/{trip_id}")
    public TripEntry getTrip(
            @Path("user_id") String userId,
            @Path("vehicle_id") String vehicleId,
            @Path("trip_id") String tripId
    );

    @PUT("/dashio/api/v1/users/{user_id}/vehicles/{vehicle_id}/trips/{trip_id}")
    public TripEntry sync(
            @Path("user_id") String userId,
            @Path("vehicle_id") String vehicleId,
            @Path("trip_id") String tripId,
            @Body TripEntry trip
    );

    /**
     * Sends the GPS file and a trip entry string as two named multipart parts in one PUT and
     * returns the updated trip; it omits public, which interface methods have anyway.
     */
    @Multipart
    @PUT("/dashio/api/v1/users/{user_id}/vehicles/{vehicle_id}/trips/{trip_id}/gps")
    TripEntry uploadGps(
            @Path("user_id") String userId,
            @Path("vehicle_id") String vehicleId,
            @Path("trip_id") String tripId,
            @Part("gps") TypedFile gpsFile,
            @Part("trip_entry") TypedString tripEntry
    );

    /* SETTINGS ***************************************************************************************************/

    @GET("/dashio/api/v1/users/{user_id}/settings/{settings_id}")
    public SettingsEntry getSettingsEntry(
        @Path("user_id") String userId,
        @Path("settings_id") String settingsId
    );

    /**
     * Settings have no list call; a settings entry is addressed by its own id directly under the
     * user, with no vehicle segment.
     */
    @PUT("/dashio/api/v1/users/{user_id}/settings/{settings_id}")
    public SettingsEntry sync(
        @Path("user_id") String userId,
        @Path("settings_id") String settingsId,
        @Body SettingsEntry settings
    );
}
