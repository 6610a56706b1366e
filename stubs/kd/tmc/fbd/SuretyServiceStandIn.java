/* Stand-in for the surety service of the fbd app: links bills to surety bills in its own table t_fbd_suretylink. */
package kd.tmc.fbd;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;

public class SuretyServiceStandIn {

    static {
        DataStore.execute("CREATE TABLE IF NOT EXISTS t_fbd_suretylink (fentity VARCHAR(100), fbillid BIGINT, fsuretyid BIGINT)");
    }

    /** Records a link from each bill to each surety bill of its entry_surety (none when it has no such rows). */
    public void generate(DynamicObject[] bills, String entityName) {
        for (DynamicObject bill : bills) {
            String entity = entityName == null ? bill.getDataEntityType().getName() : entityName;
            long billId = bill.getLong("id");
            DataStore.execute("DELETE FROM t_fbd_suretylink WHERE fentity = ? AND fbillid = ?", entity, billId);
            if (bill.getDataEntityType().getProperty("entry_surety") != null) {
                for (DynamicObject row : bill.getDynamicObjectCollection("entry_surety")) {
                    long suretyId = row.getLong("suretybill");
                    if (suretyId != 0L) {
                        link(entity, billId, suretyId);
                    }
                }
            }
        }
    }

    /** Removes every surety link of the bills. */
    public void cancelLink(DynamicObject[] bills) {
        for (DynamicObject bill : bills) {
            DataStore.execute("DELETE FROM t_fbd_suretylink WHERE fentity = ? AND fbillid = ?",
                    bill.getDataEntityType().getName(), bill.getLong("id"));
        }
    }

    private static void link(String entity, long billId, long suretyId) {
        DataStore.execute("INSERT INTO t_fbd_suretylink (fentity, fbillid, fsuretyid) VALUES (?, ?, ?)",
                entity, billId, suretyId);
    }
}
