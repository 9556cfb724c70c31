package com.belretia.sdk.ui.utils;

/**
 * Which payment sections the quick-pay screen turns off. Nothing in the SDK turns one off, so
 * every section is on.
 */
public class PPConfig {

    private static final PPConfig INSTANCE = new PPConfig();

    private PPConfig() {
    }

    public static PPConfig getInstance() {
        return INSTANCE;
    }

    public boolean isDisableWallet() {
        return false;
    }

    public boolean isDisableSavedCards() {
        return false;
    }

    public boolean isDisableNetBanking() {
        return false;
    }
}
