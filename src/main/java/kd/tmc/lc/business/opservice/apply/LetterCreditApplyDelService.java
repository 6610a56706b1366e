/*
 * Undoes the effects of an application bill when it is deleted. For each bill, credit-use records
 * are removed when the bill carries a credit limit. If a letter of credit is linked, it is
 * reloaded and set back to the registered status. For edit-card bills it also compares the bill's
 * stored credit limit and credit amount with the letter of credit's, and cancels the bill's credit
 * occupation when the bill used a different limit or a larger amount. getSelector loads only the
 * fields that process reads from the bill.
 */
package kd.tmc.lc.business.opservice.apply;

import java.math.BigDecimal;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.helper.CreditLimitServiceHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.lc.common.enums.LetterBizTypeEnum;
import kd.tmc.lc.common.enums.LetterCreditStatusEnum;
import kd.tmc.lc.common.helper.LetterCreditHelper;

/**
 * @Description: 信用证申请删除服务类
 */
public class LetterCreditApplyDelService extends AbstractTmcBizOppService {

    @Override
    public List<String> getSelector() {
        List<String> sic = super.getSelector();
        sic.add("biztype");
        sic.add("lettercredit");
        sic.add("creditlimit");
        return sic;
    }

    public void process(DynamicObject[] dataEntities) throws KDException {
        for(DynamicObject applyBill : dataEntities){
            String bizType = applyBill.getString("biztype");
            DynamicObject credit = applyBill.getDynamicObject("lettercredit");
            DynamicObject creditLimit = applyBill.getDynamicObject("creditlimit");
            // 删除授信占用信息表和授信挤占信息表
            if(creditLimit != null){
                // Runs before the lettercredit check, so bills with no linked letter of credit
                // still lose their credit-use rows.
                LetterCreditHelper.deleteCreditUse(applyBill.getDataEntityType().getName(), applyBill.getLong("id"));
            }
            if(EmptyUtil.isEmpty(credit)){
                continue;
            }
            if (LetterBizTypeEnum.EDIT_CARD.getValue().equals(bizType)) {
                // 改证申请, 恢复信用证的状态
                DynamicObject letterCredit = TmcDataServiceHelper.loadSingle(credit.getPkValue(), "lc_lettercredit");
                // The status is set to registered unconditionally, not to whatever the letter of
                // credit held before the application.
                letterCredit.set("creditstatus", LetterCreditStatusEnum.DONE_REGISTER.getValue());
                // 更新信用证的状态
                SaveServiceHelper.save(new DynamicObject[]{letterCredit});
                // 对于改证，比对申请单与信用证的授信额度，按需取消授信额度校验
                DynamicObject letterCreditLimit = letterCredit.getDynamicObject("creditlimit");
                // Re-reads the bill from the database with a narrow field list, because
                // creditamount is not among the selected fields.
                QFilter filter = new QFilter("id", "=", applyBill.getLong("id"));
                DynamicObject dataBase = TmcDataServiceHelper.loadSingle("lc_bizapply", "billno,creditlimit,amount,amountscaleupper,creditamount", filter.toArray());
                DynamicObject applyCreditLimit = dataBase.getDynamicObject("creditlimit");
                if (EmptyUtil.isNoEmpty(applyCreditLimit) && EmptyUtil.isNoEmpty(letterCreditLimit)) {
                    Long applyId = applyCreditLimit.getLong("id");
                    Long letterId = letterCreditLimit.getLong("id");
                    /*
                     *  申请单后台授信与信用证后台授信不同，或相同但申请单授信金额更大时，
                        则取消信用额度校验：删除授信占用信息表，返还授信挤占信息
                     */
                    BigDecimal applyCreditAmt  = dataBase.getBigDecimal("creditamount");
                    BigDecimal letterCreditAmt = letterCredit.getBigDecimal("creditamount");
                    // Example: same limit with bill creditamount 500 against letter 300 cancels;
                    // same limit with 300 against 500 keeps the occupation; different limit ids
                    // cancel whatever the amounts.
                    if (!applyId.equals(letterId) || applyId.equals(letterId) && applyCreditAmt.compareTo(letterCreditAmt) > 0){
                        CreditLimitServiceHelper.cancelCreditLimit(applyBill, null , true);
                    }

                }else if (EmptyUtil.isEmpty(letterCreditLimit) && EmptyUtil.isNoEmpty(applyCreditLimit)){
                    // 修改的时候  授信 --> 不授信
                    CreditLimitServiceHelper.cancelCreditLimit(applyBill, null , true);
                }

            } else if (LetterBizTypeEnum.REPEAL_CARD.getValue().equals(bizType) || LetterBizTypeEnum.CLOSE_CARD.getValue().equals(bizType)) {
                // Repeal and close applications only roll the status back; no credit or guarantee
                // release is reversed in this branch.
                DynamicObject letterCredit = TmcDataServiceHelper.loadSingle(credit.getPkValue(), "lc_lettercredit");
                letterCredit.set("creditstatus", LetterCreditStatusEnum.DONE_REGISTER.getValue());
                SaveServiceHelper.save(new DynamicObject[]{letterCredit});
            }
        }
    }
}
