/*
 * App-wide constants plus one mutable switch, isActive_adMob, that code elsewhere reads.
 */
package find.headphone.headset.bluetooth.device.CreationAppsLLC;

/**
 * App-wide switches, ad unit ids, the premium product and the menu's links.
 */
public class CreationAppsLLC_Const {
    /**
     * Static and not final, so it can be changed at runtime for the whole process.
     */
    public static boolean isActive_adMob = true;

    // Google's published test ad units.
    public static final String RECTANGLE_BANNER_AD_PUB_ID = "ca-app-pub-3940256099942544/6300978111";
    public static final String INTERSTITIAL_AD_PUB_ID = "ca-app-pub-3940256099942544/1033173712";

    public static final String PREMIUM_PRODUCT_ID = "premium";

    /**
     * Both store prefixes end at the id parameter; callers append the package name, as
     * MenuActivity does.
     */
    public static final String STORE_LINK = "https://play.google.com/store/apps/details?id=";
    public static final String MARKET_LINK = "market://details?id=";
    public static final String PRIVACY_POLICY_LINK = "https://example.com/privacy-policy";
    public static final String CONTACT_EMAIL = "support@example.com";
}
