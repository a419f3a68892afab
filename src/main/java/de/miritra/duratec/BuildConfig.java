package de.miritra.duratec;

public final class BuildConfig {

  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "de.vectronapp.Vectron";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "vectron";
  public static final int VERSION_CODE = 129;
  public static final String VERSION_NAME = "2.7.9";

}
