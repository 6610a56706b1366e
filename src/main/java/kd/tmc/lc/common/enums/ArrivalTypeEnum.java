package kd.tmc.lc.common.enums;

/** Type of an arrival bill: under a letter of credit, or documents against acceptance. */
public enum ArrivalTypeEnum {
    CREDIT("credit"),
    DA("da");

    private final String value;

    ArrivalTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
