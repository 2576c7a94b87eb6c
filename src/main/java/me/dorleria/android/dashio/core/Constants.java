package me.dorleria.android.dashio.core;

/**
 * Holds app-wide constants only. The private constructors here and in each nested class stop
 * instantiation.
 */
public final class Constants {
  private Constants() {
  }

  /**
   * The account type and auth token type share the same string.
   */
  public static final class Auth {
    // Account type id
    public static final String BOOTSTRAP_ACCOUNT_TYPE = "me.dorleria.android.dashio";
    // Account name
    public static final String BOOTSTRAP_ACCOUNT_NAME = "Dashio";
    // Provider id
    public static final String BOOTSTRAP_PROVIDER_AUTHORITY = "me.dorleria.android.dashio.sync";
    // Auth token types
    public static final String AUTHTOKEN_TYPE = "me.dorleria.android.dashio";

    private Auth() {
    }
  }

  /**
   * Fragments are kept apart from the full URLs because the service annotations can only take the
   * constant fragment.
   */
  public static final class Http {
    // parse.com application id
    public static final String PARSE_APP_ID = "YOUR_PARSE_APP_ID";
    // parse.com rest api key
    public static final String PARSE_REST_API_KEY = "YOUR_PARSE_REST_API_KEY";
    // parse.com url fragment
    public static final String URL_AUTH_FRAG = "/1/login";
    public static final String URL_CHECKINS_FRAG = "/1/classes/Locations";
    public static final String URL_NEWS_FRAG = "/1/classes/News";
    public static final String URL_USERS_FRAG = "/1/users";
    // parse.com base url
    public static final String URL_BASE = "https://api.parse.com";
    // Authentication server url
    public static final String URL_AUTH = URL_BASE+URL_AUTH_FRAG;
    public static final String URL_CHECKINS = URL_BASE+URL_CHECKINS_FRAG;
    public static final String URL_NEWS = URL_BASE+URL_NEWS_FRAG;
    public static final String URL_USERS = URL_BASE+URL_USERS_FRAG;
    // HTTP parse.com identification header
    public static final String HEADER_PARSE_APP_ID = "X-Parse-Application-Id";
    // HTTP parse.com REST api key
    public static final String HEADER_PARSE_REST_API_KEY = "X-Parse-REST-API-Key";
    // HTTP parse.com session token
    public static final String SESSION_TOKEN = "sessionToken";
    // HTTP parse.com password key
    public static final String PASSWORD = "password";
    // HTTP parse.com username key
    public static final String USERNAME = "username";
    // HTTP params
    public static final String PARAM_USERNAME = "username";
    public static final String PARAM_PASSWORD = "password";
    // HTTP content type
    public static final String CONTENT_TYPE_JSON = "application/json";

    private Http() {
    }
  }

  public static final class Extra {
    public static final String NEWS_ITEM = "news_item";
    public static final String USER = "user";

    private Extra() {
    }
  }

  public static final class Intent {
    /**
     * Application package name used as a prefix for all intent actions string.
     */
    public static final String INTENT_PREFIX = "me.dorleria.android.dashio.";

    private Intent() {
    }
  }

  public static class Notification {
    /**
     * ID of timer notification.
     */
    public final static int TIMER_NOTIFICATION_ID = 1000;

    private Notification() {
    }
  }
}
