/*
 * Retrofit interface. getUsers reads the users fragment, and authenticate sends the username and
 * password as query parameters to the login fragment and returns a User.
 */
package me.dorleria.android.dashio.core;

import retrofit.http.GET;
import retrofit.http.Query;

public interface UserService {
  @GET(Constants.Http.URL_USERS_FRAG)
  UsersWrapper getUsers();

  @GET(Constants.Http.URL_AUTH_FRAG)
  User authenticate(@Query(Constants.Http.USERNAME)String username, @Query(Constants.Http.PASSWORD)String password);
}
