/*
 * Maps each arrival state to the string stored on the bill; the static checks test a raw field
 * value against one constant.
 */
package kd.tmc.lc.common.enums;

/** Status of an arrival (documents received) bill: registered, confirmed, paid. */
public enum ArrivalStatusEnum {
    ARRIVAL_REGISTER("register"),
    ARRIVAL_CONFIRM("confirm"),
    ARRIVAL_PAY("pay");

    private final String value;

    ArrivalStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Calls equals on the constant, so a null or unknown value gives false instead of throwing.
     */
    public static boolean isArrivalRegister(String value) {
        return ARRIVAL_REGISTER.value.equals(value);
    }

    public static boolean isArrivalConfirm(String value) {
        return ARRIVAL_CONFIRM.value.equals(value);
    }
}
