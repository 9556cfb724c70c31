package com.belretia.sdk.payment;

import java.util.List;

/**
 * What the merchant accepts, as the backend sends it: the banks offered for net banking.
 */
public class MerchantPaymentOption {

    private List<NetbankingOption> netbankingOptionList;

    public List<NetbankingOption> getNetbankingOptionList() {
        return netbankingOptionList;
    }
}
