/*
 * Turns an audited open-card application into a letter of credit. For each open-card bill, process
 * prepares the fee entries on an operate option, tags the option with auditPush and runs the
 * pushregister operation on lc_bizapply. On success it finds the generated lc_lettercredit, copies
 * attachments and guarantee-contract entries onto it and records guarantee use. handlerException
 * is the rollback path: it finds every lc_lettercredit created directly downstream of each bill
 * and deletes it. Other business types are ignored.
 */
package kd.tmc.lc.business.opservice.apply;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDException;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.helper.GuaranteeUseHelper;
import kd.tmc.fbp.common.helper.TmcAttachmentHelper;
import kd.tmc.fbp.common.helper.TmcBotpHelper;
import kd.tmc.fbp.common.helper.TmcOperateServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.lc.common.enums.LetterBizTypeEnum;
import kd.tmc.lc.common.helper.LetterCreditHelper;

/**
 * @Description 单据下推
 */
public class LetterCreditApplyPushLetterCreditService extends  AbstractTmcBizOppService {

    @Override
    public List<String> getSelector() {
        List<String> selector = super.getSelector();
        selector.add("biztype");
        selector.add("feedetail");
        selector.add("applydate");
        selector.add("entrys");
        selector.add("tradechannel");
        selector.add("gcontract");
        selector.add("gamount");
        selector.add("gratio");
        selector.add("gcomment");
        selector.add("gexchrate");
        return selector;
    }

    public void process(DynamicObject[] dataEntities) throws KDException {
        for (DynamicObject applyBill : dataEntities) {
            String bizType = applyBill.getString("biztype");
            if (LetterBizTypeEnum.OPEN_CARD.getValue().equals(bizType)) {
                OperateOption option = OperateOption.create();
                // 处理申请单费用分录
                LetterCreditHelper.dealApplyFeeEntry(bizType, applyBill, option);
                // The same option goes to dealApplyFeeEntry and to the push, so whatever the fee
                // handling sets reaches pushregister together with auditPush.
                option.setVariableValue("auditPush", LetterBizTypeEnum.OPEN_CARD.getValue());
                OperationResult result = TmcOperateServiceHelper.execOperate("pushregister", "lc_bizapply",  new DynamicObject[] {applyBill}, option );
                // On failure the method does nothing further, and the downstream letter of credit
                // is not looked up.
                if (result.isSuccess())  {
                    // 进行附件关联
                    DynamicObject targetBill =  TmcBotpHelper.getTargetBill("lc_bizapply", applyBill.getPkValue(), "lc_lettercredit");
                    if (EmptyUtil.isNoEmpty(targetBill)){
                        // 设置附件关联
                        TmcAttachmentHelper.setAttachments(applyBill, "lc_lettercredit", (Long)targetBill.getPkValue());
                        // 设置担保合同分录
                        targetBill.set("entry_gcontract", applyBill.get("entry_gcontract"));
                        // 关联担保合同
                        GuaranteeUseHelper.saveGuaranteeUse(new DynamicObject[] {targetBill}, new String[0]);
                    }
                }
            }
        }
    }

    /**
     * 异常处理
     */
    public void handlerException(DynamicObject[] dataEntities) throws KDException {

        // 用申请单的id查找所有下游单据, 删除下游的单据，目前只支持一层单据删除
        for (DynamicObject bill : dataEntities) {
            // findTargetBills returns downstream ids grouped by entity name; only the
            // lc_lettercredit group is kept and flattened into one array.
            Map<String, HashSet<Long>> botpMap =  BFTrackerServiceHelper.findTargetBills("lc_bizapply", new Long[]{bill.getLong("id")});
            // 下游信用证的id集合
            Object[] downBillIds = botpMap.entrySet().stream()
                    .filter(o -> "lc_lettercredit".equals(o.getKey()))
                    .map(Map.Entry::getValue)
                    .flatMap(Collection::stream)
                    .toArray();
            // An empty array skips the delete operation entirely.
            if(downBillIds.length > 0){
                // 删除单据
                TmcOperateServiceHelper.execOperate("delete","lc_lettercredit", downBillIds, OperateOption.create());
            }
        }
    }
}
