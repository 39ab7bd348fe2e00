package co.nz.melvono.whstl;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "nz.co.wpp";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "wpp";
  public static final int VERSION_CODE = 3;
  public static final String VERSION_NAME = "3.0";
  public static final String BASE_URL = "https://cms.whstl.com";
  public static final boolean AWARDS = true;
  public static final boolean STAFF_OFFERS = true;
  public static final boolean SCAN = false;
  public static final boolean NEARBY = false;
  public static final boolean AGENCIES = true;
}
