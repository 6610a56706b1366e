/*
 * Stand-in for the platform's money amount property (host platform, not served by any registry).
 */
package kd.bos.entity.property;

public class AmountProp extends DecimalProp {

    public AmountProp(String name, String kind, String column) {
        super(name, kind, column);
    }
}
