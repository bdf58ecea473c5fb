package apps.corbelbiz.nevendo.demo;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.corbel.esageneralassembly";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "esaga";
  public static final int VERSION_CODE = 6;
  public static final String VERSION_NAME = "2.0";
  public static final String SERVERURL = "https://server.example/";
}
