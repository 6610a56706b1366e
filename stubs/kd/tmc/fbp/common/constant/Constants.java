// Stand-in for the treasury base's shared constants: common numbers and the largest allowed amount.
package kd.tmc.fbp.common.constant;

import java.math.BigDecimal;

public class Constants {
    public static final BigDecimal ZERO = BigDecimal.ZERO;
    public static final BigDecimal ONE_HUNDRED = new BigDecimal("100");
    /** Largest amount a bill may hold; the messages quote it as 9,999,999,999,999.9999. */
    public static final BigDecimal MAX_AMOUNT = new BigDecimal("9999999999999.9999");

    private Constants() {
    }
}
