package kd.tmc.lc.common.enums;

/** Trade channel of a letter-of-credit bill: online (bank direct connection) or offline. */
public enum TradeChannelEnum {
    ONLINE("online"),
    OFFLINE("offline");

    private final String value;

    TradeChannelEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public static boolean isOnline(String value) {
        return ONLINE.value.equals(value);
    }
}
