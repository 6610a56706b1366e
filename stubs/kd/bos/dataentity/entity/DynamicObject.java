/*
 * Stand-in for the platform's data entity (host platform, not served by any registry): values by
 * property name, defaults for unset properties, references loaded from the store when first read,
 * dotted names ("org.name") followed through references and "org_id" giving a reference's id.
 */
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.orm.DataStore;

public class DynamicObject {

    private final DynamicObjectType type;
    private final Map<String, Object> values = new HashMap<>();
    /** Names set since the bill was read from the store; null for a bill not read from it. */
    private java.util.Set<String> changed;

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
        for (IDataEntityProperty p : type.getProperties()) {
            DynamicProperty prop = (DynamicProperty) p;
            values.put(prop.getName(), "entry".equals(prop.getKind())
                    ? new DynamicObjectCollection(prop.getItemType()) : prop.defaultValue());
        }
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public Object getPkValue() {
        return values.get("id");
    }

    public Object get(String name) {
        if (!values.containsKey(name) && name.endsWith("_id")) {
            // "org_id": the id of reference org, as the platform gives it
            Object ref = values.get(name.substring(0, name.length() - 3));
            return ref instanceof DynamicObject ? ((DynamicObject) ref).getPkValue() : ref;
        }
        if (!values.containsKey(name) && name.contains(".")) {
            int dot = name.indexOf('.');
            DynamicObject ref = getDynamicObject(name.substring(0, dot));
            return ref == null ? null : ref.get(name.substring(dot + 1));
        }
        Object value = values.get(name);
        DynamicProperty prop = type.getProperty(name);
        if (value != null && !(value instanceof DynamicObject) && prop != null && "ref".equals(prop.getKind())) {
            value = DataStore.loadSingle(value, prop.getRefEntity());
            values.put(name, value);
        }
        return value;
    }

    public Object get(IDataEntityProperty property) {
        return get(property.getName());
    }

    /** Called by the store once the bill is read: from then on only set names count as changed. */
    public void markLoaded() {
        changed = new java.util.HashSet<>();
    }

    /** Whether a save writes this property: values read from the store and left as they are are not written. */
    public boolean isChanged(String name) {
        return changed == null || changed.contains(name);
    }

    public void set(String name, Object value) {
        if (changed != null) {
            changed.add(name);
        }
        DynamicProperty prop = type.getProperty(name);
        if (prop != null && "entry".equals(prop.getKind()) && value != null) {
            DynamicObjectCollection rows = getDynamicObjectCollection(name);
            if (rows != value) {
                rows.clear();
                rows.addAll((DynamicObjectCollection) value);
            }
            return;
        }
        if (prop != null && "ref".equals(prop.getKind()) && value != null && !(value instanceof DynamicObject)
                && ((Number) value).longValue() == 0L) {
            value = null;
        }
        values.put(name, value);
    }

    public void set(IDataEntityProperty property, Object value) {
        set(property.getName(), value);
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : value.toString();
    }

    public BigDecimal getBigDecimal(String name) {
        Object value = get(name);
        return value == null || value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(value.toString());
    }

    public long getLong(String name) {
        Object value = values.get(name);
        if (!(value instanceof Number)) {
            value = get(name);
        }
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        return value == null ? 0L : ((Number) value).longValue();
    }

    public int getInt(String name) {
        Object value = get(name);
        return value == null ? 0 : ((Number) value).intValue();
    }

    public boolean getBoolean(String name) {
        Object value = get(name);
        return value instanceof Boolean ? (Boolean) value : "1".equals(value) || "true".equals(value);
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) get(name);
    }

    public LocaleString getLocaleString(String name) {
        Object value = get(name);
        return value == null ? null : new LocaleString(value.toString());
    }
}
