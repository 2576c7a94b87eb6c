/*
 * Retrofit interface that issues a GET on the news URL fragment and returns the parsed
 * NewsWrapper.
 */
package me.dorleria.android.dashio.core;

import retrofit.http.GET;

public interface NewsService {
  @GET(Constants.Http.URL_NEWS_FRAG)
  NewsWrapper getNews();
}
