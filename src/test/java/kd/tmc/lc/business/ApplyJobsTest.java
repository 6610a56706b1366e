/*
 * Exercises lc_bizapply operations through Jobs.run on bills inserted with raw SQL, then reads the
 * stored outcome back with Jobs.value and Jobs.amount. Every test builds its own letter and
 * applications with distinct ids, and shares only the org row made once in org(). Most calls pass
 * one service or validator plug-in so that a single stage is checked. Some pass none, or both the
 * validator and the service, to run the steps together. Later tests check the batch and status
 * rules the operations depend on.
 */
package kd.tmc.lc.business;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import static kd.tmc.lc.business.Jobs.amount;
import static kd.tmc.lc.business.Jobs.run;
import static kd.tmc.lc.business.Jobs.sql;
import static kd.tmc.lc.business.Jobs.value;

import java.math.BigDecimal;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.operate.result.OperationResult;
import kd.tmc.fbp.common.helper.TmcBusinessBaseHelper;
import kd.tmc.lc.business.opservice.apply.LetterCreditApplyAuditService;
import kd.tmc.lc.business.opservice.apply.LetterCreditApplyDelService;
import kd.tmc.lc.business.opservice.apply.LetterCreditApplyPushLetterCreditService;
import kd.tmc.lc.business.opservice.apply.LetterCreditApplySureTySubmitService;
import kd.tmc.lc.business.opservice.apply.LetterCreditApplyUnAuditService;
import kd.tmc.lc.business.opservice.apply.LetterCreditChgCommitBeService;
import kd.tmc.lc.business.opservice.apply.LetterCreditChgRecommitService;
import kd.tmc.lc.business.validate.apply.LetterCreditApplySaveValidator;
import kd.tmc.lc.business.validate.apply.LetterCreditApplySubmitValidator;
import kd.tmc.lc.business.validate.apply.LetterCreditApplyUnAuditValidator;
import kd.tmc.lc.business.validate.apply.LetterCreditChgCommitBeValidator;
import kd.tmc.lc.business.validate.apply.LetterCreditChgRecommitValidator;
import kd.tmc.lc.business.validate.lettercredit.LetterCreditSubmitValidator;

/** Jobs of LC business applications (lc_bizapply), started as the host starts them. Ids 10000-19999. */
class ApplyJobsTest {

    /**
     * Org 10000 is the one apply() puts in forg on every application.
     */
    @BeforeAll
    static void org() {
        sql("INSERT INTO t_bos_org (fid, fnumber, funiformsocialcreditcode) VALUES (10000, 'O1', '91X')");
    }

    /**
     * Runs one operation on a single application with a fresh option, so no variables carry over
     * between calls.
     */
    private static OperationResult go(String op, long id, Object plugin) {
        return run(op, "lc_bizapply", new Object[]{id}, OperateOption.create(), plugin);
    }

    /**
     * Joins all error messages with '|' so that a fragment can match any one of them. The raw
     * error list is shown when the check fails.
     */
    private static void failsWith(OperationResult result, String text) {
        assertFalse(result.isSuccess());
        assertTrue(String.join("|", result.getErrors()).contains(text), result.getErrors().toString());
    }

    /**
     * A letter with amount 1000, nothing arrived yet (notarramount 1000, totalarramount 0) and
     * guarantee ',1,'.
     */
    private static void lc(long id, String status) {
        sql("INSERT INTO t_lc_lettercredit (fid, fbillno, fcreditstatus, famount, fnotarramount, ftotalarramount, fguarantee)"
                + " VALUES (" + id + ", 'LC" + id + "', '" + status + "', 1000, 1000, 0, ',1,')");
    }

