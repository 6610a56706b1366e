/*
 * Runs the bank-channel commit, sync, file download and status-change jobs through Jobs.run and
 * checks the status columns, amounts and bank request rows they leave. One org is seeded once, and
 * each helper inserts a letter, amendment application, arrival or status-change bill together with
 * its channel or entry rows. The sync operations take the bills to work on from the selectRowId
 * option, a JSON id list. This selection, not the passed ids alone, decides what is synced, and
 * with no selection nothing is synced. Bank answers are simulated by rewriting
 * t_eb_bankrequest.fstatus between a commit and a sync.
 */
package kd.tmc.lc.business;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import static kd.tmc.lc.business.Jobs.run;
import static kd.tmc.lc.business.Jobs.sql;
import static kd.tmc.lc.business.Jobs.value;

import java.math.BigDecimal;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.operate.result.OperationResult;
import kd.tmc.lc.business.opservice.apply.LetterCreditChgCommitBeService;
import kd.tmc.lc.business.opservice.arrival.ArrivalRecommitBeService;
import kd.tmc.lc.business.opservice.lettercredit.LetterCreditCommitBeService;
import kd.tmc.lc.business.opservice.online.ArrOnlineDownloadFileService;
import kd.tmc.lc.business.opservice.online.OnlineUpdateStatSaveService;
import kd.tmc.lc.business.opservice.online.SyncStatusModifyService;
import kd.tmc.lc.business.opservice.online.SyncStatusOpenService;
import kd.tmc.lc.business.validate.online.OnlineUpdateStatSaveValidator;
import kd.tmc.lc.business.validate.online.SyncStatusModifyValidator;
import kd.tmc.lc.business.validate.online.SyncStatusOpenValidator;

/** Bank-channel (online) status jobs, started as the host starts them. Ids 50000-59999. */
class OnlineJobsTest {

    /**
     * Every letter, application and status bill made by these helpers belongs to org 50000.
     */
    @BeforeAll
    static void org() {
        sql("INSERT INTO t_bos_org (fid, fnumber, funiformsocialcreditcode) VALUES (50000, 'O5', '91Y')");
    }

    /**
     * Builds the option the sync operations read their selection from. The JSON text is stored
     * unchanged.
     */
    private static OperateOption selected(String json) {
        OperateOption option = OperateOption.create();
        option.setVariableValue("selectRowId", json);
        return option;
    }

    /**
     * Letters are registered with amount 1000. The credit number and bank status are quoted as
     * given, so " " stores a one-space value.
     */
    private static void lc(long id, String channel, String bankStatus, String creditNo) {
        sql("INSERT INTO t_lc_lettercredit (fid, fbillno, forg, famount, fcreditno, fcreditstatus) VALUES (" + id + ", 'LC" + id
                + "', 50000, 1000, '" + creditNo + "', 'registered')",
                "INSERT INTO t_lc_lettercredit_b (fid, ftradechannel, fbebankstatus) VALUES (" + id + ", '" + channel + "', '"
                        + bankStatus + "')");
    }

    /**
     * The single entry gets fentryid id + 1, which is why bill ids step by two (50301, 50303,
     * ...). Extra entries added by tests must avoid those ids.
     */
    private static void statusBill(long id, String billType, long srcId, String status, String creditNo) {
        sql("INSERT INTO t_lc_onlineupdatestat (fid, fbillno, fbillstatus, fbilltype) VALUES (" + id + ", 'U" + id + "', 'A', '"
                + billType + "')",
                "INSERT INTO t_lc_onlineupdatestat_entryentity (fentryid, fid, fseq, fsrcid, fstatusnew, fcreditno) VALUES ("
                        + (id + 1) + ", " + id + ", 1, " + srcId + ", '" + status + "', '" + creditNo + "')");
    }

    /**
     * Each arrival starts at 300 arrived, 0 done and 300 to do, in status register, with a
     * one-space file status. The _e row holds the operation type and the two bank statuses.
     */
    private static void arrival(long id, String opeType, String bankStatus, String acceptStatus) {
        sql("INSERT INTO t_lc_arrival (fid, fbillno, farrivalamount, fdoneamount, ftodoamount, farrivalstatus, ffilestatus)"
                + " VALUES (" + id + ", 'AR" + id + "', 300, 0, 300, 'register', ' ')",
                "INSERT INTO t_lc_arrival_e (fid, fopetype, fbebankstatus, facceptbebankstatus) VALUES (" + id + ", '" + opeType
                        + "', '" + bankStatus + "', '" + acceptStatus + "')");
    }

