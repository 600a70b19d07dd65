package br.com.bravimex.nutrilite;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "br.com.bravimex.nutrilite";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "production";
    public static final int VERSION_CODE = 12;
    public static final String VERSION_NAME = "2.3.0";
    public static final String BASE_URL = "https://portal.example/app/store/webservices/json/";
    public static final String NEW_BASE_URL = "https://portal.example/mobile/api/";
}
