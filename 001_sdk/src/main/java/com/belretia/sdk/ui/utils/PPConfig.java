package com.belretia.sdk.ui.utils;

/**
 * Which payment sections the quick-pay screen offers. Every section is on until the merchant app
 * turns it off.
 */
public class PPConfig {

    private static final PPConfig INSTANCE = new PPConfig();

    private boolean disableWallet;
    private boolean disableSavedCards;
    private boolean disableNetBanking;

    private PPConfig() {
    }

    public static PPConfig getInstance() {
        return INSTANCE;
    }

    public boolean isDisableWallet() {
        return disableWallet;
    }

    public void setDisableWallet(boolean disable) {
        disableWallet = disable;
    }

    public boolean isDisableSavedCards() {
        return disableSavedCards;
    }

    public void setDisableSavedCards(boolean disable) {
        disableSavedCards = disable;
    }

    public boolean isDisableNetBanking() {
        return disableNetBanking;
    }

    public void setDisableNetBanking(boolean disable) {
        disableNetBanking = disable;
    }
}
