package com.gm.ultraspeed;

public class BuildScript {
    /**
     * Which payment services the build supports.
     */
    public enum VersionType{
        OnlyChina,
        OnlyGoogle,
        BothChinaAndGoogle
    }
    /// Whether the Facebook SDK is used.
    public static boolean UserFacebookSDK = true;

    public static boolean OpenGooglePayDebugMode = false;
    public static boolean OpenFacebookDebugMode = false;

    public static final String UI1 = "ui1";
    public static final String UI2 = "ui2";

    /**
     * Defaults to Google-only payment services. Other code may branch on this, so it must name one
     * of the three enum values.
     */
    public static VersionType versionType = VersionType.OnlyGoogle;

    /**
     * Always returns UI1, whatever FLAVOR is set to.
     */
    public static String getSkinVersion() { return UI1;}
}
