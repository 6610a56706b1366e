/*
 * Stand-in for the platform's database access (host platform, not served by any registry): runs
 * SQL as a JDBC batch on the one embedded H2 database, whatever the route.
 */
package kd.bos.db;

import java.util.List;

import kd.bos.orm.DataStore;

public class DB {

    public static int[] executeBatch(DBRoute route, String sql, List<Object[]> params) {
        return DataStore.executeBatch(sql, params);
    }
}
