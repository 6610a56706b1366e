/*
 * Runs confirm, init, cancel-init, save and validator jobs through Jobs.run against rows seeded by
 * plain SQL, then reads the rows back to check statuses, amounts, links and error messages. Seeded
 * ids differ from test to test. Confirm runs on lc_bizconfig pass entityOption, while init and
 * save runs pass a bare option. Decimal results go through cmp, so a value stored at a different
 * scale still matches.
 */
package kd.tmc.lc.business;

import static kd.tmc.lc.business.Jobs.run;
import static kd.tmc.lc.business.Jobs.sql;
import static kd.tmc.lc.business.Jobs.value;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.DataStore;
import kd.tmc.fbp.common.helper.CreditLimitServiceHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.lc.business.opservice.config.BizConfigConfirmService;
import kd.tmc.lc.business.opservice.init.LetterCreditCancelInitService;
import kd.tmc.lc.business.opservice.init.LetterCreditFinishInitService;
import kd.tmc.lc.business.opservice.init.ReceiptBillFinishInitService;
import kd.tmc.lc.business.validate.buyerint.BuyerInterestBillSaveValidator;
import kd.tmc.lc.business.validate.forfaiting.ForfaitingSaveValidator;
import kd.tmc.lc.business.validate.init.LetterCreditFinishInitValidator;
import kd.tmc.lc.business.validate.init.ReceiptBillFinishInitValidator;

/** Config confirm, init, buyer-interest and forfaiting jobs, started as the host starts them. */
class ConfigInitJobsTest {

    /**
     * Every lc_bizconfig confirm run below uses this option, which puts lc_lettercredit under the
     * variable "entity"; the cancel-init, finish-init and save runs pass a plain
     * OperateOption.create() instead.
     */
    private static OperateOption entityOption() {
        OperateOption option = OperateOption.create();
        option.setVariableValue("entity", "lc_lettercredit");
        return option;
    }

    /**
     * Appends the caller's text after FROM, so it may carry a table, a join and a WHERE clause;
     * COUNT(*) comes back as some Number and is widened to long, which is why the assertions
     * compare against 0L, 1L or 2L.
     */
    private static long count(String from) {
        return ((Number) value("SELECT COUNT(*) FROM " + from)).longValue();
    }

    /**
     * Returns zero when the stored decimal equals expected regardless of scale, so 500 matches
     * 500.00; a null column makes compareTo throw, and a non-BigDecimal column makes the cast
     * throw, instead of producing a result.
     */
    private static int cmp(String expected, Object actual) {
        return new BigDecimal(expected).compareTo((BigDecimal) actual);
    }

    /**
     * Seeds an open letter that carries a repeal date, plus a close request, then expects the
     * confirm to mark the letter closed, stamp a close-card date, clear the repeal date and leave
     * at least one app-log row for the close operation.
     */
    @Test
    void bizConfigCloseClosesLetterCreditAndLogs() {
        sql("INSERT INTO t_lc_lettercredit (fid, fbillno, famount, frepealdate) VALUES (30001, 'LC30001', 100, DATE '2024-01-01')",
            "INSERT INTO t_lc_bizconfig (fid, foperate, fsurplusamount) VALUES (30001, 'close', 40)");
        OperationResult result = run("confirm", "lc_bizconfig", new Object[]{30001L}, entityOption(), new BizConfigConfirmService());
        assertTrue(result.isSuccess(), result.toString());
        assertEquals("closed", value("SELECT fcreditstatus FROM t_lc_lettercredit WHERE fid = 30001"));
        assertEquals("1", value("SELECT fisclosed FROM t_lc_lettercredit WHERE fid = 30001"));
        assertNotNull(value("SELECT fclosecarddate FROM t_lc_lettercredit WHERE fid = 30001"));
        assertNull(value("SELECT frepealdate FROM t_lc_lettercredit WHERE fid = 30001"));
        assertTrue(count("t_bos_applog WHERE fopname = 'close'") > 0);
    }

