package kd.tmc.lc.common.helper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.common.constant.Constants;
import kd.tmc.fbp.common.enums.GuaranteeWayEnum;
import kd.tmc.fbp.common.helper.CreditLimitServiceHelper;
import kd.tmc.fbp.common.helper.TmcBotpHelper;
import kd.tmc.fbp.common.helper.TmcBusinessBaseHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.model.CreditLimitF7ResBean;
import kd.tmc.fbp.common.model.CreditLimitUseBean;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.lc.common.enums.TradeChannelEnum;

/** Shared letter-of-credit helpers used by the save/submit/audit services and validators. */
public class LetterCreditHelper {

    /** Properties never copied from an amendment application onto its letter of credit. */
    public static final String[] NO_SAVE_PROPERTYS = {"id", "billno", "billstatus", "biztype", "lettercredit",
            "applydate", "applyreason", "entry_surety", "feedetail", "commitentry", "creditgratio", "returnmsg",
            "tradechannel", "bebankstatus", "submittime", "creator", "createtime", "modifier", "modifytime"};

    /** Bill amount x (1 + upper overfill % amountscaleupper, where the bill has it), zero when empty. */
    public static BigDecimal getAmount(DynamicObject bill) {
        BigDecimal amount = bill == null ? null : bill.getBigDecimal("amount");
        if (amount == null) {
            return BigDecimal.ZERO;
        }
        BigDecimal upper = bill.getDataEntityType().getProperty("amountscaleupper") == null ? null
                : bill.getBigDecimal("amountscaleupper");
        return upper == null || upper.signum() == 0 ? amount
                : amount.multiply(BigDecimal.ONE.add(upper.divide(Constants.ONE_HUNDRED, 4, RoundingMode.HALF_UP)));
    }

    /** Rate from the margin currency suretycur to the bill currency, for the bill's org; 1 without a margin currency. */
    public static BigDecimal getRate(DynamicObject bill) {
        DynamicObject suretyCur = bill.getDynamicObject("suretycur");
        if (EmptyUtil.isEmpty(suretyCur)) {
            return BigDecimal.ONE;
        }
        DynamicObject currency = bill.getDynamicObject("currency");
        DynamicObject org = bill.getDynamicObject("org");
        return TmcBusinessBaseHelper.getExchangeRate((Long) suretyCur.getPkValue(),
                currency == null ? null : (Long) currency.getPkValue(), org == null ? null : (Long) org.getPkValue(),
                DateUtils.getCurrentDate());
    }

    /** True when the bill is forward but forward days are missing. */
    public static boolean checkIsforward(DynamicObject bill) {
        return bill.getBoolean("isforward") && bill.getInt("forwarddays") <= 0;
    }

    /** Empty when the guarantee ways and the margin agree, otherwise an error message. */
    public static String checkContainsSurety(DynamicObject bill) {
        BigDecimal surety = bill.getBigDecimal("suretymoney");
        if (surety != null && surety.compareTo(BigDecimal.ZERO) < 0) {
            return "保证金金额不能小于0。";
        }
        boolean hasWay = Arrays.stream(bill.getString("guarantee").split(",")).filter(EmptyUtil::isNoEmpty)
                .anyMatch(GuaranteeWayEnum.ENSUAMT.getNumberValue()::equals);
        DynamicObjectCollection rows = bill.getDynamicObjectCollection("entry_surety");
        if (hasWay && EmptyUtil.isEmpty(surety) && EmptyUtil.isEmpty(bill.getBigDecimal("promisrate"))) {
            return "保证方式包含保证金时，保证金金额或保证金比例不能为空。";
        }
        if (!hasWay && (EmptyUtil.isNoEmpty(surety) || EmptyUtil.isNoEmpty(rows))) {
            return "存在保证金时，保证方式须包含保证金。";
        }
        DynamicObject suretyCur = bill.getDynamicObject("suretycur");
        Object suretyCurId = suretyCur == null ? null : suretyCur.getPkValue();
        if (rows != null && rows.stream().map(row -> row.getDynamicObject("suretycurrency"))
                .anyMatch(cur -> !Objects.equals(cur == null ? null : cur.getPkValue(), suretyCurId))) {
            return "保证金明细的币种与保证金币种不一致。";
        }
        return "";
    }

