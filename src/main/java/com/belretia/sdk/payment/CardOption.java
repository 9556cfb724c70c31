package com.belretia.sdk.payment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.support.v4.content.ContextCompat;

import java.util.Calendar;

/**
 * A credit or debit card: a new one as the user typed it, or a saved one (masked number and
 * token) as the backend sends it. The CVV is never written to a Parcel.
 */
public abstract class CardOption extends PaymentOption {

    public enum CardScheme {
        VISA("visa"), MASTER_CARD("mastercard"), MAESTRO("maestro"), AMEX("amex"), DINERS("diners"),
        JCB("jcb"), DISCOVER("discover"), RUPAY("rupay"), UNKNOWN("unknown");

        private final String iconName;

        CardScheme(String iconName) {
            this.iconName = iconName;
        }

        public String getIconName() {
            return iconName;
        }

        /**
         * The scheme from the number's leading digits, so a partly typed number works too. RuPay's
         * six-digit ranges are checked first, as they lie inside the Maestro and Discover ranges.
         */
        public static CardScheme getCardSchemeUsingNumber(String number) {
            if (number == null) {
                return UNKNOWN;
            } else if (inRange(number, 508500, 508999) || inRange(number, 606985, 607984)
                    || inRange(number, 608001, 608500) || inRange(number, 652150, 653149)) {
                return RUPAY;
            } else if (number.startsWith("4")) {
                return VISA;
            } else if (inRange(number, 34, 34) || inRange(number, 37, 37)) {
                return AMEX;
            } else if (inRange(number, 51, 55) || inRange(number, 2221, 2720)) {
                return MASTER_CARD;
            } else if (inRange(number, 300, 305) || inRange(number, 36, 36) || inRange(number, 38, 39)) {
                return DINERS;
            } else if (inRange(number, 3528, 3589)) {
                return JCB;
            } else if (inRange(number, 6011, 6011) || inRange(number, 644, 649) || inRange(number, 65, 65)) {
                return DISCOVER;
            } else if (inRange(number, 50, 50) || inRange(number, 56, 58) || inRange(number, 639, 639)
                    || inRange(number, 67, 67)) {
                return MAESTRO;
            }
            return UNKNOWN;
        }

        // Whether the number's first digits, as many as low has, lie from low to high.
        private static boolean inRange(String number, int low, int high) {
            int length = String.valueOf(low).length();
            if (number.length() < length || !number.substring(0, length).matches("\\d+")) {
                return false;
            }
            int prefix = Integer.parseInt(number.substring(0, length));
            return prefix >= low && prefix <= high;
        }
    }

    public enum CardType {
        CREDIT("credit"), DEBIT("debit");

        private final String cardType;

        CardType(String cardType) {
            this.cardType = cardType;
        }

        public String getCardType() {
            return cardType;
        }
    }

    private String cardHolder;
    private String cardNumber;
    private String cardCVV;
    private String cardExpiryMonth;
    private String cardExpiryYear;
    private CardScheme cardScheme;

    /**
     * @param cardExpiryYear four digits, or two meaning 20xx
     */
    CardOption(String cardHolder, String cardNumber, String cardCVV, String cardExpiryMonth, String cardExpiryYear) {
        this.cardHolder = cardHolder;
        this.cardNumber = cardNumber;
        this.cardCVV = cardCVV;
        this.cardExpiryMonth = cardExpiryMonth;
        this.cardExpiryYear = cardExpiryYear;
    }

    CardOption(Parcel in) {
        super(in);
        cardHolder = in.readString();
        cardNumber = in.readString();
        cardExpiryMonth = in.readString();
        cardExpiryYear = in.readString();
        cardScheme = CardScheme.valueOf(in.readString());
    }

    /**
     * "credit" or "debit", as CardType gives them.
     */
    public abstract String getCardType();

    public String getCardNumber() {
        return cardNumber;
    }

    public String getCardCVV() {
        return cardCVV;
    }

    public void setCardCVV(String cardCVV) {
        this.cardCVV = cardCVV;
    }

    /**
     * As shown on the card, e.g. "05/2027".
     */
    public String getCardExpiry() {
        return cardExpiryMonth + "/" + cardExpiryYear;
    }

    /**
     * The scheme the backend gave a saved card, else the one its number shows.
     */
    public CardScheme getCardScheme() {
        if (cardScheme == null) {
            cardScheme = CardScheme.getCardSchemeUsingNumber(cardNumber);
        }
        return cardScheme;
    }

    /**
     * The app's drawable named after the scheme's icon name, or null if it has none.
     */
    public Drawable getOptionIcon(Context context) {
        int id = context.getResources().getIdentifier(getCardScheme().getIconName(), "drawable", context.getPackageName());
        return id != 0 ? ContextCompat.getDrawable(context, id) : null;
    }

    public boolean validateForSaveCard() {
        return getCardValidityFailureReasonsForSaveCard().isEmpty();
    }

    /**
     * Why the card can't be saved, a sentence a fault, or "" if it can. The number must be digits
     * that pass the Luhn check, 15 of them for AMEX and 12 to 19 for the others; the expiry month
     * must not have ended; a CVV is not needed to save a card, but one given must have 4 digits
     * for AMEX and 3 for the others.
     */
    public String getCardValidityFailureReasonsForSaveCard() {
        StringBuilder reasons = new StringBuilder();
        if (cardNumber == null || !cardNumber.matches("\\d{12,19}") || !passesLuhn(cardNumber)
                || (getCardScheme() == CardScheme.AMEX && cardNumber.length() != 15)) {
            reasons.append("Invalid card number. ");
        }
        if (!isExpiryValid()) {
            reasons.append("Invalid or past expiry date. ");
        }
        if (cardCVV != null && !cardCVV.isEmpty()
                && !cardCVV.matches(getCardScheme() == CardScheme.AMEX ? "\\d{4}" : "\\d{3}")) {
            reasons.append("Invalid CVV. ");
        }
        return reasons.toString().trim();
    }

    private boolean isExpiryValid() {
        if (cardExpiryMonth == null || cardExpiryYear == null || !cardExpiryMonth.matches("\\d{1,2}")
                || !cardExpiryYear.matches("\\d{2}|\\d{4}")) {
            return false;
        }
        int month = Integer.parseInt(cardExpiryMonth);
        int year = Integer.parseInt(cardExpiryYear);
        if (year < 100) {
            year += 2000;
        }
        Calendar now = Calendar.getInstance();
        int thisYear = now.get(Calendar.YEAR);
        return month >= 1 && month <= 12
                && (year > thisYear || (year == thisYear && month >= now.get(Calendar.MONTH) + 1));
    }

    private static boolean passesLuhn(String number) {
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(cardHolder);
        dest.writeString(cardNumber);
        dest.writeString(cardExpiryMonth);
        dest.writeString(cardExpiryYear);
        dest.writeString(getCardScheme().name());
    }
}
