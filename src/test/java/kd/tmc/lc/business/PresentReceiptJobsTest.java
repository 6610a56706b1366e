/*
 * Tests of the present and receipt bill services and validators. Each test inserts bill, entry,
 * link or letter-credit rows with sql, then starts an operation with run, giving the operation
 * name, the entity, the bill ids, the options and a service or validator. It then checks the
 * OperationResult, or reads the stored columns back with value and amount. Present bills point at
 * their receipt through flettercredit. Receipt-to-present and receipt-to-credit links are read
 * from t_bos_botp_link, filtered by source and target entity names.
 */
package kd.tmc.lc.business;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import static kd.tmc.lc.business.Jobs.amount;
import static kd.tmc.lc.business.Jobs.run;
import static kd.tmc.lc.business.Jobs.sql;
import static kd.tmc.lc.business.Jobs.value;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.operate.result.OperationResult;
import kd.tmc.lc.business.opservice.present.PresentBillSaveService;
import kd.tmc.lc.business.opservice.receipt.ReceiptBillSaveService;
import kd.tmc.lc.business.opservice.receipt.ReceiptBillSubmitService;
import kd.tmc.lc.business.validate.present.PresentBillSubmitValidator;
import kd.tmc.lc.business.validate.present.PresentBillUnAuditValidator;
import kd.tmc.lc.business.validate.present.PresentBillUnConfirmValidator;
import kd.tmc.lc.business.validate.receipt.ReceiptBillSaveValidator;
import kd.tmc.lc.business.validate.receipt.ReceiptBillSubmitValidator;

/** Present (交单) and receipt (来证) jobs started through the operation engine on bills in the store. */
class PresentReceiptJobsTest {

    /**
     * Counts the link rows whose source is the given receipt and whose target is a present bill.
     * value gives a Number, and longValue lets the callers compare it with plain numbers such as 2
     * or 0.
     */
    private static long links(long receiptId) {
        return ((Number) value("SELECT COUNT(*) FROM t_bos_botp_link WHERE fsrcentity = 'lc_receipt' AND fsrcid = ?"
                + " AND ftgtentity = 'lc_present'", receiptId)).longValue();
    }

    private static OperateOption confirm() {
        OperateOption option = OperateOption.create();
        option.setVariableValue("confirm", "false");
        return option;
    }

    @Test
    void presentConfirmSumsAmountsOntoReceiptAndSkipsInitBills() {
        // Receipt 60001 has an amount of 1000. It has two ordinary present bills of 100 and 50,
        // and one init bill (fisinit '1') of 70. All three start as registered.
        sql("INSERT INTO t_lc_receipt (fid, fbillno, famount, fisnegotiating) VALUES (60001, 'R60001', 1000, '1')",
                "INSERT INTO t_lc_present (fid, fbillno, flettercredit, farrivalamount, farrivalstatus) VALUES (60011, 'P60011', 60001, 100, 'register')",
                "INSERT INTO t_lc_present (fid, fbillno, flettercredit, farrivalamount, farrivalstatus) VALUES (60012, 'P60012', 60001, 50, 'register')",
                "INSERT INTO t_lc_present (fid, fbillno, flettercredit, farrivalamount, farrivalstatus, fisinit) VALUES (60013, 'P60013', 60001, 70, 'register', '1')");
        // the key's presence chooses the confirm branch, whatever its value
        OperationResult result = run("save", "lc_present", new Object[]{60011L, 60012L, 60013L}, confirm(), new PresentBillSaveService());
        assertTrue(result.isSuccess(), result.toString());
        assertEquals("confirm", value("SELECT farrivalstatus FROM t_lc_present WHERE fid = 60012"));
        // Confirming fills the confirm time as well as the status.
        assertTrue(value("SELECT fconfigtime FROM t_lc_present WHERE fid = 60011") != null);
        // The init bill is passed to the same run but keeps its status.
        assertEquals("register", value("SELECT farrivalstatus FROM t_lc_present WHERE fid = 60013"));
        // 100 + 50 = 150. The init bill's 70 is not counted, and 1000 - 150 = 850 is left not
        // arrived.
        amount("150", "SELECT ftotalarramount FROM t_lc_receipt WHERE fid = 60001");
        amount("850", "SELECT fnotarramount FROM t_lc_receipt WHERE fid = 60001");
        // One link is stored per confirmed ordinary bill, and none for the init bill.
        assertEquals(2, links(60001));
        // a later confirm adds to the receipt's total
        sql("INSERT INTO t_lc_present (fid, fbillno, flettercredit, farrivalamount, farrivalstatus) VALUES (66001, 'P66001', 60001, 30, 'register')");
        assertTrue(run("save", "lc_present", new Object[]{66001L}, confirm(), new PresentBillSaveService()).isSuccess());
        // The 30 is added to the stored total, 150 + 30 = 180, and not arrived becomes 1000 - 180
        // = 820.
        amount("180", "SELECT ftotalarramount FROM t_lc_receipt WHERE fid = 60001");
        amount("820", "SELECT fnotarramount FROM t_lc_receipt WHERE fid = 60001");
    }