    /**
     * The application starts in status 'C' with amount 1200. A split-table row is written only
     * when a channel is given, so bills with a null channel have no t_lc_bizapply_e row.
     */
    private static void apply(long id, String bizType, Long lc, String channel, String bankStatus) {
        sql("INSERT INTO t_lc_bizapply (fid, fbillno, fbillstatus, fbiztype, flettercredit, famount, forg, fbenefiterother,"
                + " fapplyreason, fguarantee) VALUES (" + id + ", 'BA" + id + "', 'C', '" + bizType + "', " + lc
                + ", 1200, 10000, 'Supplier', 'reason', ',1,')");
        if (channel != null) {
            sql("INSERT INTO t_lc_bizapply_e (fid, ftradechannel, fbebankstatus) VALUES (" + id + ", '" + channel + "', '"
                    + bankStatus + "')");
        }
    }

    @Test
    void auditOfRepealApplicationRepealsLetterOfCredit() {
        // The letter starts as repealing; auditing the repeal application should make it repealed
        // and set its repeal date.
        lc(10001, "repealing");
        apply(10101, "repeal", 10001L, null, null);
        OperationResult result = go("audit", 10101, new LetterCreditApplyAuditService());
        assertTrue(result.isSuccess(), result.toString());
        assertEquals("repealed", value("SELECT fcreditstatus FROM t_lc_lettercredit WHERE fid = 10001"));
        assertNotNull(value("SELECT frepealdate FROM t_lc_lettercredit WHERE fid = 10001"));
    }

    @Test
    void deleteOfEditApplicationRestoresRegisteredStatus() {
        // The letter starts as changing; deleting the edit application should return it to
        // registered and remove the application row.
        lc(10002, "changing");
        apply(10102, "edit", 10002L, null, null);
        OperationResult result = go("delete", 10102, new LetterCreditApplyDelService());
        assertTrue(result.isSuccess(), result.toString());
        assertEquals("registered", value("SELECT fcreditstatus FROM t_lc_lettercredit WHERE fid = 10002"));
        assertEquals(0L, ((Number) value("SELECT COUNT(*) FROM t_lc_bizapply WHERE fid = 10102")).longValue());
    }

    @Test
    void auditedOpenApplicationIsPushedToLetterOfCredit() {
        apply(10103, "open", null, null, null);
        // Credit limit 15900 allows 5000. The application moves to status 'B' with a credit amount
        // of 1150, a deposit of 100 and guarantee ',1,4,'.
        sql("INSERT INTO t_cfm_creditlimit (fid, fnumber, famount) VALUES (15900, 'CL15900', 5000)",
                "UPDATE t_lc_bizapply SET fbillstatus = 'B', fcreditlimit = 15900, fcreditamount = 1150, fsuretymoney = 100,"
                        + " fguarantee = ',1,4,' WHERE fid = 10103");
        // The submit validator alone is refused: credit plus deposit, 1150 + 100 = 1250, is set
        // against the application amount of 1200.
        assertTrue(go("submit", 10103, new LetterCreditApplySubmitValidator()).getErrors().get(0).contains("授信预占金额 + 保证金金额"));
        assertTrue(run("submit", "lc_bizapply", new Object[]{10103L}, OperateOption.create()).isSuccess());
        amount("1150", "SELECT SUM(famount) FROM t_cfm_creditlimituse WHERE fsrcentity = 'lc_bizapply' AND fsrcbillid = 10103");
        OperationResult result = go("audit", 10103, new LetterCreditApplyPushLetterCreditService());
        assertTrue(result.isSuccess(), result.toString());
        Object lcId = value("SELECT ftgtid FROM t_bos_botp_link WHERE fsrcid = 10103 AND ftgtentity = 'lc_lettercredit'");
        assertEquals(0, new BigDecimal("1200").compareTo((BigDecimal) value("SELECT famount FROM t_lc_lettercredit WHERE fid = ?", lcId)));
        assertEquals("A", value("SELECT fbillstatus FROM t_lc_lettercredit WHERE fid = ?", lcId));
        assertEquals("BA10103", value("SELECT fcreditapplyno FROM t_lc_lettercredit WHERE fid = ?", lcId));
        assertEquals("C", value("SELECT fbillstatus FROM t_lc_bizapply WHERE fid = 10103"));
        // After the push the application's own occupation is back to 0.
        amount("0", "SELECT SUM(famount) FROM t_cfm_creditlimituse WHERE fsrcentity = 'lc_bizapply' AND fsrcbillid = 10103");
        // The pushed letter carries the same 1150 credit and 100 deposit against 1200, so its
        // submit validator reports exactly one error.
        OperationResult submit = run("submit", "lc_lettercredit", new Object[]{lcId}, OperateOption.create(),
                new LetterCreditSubmitValidator());
        assertEquals(1, submit.getErrors().size(), submit.toString());
        assertTrue(submit.getErrors().get(0).contains("授信占用金额 + 保证金金额已超出开证金额"), submit.toString());
    }

