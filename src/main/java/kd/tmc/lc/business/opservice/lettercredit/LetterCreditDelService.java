/*
 * Undoes the side effects of a letter of credit before deletion. For each bill that is not an
 * lc_lettercredit_init record, it finds the business application by creditapplyno. It cancels or
 * un-returns credit limits depending on whether the credit or the application holds one. It then
 * deletes credit-use records, clears the online-result match, resets the resubmit flag on the
 * resubmitted source and removes the push link to the application. Payment bills are written back
 * for every bill in the batch, including init records.
 */
package kd.tmc.lc.business.opservice.lettercredit;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.helper.CreditLimitServiceHelper;
import kd.tmc.fbp.common.helper.TmcBotpHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.model.CreditLimitInfo;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.service.paywriteback.PayBillWriteBackOperateEnum;
import kd.tmc.lc.business.opservice.helper.LetterCreditOpenHelper;
import kd.tmc.lc.common.helper.LetterCreditHelper;

public class LetterCreditDelService extends AbstractTmcBizOppService {

    private static final Log logger = LogFactory.getLog(LetterCreditDelService.class);

    @SuppressWarnings("unchecked")
    @Override
    public List<String> getSelector() {
        // Loads the limit, amount, source, resubmit and entry fields that the cleanup steps and
        // the payment write-back read.
        List<String> selector = super.getSelector();
        selector.add("billno");
        selector.add("creditlimit");
        selector.add("bank");
        selector.add("currency");
        selector.add("credittype");
        selector.add("amount");
        selector.add("amountscaleupper");
        selector.add("creditapplyno");
        selector.add("sourcebilltype");
        selector.add("srcbillid");
        selector.add("resubmitsrcno");
        selector.add("creditno");
        selector.add("org");
        selector.add("benefitertype");
        selector.add("benefiterother");
        selector.add("e_billtype");
        selector.add("e_billid");
        selector.add("e_createtime");
        return selector;
    }

    @Override
    public void process(DynamicObject[] dataEntities) throws KDException {
        for (DynamicObject letterCredit : dataEntities) {
            // Init records skip all limit, relation and flag cleanup and are only included in the
            // payment write-back after the loop.
            if (!"lc_lettercredit_init".equals(letterCredit.getDataEntityType().getName())) {
                //查询业务申请单
                DynamicObject sourceBill = TmcDataServiceHelper.loadSingle("lc_bizapply", "id,billno,creditlimit,amount,currency,amountscaleupper",
                        new QFilter[]{new QFilter("billno", "=", letterCredit.getString("creditapplyno"))});
                if (EmptyUtil.isNoEmpty(letterCredit.getDynamicObject("creditlimit"))) {
                    logger.info("creditlimit is not empty");
                    if (EmptyUtil.isNoEmpty(sourceBill)) {
                        logger.info("sourceBill is not empty");
                        // With both a limit and an application, the cancellation uses the
                        // application and its result message becomes the operation message;
                        // without an application, the cancellation runs with a null source and its
                        // result is ignored.
                        CreditLimitInfo creditLimitInfo = CreditLimitServiceHelper.cancelCreditLimit(letterCredit, sourceBill, true);
                        String message = creditLimitInfo.getMessage();
                        this.getOperationResult().setMessage(message);
                    } else {
                        logger.info("sourceBill is empty");
                        CreditLimitServiceHelper.cancelCreditLimit(letterCredit, null, true);
                    }
                }else {
                    logger.info("creditlimit is empty");
                    //申请单上有额度时，撤销申请单额度的返还
                    if (EmptyUtil.isNoEmpty(sourceBill)) {
                        DynamicObject applyCreditLimit = sourceBill.getDynamicObject("creditlimit");
                        if (EmptyUtil.isNoEmpty(applyCreditLimit)) {
                            BigDecimal amt = LetterCreditHelper.getAmount(sourceBill);
                            CreditLimitServiceHelper.cancelReturnCreditLimit(letterCredit, sourceBill, true, amt, null);
                        }
                    }
                }
                // Credit-use records are removed by this bill's id under the lc_lettercredit type.
                LetterCreditHelper.deleteCreditUse("lc_lettercredit", letterCredit.getLong("id"));
                //清理与线上结果单的自动匹配字段
                removeBillNo(letterCredit);
                // 反写重提信用证源单重提标记
                writeBackSrcBillWhenResubmit(letterCredit);
                // 删除信用证与业务申请单下推关系
                DynamicObject sourBill = TmcBotpHelper.getSourceBill("lc_lettercredit", letterCredit.getPkValue(), "lc_bizapply");
                logger.info("creditlimit sourBill" + (sourBill == null));
                if (EmptyUtil.isNoEmpty(sourBill)) {
                    TmcBotpHelper.deleteRation("lc_lettercredit", sourBill.getLong("id"), letterCredit.getLong("id"));
                }
            }
        }
        // 删除时反写付款单
        LetterCreditOpenHelper.letterCreditWriteBackPay(Arrays.stream(dataEntities).collect(Collectors.toList()), PayBillWriteBackOperateEnum.DELETE.getValue());
    }

    private void removeBillNo(DynamicObject letterCredit) {
        // Only bills whose source type is lc_onlineresult are matched against an online result by
        // bill number.
        String sourceBillType = letterCredit.getString("sourcebilltype");
        if (EmptyUtil.isNoEmpty(sourceBillType) && "lc_onlineresult".equals(sourceBillType)) {
            QFilter qFilter = new QFilter("lcbillno", "=", letterCredit.getString("billno"));
            DynamicObject onlineResult = TmcDataServiceHelper.loadSingle("lc_onlineresult", "lcbillno,isregister", new QFilter[]{qFilter});
            // No online result matched to this bill number: there is nothing to clear.
            if (EmptyUtil.isEmpty(onlineResult)) {
                return;
            }
            // Clearing lcbillno and isregister lets the online result be matched and registered to
            // another letter of credit.
            onlineResult.set("lcbillno", "");
            onlineResult.set("isregister", false);
            SaveServiceHelper.update(new DynamicObject[]{onlineResult});
        }
    }

    // 删除时反写重提信用证源单重提标记
    private void writeBackSrcBillWhenResubmit(DynamicObject letterCredit) {
        // A blank resubmitsrcno means this bill was not a resubmission, so there is nothing to
        // reset.
        String srcBillNo = letterCredit.getString("resubmitsrcno");
        if (EmptyUtil.isEmpty(srcBillNo)) {
            return;
        }
        QFilter qFilter = new QFilter("billno", "=", srcBillNo);
        // Only a source still flagged as resubmitted is loaded; if none matches, the method
        // returns without saving.
        qFilter.and(new QFilter("isresubmit", "=", Boolean.TRUE));
        DynamicObject srcBill = TmcDataServiceHelper.loadSingle("lc_lettercredit", "isresubmit", new QFilter[]{qFilter});
        if (EmptyUtil.isEmpty(srcBill)) {
            return;
        }
        // Resetting the flag lets the source letter of credit be resubmitted again once this
        // resubmission is deleted.
        srcBill.set("isresubmit", Boolean.FALSE);
        SaveServiceHelper.update(srcBill);
    }
}
