package com.belretia.sdk;

/**
 * The banks offered for net banking, each with its display name and its bank id (CID).
 * "CID000" is no bank: it stands for the default bank logo.
 */
public enum BankCID {
    ANDHRA_BANK("Andhra Bank", "CID001"),
    AXIS("AXIS Bank", "CID002"),
    BANK_OF_BARODA("Bank Of Baroda", "CID003"),
    BANK_OF_INDIA("Bank of India", "CID004"),
    BANK_OF_MAHARASHTRA("Bank of Maharashtra", "CID005"),
    CANARA_BANK("Canara Bank", "CID006"),
    CATHOLIC_SYRIAN_BANK("Catholic Syrian Bank", "CID007"),
    CENTRAL_BANK_OF_INDIA("Central Bank of India", "CID008"),
    CITI_BANK("CITI Bank", "CID009"),
    CITY_UNION_BANK("City Union Bank", "CID010"),
    CORPORATION_BANK("Corporation Bank", "CID011"),
    COSMOS_BANK("Cosmos Bank", "CID012"),
    DCB_BANK("DCB Bank Personal", "CID013"),
    DEUTSCHE_BANK("DEUTSCHE Bank", "CID014"),
    FEDERAL_BANK("Federal Bank", "CID015"),
    HDFC_BANK("HDFC Bank", "CID016"),
    ICICI_BANK("ICICI Bank", "CID017"),
    IDBI_BANK("IDBI Bank", "CID018"),
    INDIAN_BANK("Indian Bank", "CID019"),
    INDIAN_OVERSEAS_BANK("Indian Overseas Bank", "CID020"),
    INDUSIND_BANK("IndusInd Bank", "CID021"),
    ING_VYSYA_BANK("ING Vysya Bank (now Kotak)", "CID022"),
    KARNATAKA_BANK("Karnataka Bank", "CID023"),
    KARUR_VYSYA_BANK("Karur Vysya Bank", "CID024"),
    KOTAK_MAHINDRA_BANK("Kotak Mahindra Bank", "CID025"),
    PNB_RETAIL("PNB Retail", "CID026"),
    PNB_CORPORATE("PNB Corporate", "CID027"),
    SBI_BANK("SBI Bank", "CID028"),
    STATE_BANK_OF_BIKANER_AND_JAIPUR("State Bank of Bikaner and Jaipur", "CID029"),
    STATE_BANK_OF_HYDERABAD("State Bank of Hyderabad", "CID030"),
    STATE_BANK_OF_MYSORE("State Bank of Mysore", "CID031"),
    STATE_BANK_OF_PATIALA("State Bank of Patiala", "CID032"),
    STATE_BANK_OF_TRAVANCORE("State Bank of Travancore", "CID033"),
    SOUTH_INDIAN_BANK("South Indian Bank", "CID034"),
    UCO_BANK("UCO Bank", "CID035"),
    UNION_BANK_OF_INDIA("Union Bank Of India", "CID036"),
    UNITED_BANK_OF_INDIA("United Bank of India", "CID037"),
    VIJAYA_BANK("Vijaya Bank", "CID038"),
    YES_BANK("YES Bank", "CID039");

    private final String name;
    private final String cid;

    BankCID(String name, String cid) {
        this.name = name;
        this.cid = cid;
    }

    public String getName() {
        return name;
    }

    public String getCID() {
        return cid;
    }

    /**
     * The bank with the given CID, or null if there is none.
     */
    public static BankCID getBankNameByCID(String cid) {
        for (BankCID bankCID : values()) {
            if (bankCID.cid.equalsIgnoreCase(cid)) {
                return bankCID;
            }
        }
        return null;
    }

    /**
     * The bank with the given bank code (its constant's name without "_BANK": "HDFC", "AXIS"),
     * letter case ignored, or null if there is none.
     */
    public static BankCID getCIDByName(String name) {
        for (BankCID bankCID : values()) {
            if (bankCID.name().replaceFirst("_BANK$", "").equalsIgnoreCase(name)) {
                return bankCID;
            }
        }
        return null;
    }
}