    /** Empty when the bill's credit-limit use fits what its limit has left, otherwise the limit check's message. */
    public static String checkCreditlimit(ExtendedDataEntity dataEntity) {
        DynamicObject bill = dataEntity.getDataEntity();
        if (EmptyUtil.isEmpty(bill.getDynamicObject("creditlimit"))) {
            return "";
        }
        CreditLimitF7ResBean result = CreditLimitServiceHelper.validataCreditLimitAmt(
                getCreditLimitUseInfo(bill, null, BigDecimal.ZERO));
        return result.getSuccess() ? "" : result.getMsg();
    }

    public static DynamicObject getLetterInfo(Long letterCreditId, boolean isInit) {
        return TmcDataServiceHelper.loadSingle(letterCreditId, isInit ? "lc_lettercredit_init" : "lc_lettercredit");
    }

    public static DynamicObject[] queryArrivalInfo(DynamicObject letterCredit) {
        if (letterCredit == null) {
            return new DynamicObject[0];
        }
        DynamicObjectCollection rows = QueryServiceHelper.query("lc_arrival", "id,arrivalamount",
                new QFilter[]{new QFilter("lettercredit", "=", letterCredit.getPkValue())});
        return rows.toArray(new DynamicObject[0]);
    }

    public static boolean isHaveArrival(DynamicObject letterCredit) {
        return queryArrivalInfo(letterCredit).length > 0;
    }

    /** The online exception: an online application whose bank status is empty or failed may be unaudited. */
    public static boolean isOnlineChgAllowUnaudit(DynamicObject applyBill) {
        String status = applyBill.getString("bebankstatus");
        return TradeChannelEnum.isOnline(applyBill.getString("tradechannel")) && (EmptyUtil.isEmpty(status) || "TF".equals(status));
    }

    /** Another letter of credit already uses this bill's creditapplyno. */
    public static boolean isExistsLcApply(DynamicObject letterCredit) {
        return existsOther(letterCredit, "creditapplyno");
    }

    /** Another letter of credit already uses this bill's creditno. */
    public static boolean isExistsCreditNo(DynamicObject letterCredit) {
        return existsOther(letterCredit, "creditno");
    }

    private static boolean existsOther(DynamicObject letterCredit, String field) {
        String value = letterCredit.getString(field);
        if (EmptyUtil.isEmpty(value)) {
            return false;
        }
        QFilter filter = new QFilter(field, "=", value).and("id", "!=", letterCredit.getPkValue());
        return QueryServiceHelper.queryOne("lc_lettercredit", "id", filter.toArray()) != null;
    }

    /** issurety is true when margin or guarantee contracts exist. */
    public static void setIsSurety(DynamicObject letterCredit) {
        BigDecimal surety = letterCredit.getBigDecimal("suretymoney");
        boolean has = (surety != null && surety.signum() > 0)
                || EmptyUtil.isNoEmpty(letterCredit.getDynamicObjectCollection("entry_gcontract"));
        letterCredit.set("issurety", has);
    }

    /** Margin bills follow the letter; only the letter status is stored here. */
    public static void updateSuretyStatus(DynamicObject letterCredit, String creditStatus) {
        letterCredit.set("creditstatus", creditStatus);
    }

