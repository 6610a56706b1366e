package kd.tmc.lc.business;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.host.OperationEngine;
import kd.bos.orm.DataStore;

/** Test helper: starts a job as the host does and reads values back from the store. */
public final class Jobs {

    private Jobs() {
    }

    public static OperationResult run(String op, String entity, Object[] ids, OperateOption option, Object... plugins) {
        List<Object> instances = new ArrayList<>(Arrays.asList(plugins));
        return OperationEngine.execute(op, entity, ids, option, instances);
    }

    public static Object value(String sql, Object... params) {
        return DataStore.select(sql, params).get(0)[0];
    }

    /** Asserts that the amount sql reads equals expected, whatever its scale. */
    public static void amount(String expected, String sql) {
        assertEquals(0, new BigDecimal(expected).compareTo((BigDecimal) value(sql)), sql);
    }

    public static void sql(String... statements) {
        for (String statement : statements) {
            DataStore.execute(statement);
        }
    }
}
