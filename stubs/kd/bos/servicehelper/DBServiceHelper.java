/*
 * Stand-in for the platform's id service (host platform, not served by any registry): ids from
 * one database sequence.
 */
package kd.bos.servicehelper;

import kd.bos.orm.DataStore;

public class DBServiceHelper {

    public static long genGlobalLongId() {
        return DataStore.genId();
    }
}