    /** Syncs guarantee-use rows (gm_guaranteeuse) with the letter's guarantee entries; release deletes them. */
    public static void updateGuaranteeUse(DynamicObject letterCredit, boolean isRelease) {
        Object id = letterCredit.getPkValue();
        kd.bos.servicehelper.operation.DeleteServiceHelper.delete("gm_guaranteeuse",
                new QFilter[]{new QFilter("gsrcbillid", "=", id)});
        if (isRelease) {
            return;
        }
        DynamicObjectCollection rows = letterCredit.getDynamicObjectCollection("entry_gcontract");
        if (rows == null) {
            return;
        }
        java.util.List<DynamicObject> uses = new java.util.ArrayList<>();
        for (DynamicObject row : rows) {
            DynamicObject use = TmcDataServiceHelper.newDynamicObject("gm_guaranteeuse");
            use.set("gcontract", row.get("gcontract"));
            use.set("gamount", row.get("gamount"));
            use.set("gratio", row.get("gratio"));
            use.set("gexchrate", row.get("gexchrate"));
            use.set("gcomment", row.get("gcomment"));
            use.set("gsrcbillid", id);
            uses.add(use);
        }
        if (!uses.isEmpty()) {
            SaveServiceHelper.save(uses.toArray(new DynamicObject[0]));
        }
    }

    /** Credit-limit use bean for the bill; amount null means the bill's credit amount. */
    public static CreditLimitUseBean getCreditLimitUseInfo(DynamicObject bill, BigDecimal amount, BigDecimal ratio) {
        CreditLimitUseBean bean = new CreditLimitUseBean();
        bean.setSourceType(bill.getDynamicObjectType().getName());
        bean.setPkId((Long) bill.getPkValue());
        bean.setSourceBillId((Long) bill.getPkValue());
        DynamicObject org = bill.getDynamicObject("org");
        bean.setOrgId(org == null ? 0L : (Long) org.getPkValue());
        DynamicObject currency = bill.getDynamicObject("currency");
        bean.setCurrencyId(currency == null ? 0L : (Long) currency.getPkValue());
        DynamicObject creditLimit = bill.getDynamicObject("creditlimit");
        if (creditLimit != null) {
            bean.setCreditLimitId((Long) creditLimit.getPkValue());
            bean.setCreditLimitNo(creditLimit.getString("number"));
        }
        DynamicObject creditType = bill.getDynamicObject("credittype");
        if (creditType != null && creditType.getDynamicObject("creditlimittype") != null) {
            bean.setCreditTypeId((Long) creditType.getDynamicObject("creditlimittype").getPkValue());
        }
        BigDecimal bizAmt = amount != null ? amount : bill.getBigDecimal("creditamount");
        bean.setBizAmt(bizAmt == null || bizAmt.signum() == 0 ? getAmount(bill) : bizAmt);
        bean.setCreditRatio(ratio == null || ratio.signum() == 0 ? Constants.ONE_HUNDRED : ratio);
        return bean;
    }

    /** Occupies the bill's credit limit when one is set. */
    public static void autoUseCreditLimit(DynamicObject bill, boolean isPreOccupy, boolean isInit, BigDecimal amount) {
        if (EmptyUtil.isEmpty(bill.getDynamicObject("creditlimit"))) {
            return;
        }
        CreditLimitUseBean bean = getCreditLimitUseInfo(bill, amount, BigDecimal.ZERO);
        bean.setPreOccupy(isPreOccupy);
        CreditLimitServiceHelper.autoUseCreditLimit(bean);
    }

    /** Restores the letter's limit use from the pre-change figures (none without a limit) and clears the application's ratio. */
    public static void changeUnAuditCreditLimit(DynamicObject letterCredit, DynamicObject applyBill) {
        if (EmptyUtil.isEmpty(letterCredit.getDynamicObject("creditlimit"))) {
            CreditLimitServiceHelper.cancelCreditLimit(letterCredit, null, false);
        } else {
            autoUseCreditLimit(letterCredit, false, false, null);
        }
        applyBill.set("creditgratio", BigDecimal.ZERO);
    }