    /**
     * The use row holds 150, and the request arrives at 120 against an amount of 100, so the
     * arrived figure is above the bill amount; the test expects the summed use for the bill to end
     * at 0, so all 150 is released.
     */
    @Test
    void bizConfigRepealReleasesWholeAmountWhenArrivedExceedsIt() {
        CreditLimitServiceHelper.getCreditUseBill(0L, "lc_lettercredit"); // creates the use table
        sql("INSERT INTO t_cfm_creditlimit (fid, fnumber) VALUES (30901, 'CL30901')",
            "INSERT INTO t_lc_lettercredit (fid, fbillno, famount, fcreditlimit) VALUES (30003, 'LC30003', 100, 30901)",
            "INSERT INTO t_cfm_creditlimituse (fid, fcreditlimit, fsrcentity, fsrcbillid, famount, fstatus)"
                + " VALUES (30903, 30901, 'lc_lettercredit', 30003, 150, 'confirm')",
            "INSERT INTO t_lc_bizconfig (fid, foperate, famount, farriveamount) VALUES (30003, 'repeal', 100, 120)");
        OperationResult result = run("confirm", "lc_bizconfig", new Object[]{30003L}, entityOption(), new BizConfigConfirmService());
        assertTrue(result.isSuccess(), result.toString());
        assertEquals("repealed", value("SELECT fcreditstatus FROM t_lc_lettercredit WHERE fid = 30003"));
        assertEquals(0, cmp("0", value("SELECT SUM(famount) FROM t_cfm_creditlimituse WHERE fsrcbillid = 30003")));
    }

    /**
     * The arrival is tied to the letter only by the botp link row from 30012 to 30013, and the
     * letter is tied to the init bill only by the shared credit number; the test expects the init
     * bill back in status A and both the letter and the linked arrival deleted.
     */
    @Test
    void cancelInitDeletesLetterCreditWithDownstreamAndResetsInitBill() {
        sql("INSERT INTO t_lc_lettercredit_init (fid, fbillno, fbillstatus, fcreditno) VALUES (30011, 'I30011', 'C', 'CN30011')",
            "INSERT INTO t_lc_lettercredit (fid, fbillno, fcreditno) VALUES (30012, 'LC30012', 'CN30011')",
            "INSERT INTO t_lc_arrival (fid, fbillno) VALUES (30013, 'A30013')",
            "INSERT INTO t_bos_botp_link (fsrcentity, fsrcid, ftgtentity, ftgtid) VALUES ('lc_lettercredit', 30012, 'lc_arrival', 30013)");
        OperationResult result = run("cancelinit", "lc_lettercredit_init", new Object[]{30011L}, OperateOption.create(),
            new LetterCreditCancelInitService());
        assertTrue(result.isSuccess(), result.toString());
        assertEquals("A", value("SELECT fbillstatus FROM t_lc_lettercredit_init WHERE fid = 30011"));
        assertEquals(0L, count("t_lc_lettercredit WHERE fid = 30012"));
        assertEquals(0L, count("t_lc_arrival WHERE fid = 30013"));
    }

