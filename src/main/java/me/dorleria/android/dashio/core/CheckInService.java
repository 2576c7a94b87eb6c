/*
 * Retrofit interface that issues a GET on the check-ins URL fragment and returns the parsed
 * CheckInWrapper.
 */
package me.dorleria.android.dashio.core;

import retrofit.http.GET;

public interface CheckInService {
  @GET(Constants.Http.URL_CHECKINS_FRAG)
  CheckInWrapper getCheckIns();
}
