package com.citruspay.graphics;

/**
 * Stand-in for the logo downloader (com.citruspay.graphics), which is not served: names the logo
 * of a card scheme.
 */
public final class AssetsHelper {

    private AssetsHelper() {
    }

    /**
     * The logo name for a card scheme's upper-case icon name: the name itself, or DEFAULT for UNKNOWN.
     */
    public static String getCard(String scheme) {
        return "UNKNOWN".equals(scheme) ? "DEFAULT" : scheme;
    }
}