    /**
     * Runs finish-init on two init bills in one call. Bill 30021 carries a limit, a surety entry
     * and two arrival entries, while 34021 carries none of them, so the test also checks that
     * surety links made for one bill do not land on the other bill's letter.
     */
    @Test
    void finishInitCreatesLetterCreditAndArrivalsAndCancelInitKeepsSuretyBills() {
        sql("INSERT INTO t_cfm_creditlimit (fid, fnumber, famount) VALUES (35900, 'CL35900', 5000)",
            "INSERT INTO t_bd_currency (fid, fnumber) VALUES (34002, 'CNY')",
            "INSERT INTO t_lc_lettercredit_init (fid, fbillno, fbillstatus, fcreditno, famount, fcreditlimit, fguarantee, fsuretymoney,"
                + " ftotalsuretymoney, fpromisrate, fsuretycur) VALUES (30021, 'I30021', 'B', 'CN30021', 1000, 35900, ',4,', 100, 100, 10, 34002)",
            "INSERT INTO t_lc_lettercredit_init (fid, fbillno, fbillstatus, fcreditno) VALUES (34021, 'I34021', 'B', 'CN34021')",
            "INSERT INTO t_fbd_suretybill (fid, fbillno) VALUES (34001, 'SB34001')",
            "INSERT INTO t_lc_lettercredit_init_entry_surety (fentryid, fid, fseq, fsuretybill, fsuretycurrency)"
                + " VALUES (34022, 30021, 1, 34001, 34002)",
            "INSERT INTO t_lc_lettercredit_init_arrivalentry (fentryid, fid, fseq, fa_arrivalno, fa_arrivalamount, fa_doneamount)"
                + " VALUES (30022, 30021, 1, 'AN30022', 300, 300)",
            "INSERT INTO t_lc_lettercredit_init_arrivalentry (fentryid, fid, fseq, fa_arrivalno, fa_arrivalamount, fa_doneamount)"
                + " VALUES (30023, 30021, 2, 'AN30023', 200, 50)");
        OperationResult result = run("finishinit", "lc_lettercredit_init", new Object[]{30021L, 34021L}, OperateOption.create(),
            new LetterCreditFinishInitValidator(), new LetterCreditFinishInitService());
        assertTrue(result.isSuccess(), result.toString());
        assertEquals("C", value("SELECT fbillstatus FROM t_lc_lettercredit_init WHERE fid = 30021"), result.toString());
        // The generated letter id is not fixed by the test, so it is looked up by credit number
        // and reused below, both concatenated into count and as a bound parameter.
        Object lcId = value("SELECT fid FROM t_lc_lettercredit WHERE fcreditno = 'CN30021'");
        assertEquals(2L, count("t_lc_arrival WHERE flettercredit = " + lcId));
        assertEquals(lcId, value("SELECT fbillid FROM t_fbd_suretylink WHERE fsuretyid = 34001"));
        assertEquals(0L, count("t_fbd_suretylink l JOIN t_lc_lettercredit c ON c.fid = l.fbillid WHERE c.fcreditno = 'CN34021'"));
        assertEquals("1", value("SELECT fisinit FROM t_lc_lettercredit WHERE fid = ?", lcId));
        // Arrival amounts 300 + 200 give the total of 500, and the letter amount 1000 less that
        // total gives the not-arrived 500.
        assertEquals(0, cmp("500", value("SELECT ftotalarramount FROM t_lc_lettercredit WHERE fid = ?", lcId)));
        assertEquals(0, cmp("500", value("SELECT fnotarramount FROM t_lc_lettercredit WHERE fid = ?", lcId)));
        // The second arrival entry has 200 arrived and 50 done, so its to-do is 200 − 50 = 150;
        // that arrival is reached through the botp link whose source is the new letter.
        assertEquals(0, cmp("150", value("SELECT a.ftodoamount FROM t_lc_arrival a JOIN t_bos_botp_link l ON l.ftgtid = a.fid"
            + " WHERE l.fsrcid = ? AND a.farrivalno = 'AN30023'", lcId)));
        // 650 matches the 1000 amount less the 300 and 50 already done on the two arrivals; the
        // use row with a positive amount must be in confirm status.
        assertEquals(0, cmp("650", value("SELECT SUM(famount) FROM t_cfm_creditlimituse WHERE fsrcentity = 'lc_lettercredit'"
            + " AND fsrcbillid = ?", lcId)));
        assertEquals("confirm", value("SELECT fstatus FROM t_cfm_creditlimituse WHERE fsrcbillid = ? AND famount > 0", lcId));
        // Cancelling the init afterwards must remove the generated arrivals and the surety link
        // but keep surety bill 34001 itself, which was seeded before finish-init ran.
        assertTrue(run("cancelinit", "lc_lettercredit_init", new Object[]{30021L}, OperateOption.create(),
            new LetterCreditCancelInitService()).isSuccess());
        assertEquals(0L, count("t_lc_arrival WHERE flettercredit = " + lcId));
        assertEquals(1L, count("t_fbd_suretybill WHERE fid = 34001"));
        assertEquals(0L, count("t_fbd_suretylink WHERE fbillid = " + lcId));
    }

