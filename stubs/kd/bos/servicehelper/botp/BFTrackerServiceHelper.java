/*
 * Stand-in for the platform's bill-link tracker (host platform, not served by any registry): reads
 * the links kept in table t_bos_botp_link.
 */
package kd.bos.servicehelper.botp;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import kd.bos.orm.DataStore;

public class BFTrackerServiceHelper {

    /** Target bill ids by target entity, of the links that start at the given bills. */
    public static Map<String, HashSet<Long>> findTargetBills(String entityName, Long[] billIds) {
        Map<String, HashSet<Long>> targets = new HashMap<>();
        for (Long billId : billIds) {
            for (Object[] row : DataStore.select("SELECT ftgtentity, ftgtid FROM t_bos_botp_link"
                    + " WHERE fsrcentity = ? AND fsrcid = ?", entityName, billId)) {
                targets.computeIfAbsent((String) row[0], k -> new HashSet<>()).add(((Number) row[1]).longValue());
            }
        }
        return targets;
    }
}
