// Stand-in for the treasury base's guarantee way enum: each way with the numeric code stored in guarantee fields.
package kd.tmc.fbp.common.enums;

public enum GuaranteeWayEnum {
    /** Margin deposit. */
    ENSUAMT("ensuamt", "4");

    private final String value;
    private final String numberValue;

    GuaranteeWayEnum(String value, String numberValue) {
        this.value = value;
        this.numberValue = numberValue;
    }

    public String getValue() {
        return value;
    }

    public String getNumberValue() {
        return numberValue;
    }
}