    /**
     * Moves the letter's 300 of use from limit 35901 to 35902, whose guarantee use is 1000 at
     * ratio 80. The test expects the use row to point at 35902 and a guarantee use row keyed to
     * bill 35005 with ratio 40. Id 35903 is reused on purpose as org, currency and contract in
     * separate tables.
     */
    @Test
    void bizConfigCreditChangeMovesUseToNewLimitWithScaledGuarantees() {
        CreditLimitServiceHelper.getCreditUseBill(0L, "lc_lettercredit"); // creates the use table
        sql("INSERT INTO t_cfm_creditlimit (fid, fnumber, famount) VALUES (35901, 'CL35901', 5000)",
            "INSERT INTO t_cfm_creditlimit (fid, fnumber, famount) VALUES (35902, 'CL35902', 5000)",
            "INSERT INTO t_bos_org (fid, fnumber) VALUES (35903, 'O35903')",
            "INSERT INTO t_bd_currency (fid, fnumber) VALUES (35903, 'CNY')",
            "INSERT INTO t_gm_contract (fid, fnumber, fcurrency) VALUES (35903, 'G35903', 35903)",
            "INSERT INTO t_gm_guaranteeuse (fid, fgcontract, fgamount, fgratio, fgsrcbillid) VALUES (35904, 35903, 1000, 80, 35902)",
            "INSERT INTO t_lc_lettercredit (fid, fbillno, famount, forg, fcurrency, fcreditlimit, fcreditamount)"
                + " VALUES (35005, 'LC35005', 600, 35903, 35903, 35901, 300)",
            "INSERT INTO t_cfm_creditlimituse (fid, fcreditlimit, fsrcentity, fsrcbillid, famount, fstatus)"
                + " VALUES (35905, 35901, 'lc_lettercredit', 35005, 300, 'confirm')",
            "INSERT INTO t_lc_bizconfig (fid, foperate, fsrccreditlimit, fchangecreditlimit) VALUES (35005, 'creditchange', 35901, 35902)");
        OperationResult result = run("confirm", "lc_bizconfig", new Object[]{35005L}, entityOption(), new BizConfigConfirmService());
        assertTrue(result.isSuccess(), result.toString());
        assertEquals(35902L, ((Number) value("SELECT fcreditlimit FROM t_cfm_creditlimituse WHERE fsrcbillid = 35005")).longValue());
        assertEquals(0, cmp("40", value("SELECT fgratio FROM t_gm_guaranteeuse WHERE fgsrcbillid = 35005")));
        // the bill's 600 at 40 %, not the limit's guaranteed 1000
        assertEquals(0, cmp("240", value("SELECT fgamount FROM t_gm_guaranteeuse WHERE fgsrcbillid = 35005")));
    }

    /**
     * Activates a closed letter with no change limit in the request; the letter must become
     * registered and unclosed and keep limit 35911, and its 700 of use must stay on that limit.
     */
    @Test
    void bizConfigActivateWithoutNewLimitKeepsLimitAndUse() {
        CreditLimitServiceHelper.getCreditUseBill(0L, "lc_lettercredit"); // creates the use table
        sql("INSERT INTO t_cfm_creditlimit (fid, fnumber, famount) VALUES (35911, 'CL35911', 5000)",
            "INSERT INTO t_lc_lettercredit (fid, fbillno, famount, fcreditlimit, fcreditstatus, fisclosed)"
                + " VALUES (35011, 'LC35011', 1000, 35911, 'closed', '1')",
            "INSERT INTO t_cfm_creditlimituse (fid, fcreditlimit, fsrcentity, fsrcbillid, famount, fstatus)"
                + " VALUES (35912, 35911, 'lc_lettercredit', 35011, 700, 'confirm')",
            "INSERT INTO t_lc_bizconfig (fid, foperate) VALUES (35011, 'activate')");
        OperationResult result = run("confirm", "lc_bizconfig", new Object[]{35011L}, entityOption(), new BizConfigConfirmService());
        assertTrue(result.isSuccess(), result.toString());
        // CONCAT_WS joins status, limit and closed flag into one string, so a single query checks
        // all three.
        assertEquals("registered/35911/0", value("SELECT CONCAT_WS('/', fcreditstatus, fcreditlimit, fisclosed) FROM t_lc_lettercredit WHERE fid = 35011"));
        assertEquals(0, cmp("700", value("SELECT SUM(famount) FROM t_cfm_creditlimituse WHERE fcreditlimit = 35911 AND fsrcbillid = 35011")));
    }

