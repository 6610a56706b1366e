/* Stand-in for the treasury base's TmcDataServiceHelper: loads, checks, creates and clones bills on the data store. */
package kd.tmc.fbp.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

public class TmcDataServiceHelper {

    public static DynamicObject loadSingle(Object id, String entityName) {
        return id == null ? null : DataStore.loadSingle(id, entityName);
    }

    /** selectFields is ignored: whole bills are loaded. */
    public static DynamicObject loadSingle(String entityName, String selectFields, QFilter[] filters) {
        DynamicObject[] objs = load(entityName, selectFields, filters);
        return objs.length == 0 ? null : objs[0];
    }

    /**
     * selectFields is not passed on here either, so callers get whole bills, whereas the
     * platform's load with a field list fills only the listed fields.
     */
    public static DynamicObject[] load(String entityName, String selectFields, QFilter[] filters) {
        return DataStore.load(entityName, filters, null);
    }

    /**
     * selectFields is dropped here too; only the filters and orderBy reach the store, unlike the
     * platform's load, which reads only the named fields.
     */
    public static DynamicObject[] load(String entityName, String selectFields, QFilter[] filters, String orderBy) {
        return DataStore.load(entityName, filters, orderBy);
    }

    public static DynamicObject[] load(Object[] ids, DynamicObjectType type) {
        return DataStore.load(ids, type);
    }

    public static boolean exists(String entityName, QFilter[] filters) {
        return !DataStore.query(entityName, "id", filters, null).isEmpty();
    }

    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(EntityMetadataCache.getDataEntityType(entityName));
    }

    /** Deep copy: same id, fields and entry rows. */
    public static DynamicObject clone(DynamicObject src) {
        if (src == null) {
            return null;
        }
        DynamicObject copy = new DynamicObject(src.getDataEntityType());
        copy.set("id", src.getPkValue());
        for (IDataEntityProperty p : src.getDataEntityType().getProperties()) {
            DynamicProperty prop = (DynamicProperty) p;
            if ("entry".equals(prop.getKind())) {
                DynamicObjectCollection rows = copy.getDynamicObjectCollection(prop.getName());
                for (DynamicObject row : src.getDynamicObjectCollection(prop.getName())) {
                    DynamicObject rowCopy = clone(row);
                    rowCopy.set("seq", row.get("seq"));
                    rows.add(rowCopy);
                }
            } else {
                copy.set(prop.getName(), src.get(prop.getName()));
            }
        }
        return copy;
    }
}
