package kd.tmc.lc.common.helper;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.lc.common.enums.ArrivalStatusEnum;

/** Bank direct-connection (online) helpers for letters of credit and arrivals. */
public class OnlineServiceHelper {

    /** Bank category id of China Construction Bank (compared with equals on a boxed Long). */
    public static final Long CCB_BANKTYPE = 1L;
    /** Bank category id of China CITIC Bank (compared with == against a Long). */
    public static final long CNCB_BANKTYPE = 2L;

    /** Direct-connection setting (lc_directconnset) for the bill's org and bank category, or null. */
    public static DynamicObject getDirectConnSet(DynamicObject bill) {
        DynamicObject org = bill.getDynamicObject("org");
        DynamicObject bank = bill.getDynamicObject("bank");
        DynamicObject bankCate = bank == null ? null : bank.getDynamicObject("bank_cate");
        if (org == null || bankCate == null) {
            return null;
        }
        QFilter filter = new QFilter("org", "=", org.getPkValue()).and("bank_cate", "=", bankCate.getPkValue());
        DynamicObject row = QueryServiceHelper.queryOne("lc_directconnset", "id", filter.toArray());
        return row == null ? null : TmcDataServiceHelper.loadSingle(row.get("id"), "lc_directconnset");
    }

    /** Arrivals carry no bank of their own: the setting of the related letter of credit is used. */
    public static DynamicObject getDirectConnSetForArrival(DynamicObject arrival) {
        DynamicObject letter = arrival.getDynamicObject("lettercredit");
        if (letter == null) {
            return null;
        }
        DynamicObject full = TmcDataServiceHelper.loadSingle(letter.getPkValue(), "lc_lettercredit");
        return full == null ? null : getDirectConnSet(full);
    }

    /** Batch id of the latest commit row, or the bill id when none. */
    public static String getCommitBatchSeqId(DynamicObject bill) {
        return latestBatch(bill, null);
    }

    /** Batch id of the latest commit row of the given operation type, or the bill id when none. */
    public static String getLcCommitBatchSeqId(DynamicObject bill, String opType) {
        return latestBatch(bill, opType);
    }

    private static String latestBatch(DynamicObject bill, String opType) {
        DynamicObjectCollection rows = bill.getDynamicObjectCollection("commitentry");
        DynamicObject latest = null;
        if (rows != null) {
            for (DynamicObject row : rows) {
                if (opType != null && !opType.equals(row.getString("optype"))) {
                    continue;
                }
                Date t = row.getDate("committime");
                if (latest == null || (t != null && (latest.getDate("committime") == null || t.after(latest.getDate("committime"))))) {
                    latest = row;
                }
            }
        }
        if (latest != null && latest.getLong("batchseqid") != 0L) {
            return String.valueOf(latest.getLong("batchseqid"));
        }
        return bill.getPkValue().toString();
    }

    public static boolean isNumeric(String str) {
        return str != null && !str.isEmpty() && str.chars().allMatch(Character::isDigit);
    }

    /**
     * Bank accepted (or, with isProtest, refused) the arrival: confirmed as offline, its amount rolled up to
     * its letter, and with isProtest the letter's credit-limit step of the offline protest.
     */
    public static void dealAcceptSuccessScene(DynamicObject arrival, boolean isProtest) {
        arrival.set("acceptbebankstatus", "TS");
        arrival.set("arrivalstatus", ArrivalStatusEnum.ARRIVAL_CONFIRM.getValue());
        arrival.set("configtime", DateUtils.getCurrentTime());
        DynamicObject letter = arrival.getDynamicObject("lettercredit");
        if (letter != null) {
            LetterCreditHelper.updateLetterArr("lc_lettercredit",
                    Collections.singletonMap(letter.getLong("id"), arrival.getBigDecimal("arrivalamount")), Collections.emptyMap());
            if (isProtest) {
                LetterCreditHelper.updateLetterCreditLimit("lc_lettercredit", letter.getLong("id"), arrival, Boolean.TRUE);
            }
        }
        SaveServiceHelper.save(new DynamicObject[]{arrival});
    }

    /** Bank paid the arrival: done is the sum of its pay entry rows, the rest is to do. */
    public static void dealPaySuccessScene(DynamicObject arrival) {
        BigDecimal done = BigDecimal.ZERO;
        for (DynamicObject row : arrival.getDynamicObjectCollection("entrys")) {
            done = done.add(row.getBigDecimal("arrpayamount"));
        }
        arrival.set("doneamount", done);
        arrival.set("todoamount", arrival.getBigDecimal("arrivalamount").subtract(done));
        arrival.set("ispayconfig", Boolean.TRUE);
        arrival.set("arrivalstatus", ArrivalStatusEnum.ARRIVAL_PAY.getValue());
        SaveServiceHelper.save(new DynamicObject[]{arrival});
    }
}
