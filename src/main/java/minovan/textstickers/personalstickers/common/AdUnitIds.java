package minovan.textstickers.personalstickers.common;

/**
 * Ad unit and placement ids. The splash screen writes them; every banner and interstitial built
 * afterwards reads them.
 */
public class AdUnitIds {
    public static String admobAppId;
    public static String bannerAdUnitId;
    public static String interstitialAdUnitId;
    public static String testAdUnitId;
    public static String facebookPlacementId;
    public static String facebookInterstitialPlacementId;
    public static String facebookDefaultPlacementId;
}
