package kd.tmc.lc.common.enums;

/** Where a letter of credit came from (datasources field): entered by hand or registered from a bank query. */
public enum DataSourceEnum {
    HAND("hand"),
    BY_BANK("bybank");

    private final String value;

    DataSourceEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public static boolean isByBank(String value) {
        return BY_BANK.value.equals(value);
    }
}
