/*
 * Maps each handling way to its stored string; the static checks test a raw opetype value, which
 * picks the acceptance status field and the accept, pay or protest step.
 */
package kd.tmc.lc.common.enums;

/** How an arrival bill is handled (arrivalway / opetype): accept, pay or protest. */
public enum ArrivalWayEnum {
    ACCEPT("accept"),
    PAYMENT("payment"),
    PROTEST("protest");

    private final String value;

    ArrivalWayEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * A null or unknown value gives false, since equals is called on the constant.
     */
    public static boolean isAccept(String value) {
        return ACCEPT.value.equals(value);
    }

    public static boolean isPayment(String value) {
        return PAYMENT.value.equals(value);
    }

    public static boolean isProtest(String value) {
        return PROTEST.value.equals(value);
    }
}