    /**
     * Applications are edit type in status C, tied to a letter, and always on the online channel.
     */
    private static void apply(long id, long lc, int amount, String bankStatus) {
        sql("INSERT INTO t_lc_bizapply (fid, fbillno, fbillstatus, fbiztype, flettercredit, famount, forg) VALUES (" + id
                + ", 'BA" + id + "', 'C', 'edit', " + lc + ", " + amount + ", 50000)",
                "INSERT INTO t_lc_bizapply_e (fid, ftradechannel, fbebankstatus) VALUES (" + id + ", 'online', '" + bankStatus + "')");
    }

    /**
     * Prefixes both names, so field("arrival_e", "acceptbebankstatus", id) reads
     * t_lc_arrival_e.facceptbebankstatus.
     */
    private static Object field(String table, String column, long id) {
        return value("SELECT f" + column + " FROM t_lc_" + table + " WHERE fid = ?", id);
    }

    private static String status(String table, long id) {
        return (String) field(table, "bebankstatus", id);
    }

    private static OperationResult save(Object... ids) {
        return run("save", "lc_onlineupdatestat", ids, OperateOption.create(), new OnlineUpdateStatSaveValidator(),
                new OnlineUpdateStatSaveService());
    }

    /**
     * Compares with compareTo, so scale is ignored and "1200" matches 1200.00. A non-BigDecimal
     * value throws ClassCastException.
     */
    private static void amount(String expected, Object actual) {
        assertEquals(0, new BigDecimal(expected).compareTo((BigDecimal) actual));
    }

    private static void ok(OperationResult result) {
        assertTrue(result.isSuccess(), result.toString());
    }

    private static String errors(OperationResult result) {
        return String.join("|", result.getErrors());
    }

    @Test
    void openSyncAfterCommitTakesBankStatus() {
        lc(50001, "online", " ", " ");
        lc(50002, "online", "OS", " ");
        lc(56002, "online", " ", " ");
        ok(run("commitbe", "lc_lettercredit", new Object[]{50001L}, OperateOption.create(),
                new LetterCreditCommitBeService()));
        assertEquals("OS", status("lettercredit_b", 50001));
        // Only 50001 is passed, but all three selected letters are synced. 50001 moves from OS to
        // TS, 50002 to NC, and 56002 stays blank.
        ok(run("syncbank", "lc_lettercredit", new Object[]{50001L}, selected("[50001, 50002, 56002]"),
                new SyncStatusOpenValidator(), new SyncStatusOpenService()));
        assertEquals("TS", status("lettercredit_b", 50001));
        assertEquals("NC", status("lettercredit_b", 50002)); // never reached the bank
        assertTrue(status("lettercredit_b", 56002).isBlank()); // never submitted
    }

    @Test
    void modifySyncAfterCommitQueriesLatestCommitBatch() {
        lc(50003, "online", "TS", " ");
        apply(50101, 50003, 1200, " ");
        // The commit writes a commit-entry row and a bank request for 50101.
        ok(run("commitbe", "lc_bizapply", new Object[]{50101L}, OperateOption.create(),
                new LetterCreditChgCommitBeService()));
        // an older commit row whose batch the bank never got must not be the one queried
        sql("INSERT INTO t_lc_bizapply_commitentry (fentryid, fid, fseq, fbatchseqid, foptype, fcommittime)"
                + " VALUES (50105, 50101, 0, 59999, 'edit', TIMESTAMP '2020-01-01 00:00:00')");
        // The sync still reads TS, so the 2020 row with batch 59999 was not the one chosen.
        ok(run("syncbank", "lc_bizapply", new Object[]{50101L}, selected("[50101]"),
                new SyncStatusModifyValidator(), new SyncStatusModifyService()));
        assertEquals("TS", status("bizapply_e", 50101));
        // a newer one is
        sql("INSERT INTO t_lc_bizapply_commitentry (fentryid, fid, fseq, fbatchseqid, foptype, fcommittime)"
                + " VALUES (50106, 50101, 3, 59998, 'edit', TIMESTAMP '2999-01-01 00:00:00')");
        // This call has no validator because the application is already at TS. Its status now
        // comes from the 2999 row's batch 59998, which has no request, so the newest commit time
        // wins.
        ok(run("syncbank", "lc_bizapply", new Object[]{50101L}, selected("[50101]"), new SyncStatusModifyService()));
        assertEquals("NC", status("bizapply_e", 50101));
    }

