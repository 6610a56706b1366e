/*
 * Stand-in for the platform's save service (host platform, not served by any registry): writes
 * whole bills to the H2 store.
 */
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;

public class SaveServiceHelper {

    public static Object[] save(DynamicObject[] dataEntities) {
        DataStore.save(dataEntities);
        return dataEntities;
    }

    public static void update(DynamicObject[] dataEntities) {
        DataStore.save(dataEntities);
    }

    public static void update(DynamicObject dataEntity) {
        DataStore.save(new DynamicObject[]{dataEntity});
    }
}
