// Stand-in for the treasury base's payment write-back operation enum: which operation triggers a write-back to payment bills.
package kd.tmc.fbp.service.paywriteback;

public enum PayBillWriteBackOperateEnum {
    DELETE("delete");

    private final String value;

    PayBillWriteBackOperateEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
