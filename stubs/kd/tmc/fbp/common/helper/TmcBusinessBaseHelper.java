/* Stand-in for the treasury base's TmcBusinessBaseHelper: id lists for SQL and exchange rates from t_bd_exrate. */
package kd.tmc.fbp.common.helper;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.orm.DataStore;

public class TmcBusinessBaseHelper {

    static {
        DataStore.execute("CREATE TABLE IF NOT EXISTS t_bd_exrate (fsrccurrency BIGINT, ftgtcurrency BIGINT,"
                + " frate DECIMAL(23,10))");
    }

    /** "1,2,3" for use inside an SQL IN (...); "0" for an empty list. */
    public static String idListToString(Collection<?> ids) {
        if (ids == null || ids.isEmpty()) {
            return "0";
        }
        return ids.stream().map(id -> String.valueOf(((Number) id).longValue())).collect(Collectors.joining(","));
    }

    /** Rate converting srcCurrency into tgtCurrency; 1 for the same currency, null when none is recorded. */
    public static BigDecimal getExchangeRate(Long srcCurrency, Long tgtCurrency, Long orgId, Date date) {
        if (srcCurrency != null && srcCurrency.equals(tgtCurrency)) {
            return BigDecimal.ONE;
        }
        List<Object[]> rows = DataStore.select("SELECT frate FROM t_bd_exrate WHERE fsrccurrency = ? AND ftgtcurrency = ?",
                srcCurrency, tgtCurrency);
        return rows.isEmpty() ? null : (BigDecimal) rows.get(0)[0];
    }
}
