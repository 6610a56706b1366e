package kd.tmc.lc.common.enums;

/** Status of a presentation bill (its arrivalstatus field): registered, confirmed, fully received. */
public enum PresentStatusEnum {
    PRESENT_REGISTER("register"),
    PRESENT_CONFIRM("confirm"),
    PRESENT_RECIECT("receipt");

    private final String value;

    PresentStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