    @Test
    void presentUnconfirmDropsLinkAndLeavesReceiptTotals() {
        // The present bill is already confirmed, and its link to receipt 60002 already exists.
        sql("INSERT INTO t_lc_receipt (fid, fbillno, famount, ftotalarramount) VALUES (60002, 'R60002', 1000, 400)",
                "INSERT INTO t_lc_present (fid, fbillno, flettercredit, farrivalamount, farrivalstatus) VALUES (60021, 'P60021', 60002, 400, 'confirm')",
                "INSERT INTO t_bos_botp_link (fsrcentity, fsrcid, ftgtentity, ftgtid) VALUES ('lc_receipt', 60002, 'lc_present', 60021)");
        OperationResult result = run("save", "lc_present", new Object[]{60021L}, OperateOption.create(), new PresentBillSaveService());
        assertTrue(result.isSuccess(), result.toString());
        // Unconfirming deletes the link row.
        assertEquals(0, links(60002));
        // Unconfirming does not take the 400 back off the receipt's total.
        amount("400", "SELECT ftotalarramount FROM t_lc_receipt WHERE fid = 60002");
    }

    @Test
    void receiptSaveFillsBlankSourceEntryIdsAndNotArrivedAmount() {
        // Entry 60031 has a zero source entry id and 60032 has one already set. Receipt 60004 is
        // an init bill with a zero source entry id as well.
        sql("INSERT INTO t_lc_receipt (fid, fbillno, famount, ftotalarramount) VALUES (60003, 'R60003', 1000, 300)",
                "INSERT INTO t_lc_receipt_entrys (fentryid, fid, fseq, fsourceentryid) VALUES (60031, 60003, 1, 0)",
                "INSERT INTO t_lc_receipt_entrys (fentryid, fid, fseq, fsourceentryid) VALUES (60032, 60003, 2, 777)",
                "INSERT INTO t_lc_receipt (fid, fbillno, famount, fisinit) VALUES (60004, 'R60004', 1000, '1')",
                "INSERT INTO t_lc_receipt_entrys (fentryid, fid, fseq, fsourceentryid) VALUES (60041, 60004, 1, 0)");
        OperationResult result = run("save", "lc_receipt", new Object[]{60003L, 60004L}, OperateOption.create(), new ReceiptBillSaveService());
        assertTrue(result.isSuccess(), result.toString());
        // A zero source entry id is replaced by the row's own entry id.
        assertEquals(60031L, value("SELECT fsourceentryid FROM t_lc_receipt_entrys WHERE fentryid = 60031"));
        // A source entry id that is already set is kept.
        assertEquals(777L, value("SELECT fsourceentryid FROM t_lc_receipt_entrys WHERE fentryid = 60032"));
        // 1000 - 300 = 700 is stored as the not-arrived amount.
        amount("700", "SELECT fnotarramount FROM t_lc_receipt WHERE fid = 60003");
        // The init receipt is skipped: its entry and its not-arrived amount stay as inserted.
        assertEquals(0L, value("SELECT fsourceentryid FROM t_lc_receipt_entrys WHERE fentryid = 60041"));
        amount("0", "SELECT fnotarramount FROM t_lc_receipt WHERE fid = 60004");
    }

