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

    @BeforeAll
    static void org() {
        sql("INSERT INTO t_bos_org (fid, fnumber, funiformsocialcreditcode) VALUES (50000, 'O5', '91Y')");
    }

    private static OperateOption selected(String json) {
        OperateOption option = OperateOption.create();
        option.setVariableValue("selectRowId", json);
        return option;
    }

    private static void lc(long id, String channel, String bankStatus, String creditNo) {
        sql("INSERT INTO t_lc_lettercredit (fid, fbillno, forg, famount, fcreditno, fcreditstatus) VALUES (" + id + ", 'LC" + id
                + "', 50000, 1000, '" + creditNo + "', 'registered')",
                "INSERT INTO t_lc_lettercredit_b (fid, ftradechannel, fbebankstatus) VALUES (" + id + ", '" + channel + "', '"
                        + bankStatus + "')");
    }

    private static void statusBill(long id, String billType, long srcId, String status, String creditNo) {
        sql("INSERT INTO t_lc_onlineupdatestat (fid, fbillno, fbillstatus, fbilltype) VALUES (" + id + ", 'U" + id + "', 'A', '"
                + billType + "')",
                "INSERT INTO t_lc_onlineupdatestat_entryentity (fentryid, fid, fseq, fsrcid, fstatusnew, fcreditno) VALUES ("
                        + (id + 1) + ", " + id + ", 1, " + srcId + ", '" + status + "', '" + creditNo + "')");
    }

    private static void arrival(long id, String opeType, String bankStatus, String acceptStatus) {
        sql("INSERT INTO t_lc_arrival (fid, fbillno, farrivalamount, fdoneamount, ftodoamount, farrivalstatus, ffilestatus)"
                + " VALUES (" + id + ", 'AR" + id + "', 300, 0, 300, 'register', ' ')",
                "INSERT INTO t_lc_arrival_e (fid, fopetype, fbebankstatus, facceptbebankstatus) VALUES (" + id + ", '" + opeType
                        + "', '" + bankStatus + "', '" + acceptStatus + "')");
    }

    private static void apply(long id, long lc, int amount) {
        sql("INSERT INTO t_lc_bizapply (fid, fbillno, fbillstatus, fbiztype, flettercredit, famount, forg) VALUES (" + id
                + ", 'BA" + id + "', 'C', 'edit', " + lc + ", " + amount + ", 50000)",
                "INSERT INTO t_lc_bizapply_e (fid, ftradechannel, fbebankstatus) VALUES (" + id + ", 'online', ' ')");
    }

    private static String status(String table, long id) {
        return (String) value("SELECT fbebankstatus FROM " + table + " WHERE fid = ?", id);
    }

    private static OperationResult save(Object... ids) {
        return run("save", "lc_onlineupdatestat", ids, OperateOption.create(), new OnlineUpdateStatSaveValidator(),
                new OnlineUpdateStatSaveService());
    }

    private static String errors(OperationResult result) {
        return String.join("|", result.getErrors());
    }

    @Test
    void openSyncAfterCommitTakesBankStatus() {
        lc(50001, "online", " ", " ");
        lc(50002, "online", "OS", " ");
        OperationResult commit = run("commitbe", "lc_lettercredit", new Object[]{50001L}, OperateOption.create(),
                new LetterCreditCommitBeService());
        assertTrue(commit.isSuccess(), commit.toString());
        assertEquals("OS", status("t_lc_lettercredit_b", 50001));
        OperationResult sync = run("syncbank", "lc_lettercredit", new Object[]{50001L}, selected("[50001, 50002]"),
                new SyncStatusOpenValidator(), new SyncStatusOpenService());
        assertTrue(sync.isSuccess(), sync.toString());
        assertEquals("TS", status("t_lc_lettercredit_b", 50001));
        assertEquals("NC", status("t_lc_lettercredit_b", 50002)); // never reached the bank
    }

    @Test
    void modifySyncAfterCommitQueriesLatestCommitBatch() {
        lc(50003, "online", "TS", " ");
        apply(50101, 50003, 1200);
        OperationResult commit = run("commitbe", "lc_bizapply", new Object[]{50101L}, OperateOption.create(),
                new LetterCreditChgCommitBeService());
        assertTrue(commit.isSuccess(), commit.toString());
        // an older commit row whose batch the bank never got must not be the one queried
        sql("INSERT INTO t_lc_bizapply_commitentry (fentryid, fid, fseq, fbatchseqid, foptype, fcommittime)"
                + " VALUES (50105, 50101, 0, 59999, 'edit', TIMESTAMP '2020-01-01 00:00:00')");
        OperationResult sync = run("syncbank", "lc_bizapply", new Object[]{50101L}, selected("[50101]"),
                new SyncStatusModifyValidator(), new SyncStatusModifyService());
        assertTrue(sync.isSuccess(), sync.toString());
        assertEquals("TS", status("t_lc_bizapply_e", 50101));
        // a newer one is
        sql("INSERT INTO t_lc_bizapply_commitentry (fentryid, fid, fseq, fbatchseqid, foptype, fcommittime)"
                + " VALUES (50106, 50101, 3, 59998, 'edit', TIMESTAMP '2999-01-01 00:00:00')");
        assertTrue(run("syncbank", "lc_bizapply", new Object[]{50101L}, selected("[50101]"), new SyncStatusModifyService()).isSuccess());
        assertEquals("NC", status("t_lc_bizapply_e", 50101));
    }

    @Test
    void downloadLocksFileStatusAndSendsBankRequest() {
        arrival(50201, "accept", " ", " ");
        arrival(50202, "accept", " ", " ");
        OperationResult result = run("downloadfile", "lc_arrival", new Object[]{50201L, 50202L}, OperateOption.create(),
                new ArrOnlineDownloadFileService());
        assertTrue(result.isSuccess(), result.toString());
        assertEquals("doing", value("SELECT ffilestatus FROM t_lc_arrival WHERE fid = 50202"));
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
        assertEquals(" ", value("SELECT ffilestatus FROM t_lc_arrival WHERE fid = 50203"));
    }

    @Test
    void statusChangeAppliesToLetterOfCredit() {
        lc(50011, "online", "NC", " ");
        sql("UPDATE t_lc_lettercredit SET freturnmsg = 'timeout' WHERE fid = 50011");
        statusBill(50301, "lc_lettercredit", 50011, "TS", "CN50011");
        OperationResult result = save(50301L);
        assertTrue(result.isSuccess(), result.toString());
        assertEquals("TS", status("t_lc_lettercredit_b", 50011));
        assertEquals("CN50011", value("SELECT fcreditno FROM t_lc_lettercredit WHERE fid = 50011"));
        assertTrue(value("SELECT freturnmsg FROM t_lc_lettercredit WHERE fid = 50011").toString().isBlank());
        assertEquals("C", value("SELECT fbillstatus FROM t_lc_onlineupdatestat WHERE fid = 50301"));
    }

    @Test
    void statusChangeSuccessRunsFollowUpPerBillType() {
        arrival(50211, "accept", " ", "NC");
        arrival(50212, "payment", "NC", " ");
        arrival(50213, "protest", "NC", " ");
        statusBill(50303, "lc_arrival", 50211, "TS", " ");
        sql("INSERT INTO t_lc_onlineupdatestat_entryentity (fentryid, fid, fseq, fsrcid, fstatusnew) VALUES (50305, 50303, 2, 50212, 'TS')",
                "INSERT INTO t_lc_onlineupdatestat_entryentity (fentryid, fid, fseq, fsrcid, fstatusnew) VALUES (50306, 50303, 3, 50213, 'TS')");
        lc(50004, "online", "TS", "CN50004");
        apply(50102, 50004, 1500);
        sql("UPDATE t_lc_bizapply_e SET fbebankstatus = 'NC' WHERE fid = 50102");
        statusBill(50307, "lc_bizapply", 50102, "TS", " ");
        OperationResult result = save(50303L, 50307L);
        assertTrue(result.isSuccess(), result.toString());
        // accept: only the accept status moves, and the arrival is confirmed
        assertEquals("TS", value("SELECT facceptbebankstatus FROM t_lc_arrival_e WHERE fid = 50211"));
        assertTrue(status("t_lc_arrival_e", 50211).isBlank());
        assertEquals("confirm", value("SELECT farrivalstatus FROM t_lc_arrival WHERE fid = 50211"));
        // payment never accepted: accepted and paid in full
        assertEquals("TS", status("t_lc_arrival_e", 50212));
        assertEquals("TS", value("SELECT facceptbebankstatus FROM t_lc_arrival_e WHERE fid = 50212"));
        assertEquals("pay", value("SELECT farrivalstatus FROM t_lc_arrival WHERE fid = 50212"));
        assertEquals(0, new BigDecimal("300").compareTo((BigDecimal) value("SELECT fdoneamount FROM t_lc_arrival WHERE fid = 50212")));
        assertEquals(0, BigDecimal.ZERO.compareTo((BigDecimal) value("SELECT ftodoamount FROM t_lc_arrival WHERE fid = 50212")));
        // protest: accept status done, arrival not confirmed
        assertEquals("TS", value("SELECT facceptbebankstatus FROM t_lc_arrival_e WHERE fid = 50213"));
        assertEquals("register", value("SELECT farrivalstatus FROM t_lc_arrival WHERE fid = 50213"));
        // amendment: applied to its letter of credit
        assertEquals("TS", status("t_lc_bizapply_e", 50102));
        assertEquals(0, new BigDecimal("1500").compareTo((BigDecimal) value("SELECT famount FROM t_lc_lettercredit WHERE fid = 50004")));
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
        statusBill(50313, "lc_lettercredit", 50024, "TS", "DUP5");
        statusBill(50315, "lc_lettercredit", 50025, "TS", "FREE5");
        statusBill(50317, "lc_arrival", 50214, "TF", " ");
        OperationResult result = run("save", "lc_onlineupdatestat", new Object[]{50311L, 50313L, 50315L, 50317L},
                OperateOption.create(), new OnlineUpdateStatSaveValidator());
        assertEquals(List.of(50315L), result.getSuccessPkIds());
        assertEquals(3, result.getErrors().size(), result.toString());
        assertTrue(errors(result).contains("50311: 修改交易成功需要输入信用证号"), errors(result));
        assertTrue(errors(result).contains("50313: 信用证号“DUP5”的开证处理单已存在"), errors(result));
        assertTrue(errors(result).contains("50317: 操作状态已不再是“交易未确认”"), errors(result));
    }

    @Test
    void syncValidatorsRejectFinishedStatusesOnFirstBill() {
        lc(50031, "online", "TS", " ");
        lc(50032, "online", "TF", " ");
        lc(50033, "online", "OS", " ");
        sql("INSERT INTO t_lc_bizapply (fid, fbillno) VALUES (50103, 'BA50103')");
        OperationResult open = run("syncbank", "lc_lettercredit", new Object[]{50033L, 50032L}, selected("[50031, 50032, 50033]"),
                new SyncStatusOpenValidator());
        assertEquals(List.of(50032L), open.getSuccessPkIds());
        assertEquals(2, open.getErrors().size(), open.toString());
        assertTrue(open.getErrors().get(1).startsWith("50033: 交易成功和交易失败的状态不支持同步"), errors(open));
        // no status row: nothing finished
        OperationResult modify = run("syncbank", "lc_bizapply", new Object[]{50103L}, selected("[50103]"), new SyncStatusModifyValidator());
        assertTrue(modify.isSuccess() && modify.getErrors().isEmpty(), modify.toString());
        // nothing selected: no check and no sync
        OperationResult none = run("syncbank", "lc_lettercredit", new Object[]{50033L}, OperateOption.create(),
                new SyncStatusOpenValidator(), new SyncStatusOpenService());
        assertTrue(none.isSuccess(), none.toString());
        assertEquals("OS", status("t_lc_lettercredit_b", 50033));
    }
}