    @Test
    void submitOfEditApplicationRecomputesDepositRatio() {
        // The letter's total deposit of 120 is expected to show up on the application after
        // submit.
        lc(10004, "registered");
        sql("UPDATE t_lc_lettercredit SET ftotalsuretymoney = 120 WHERE fid = 10004");
        apply(10104, "edit", 10004L, null, null);
        TmcBusinessBaseHelper.getExchangeRate(0L, 0L, 0L, null); // creates the rate table
        // Currency 18002 converts to 18001 at 7.1. The application is priced in 18001 with its
        // deposit in 18002, and its guarantee is set to ',4,'.
        sql("INSERT INTO t_bd_currency (fid, fnumber) VALUES (18001, 'CNY'), (18002, 'USD')",
                "INSERT INTO t_bd_exrate (fsrccurrency, ftgtcurrency, frate) VALUES (18002, 18001, 7.1)",
                "UPDATE t_lc_bizapply SET fguarantee = ',4,', fcurrency = 18001, fsuretycur = 18002 WHERE fid = 10104");
        OperationResult result = go("submit", 10104, new LetterCreditApplySureTySubmitService());
        assertTrue(result.isSuccess(), result.toString());
        // With the 7.1 rate, the deposit ratio is expected to be 71.
        assertEquals(0, new BigDecimal("71").compareTo((BigDecimal) value("SELECT fpromisrate FROM t_lc_bizapply WHERE fid = 10104")));
        assertEquals(0, new BigDecimal("120").compareTo((BigDecimal) value("SELECT ftotalsuretymoney FROM t_lc_bizapply WHERE fid = 10104")));
    }

