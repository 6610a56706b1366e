package kd.tmc.lc.common.enums;

/** Business type of a letter-of-credit application: open, amend, repeal or close. */
public enum LetterBizTypeEnum {
    OPEN_CARD("open", "开证"),
    EDIT_CARD("edit", "改证"),
    REPEAL_CARD("repeal", "撤证"),
    CLOSE_CARD("close", "结证");

    private final String value;
    private final String name;

    LetterBizTypeEnum(String value, String name) {
        this.value = value;
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return name;
    }
}