    @Test
    void receiptSubmitBackfillsInitBillsAndLinksChildCredits() {
        // Init receipt 60005 has fisbackcredit set, and its amount equals its arrived total. Its
        // two back-credit rows point at credit 60051, which is registered, and credit 69051, which
        // is closed. Only the first row names a mother credit. Receipt 69005 has no flags, and its
        // row also points at 69051.
        sql("INSERT INTO t_lc_lettercredit (fid, fbillno, fcreditstatus) VALUES (60051, 'LC60051', 'register')",
                "INSERT INTO t_lc_lettercredit (fid, fbillno, fcreditstatus) VALUES (69051, 'LC69051', 'closed')",
                "INSERT INTO t_lc_receipt (fid, fbillno, famount, ftotalarramount, fisinit, fisbackcredit) VALUES (60005, 'R60005', 500, 500, '1', '1')",
                "INSERT INTO t_lc_receipt_entrys (fentryid, fid, fseq, fsourceentryid) VALUES (60052, 60005, 1, 0)",
                "INSERT INTO t_lc_receipt_entry_backcredit (fentryid, fid, fseq, fb_mothercredit, fb_childcredit) VALUES (60053, 60005, 1, 60005, 60051)",
                "INSERT INTO t_lc_receipt_entry_backcredit (fentryid, fid, fseq, fb_childcredit) VALUES (69053, 60005, 2, 69051)",
                "INSERT INTO t_lc_receipt (fid, fbillno) VALUES (69005, 'R69005')",
                "INSERT INTO t_lc_receipt_entry_backcredit (fentryid, fid, fseq, fb_mothercredit, fb_childcredit) VALUES (69054, 69005, 1, 69005, 69051)");
        // the second submit must not store a link twice; the plain receipt 69005 links nothing
        for (int i = 0; i < 2; i++) {
            OperationResult result = run("submit", "lc_receipt", new Object[]{60005L, 69005L}, OperateOption.create(), new ReceiptBillSubmitService());
            assertTrue(result.isSuccess(), result.toString());
        }
        // On submit the init receipt's zero source entry id is filled, unlike in the save test
        // above.
        assertEquals(60052L, value("SELECT fsourceentryid FROM t_lc_receipt_entrys WHERE fentryid = 60052"));
        // 500 - 500 = 0.
        amount("0", "SELECT fnotarramount FROM t_lc_receipt WHERE fid = 60005");
        // Linking the credits leaves their status as it was, closed included.
        assertEquals("register", value("SELECT fcreditstatus FROM t_lc_lettercredit WHERE fid = 60051"));
        assertEquals("closed", value("SELECT fcreditstatus FROM t_lc_lettercredit WHERE fid = 69051"));
        // Both links have receipt 60005 as their source, even row 69053, whose mother credit is
        // unset. LISTAGG sorted by target gives one text, so a duplicate row would show up in it.
        assertEquals("60005>60051,60005>69051", value("SELECT LISTAGG(fsrcid || '>' || ftgtid, ',') WITHIN GROUP (ORDER BY ftgtid)"
                + " FROM t_bos_botp_link WHERE fsrcentity = 'lc_receipt' AND ftgtentity = 'lc_lettercredit' AND fsrcid IN (60005, 69005)"));
    }

    @Test
    void presentSubmitNeedsIssuer() {
        // A single space counts as an empty issuer.
        sql("INSERT INTO t_lc_present (fid, fbillno, fbenefiterother) VALUES (60061, 'P60061', ' ')",
                "INSERT INTO t_lc_present (fid, fbillno, fbenefiterother) VALUES (60062, 'P60062', 'ACME')");
        OperationResult result = run("submit", "lc_present", new Object[]{60061L, 60062L}, OperateOption.create(), new PresentBillSubmitValidator());
        // The failing bill does not stop the run: only 60062 is returned as a success.
        assertEquals(List.of(60062L), result.getSuccessPkIds());
        assertEquals(1, result.getErrors().size(), result.toString());
        // The error text carries the failing bill's id together with the message.
        assertTrue(result.getErrors().get(0).contains("60061") && result.getErrors().get(0).contains("请填写“开证人”"));
    }

    @Test
    void presentUnAuditNeedsAuditedRegisteredNonInitBill() {
        // Both bills are audited ('C'). 60072 also has a confirmed arrival status and the init
        // flag.
        sql("INSERT INTO t_lc_present (fid, fbillno, fbillstatus, farrivalstatus) VALUES (60071, 'P60071', 'C', 'register')",
                "INSERT INTO t_lc_present (fid, fbillno, fbillstatus, farrivalstatus, fisinit) VALUES (60072, 'P60072', 'C', 'confirm', '1')");
        OperationResult ok = run("unaudit", "lc_present", new Object[]{60071L}, OperateOption.create(), new PresentBillUnAuditValidator());
        assertTrue(ok.isSuccess(), ok.toString());
        // The bad bill is run separately, so its errors are not mixed with the good one's.
        OperationResult bad = run("unaudit", "lc_present", new Object[]{60072L}, OperateOption.create(), new PresentBillUnAuditValidator());
        assertFalse(bad.isSuccess());
        // One error for each broken rule, the confirmed status and the init flag, rather than
        // stopping at the first.
        assertEquals(2, bad.getErrors().size(), bad.toString());
        assertTrue(bad.toString().contains("交单已登记") && bad.toString().contains("不允许反审核"), bad.toString());
    }

