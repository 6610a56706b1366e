/*
 * Reverses the initialization of letter credits. For each selected init bill it resets the status
 * to saved and looks up the live letter credit by credit number. When one exists, it deletes that
 * letter credit's downstream bills and cancels its credit limit use. After the loop the matched
 * letter credits are deleted in one batch, the init bills are saved, and guarantee use and surety
 * links are released for the removed letter credits. Downstream bills are deleted inside the loop,
 * before their upstream letter credit goes in the batch delete.
 */
package kd.tmc.lc.business.opservice.init;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.CreditLimitServiceHelper;
import kd.tmc.fbp.common.helper.GuaranteeUseHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.model.CreditLimitInfo;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 表单:信用证单据反初始化
 */
public class LetterCreditCancelInitService extends AbstractTmcBizOppService {

    @Override
    public List<String> getSelector() {
        // Credit number is added because process uses it as the lookup key into lc_lettercredit.
        List<String> selectors = super.getSelector();
        selectors.add("creditno");
        return selectors;
    }

    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
        List<Long> bizIdList = new ArrayList<>(dataEntities.length);
        List<DynamicObject> letterCreditList = new ArrayList<DynamicObject>(dataEntities.length);
        for (DynamicObject letterCreditInit : dataEntities) {
            // 更改状态为暂存
            letterCreditInit.set("billstatus", BillStatusEnum.SAVE.getValue());
            // 查询信用证
            QFilter noqFilter = new QFilter("creditno", "=", letterCreditInit.getString("creditno"));
            // Only id, billno and creditlimit are loaded, which is all the rest of the loop reads
            // from the letter credit.
            DynamicObject letterCredit = TmcDataServiceHelper.loadSingle("lc_lettercredit", "id,billno,creditlimit", noqFilter.toArray());
            if (EmptyUtil.isEmpty(letterCredit)) {
                // With no matching letter credit, only the status change is kept, and the bill is
                // still saved with the others after the loop.
                continue;
            }
            // bizIdList and letterCreditList stay aligned: an entry goes into both only when a
            // letter credit was found.
            bizIdList.add(letterCredit.getLong("id"));
            letterCreditList.add(letterCredit);
            // 删除信用证的下游单据
            Map<String, HashSet<Long>> targetBills = BFTrackerServiceHelper.findTargetBills("lc_lettercredit", new Long[]{letterCredit.getLong("id")});
            // 通过获取到的下游单据关系，删除所有下游单据
            for (Map.Entry<String, HashSet<Long>> targetEntry : targetBills.entrySet()) {
                // Each map key is a target entity name, so the delete runs once per downstream
                // bill type, over all that type's ids.
                QFilter qFilter = new QFilter("id", "in", targetEntry.getValue());
                DeleteServiceHelper.delete(targetEntry.getKey(), qFilter.toArray());
            }
            // 反授信额度
            DynamicObject creditLimit = letterCredit.getDynamicObject("creditlimit");
            if (EmptyUtil.isNoEmpty(creditLimit)) {
                // The cancel request is keyed by the letter credit's own id and entity name rather
                // than by the credit limit record.
                CreditLimitInfo confirm = new CreditLimitInfo();
                confirm.setId(letterCredit.getLong("id"));
                confirm.setEntityName(letterCredit.getDataEntityType().getName());
                confirm.setPreOccupy(false);
                confirm.setReturnCancel(true);
                CreditLimitServiceHelper.cancelCreditLimit(confirm);
            }
        }
        // 删除信用证
        QFilter qFilter = new QFilter("id", "in", bizIdList);
        // This runs once for all matched ids, after every per-bill step in the loop has finished.
        DeleteServiceHelper.delete("lc_lettercredit", qFilter.toArray());
        // 保存为暂存单据
        SaveServiceHelper.update(dataEntities);
        // 释放保函使用
        GuaranteeUseHelper.cancelGuaranteeUse(bizIdList);
        //取消担保关联关系
        DispatchServiceHelper.invokeBizService("tmc", "fbd", "suretyService",
                "cancelLink", new Object[]{letterCreditList.toArray(new DynamicObject[0])});
    }
}