    @Test
    void modifySyncAppliesConfirmedAmendmentOnce() {
        lc(59001, "online", "TS", " ");
        lc(59002, "online", "TS", " ");
        apply(59101, 59001, 1200, " ");
        apply(59102, 59002, 1300, " ");
        ok(run("commitbe", "lc_bizapply", new Object[]{59101L, 59102L}, OperateOption.create(),
                new LetterCreditChgCommitBeService()));
        // the bank rejects the second
        sql("UPDATE t_eb_bankrequest SET fstatus = 'TF' WHERE fbatchseqid = (SELECT CAST(fbatchseqid AS VARCHAR)"
                + " FROM t_lc_bizapply_commitentry WHERE fid = 59102)");
        // The sync runs twice to show that repeating it changes nothing.
        for (int i = 0; i < 2; i++) {
            ok(run("syncbank", "lc_bizapply", new Object[]{59101L}, selected("[59101, 59102]"), new SyncStatusModifyService()));
        }
        assertEquals("TF", status("bizapply_e", 59102));
        // Only 59001's amendment is applied: 1200 from 1000, while 59002 keeps 1000. A single
        // history row after two syncs shows it is applied once.
        amount("1200", field("lettercredit", "amount", 59001));
        amount("1000", field("lettercredit", "amount", 59002));
        assertEquals(1L, ((Number) value("SELECT COUNT(*) FROM t_tmc_billchangehistory WHERE fbillid = 59001")).longValue());
    }

    @Test
    void arrivalSyncTakesBankAnswerByOperationTypeAndRollsUpOnce() {
        lc(59003, "online", "TS", " ");
        arrival(59201, "accept", " ", "TF");
        arrival(59202, "payment", "TF", " ");
        arrival(59203, "protest", "TF", " ");
        arrival(59204, "payment", "TF", "TS"); // rolled up by its acceptance
        arrival(59205, "accept", " ", "TF"); // the bank refuses it
        arrival(59206, "accept", " ", "OS"); // never reached the bank
        arrival(59207, "accept", " ", " "); // never submitted
        arrival(59208, "accept", " ", "TS"); // set by a status change, unknown to the bank
        sql("UPDATE t_lc_arrival SET flettercredit = 59003 WHERE fid BETWEEN 59201 AND 59208",
                "UPDATE t_lc_arrival_e SET ftradechannel = 'online' WHERE fid BETWEEN 59201 AND 59208");
        // Five arrivals are resubmitted. 59206 to 59208 are not, and keep their preset statuses.
        ok(run("recommitbe", "lc_arrival", new Object[]{59201L, 59202L, 59203L, 59204L, 59205L}, OperateOption.create(),
                new ArrivalRecommitBeService()));
        sql("UPDATE t_eb_bankrequest SET fstatus = 'TF' WHERE fbatchseqid = (SELECT CAST(fbatchseqid AS VARCHAR)"
                + " FROM t_lc_arrival_commitentry WHERE fid = 59205)");
        for (int i = 0; i < 2; i++) {
            ok(run("syncstatus", "lc_arrival", new Object[]{59201L, 59202L, 59203L, 59204L, 59205L, 59206L, 59207L, 59208L},
                    OperateOption.create()));
            // Each item is accept status/bank status/arrival status in fid order. For example,
            // 59202 (payment, TF) becomes TS/TS/pay, while 59205, rejected after resubmission,
            // stays TF/ /register.
            assertEquals("TS/ /confirm,TS/TS/pay,TS/TS/confirm,TS/TS/pay,TF/ /register,NC/ /register, / /register,TS/ /register",
                    value("SELECT LISTAGG(CONCAT_WS('/', facceptbebankstatus, fbebankstatus, farrivalstatus), ',') WITHIN GROUP"
                            + " (ORDER BY a.fid) FROM t_lc_arrival a JOIN t_lc_arrival_e e ON e.fid = a.fid WHERE flettercredit = 59003"));
            // 900 is three arrivals of 300. It is checked after both syncs, so no arrival is added
            // to the letter twice.
            amount("900", field("lettercredit", "totalarramount", 59003));
        }
    }

