/*
 * Reads the selected row ids from the operation variables and runs the syncstatus operation on
 * them against the form id each subclass supplies, so one base serves both the letter-credit and
 * the application forms.
 */
package kd.tmc.lc.business.opservice.online;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDException;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 协议、申请单同步状态
 *
 */
public abstract class AbstractSyncStatusService extends AbstractTmcBizOppService {

    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
        Map<String, String> opMap = this.getOperationVariable();
        String selectRowId = opMap.get("selectRowId");
        // With nothing selected there is no JSON to parse, so the operation ends without calling
        // syncstatus.
        if (EmptyUtil.isEmpty(selectRowId)) {
            return;
        }
        List<Object> pkIds = SerializationUtils.fromJsonString(selectRowId, List.class);
        TmcOperateServiceHelper.execOperate("syncstatus", this.getFormId(), pkIds.toArray(), OperateOption.create());
    }

    protected abstract String getFormId();
}
