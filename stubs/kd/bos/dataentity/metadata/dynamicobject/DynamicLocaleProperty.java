/*
 * Stand-in for the platform's multilingual text property (host platform, not served by any
 * registry).
 */
package kd.bos.dataentity.metadata.dynamicobject;

public class DynamicLocaleProperty extends DynamicProperty {

    public DynamicLocaleProperty(String name, String kind, String column) {
        super(name, kind, column);
    }
}