    @Test
    void downloadLocksFileStatusAndSendsBankRequest() {
        arrival(50201, "accept", " ", " ");
        arrival(50202, "accept", " ", " ");
        ok(run("downloadfile", "lc_arrival", new Object[]{50201L, 50202L}, OperateOption.create(),
                new ArrOnlineDownloadFileService()));
        // Both arrivals are locked, shown here by the second. The single request is keyed by the
        // first arrival's id.
        assertEquals("doing", field("arrival", "filestatus", 50202));
        assertEquals("downloadBankFile", value("SELECT fbiztype FROM t_eb_bankrequest WHERE fbatchseqid = '50201'"));
    }

    @Test
    void downloadRunningForOneBillRejectsWholeBatch() {
        arrival(50203, "accept", " ", " ");
        arrival(50204, "accept", " ", " ");
        sql("UPDATE t_lc_arrival SET ffilestatus = 'doing' WHERE fid = 50204");
        OperationResult result = run("downloadfile", "lc_arrival", new Object[]{50203L, 50204L}, OperateOption.create(),
                new ArrOnlineDownloadFileService());
        assertFalse(result.isSuccess());
        assertTrue(errors(result).contains("有未完成的文件下载服务"), errors(result));
        // A download already running on 50204 rejects the batch, and 50203's file status is left
        // at a space.
        assertEquals(" ", field("arrival", "filestatus", 50203));
    }

    @Test
    void statusChangeAppliesToLetterOfCredit() {
        lc(50011, "online", "NC", " ");
        sql("UPDATE t_lc_lettercredit SET freturnmsg = 'timeout' WHERE fid = 50011");
        statusBill(50301, "lc_lettercredit", 50011, "TS", "CN50011");
        // Saving runs the validator and then the service. The letter takes the entry's TS and
        // credit number, its return message is cleared, and the bill moves from A to C.
        ok(save(50301L));
        assertEquals("TS", status("lettercredit_b", 50011));
        assertEquals("CN50011", field("lettercredit", "creditno", 50011));
        assertTrue(field("lettercredit", "returnmsg", 50011).toString().isBlank());
        assertEquals("C", field("onlineupdatestat", "billstatus", 50301));
    }

    @Test
    void statusChangeSuccessRunsFollowUpPerBillType() {
        arrival(50211, "accept", " ", "NC");
        arrival(50212, "payment", "NC", " ");
        arrival(50213, "protest", "NC", " ");
        statusBill(50303, "lc_arrival", 50211, "TS", " ");
        for (long src = 50212; src <= 50213; src++) {
            // Entry ids src + 93 give 50305 and 50306, which sit between the entries of bills
            // 50303 and 50307.
            sql("INSERT INTO t_lc_onlineupdatestat_entryentity (fentryid, fid, fseq, fsrcid, fstatusnew) VALUES (" + (src + 93) + ", 50303, 2, " + src + ", 'TS')");
        }
        lc(56001, "online", "TS", " ");
        sql("UPDATE t_lc_lettercredit SET ftotalarramount = 50 WHERE fid = 56001",
                "UPDATE t_lc_arrival SET flettercredit = 56001 WHERE fid BETWEEN 50211 AND 50213",
                "INSERT INTO t_lc_arrival_entrys (fentryid, fid, fseq, farrpayamount) VALUES (56212, 50212, 1, 120), (56213, 50212, 2, 60)");
        lc(50004, "online", "TS", "CN50004");
        apply(50102, 50004, 1500, "NC");
        statusBill(50307, "lc_bizapply", 50102, "TS", " ");
        ok(save(50303L, 50307L));
        // accept: only the accept status moves, and the arrival is confirmed
        assertEquals("TS", field("arrival_e", "acceptbebankstatus", 50211));
        assertTrue(status("arrival_e", 50211).isBlank());
        assertEquals("confirm", field("arrival", "arrivalstatus", 50211));
        assertTrue(field("arrival", "configtime", 50211) != null);
        // payment never accepted: accepted and paid by its pay rows
        assertEquals("TS", status("arrival_e", 50212));
        assertEquals("TS", field("arrival_e", "acceptbebankstatus", 50212));
        assertEquals("pay", field("arrival", "arrivalstatus", 50212));
        // The two pay rows give 120 + 60 = 180 done, leaving 300 - 180 = 120 to do.
        amount("180", field("arrival", "doneamount", 50212));
        amount("120", field("arrival", "todoamount", 50212));
        assertEquals("1", field("arrival", "ispayconfig", 50212));
        // protest: accept status done, arrival confirmed
        assertEquals("TS", field("arrival_e", "acceptbebankstatus", 50213));
        assertEquals("confirm", field("arrival", "arrivalstatus", 50213));
        // all three arrived on their letter, added to the 50 before
        amount("950", field("lettercredit", "totalarramount", 56001));
        amount("50", field("lettercredit", "notarramount", 56001));
        // amendment: applied to its letter of credit
        assertEquals("TS", status("bizapply_e", 50102));
        // The amendment's 1500 replaces the letter's 1000.
        amount("1500", field("lettercredit", "amount", 50004));
    }