    /**
     * The 1000 amount with an upper scale of 10 gives 1000 × 1.10 = 1100, and 1100 − 300 presented
     * matches the expected not-arrived 800; the entry's 300 presented less 100 done gives the
     * to-do 200, and the 300 is also the total arrived.
     */
    @Test
    void receiptFinishInitCreatesReceiptAndPresents() {
        sql("INSERT INTO t_lc_receipt_init (fid, fbillno, fbillstatus, fcreditno, famount, famountscaleupper)"
                + " VALUES (30031, 'R30031', 'B', 'CN30031', 1000, 10)",
            "INSERT INTO t_lc_receipt_init_presententry (fentryid, fid, fseq, fp_presentno, fp_presentamount, fp_doneamount)"
                + " VALUES (30032, 30031, 1, 'PN30032', 300, 100)");
        OperationResult result = run("finishinit", "lc_receipt_init", new Object[]{30031L}, OperateOption.create(),
            new ReceiptBillFinishInitValidator(), new ReceiptBillFinishInitService());
        assertTrue(result.isSuccess(), result.toString());
        assertEquals("C", value("SELECT fbillstatus FROM t_lc_receipt_init WHERE fid = 30031"));
        assertEquals(0, cmp("300", value("SELECT ftotalarramount FROM t_lc_receipt WHERE fcreditno = 'CN30031'")));
        assertEquals(0, cmp("800", value("SELECT fnotarramount FROM t_lc_receipt WHERE fcreditno = 'CN30031'")));
        assertEquals(0, cmp("200", value("SELECT ftodoamount FROM t_lc_present WHERE farrivalno = 'PN30032'")));
        // The present points at the new receipt through its flettercredit column, the same column
        // arrivals use to point at letters.
        assertEquals(value("SELECT fid FROM t_lc_receipt WHERE fcreditno = 'CN30031'"),
            value("SELECT flettercredit FROM t_lc_present WHERE farrivalno = 'PN30032'"));
    }

    /**
     * Bill 30042 breaks three rules at once: forward is set with no forward days, its credit
     * number is already used by letter 30041, and its two arrival entries share one arrival
     * number. All three messages must appear in a single result.
     */
    @Test
    void letterCreditFinishInitValidatorRejectsTakenCreditNoAndRepeatedArrivalNo() {
        sql("INSERT INTO t_lc_lettercredit (fid, fbillno, fcreditno) VALUES (30041, 'LC30041', 'CN30041')",
            "INSERT INTO t_lc_lettercredit_init (fid, fbillno, fbillstatus, fcreditno, fisforward) VALUES (30042, 'I30042', 'B', 'CN30041', '1')",
            "INSERT INTO t_lc_lettercredit_init_arrivalentry (fentryid, fid, fseq, fa_arrivalno) VALUES (30043, 30042, 1, 'AN30043')",
            "INSERT INTO t_lc_lettercredit_init_arrivalentry (fentryid, fid, fseq, fa_arrivalno) VALUES (30044, 30042, 2, 'AN30043')");
        OperationResult result = run("finishinit", "lc_lettercredit_init", new Object[]{30042L}, OperateOption.create(),
            new LetterCreditFinishInitValidator(), new LetterCreditFinishInitService());
        assertFalse(result.isSuccess());
        String errors = result.getErrors().toString();
        assertTrue(errors.contains("远期天数不能为空"), errors);
        assertTrue(errors.contains("信用证号“CN30041”已存在数据"), errors);
        assertTrue(errors.contains("到单编号“AN30043”有重复数据"), errors);
    }

    /**
     * Only the validator is passed, and both bills must be rejected: 30052 for missing forward
     * days and 30053 for reusing receipt 30051's credit number. Each message is prefixed with its
     * bill id, and no id may end up in the success list.
     */
    @Test
    void receiptFinishInitValidatorChecksEveryBill() {
        sql("INSERT INTO t_lc_receipt (fid, fbillno, fcreditno) VALUES (30051, 'RC30051', 'CN30051')",
            "INSERT INTO t_lc_receipt_init (fid, fbillno, fbillstatus, fcreditno, fisforward) VALUES (30052, 'R30052', 'B', 'CN30052', '1')",
            "INSERT INTO t_lc_receipt_init (fid, fbillno, fbillstatus, fcreditno) VALUES (30053, 'R30053', 'B', 'CN30051')");
        OperationResult result = run("finishinit", "lc_receipt_init", new Object[]{30052L, 30053L}, OperateOption.create(),
            new ReceiptBillFinishInitValidator());
        String errors = result.getErrors().toString();
        assertTrue(errors.contains("30052: 远期打开，远期天数不能为空"), errors);
        assertTrue(errors.contains("30053: CN30051信用证号已存在数据"), errors);
        assertEquals(0, result.getSuccessPkIds().size());
    }

