/*
 * Stand-in for the treasury base's operate-by-key helper: runs another operation through the
 * operation engine.
 */
package kd.tmc.fbp.common.helper;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.host.OperationEngine;

public class TmcOperateServiceHelper {

    public static OperationResult execOperate(String opKey, String entityName, Object[] billsOrIds,
            OperateOption option) {
        return OperationEngine.execute(opKey, entityName, billsOrIds, option);
    }
}
