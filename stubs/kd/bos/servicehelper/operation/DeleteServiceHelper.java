/*
 * Stand-in for the platform's delete service (host platform, not served by any registry).
 */
package kd.bos.servicehelper.operation;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

public class DeleteServiceHelper {

    public static int delete(String entityName, QFilter[] filters) {
        Object[] ids = DataStore.query(entityName, "id", filters, null).stream().map(r -> r.get("id")).toArray();
        DataStore.delete(EntityMetadataCache.getDataEntityType(entityName), ids);
        return ids.length;
    }
}
