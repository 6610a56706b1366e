/* Stand-in for the treasury base's TmcAttachmentHelper: bill attachments kept in t_bos_attachment. */
package kd.tmc.fbp.common.helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;

public class TmcAttachmentHelper {

    static {
        DataStore.execute("CREATE TABLE IF NOT EXISTS t_bos_attachment (fentity VARCHAR(100), fbillid BIGINT,"
                + " fname VARCHAR(500), furl VARCHAR(2000))");
    }

    /** Copies the source bill's attachment rows onto the target bill. */
    public static void setAttachments(DynamicObject srcBill, String tgtEntity, Long tgtBillId) {
        for (Object[] row : DataStore.select("SELECT fname, furl FROM t_bos_attachment WHERE fentity = ? AND fbillid = ?",
                srcBill.getDataEntityType().getName(), srcBill.getLong("id"))) {
            DataStore.execute("INSERT INTO t_bos_attachment (fentity, fbillid, fname, furl) VALUES (?, ?, ?, ?)",
                    tgtEntity, tgtBillId, row[0], row[1]);
        }
    }

    /** Bill id (as a string) to its attachments, each a map with "name" and "url". */
    public static Map<String, List<Map<String, Object>>> getAttachments(String entity, Long[] billIds) {
        Map<String, List<Map<String, Object>>> result = new LinkedHashMap<>();
        for (Long billId : billIds) {
            for (Object[] row : DataStore.select("SELECT fname, furl FROM t_bos_attachment WHERE fentity = ? AND fbillid = ?",
                    entity, billId)) {
                Map<String, Object> att = new HashMap<>();
                att.put("name", row[0]);
                att.put("url", row[1]);
                result.computeIfAbsent(String.valueOf(billId), k -> new ArrayList<>()).add(att);
            }
        }
        return result;
    }
}
