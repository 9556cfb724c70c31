package com.belretia.sdk.classes;

/**
 * What the BIN service knows of a card from its first six digits: its type (credit or debit).
 */
public class CardBinDetails {

    private String cardType;

    public String getCardType() {
        return cardType;
    }
}
