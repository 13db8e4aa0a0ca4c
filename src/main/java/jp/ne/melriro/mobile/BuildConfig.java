package jp.ne.melriro.mobile;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.web_kaigi.mobile";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "MVC";
  public static final int APP_ID = 2;
  public static final int VERSION_CODE = 24163;
  public static final String VERSION_NAME = "3.8.0";
}
