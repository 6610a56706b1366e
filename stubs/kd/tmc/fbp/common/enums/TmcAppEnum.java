// Stand-in for the treasury base's application enum: the number and id of each treasury app.
package kd.tmc.fbp.common.enums;

public enum TmcAppEnum {
    LC("lc", "lc");

    private final String value;
    private final String id;

    TmcAppEnum(String value, String id) {
        this.value = value;
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public String getId() {
        return id;
    }
}