    @Test
    void auditThenUnauditOfEditApplicationsRestoresTheLetterFromItsSnapshots() {
        // Shared limit, credit type and currency for one letter and its two amendments.
        sql("INSERT INTO t_cfm_creditlimit (fid, fnumber, famount) VALUES (17900, 'CL17900', 5000)",
                "INSERT INTO t_lc_credittype (fid, fnumber) VALUES (17900, 'T17900')",
                "INSERT INTO t_bd_currency (fid, fnumber) VALUES (17900, 'CNY')");
        lc(17001, "changing");
        sql("UPDATE t_lc_lettercredit SET fbillstatus = 'C', forg = 10000, fcurrency = 17900, fcredittype = 17900,"
                + " fcreditlimit = 17900, fcreditamount = 500, fbenefiterother = 'Old' WHERE fid = 17001",
                "INSERT INTO t_lc_lettercredit_entrys (fentryid, fid, fseq, fcontractnum) VALUES (17001, 17001, 1, 'C1')");
        assertTrue(run("save", "lc_lettercredit", new Object[]{17001L}, OperateOption.create()).isSuccess());
        for (long id : new long[]{17101, 17102}) {
            // Offline channel with a blank bank status. Amounts are id - 16000, so 17101 asks for
            // 1101 and 17102 for 1102.
            apply(id, "edit", 17001L, "offline", " ");
            sql("UPDATE t_lc_bizapply SET fbillstatus = 'B', fcurrency = 17900, fcredittype = 17900, fcreditlimit = 17900,"
                    + " fcreditamount = 700, famount = " + (id - 16000) + " WHERE fid = " + id,
                    "INSERT INTO t_lc_bizapply_entrys (fentryid, fid, fseq, fcontractnum) VALUES (" + id + ", " + id + ", 1, 'C" + id + "')");
            assertTrue(go("audit", id, new LetterCreditApplyAuditService()).isSuccess());
        }
        assertEquals("C", value("SELECT fbillstatus FROM t_lc_bizapply WHERE fid = 17101"));
        // Audited in turn, the later amendment wins, leaving 1102 on the letter.
        amount("1102", "SELECT famount FROM t_lc_lettercredit WHERE fid = 17001");
        // 17101 cannot be unaudited while a later amendment, 17102, is still audited.
        failsWith(go("unaudit", 17101, new LetterCreditApplyUnAuditValidator()), "不是最后改证申请");
        assertTrue(run("unaudit", "lc_bizapply", new Object[]{17102L}, OperateOption.create(),
                new LetterCreditApplyUnAuditValidator(), new LetterCreditApplyUnAuditService()).isSuccess());
        // Unaudit of 17102 restores the letter from the snapshot taken at that audit, which holds
        // 17101's amount of 1101.
        amount("1101", "SELECT famount FROM t_lc_lettercredit WHERE fid = 17001");
        assertTrue(go("delete", 17102, new LetterCreditApplyDelService()).isSuccess());
        // With the limit cut to 400, unaudit of 17101 is refused. The limit is restored to 5000
        // before the next step.
        sql("UPDATE t_cfm_creditlimit SET famount = 400 WHERE fid = 17900");
        failsWith(go("unaudit", 17101, new LetterCreditApplyUnAuditValidator()), "授信额度不足");
        sql("UPDATE t_cfm_creditlimit SET famount = 5000 WHERE fid = 17900");
        assertTrue(run("unaudit", "lc_bizapply", new Object[]{17101L}, OperateOption.create(),
                new LetterCreditApplyUnAuditValidator(), new LetterCreditApplyUnAuditService()).isSuccess());
        // The snapshot from 17101's audit brings back the letter's original amount, beneficiary
        // and entry row. The application returns to status 'A', and one use row of 500 remains on
        // the letter.
        amount("1000", "SELECT famount FROM t_lc_lettercredit WHERE fid = 17001");
        assertEquals("Old", value("SELECT fbenefiterother FROM t_lc_lettercredit WHERE fid = 17001"));
        assertEquals("C1", value("SELECT fcontractnum FROM t_lc_lettercredit_entrys WHERE fid = 17001"));
        assertEquals("A", value("SELECT fbillstatus FROM t_lc_bizapply WHERE fid = 17101"));
        assertEquals(1L, value("SELECT COUNT(*) FROM t_cfm_creditlimituse WHERE fcreditlimit = 17900"));
        amount("500", "SELECT SUM(famount) FROM t_cfm_creditlimituse WHERE fsrcentity = 'lc_lettercredit' AND fsrcbillid = 17001");
    }