    @Test
    void statusChangeValidatorNeedsFreeCreditNoAndUnconfirmedSource() {
        lc(50021, "offline", " ", "DUP5");
        lc(50022, "online", "TF", "FREE5");
        for (long id = 50023; id <= 50025; id++) {
            lc(id, "online", "NC", " ");
        }
        arrival(50214, "accept", "NC", "TS");
        statusBill(50311, "lc_lettercredit", 50023, "TS", " ");
        // DUP5 is held by offline letter 50021 and is refused. FREE5 is held by 50022 at TF and
        // may be reused.
        statusBill(50313, "lc_lettercredit", 50024, "TS", "DUP5");
        statusBill(50315, "lc_lettercredit", 50025, "TS", "FREE5");
        // 50214 is an accept arrival whose accept status is already TS, so its change is refused.
        statusBill(50317, "lc_arrival", 50214, "TF", " ");
        OperationResult result = run("save", "lc_onlineupdatestat", new Object[]{50311L, 50313L, 50315L, 50317L},
                OperateOption.create(), new OnlineUpdateStatSaveValidator());
        assertEquals(List.of(50315L), result.getSuccessPkIds());
        assertEquals(3, result.getErrors().size(), result.toString());
        assertTrue(errors(result).contains("50311: 修改交易成功需要输入信用证号"));
        assertTrue(errors(result).contains("50313: 信用证号“DUP5”的开证处理单已存在"));
        assertTrue(errors(result).contains("50317: 操作状态已不再是“交易未确认”"));
    }

    @Test
    void syncValidatorsRejectFinishedStatusesOnFirstBill() {
        lc(50031, "online", "TS", " ");
        lc(50032, "online", "TF", " ");
        lc(50033, "online", "OS", " ");
        sql("INSERT INTO t_lc_bizapply (fid, fbillno) VALUES (50103, 'BA50103')");
        // Only 50033 and 50032 are passed, with 50031 first in the selection.
        OperationResult open = run("syncbank", "lc_lettercredit", new Object[]{50033L, 50032L}, selected("[50031, 50032, 50033]"),
                new SyncStatusOpenValidator());
        assertEquals(List.of(50032L), open.getSuccessPkIds());
        assertEquals(2, open.getErrors().size(), open.toString());
        // 50033 is at OS yet draws the finished-status message, and 50032 at TF passes. The
        // message therefore follows the selection's first row, 50031 at TS, not each bill's own
        // status.
        assertTrue(open.getErrors().get(1).startsWith("50033: 交易成功和交易失败的状态不支持同步"), errors(open));
        // no status row: nothing finished
        OperationResult modify = run("syncbank", "lc_bizapply", new Object[]{50103L}, selected("[50103]"), new SyncStatusModifyValidator());
        assertTrue(modify.isSuccess() && modify.getErrors().isEmpty(), modify.toString());
        // nothing selected: no check and no sync
        ok(run("syncbank", "lc_lettercredit", new Object[]{50033L}, OperateOption.create(),
                new SyncStatusOpenValidator(), new SyncStatusOpenService()));
        assertEquals("OS", status("lettercredit_b", 50033));
    }
}
