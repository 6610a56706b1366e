/* Stand-in for the surety service of the fbd app: links bills to surety bills in t_bos_botp_link. */
package kd.tmc.fbd;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;

public class SuretyServiceStandIn {

    private static final String SURETY = "fbd_suretybill";

    /** Records a link from each bill to each surety bill of its entry_surety (or to the bill itself when none). */
    public void generate(DynamicObject[] bills, String entityName) {
        for (DynamicObject bill : bills) {
            String entity = entityName == null ? bill.getDataEntityType().getName() : entityName;
            long billId = bill.getLong("id");
            DataStore.execute("DELETE FROM t_bos_botp_link WHERE fsrcentity = ? AND fsrcid = ? AND ftgtentity = ?",
                    entity, billId, SURETY);
            boolean linked = false;
            if (bill.getDataEntityType().getProperty("entry_surety") != null) {
                for (DynamicObject row : bill.getDynamicObjectCollection("entry_surety")) {
                    long suretyId = row.getLong("suretybill");
                    if (suretyId != 0L) {
                        link(entity, billId, suretyId);
                        linked = true;
                    }
                }
            }
            if (!linked) {
                link(entity, billId, billId);
            }
        }
    }

    /** Removes every surety link of the bills. */
    public void cancelLink(DynamicObject[] bills) {
        for (DynamicObject bill : bills) {
            DataStore.execute("DELETE FROM t_bos_botp_link WHERE fsrcentity = ? AND fsrcid = ? AND ftgtentity = ?",
                    bill.getDataEntityType().getName(), bill.getLong("id"), SURETY);
        }
    }

    private static void link(String entity, long billId, long suretyId) {
        DataStore.execute("INSERT INTO t_bos_botp_link (fsrcentity, fsrcid, ftgtentity, ftgtid) VALUES (?, ?, ?, ?)",
                entity, billId, SURETY, suretyId);
    }
}