    @Test
    void auditedEditApplicationMovesTheLetterCreditLimitUse() {
        sql("INSERT INTO t_cfm_creditlimit (fid, fnumber, famount) VALUES (19900, 'CL19900', 5000)");
        // Three letters in changing status, each with an offline edit application at id + 100.
        for (long id : new long[]{19001, 19002, 19003}) {
            lc(id, "changing");
            apply(id + 100, "edit", id, "offline", " ");
        }
        // Letters 19001 and 19002 use limit 19900 with 500 each. Application 19101 asks for 600,
        // 19102 has no limit and 19103 asks for 300.
        sql("UPDATE t_lc_lettercredit SET fcreditlimit = 19900, fcreditamount = 500 WHERE fid IN (19001, 19002)",
                "UPDATE t_lc_bizapply SET fcreditlimit = 19900, fcreditamount = 600 WHERE fid = 19101",
                "UPDATE t_lc_bizapply SET fcreditlimit = 19900, fcreditamount = 300 WHERE fid = 19103");
        assertTrue(run("save", "lc_lettercredit", new Object[]{19001L, 19002L, 19003L}, OperateOption.create()).isSuccess());
        assertTrue(run("save", "lc_bizapply", new Object[]{19101L, 19102L, 19103L}, OperateOption.create()).isSuccess());
        // A prior return of 200 on letter 19001 is what execute gives back again after the
        // amendment.
        sql("INSERT INTO t_cfm_creditlimituse (fid, fcreditlimit, fsrcentity, fsrcbillid, famount, fstatus)"
                + " VALUES (19001, 19900, 'lc_lettercredit', 19001, -200, 'return')");
        assertTrue(run("audit", "lc_bizapply", new Object[]{19101L, 19102L, 19103L}, OperateOption.create(),
                new LetterCreditApplyAuditService()).isSuccess());
        // 19001 ends at 600 - 200 = 400, 19002's use is cancelled because its amendment has no
        // limit, and 19003 takes 300, so 400 + 0 + 300 = 700.
        amount("700", "SELECT SUM(famount) FROM t_cfm_creditlimituse WHERE fcreditlimit = 19900");
        amount("400", "SELECT SUM(famount) FROM t_cfm_creditlimituse WHERE fsrcentity = 'lc_lettercredit' AND fsrcbillid = 19001");
        // Unaudit of 19103 drops its 300, leaving 400 on the limit.
        assertTrue(go("unaudit", 19103, new LetterCreditApplyUnAuditService()).isSuccess());
        amount("400", "SELECT SUM(famount) FROM t_cfm_creditlimituse WHERE fcreditlimit = 19900");
    }

    @Test
    void unauditOfRepealApplicationPutsLetterBackToRepealing() {
        // The letter starts as repealed with a repeal date set; unaudit should put it back to
        // repealing and clear the date.
        lc(10005, "repealed");
        sql("UPDATE t_lc_lettercredit SET frepealdate = DATE '2024-01-02' WHERE fid = 10005");
        apply(10105, "repeal", 10005L, null, null);
        OperationResult result = go("unaudit", 10105, new LetterCreditApplyUnAuditService());
        assertTrue(result.isSuccess(), result.toString());
        assertEquals("repealing", value("SELECT fcreditstatus FROM t_lc_lettercredit WHERE fid = 10005"));
        assertNull(value("SELECT frepealdate FROM t_lc_lettercredit WHERE fid = 10005"));
    }

    @Test
    void onlineEditApplicationIsSubmittedToBank() {
        lc(10006, "changing");
        apply(10106, "edit", 10006L, "online", " ");
        // the amendment moves the destination only
        sql("UPDATE t_lc_lettercredit SET fstartplace = 'SHANGHAI', fdestination = 'HAMBURG' WHERE fid = 10006",
                "UPDATE t_lc_bizapply SET fstartplace = 'SHANGHAI', fdestination = 'ANTWERP' WHERE fid = 10106");
        // Commit to the bank sets the application's status to OS and records a bank request, in
        // status TS, under a batch id stored in the commit entry.
        OperationResult result = go("commitbe", 10106, new LetterCreditChgCommitBeService());
        assertTrue(result.isSuccess(), result.toString());
        assertEquals("OS", value("SELECT fbebankstatus FROM t_lc_bizapply_e WHERE fid = 10106"));
        Object batch = value("SELECT fbatchseqid FROM t_lc_bizapply_commitentry WHERE fid = 10106");
        assertEquals("TS", value("SELECT fstatus FROM t_eb_bankrequest WHERE fbatchseqid = ?", batch.toString()));
        String body = value("SELECT fbody FROM t_eb_bankrequest WHERE fbatchseqid = ?", batch.toString()).toString();
        // The request body carries the new destination as termini, and sends null for the start
        // place that did not change.
        assertTrue(body.contains("\"termini\":\"ANTWERP\"") && body.contains("\"deliveryPort\":null"), body);
    }

    @Test
    void failedOnlineEditApplicationIsResubmitted() {
        lc(10007, "changing");
        apply(10107, "edit", 10007L, "online", "TF");
        OperationResult result = go("recommitbe", 10107, new LetterCreditChgRecommitService());
        assertTrue(result.isSuccess(), result.toString());
        assertEquals("OS", value("SELECT fbebankstatus FROM t_lc_bizapply_e WHERE fid = 10107"));
    }

