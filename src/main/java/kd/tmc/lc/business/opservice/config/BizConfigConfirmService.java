/*
 * Confirms a pending action on a letter-of-credit bill and applies its effects. process reads the
 * action code from each incoming row, loads the matching bill by the same id from the entity named
 * in the operation variables, and hands both to one branch handler. The handlers release, cancel
 * or bind credit-limit usage and rewrite guarantee-use records. Afterwards the bill gets its new
 * status, is saved, and one application log entry is written per row. Handlers only change the
 * loaded bill in memory, so the save in process must come after them.
 */
package kd.tmc.lc.business.opservice.config;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDException;
import kd.bos.log.api.AppLogInfo;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.log.LogServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.constant.Constants;
import kd.tmc.fbp.common.enums.TmcAppEnum;
import kd.tmc.fbp.common.helper.CreditLimitServiceHelper;
import kd.tmc.fbp.common.helper.GuaranteeUseHelper;
import kd.tmc.fbp.common.helper.TmcBusinessBaseHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.model.guaranteeuse.GuaranteeUseBean;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.lc.common.enums.LetterCreditStatusEnum;
import kd.tmc.lc.common.helper.LetterCreditHelper;
import kd.tmc.lc.common.property.LetterCreditProp;

/**
 * 复杂审批模版（确认转配置类单据）
 *
 */
public class BizConfigConfirmService extends AbstractTmcBizOppService {

    @Override
    public List<String> getSelector() {
        // These fields are added so they are loaded on the incoming rows: process and its handlers
        // read the status, surplus amount and source credit limit from those rows rather than from
        // the reloaded bill.
        List<String> selector = super.getSelector();
        selector.add("id");
        selector.add("creditstatus");
        selector.add(LetterCreditProp.SURPLUSAMOUNT);
        selector.add(LetterCreditProp.SRCCREDITLIMIT);
        selector.add("amountscaleupper");
        return selector;
    }


    public void process(DynamicObject[] dataEntities) throws KDException {
        for (DynamicObject data : dataEntities) {
            // 1.获取单据
            String entity = operationVariable.get(LetterCreditProp.ENTITY);
            // The row and the bill share one id, so the row's id is used to load the full bill of
            // the entity type given in the operation variables.
            DynamicObject creditBill = TmcDataServiceHelper.loadSingle(data.getLong("id"), entity);
            // 2.构造状态值
            String operate = data.getString("operate");
            String creditStatus = "";
            // Only close and activate also update the surety status, and they do it after the
            // handler has changed the bill. Any other operate value runs no handler and leaves the
            // status empty, but the bill is still saved and logged.
            switch (operate) {
                case "close": // a.销卡关闭
                    creditStatus = LetterCreditStatusEnum.DONE_CLOSE.getValue();
                    bizConfigConfirmClose(creditBill, data, entity);
                    LetterCreditHelper.updateSuretyStatus(creditBill, creditStatus);
                    break;
                case "activate": // b.激活
                    creditStatus = LetterCreditStatusEnum.DONE_REGISTER.getValue();
                    bizConfigConfirmActivate(creditBill, data, entity);
                    LetterCreditHelper.updateSuretyStatus(creditBill, creditStatus);
                    break;
                case "repeal": // c.销卡
                    creditStatus = LetterCreditStatusEnum.DONE_REPEAL.getValue();
                    bizConfigConfirmRepeal(creditBill, data);
                    break;
                case "creditchange": // d.授信变更
                    creditStatus = LetterCreditStatusEnum.DONE_REGISTER.getValue();
                    bizConfigConfirmCreditchange(creditBill, data);
                    break;
                default:
                    break;
            }
            // 3.更新单据
            creditBill.set("creditstatus", creditStatus);
            // All handler changes and the new status reach storage only through this save.
            SaveServiceHelper.save(new DynamicObject[]{creditBill});

            // 日志记录
            AppLogInfo info = new AppLogInfo();
            info.setBizAppID(TmcAppEnum.LC.getValue());
            info.setBizObjID("lc_lettercredit");
            info.setOpName(operate);
            info.setOpDescription(operate + " description");
            RequestContext context = RequestContext.get();
            info.setUserID(context.getCurrUserId());
            info.setOrgID(context.getOrgId());
            info.setClientType(context.getClient());
            info.setClientIP(context.getLoginIP());
            info.setOpTime(new Date());
            info.setAccountId(context.getAccountId());
            LogServiceHelper.addLog(info);

        }
    }

    /**
     * a. 销卡关闭确认数据变更
     *
     * @param creditBill
     * @param data
     * @param entity
     */
    private void bizConfigConfirmClose(DynamicObject creditBill, DynamicObject data, String entity) {
        // 1.判断单据类型
        if ("lc_lettercredit".equals(entity)) { // 1.正向-信用证开证申请
            // 2.获取参数
            BigDecimal amount = data.getBigDecimal(LetterCreditProp.SURPLUSAMOUNT);
            // 3.赋值
            creditBill.set("isclosed", true);
            // Releases the row's surplus amount from the bill's credit limit. Nothing is released
            // when the bill has no limit or the amount is zero.
            returnCreditLimit(creditBill, amount);
            creditBill.set("closecarddate", DateUtils.getCurrentDate());
            // Closing clears any repeal date, so a bill carries only one of close date and repeal
            // date.
            creditBill.set("repealdate", null);
            // 回写担保使用记录表
            LetterCreditHelper.updateGuaranteeUse(creditBill, true);
        }
    }

