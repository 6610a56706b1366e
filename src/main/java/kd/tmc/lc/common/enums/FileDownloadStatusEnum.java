package kd.tmc.lc.common.enums;

/** Download status of bank files for an arrival bill; blank means not started. */
public enum FileDownloadStatusEnum {
    DONING("doing");

    private final String value;

    FileDownloadStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