    @Test
    void saveValidatorRequiresLetterOfCreditForEdit() {
        // An edit application with no letter fails on save.
        apply(10108, "edit", null, null, null);
        failsWith(go("save", 10108, new LetterCreditApplySaveValidator()), "请填写“信用证号”。");
    }

    @Test
    void submitValidatorRejectsAmountBelowArrivals() {
        lc(10009, "registered");
        // An arrival of 1300 exceeds the application's 1200, so submit is refused with the arrived
        // amount in the message.
        sql("INSERT INTO t_lc_arrival (fid, fbillno, flettercredit, farrivalamount) VALUES (10009, 'A10009', 10009, 1300)");
        apply(10109, "edit", 10009L, null, null);
        failsWith(go("submit", 10109, new LetterCreditApplySubmitValidator()), "必须大于等于已到单金额1300.0000");
    }

    @Test
    void unauditValidatorRejectsCloseApplication() {
        lc(10010, "registered");
        // Close applications cannot be unaudited.
        apply(10110, "close", 10010L, null, null);
        failsWith(go("unaudit", 10110, new LetterCreditApplyUnAuditValidator()), "的业务申请，不允许再做反审核。");
    }

    @Test
    void commitBeValidatorRequiresOnlineChannel() {
        // An offline channel is refused by the commit validator.
        apply(10111, "edit", null, "offline", " ");
        failsWith(go("commitbe", 10111, new LetterCreditChgCommitBeValidator()), "请选择交易渠道为银企直联的单据。");
    }

    @Test
    void recommitValidatorRequiresFailedBankStatus() {
        // A blank bank status is refused by the recommit validator, which needs the failed status.
        apply(10112, "edit", null, "online", " ");
        failsWith(go("recommitbe", 10112, new LetterCreditChgRecommitValidator()), "直联提交状态为交易失败的单据");
    }

    // ---- rules the jobs rest on

    @Test
    void commitRejectsWholeBatchWhenOneBillWasAlreadySubmitted() {
        lc(10013, "changing");
        apply(10113, "edit", 10013L, "online", " ");
        // 10114 is already in OS. That rejects the whole batch, so 10113 keeps its blank status.
        apply(10114, "edit", 10013L, "online", "OS");
        OperationResult result = run("commitbe", "lc_bizapply", new Object[]{10113L, 10114L}, OperateOption.create(),
                new LetterCreditChgCommitBeService());
        failsWith(result, "存在未处理完成的“改证”业务单据");
        assertEquals(" ", value("SELECT fbebankstatus FROM t_lc_bizapply_e WHERE fid = 10113"));
    }

    @Test
    void applicationsOnClosedOrBusyLetterAreRejected() {
        // Save of an application on a closed letter is refused because the letter is not
        // registered.
        lc(10015, "closed");
        apply(10115, "repeal", 10015L, null, null);
        failsWith(go("save", 10115, new LetterCreditApplySaveValidator()), "信用证状态不为已登记。");
        lc(10016, "registered");
        apply(10116, "edit", 10016L, null, null);
        apply(10117, "edit", 10016L, null, null);
        // 10117 in status 'A' counts as an in-flight amendment on the same letter and blocks
        // unaudit of 10116.
        sql("UPDATE t_lc_bizapply SET fbillstatus = 'A' WHERE fid = 10117");
        failsWith(go("unaudit", 10116, new LetterCreditApplyUnAuditValidator()), "存在在途的改证申请[BA10117]");
        // Changing the guarantee to ',4,' with no deposit set breaks the guarantee/deposit
        // consistency rule on submit.
        sql("UPDATE t_lc_bizapply SET fguarantee = ',4,' WHERE fid = 10116");
        failsWith(go("submit", 10116, new LetterCreditApplySubmitValidator()), "担保方式应同时包含（不包含）保证金");
    }
}