    /**
     * b. 激活确认数据变更
     *
     * @param creditBill
     * @param data
     * @param entity
     */
    private void bizConfigConfirmActivate(DynamicObject creditBill, DynamicObject data, String entity) {
        // 1.判断单据类型
        DynamicObject changeCredit = data.getDynamicObject(LetterCreditProp.CHANGECREDITLIMIT);
        // For other entity types nothing is changed here, but process still updates the status and
        // saves.
        if ("lc_lettercredit".equals(entity)) { // 1.正向-信用证开证申请
            // With a new credit limit, the limit is bound first, then auto-usage runs, and only
            // then is the usage confirmed, because confirmation works on the limit now set on the
            // bill.
            if (EmptyUtil.isNoEmpty(changeCredit)) { // 授信的变化
                // a. 更新业务单据
                creditBill.set("creditlimit", changeCredit);
                // 自动授信
                LetterCreditHelper.autoUseCreditLimit(creditBill, false, false, null);
                // 更新授信占用
                CreditLimitServiceHelper.confirmCreditLimit(creditBill, null, false, new Date());
            } else { // 授信占用不变
                // Without a new limit, the bill keeps its limit and usage and is reopened.
                creditBill.set("isclosed", false);
            }
            creditBill.set("closecarddate", null);
            // 回写担保使用记录表
            LetterCreditHelper.updateGuaranteeUse(creditBill, false);
        }
    }

    /**
     * c. 销卡确认数据变更
     *
     * @param creditBill
     * @param data
     */
    private void bizConfigConfirmRepeal(DynamicObject creditBill, DynamicObject data) {
        // 授信占用
        BigDecimal amount = LetterCreditHelper.getAmount(data);
        // The release amount is the bill amount minus the amount already arrived. If that goes
        // negative, the arrived amount is added back, so the whole bill amount is released.
        // Example: bill 100 with 30 arrived releases 70, while bill 100 with 120 arrived gives -20
        // and releases 100.
        amount = amount.subtract(data.getBigDecimal(LetterCreditProp.ARRIVEAMOUNT));
        if (BigDecimal.ZERO.compareTo(amount) > 0) {
            amount = amount.add(data.getBigDecimal(LetterCreditProp.ARRIVEAMOUNT));
        }
        // 释放授信
        returnCreditLimit(creditBill, amount);
        creditBill.set("closecarddate", null);
        // Repeal sets the repeal date and clears the close date, the mirror of the close branch.
        creditBill.set("repealdate", DateUtils.getCurrentDate());
        // 回写担保使用记录表
        GuaranteeUseHelper.liftGuaranteeUse(Collections.singletonList(creditBill.getLong("id")), false);
    }

    /**
     * d. 授信变更确认数据变更
     *
     * @param creditBill
     * @param data
     */
    private void bizConfigConfirmCreditchange(DynamicObject creditBill, DynamicObject data) {
        //1. 数据检验&更新
        DynamicObject changeCredit = data.getDynamicObject(LetterCreditProp.CHANGECREDITLIMIT);
        // The credit type and the open flag are set in both branches, whether or not a new limit
        // is given.
        creditBill.set("credittype", data.get(LetterCreditProp.CHANGECREDITTYPE));
        creditBill.set("isclosed", false);

        // New limit: the old usage is cancelled and its guarantee records are deleted while the
        // bill still holds the old limit. After that the new limit is set, used, confirmed, and
        // its guarantee contracts are copied.
        if (EmptyUtil.isNoEmpty(changeCredit)) {
            /*
             * 有新授信, 先释放原授信并清空担保使用表, 再绑定新授信
             */
            // 1. 释放原授信占用
            DynamicObject srcCredit = data.getDynamicObject(LetterCreditProp.SRCCREDITLIMIT);
            // The cancel runs only when the row names a source limit; a bill that had no limit
            // goes straight to binding.
            if (EmptyUtil.isNoEmpty(srcCredit)) {
                CreditLimitServiceHelper.cancelCreditLimit(creditBill, null, false);
                GuaranteeUseHelper.deleteGuaranteeUse(new DynamicObject[]{creditBill});
            }
            // 2. 绑定新授信, 自动占用
            creditBill.set("creditlimit", changeCredit);
            LetterCreditHelper.autoUseCreditLimit(creditBill, false, false, null);
            CreditLimitServiceHelper.confirmCreditLimit(creditBill, null, false, new Date());
            // 3. 引入新授信时，要带入新的担保合同到担保使用单
            saveGuaranteeUse(changeCredit, creditBill);
        } else {
            /*
             * 无新授信, 只需要释放原授信并清空担保使用表
             */
            DynamicObject srcCredit = data.getDynamicObject(LetterCreditProp.SRCCREDITLIMIT);
            // No new limit: the old usage is cancelled and the bill is left without a limit. If no
            // source limit is named, nothing changes.
            if (EmptyUtil.isNoEmpty(srcCredit)) {
                CreditLimitServiceHelper.cancelCreditLimit(creditBill, null, false);
                creditBill.set("creditlimit", null);
                GuaranteeUseHelper.deleteGuaranteeUse(new DynamicObject[]{creditBill});
            }
        }
        creditBill.set("remark", data.get("remark"));
    }


