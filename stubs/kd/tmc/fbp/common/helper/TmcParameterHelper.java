/* Stand-in for the treasury base's TmcParameterHelper: application parameters per org from t_tmc_appparam. */
package kd.tmc.fbp.common.helper;

import java.util.List;

import kd.bos.orm.DataStore;

public class TmcParameterHelper {

    static {
        DataStore.execute("CREATE TABLE IF NOT EXISTS t_tmc_appparam (fappid VARCHAR(100), forgid BIGINT,"
                + " fkey VARCHAR(100), fvalue VARCHAR(2000))");
    }

    public static String getAppStringParameter(String appId, Long orgId, String key) {
        List<Object[]> rows = DataStore.select("SELECT fvalue FROM t_tmc_appparam WHERE fappid = ? AND forgid = ? AND fkey = ?",
                appId, orgId, key);
        return rows.isEmpty() || rows.get(0)[0] == null ? null : rows.get(0)[0].toString();
    }

    public static boolean getAppBoolParameter(String appId, Long orgId, String key) {
        String value = getAppStringParameter(appId, orgId, key);
        return "1".equals(value) || "true".equalsIgnoreCase(value);
    }
}