    /** Restores margin state from the snapshot onto the letter. */
    public static void changeSuretyBill(DynamicObject letterCredit, DynamicObject oldLetterCredit) {
        if (letterCredit == null || oldLetterCredit == null) {
            return;
        }
        letterCredit.set("suretymoney", oldLetterCredit.get("suretymoney"));
        letterCredit.set("totalsuretymoney", oldLetterCredit.get("totalsuretymoney"));
        letterCredit.set("issurety", oldLetterCredit.get("issurety"));
        SaveServiceHelper.save(new DynamicObject[]{letterCredit});
    }

    /** Fee detail rows carry no fields, so nothing is handed to the push option. */
    public static void dealApplyFeeEntry(String bizType, DynamicObject applyBill, OperateOption option) {
    }

    /** Releases the credit-limit use of the bill by its id, also when its limit has been cleared since. */
    public static void deleteCreditUse(String entityName, long billId) {
        DynamicObject bill = TmcDataServiceHelper.loadSingle(billId, entityName);
        if (bill != null) {
            CreditLimitServiceHelper.cancelCreditLimit(bill, null, false);
        }
    }

    /** Removes the link from source bill sourceId to target bill targetId. */
    public static void deleteBotpRation(String targetEntity, long targetId, String sourceEntity, long sourceId) {
        TmcBotpHelper.deleteRation(targetEntity, sourceId, targetId);
    }

    /** Adds the arrived amounts to the letters' totals and recomputes the not-yet-arrived amount. */
    public static void updateLetterArr(String entityName, Map<Long, BigDecimal> arrMap, Map<Long, Date> dateMap) {
        if (arrMap == null || arrMap.isEmpty()) {
            return;
        }
        java.util.List<DynamicObject> bills = new java.util.ArrayList<>();
        for (Map.Entry<Long, BigDecimal> e : arrMap.entrySet()) {
            DynamicObject bill = TmcDataServiceHelper.loadSingle(e.getKey(), entityName);
            if (bill == null) {
                continue;
            }
            BigDecimal total = bill.getBigDecimal("totalarramount").add(e.getValue() == null ? BigDecimal.ZERO : e.getValue());
            bill.set("totalarramount", total);
            bill.set("notarramount", getAmount(bill).subtract(total));
            bills.add(bill);
        }
        SaveServiceHelper.save(bills.toArray(new DynamicObject[0]));
    }

    /** Returns (or with isCancel restores) the arrival amount to the letter's credit limit. */
    public static void updateLetterCreditLimit(String entityName, long letterId, DynamicObject arrivalBill, Boolean isCancel) {
        DynamicObject letter = TmcDataServiceHelper.loadSingle(letterId, entityName);
        if (letter == null || EmptyUtil.isEmpty(letter.getDynamicObject("creditlimit"))) {
            return;
        }
        BigDecimal amount = arrivalBill.getBigDecimal("arrivalamount");
        if (Boolean.TRUE.equals(isCancel)) {
            CreditLimitServiceHelper.cancelReturnCreditLimit(arrivalBill, letter, false, amount, null);
        } else {
            CreditLimitServiceHelper.returnCreditLimit(arrivalBill, letter, false, amount, null, false, new Date());
        }
    }

    /** Links each entry_backcredit row's child letter to its mother receipt (this receipt when blank), rebuilt so it is stored once. */
    public static void writeBackChildCredit(DynamicObject receiptBill) {
        DynamicObjectCollection rows = receiptBill.getDynamicObjectCollection("entry_backcredit");
        if (!receiptBill.getBoolean("isbackcredit") || rows == null) {
            return;
        }
        for (DynamicObject row : rows) {
            DynamicObject child = row.getDynamicObject("b_childcredit");
            if (child != null) {
                DynamicObject mother = row.getDynamicObject("b_mothercredit");
                long motherId = mother == null ? receiptBill.getLong("id") : mother.getLong("id");
                deleteBotpRation("lc_lettercredit", child.getLong("id"), "lc_receipt", motherId);
                TmcBotpHelper.saveRelation("lc_receipt", motherId, "lc_lettercredit", child.getLong("id"));
            }
        }
    }
}