    @Test
    void presentUnConfirmCollectsEachFailedRule() {
        // 60082 sets the receipt, forfaiting and init flags and has one entry row. 60081 has the
        // same status and none of these.
        sql("INSERT INTO t_lc_present (fid, fbillno, fbillstatus, farrivalstatus) VALUES (60081, 'P60081', 'C', 'confirm')",
                "INSERT INTO t_lc_present (fid, fbillno, fbillstatus, farrivalstatus, fisreceipt, fisforfaiting, fisinit) VALUES (60082, 'P60082', 'C', 'confirm', '1', '1', '1')",
                "INSERT INTO t_lc_present_entrys (fentryid, fid, fseq) VALUES (60083, 60082, 1)");
        OperationResult ok = run("unconfirm", "lc_present", new Object[]{60081L}, OperateOption.create(), new PresentBillUnConfirmValidator());
        assertTrue(ok.isSuccess(), ok.toString());
        OperationResult bad = run("unconfirm", "lc_present", new Object[]{60082L}, OperateOption.create(), new PresentBillUnConfirmValidator());
        assertFalse(bad.isSuccess());
        // Four errors for 60082, one for each condition it breaks.
        assertEquals(4, bad.getErrors().size(), bad.toString());
        assertTrue(bad.toString().contains("收款单关联") && bad.toString().contains("福费廷"), bad.toString());
    }

    @Test
    void receiptSaveValidatorNeedsAmountWhenAuditedAndCapsAmounts() {
        // 60091 is audited ('C') with a zero amount, and 60092 is only saved ('A') with a zero
        // amount. 60093 has both amounts at 9999999999999.99999.
        sql("INSERT INTO t_lc_receipt (fid, fbillno, fbillstatus, famount) VALUES (60091, 'R60091', 'C', 0)",
                "INSERT INTO t_lc_receipt (fid, fbillno, fbillstatus, famount) VALUES (60092, 'R60092', 'A', 0)",
                "INSERT INTO t_lc_receipt (fid, fbillno, fbillstatus, famount, ftotalarramount) VALUES (60093, 'R60093', 'A', 9999999999999.99999, 9999999999999.99999)");
        OperationResult result = run("save", "lc_receipt", new Object[]{60091L, 60092L, 60093L}, OperateOption.create(), new ReceiptBillSaveValidator());
        // A zero amount fails only on the audited bill.
        assertEquals(List.of(60092L), result.getSuccessPkIds());
        // One error for 60091's missing amount and one for each of 60093's two oversized amounts.
        assertEquals(3, result.getErrors().size(), result.toString());
        // Errors are listed in bill order, so 60091's comes first.
        assertTrue(result.getErrors().get(0).startsWith("60091") && result.getErrors().get(0).contains("请填写“金额”"), result.toString());
        assertTrue(result.toString().contains("“amount”应小于或等于") && result.toString().contains("“totalarramount”"), result.toString());
    }

    @Test
    void receiptSubmitValidatorNeedsIssuerAndForwardDays() {
        // 60101 has an empty issuer and is forward with zero days. 60102 fills both fields and has
        // an amount of 500 with 200 arrived.
        sql("INSERT INTO t_lc_receipt (fid, fbillno, fbenefiterother, fisforward, fforwarddays) VALUES (60101, 'R60101', ' ', '1', 0)",
                "INSERT INTO t_lc_receipt (fid, fbillno, fbenefiterother, fisforward, fforwarddays, famount, ftotalarramount) VALUES (60102, 'R60102', 'ACME', '1', 30, 500, 200)");
        OperationResult result = run("submit", "lc_receipt", new Object[]{60101L, 60102L}, OperateOption.create(), new ReceiptBillSubmitValidator());
        assertEquals(List.of(60102L), result.getSuccessPkIds());
        // Both of 60101's failures are reported as separate errors.
        assertEquals(2, result.getErrors().size(), result.toString());
        assertTrue(result.toString().contains("请填写“开证人”") && result.toString().contains("请填写“远期天数”"), result.toString());
        // Running the submit validator also stores the not-arrived amount for the bill that
        // passes: 500 - 200 = 300.
        amount("300", "SELECT fnotarramount FROM t_lc_receipt WHERE fid = 60102");
    }
}
