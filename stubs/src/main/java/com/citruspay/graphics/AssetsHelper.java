package com.citruspay.graphics;

/**
 * Stand-in for the logo downloader (com.citruspay.graphics), which is not served: names the logo
 * of a card scheme.
 */
public final class AssetsHelper {

    private AssetsHelper() {
    }

    /**
     * The logo name for a card scheme's upper-case name: the name itself, or DEFAULT for an empty
     * or UNKNOWN scheme.
     */
    public static String getCard(String scheme) {
        return scheme == null || scheme.isEmpty() || "UNKNOWN".equals(scheme) ? "DEFAULT" : scheme;
    }
}
