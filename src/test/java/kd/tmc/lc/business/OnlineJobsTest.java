package kd.tmc.lc.business;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import static kd.tmc.lc.business.Jobs.run;
import static kd.tmc.lc.business.Jobs.sql;
import static kd.tmc.lc.business.Jobs.value;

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
        assertEquals("OS", value("SELECT fbebankstatus FROM t_lc_lettercredit_b WHERE fid = 50001"));
        OperationResult sync = run("syncbank", "lc_lettercredit", new Object[]{50001L}, selected("[50001, 50002]"),
                new SyncStatusOpenValidator(), new SyncStatusOpenService());
        assertTrue(sync.isSuccess(), sync.toString());
        assertEquals("TS", value("SELECT fbebankstatus FROM t_lc_lettercredit_b WHERE fid = 50001"));
        // never received by the bank: not confirmed
        assertEquals("NC", value("SELECT fbebankstatus FROM t_lc_lettercredit_b WHERE fid = 50002"));
    }

    @Test
    void modifySyncAfterCommitTakesBankStatus() {
        lc(50003, "online", "TS", " ");
        sql("INSERT INTO t_lc_bizapply (fid, fbillno, fbillstatus, fbiztype, flettercredit, famount, forg, fbenefiterother)"
                + " VALUES (50101, 'BA50101', 'C', 'edit', 50003, 1200, 50000, 'Supplier')",
                "INSERT INTO t_lc_bizapply_e (fid, ftradechannel, fbebankstatus) VALUES (50101, 'online', ' ')");
        OperationResult commit = run("commitbe", "lc_bizapply", new Object[]{50101L}, OperateOption.create(),
                new LetterCreditChgCommitBeService());
        assertTrue(commit.isSuccess(), commit.toString());
        OperationResult sync = run("syncbank", "lc_bizapply", new Object[]{50101L}, selected("[50101]"),
                new SyncStatusModifyValidator(), new SyncStatusModifyService());
        assertTrue(sync.isSuccess(), sync.toString());
        assertEquals("TS", value("SELECT fbebankstatus FROM t_lc_bizapply_e WHERE fid = 50101"));
    }
}
