package kd.tmc.lc.common.enums;

/** Guarantee way codes stored in the comma-separated guarantee field; same code as the base's ENSUAMT. */
public enum GuaranteeEnum {
    DEPOSIT("4");

    private final String value;

    GuaranteeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
