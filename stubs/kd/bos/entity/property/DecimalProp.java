/*
 * Stand-in for the platform's decimal property (host platform, not served by any registry).
 */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class DecimalProp extends DynamicProperty {

    public DecimalProp(String name, String kind, String column) {
        super(name, kind, column);
    }

    public int getScale() {
        return 10;
    }
}
