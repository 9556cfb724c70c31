package com.belretia.sdk.classes;

/**
 * An OAuth token from the backend. A prepaid token may carry a second token, the prepaid pay
 * token, which payments from the wallet need.
 */
public class AccessToken {

    private String accessToken;
    private String prepaidPayToken;

    /**
     * The value for an Authorization header, e.g. "Bearer 1a2b".
     */
    public String getHeaderAccessToken() {
        return "Bearer " + accessToken;
    }

    public String getPrepaidPayToken() {
        return prepaidPayToken;
    }

    public boolean hasPrepaidPayToken() {
        return prepaidPayToken != null && !prepaidPayToken.isEmpty();
    }
}