    /**
     * Copies the guarantee-use records held by the new credit limit onto this bill, scaled to the
     * share of the limit the bill occupies.
     */
    private void saveGuaranteeUse(DynamicObject changeCredit, DynamicObject creditBill) {
        DynamicObjectCollection guaranteeUseBills = QueryServiceHelper.query("gm_guaranteeuse",
                String.join(",", "gcomment", "gcontract", "gamount", "gcontract.amount", "gcontract.currency",
                        "gratio", "gexchrate"),
                new QFilter[]{new QFilter("gsrcbillid", "=", changeCredit.getPkValue())}, "id");
        // If the new limit has no guarantee records, nothing is saved.
        if (EmptyUtil.isEmpty(guaranteeUseBills)) {
            return;
        }
        // The bill's credit-use record gives the percentage of the limit it takes. When that
        // record is absent, the guarantee ratio is copied unchanged.
        DynamicObject creditUseBill = CreditLimitServiceHelper.getCreditUseBill(
                creditBill.getLong("id"), creditBill.getDataEntityType().getName());
        List<GuaranteeUseBean> gUseBeanList = new ArrayList<>(guaranteeUseBills.size());
        for (DynamicObject guaranteeUseBill : guaranteeUseBills) {
            GuaranteeUseBean gUse = new GuaranteeUseBean();
            gUse.setSrcBillId(creditBill.getLong("id"));
            gUse.setSrcBillType(creditBill.getDataEntityType().getName());
            gUse.setSrcBillNo(creditBill.getString("billno"));
            gUse.setgContractId(guaranteeUseBill.getLong("gcontract"));
            BigDecimal amount = creditBill.getBigDecimal("amount");
            BigDecimal gRatio = guaranteeUseBill.getBigDecimal("gratio");
            if (EmptyUtil.isNoEmpty(creditUseBill)) {
                // Both are percentages. Example: guarantee ratio 80 and credit ratio 50 give
                // 80*50/100 = 40.
                gRatio = guaranteeUseBill.getBigDecimal("gratio").multiply(
                        creditUseBill.getBigDecimal("creditratio")
                ).divide(Constants.ONE_HUNDRED);
            }
            gUse.setgRatio(gRatio);
            gUse.setBizAmount(creditBill.getBigDecimal("amount"));
            // The guaranteed amount is the bill amount at the scaled ratio.
            // Example: a bill of 600 at ratio 40 gives 600*40/100 = 240.
            gUse.setgAmount(amount.multiply(gRatio).divide(Constants.ONE_HUNDRED));
            gUse.setComment(guaranteeUseBill.getString("gcomment"));

            Long gCcyId = guaranteeUseBill.getLong("gcontract.currency");
            Long bizOrgId = creditBill.getDynamicObject("org").getLong("id");
            String bizOrgText = creditBill.getDynamicObject("org").getString("name");
            Long bizCcyId = creditBill.getDynamicObject("currency").getLong("id");
            BigDecimal rate = BigDecimal.ONE;
            // The rate stays 1 when the contract and the bill share a currency. Otherwise it is
            // the rate from the bill currency to the contract currency, for the bill's org, on the
            // current date.
            if (!gCcyId.equals(bizCcyId)) {
                Long orgId = creditBill.getDynamicObject("org").getLong("id");
                rate = TmcBusinessBaseHelper.getExchangeRate(bizCcyId, gCcyId, orgId, DateUtils.getCurrentDate());
            }
            gUse.setExchrate(rate);
            gUse.setDebtOrgId(bizOrgId);
            gUse.setDebtOrgText(bizOrgText);
            gUse.setDebtCurrencyId(bizCcyId);
            gUseBeanList.add(gUse);
        }
        // All beans are saved in one call after the loop.
        GuaranteeUseHelper.saveGuaranteeUse(gUseBeanList);
    }

    /**
     * 释放授信
     *
     * @param creditBill
     * @param amount
     */
    private void returnCreditLimit(DynamicObject creditBill, BigDecimal amount) {
        // Both conditions must hold. A bill without a limit, or a zero amount, skips the service
        // call entirely.
        if (EmptyUtil.isNoEmpty(creditBill.getDynamicObject("creditlimit"))
                && BigDecimal.ZERO.compareTo(amount) != 0) {
            CreditLimitServiceHelper.returnCreditLimit(creditBill, creditBill, false, amount,
                    (Long) creditBill.getPkValue(), true, new Date());
        }
    }
}
