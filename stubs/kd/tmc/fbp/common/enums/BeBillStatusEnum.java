// Stand-in for the treasury base's bank-submission status enum: state of a bill sent over the bank direct connection.
package kd.tmc.fbp.common.enums;

public enum BeBillStatusEnum {
    /** Submitted, waiting for the bank. */
    OS("OS"),
    /** Transaction succeeded. */
    TS("TS"),
    /** Transaction failed. */
    TF("TF"),
    /** Transaction not confirmed. */
    NC("NC");

    private final String value;

    BeBillStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public static boolean isTS(String value) {
        return TS.value.equals(value);
    }

    public static boolean isNC(String value) {
        return NC.value.equals(value);
    }
}
