package com.belretia.sdk;

/**
 * The backend's answer to saving a card: the saved card's token.
 */
public class AddCardResponse {

    private String token;

    public String getToken() {
        return token;
    }
}
