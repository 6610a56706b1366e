// Stand-in for the treasury base's enable flag enum: the enabled / disabled codes of yes-no fields.
package kd.tmc.fbp.common.enums;

public enum BaseEnableEnum {
    ENABLE("1"),
    DISABLE("0");

    private final String value;

    BaseEnableEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
