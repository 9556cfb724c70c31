package com.belretia.sdk.model.fragmentModel;

/**
 * The wallet screen's lookups; the results go back to the presenter's notify* methods.
 */
public interface IWalletModel {
    void getProfileInfo();

    void getAutoLoadSubscription();

    void getUserWallet();

    void getUserWithDrawAccount();
}