    /**
     * Row 1 puts the arrival date after the effect date and the effect date after the end date,
     * asks 200 of financing against the arrival's 100 to-do, and uses an arrival already tied to
     * buyer-interest bill 30069. Row 2 has no arrival and 300 of interest against 200 of
     * financing.
     */
    @Test
    void buyerInterestSaveValidatorChecksRowAgainstArrival() {
        sql("INSERT INTO t_lc_arrival (fid, fbillno, fnumber, farrivaldate, ftodoamount, fbuyerintid)"
                + " VALUES (30061, 'A30061', 'AR30061', DATE '2024-03-01', 100, 30069)",
            "INSERT INTO t_lc_buyerinterest (fid, fbillno) VALUES (30062, 'BI30062')",
            "INSERT INTO t_lc_buyerinterest_entry (fentryid, fid, fseq, farrival, feffectdate, fenddate, faccountamt, ffinanceamt)"
                + " VALUES (30063, 30062, 1, 30061, DATE '2024-02-01', DATE '2024-01-01', -1, 200)",
            "INSERT INTO t_lc_buyerinterest_entry (fentryid, fid, fseq, faccountamt, ffinanceamt) VALUES (30064, 30062, 2, 300, 200)");
        OperationResult result = run("save", "lc_buyerinterest", new Object[]{30062L}, OperateOption.create(),
            new BuyerInterestBillSaveValidator());
        String errors = result.getErrors().toString();
        assertFalse(result.isSuccess());
        assertTrue(errors.contains("第1行，到单日期应早于融资生效日期"), errors);
        assertTrue(errors.contains("第1行：融资生效日期应早于融资到期日期"), errors);
        assertTrue(errors.contains("第1行：付息金额应小于融资金额"), errors);
        assertTrue(errors.contains("第1行：到单未付金额应大于融资金额"), errors);
        assertTrue(errors.contains("AR30061已操作买方付息"), errors);
        // row 2 has no arrival and interest above its financing
        assertTrue(errors.contains("第2行：付息金额应小于融资金额") && !errors.contains("第2行：到单"), errors);
    }

    /**
     * The present is already flagged for forfaiting, receipt and pay config, and forfaiting 30072
     * already refers to it. A new bill on that present must get three errors, while re-saving
     * 30072 itself must pass.
     */
    @Test
    void forfaitingSaveValidatorBlocksOnlyNewBillsOnUsedPresent() {
        sql("INSERT INTO t_lc_present (fid, fbillno, fisforfaiting, fisreceipt, fispayconfig) VALUES (30071, 'P30071', '1', '1', '1')",
            "INSERT INTO t_lc_forfaiting (fid, fbillno, farrivalno) VALUES (30072, 'F30072', 30071)");
        // A fresh in-memory bill is passed in the ids array, so the validator sees a bill that is
        // not yet in the store; its arrivalno holds the loaded present object, not a bare id.
        DynamicObject fresh = TmcDataServiceHelper.newDynamicObject("lc_forfaiting");
        fresh.set("id", 30073L);
        fresh.set("arrivalno", DataStore.loadSingle(30071L, "lc_present"));
        OperationResult result = run("save", "lc_forfaiting", new Object[]{fresh}, OperateOption.create(), new ForfaitingSaveValidator());
        assertFalse(result.isSuccess());
        assertEquals(3, result.getErrors().size(), result.getErrors().toString());
        OperationResult edit = run("save", "lc_forfaiting", new Object[]{30072L}, OperateOption.create(), new ForfaitingSaveValidator());
        assertTrue(edit.isSuccess(), edit.toString());
    }
}
