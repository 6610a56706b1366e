package kd.tmc.lc.common.enums;

/** Payment type of a letter of credit, with the code the bank interface expects (1 forward, 2 sight). */
public enum PaymentTypeEnum {
    SIGHT("sight", "2"),
    PREINST_FORWARD("preinstforward", "1"),
    INVOICE_FORWARD("invoiceforward", "1"),
    PRESENT_FORWARD("presentforward", "1"),
    SAILING_FORWARD("sailingforward", "1");

    private final String value;
    private final String bankValue;

    PaymentTypeEnum(String value, String bankValue) {
        this.value = value;
        this.bankValue = bankValue;
    }

    public String getValue() {
        return value;
    }

    /** Returns the bank code for the given payment type value, or an empty string when unknown. */
    public static String turnValToBankVal(String value) {
        for (PaymentTypeEnum type : values()) {
            if (type.value.equals(value)) {
                return type.bankValue;
            }
        }
        return "";
    }
}
