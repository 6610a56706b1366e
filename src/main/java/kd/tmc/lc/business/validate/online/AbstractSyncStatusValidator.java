/*
 * Rejects a bank-status sync when any selected record already has a trade-success (TS) or
 * trade-failure (TF) bank status. The selected ids arrive as a JSON list in the operation variable
 * selectRowId. They are queried from the form that a subclass names through getFormId, and every
 * record that matches adds an error. Subclasses only supply the form id.
 */
package kd.tmc.lc.business.validate.online;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.enums.BeBillStatusEnum;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * @Description 同步银企状态校验器
 */
public abstract class AbstractSyncStatusValidator extends AbstractTmcBizOppValidator {

    @Override
    public void validate(ExtendedDataEntity[] dataEntity) throws KDBizException {
        Map<String, String> opMap = getOption().getVariables();
        String selectRowId = opMap.get("selectRowId");
        // With no selection there is nothing to check, so validation passes without errors.
        if (EmptyUtil.isEmpty(selectRowId)) {
            return;
        }
        List<Object> pkIds = SerializationUtils.fromJsonString(selectRowId, List.class);
        DynamicObjectCollection letterDyns = QueryServiceHelper.query(getFormId(), "id,bebankstatus",
                new QFilter[]{new QFilter("id", "in", pkIds)});
        if (EmptyUtil.isEmpty(letterDyns)) {
            return;
        }
        for (DynamicObject lcDyn : letterDyns) {
            // A null status becomes an empty string, which matches neither TS nor TF.
            String beBankStat = Optional.ofNullable(lcDyn.getString("bebankstatus")).orElse("");
            if (BeBillStatusEnum.TS.getValue().equals(beBankStat) || BeBillStatusEnum.TF.getValue().equals(beBankStat)) {
                // Every error goes on the first entity, not on the record that failed, and each
                // matching record adds another copy of the same message.
                addErrorMessage(dataEntity[0], ResManager.loadKDString("交易成功和交易失败的状态不支持同步，请重新选择。", "SyncStatusValidator_0", "tmc-lc-business", new Object[0]));
            }
        }
    }

    /**
     * Names the entity whose id and bebankstatus fields are queried for the selected ids.
     */
    protected abstract String getFormId();

}
