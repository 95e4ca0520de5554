package es.pridalix.mobile;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "es.pridalix.mobile";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "pbx";
  public static final int VERSION_CODE = 76;
  public static final String VERSION_NAME = "2.6.132";
}
