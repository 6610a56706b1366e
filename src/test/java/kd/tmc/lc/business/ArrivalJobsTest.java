/*
 * Runs lc_arrival operations on rows inserted with raw SQL and checks the stored result or the
 * validator messages. base() builds the org, bank, account and direct-connection setting once,
 * together with letter 20001, which most arrivals point at. arrival() writes a bill and its
 * split-table row. ext() reads split columns together with the latest bank request, and check()
 * runs a validator on submit and asserts which bills pass and how many errors the others get. Ids
 * stay within 20000-29999, with 25xxx and 26xxx used for a few special cases.
 */
package kd.tmc.lc.business;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import static kd.tmc.lc.business.Jobs.amount;
import static kd.tmc.lc.business.Jobs.run;
import static kd.tmc.lc.business.Jobs.sql;
import static kd.tmc.lc.business.Jobs.value;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.operate.result.OperationResult;
import kd.tmc.fbp.common.helper.CreditLimitServiceHelper;
import kd.tmc.lc.business.opservice.arrival.ArrivalBillIscSaveService;
import kd.tmc.lc.business.opservice.arrival.ArrivalBillSaveService;
import kd.tmc.lc.business.opservice.arrival.ArrivalCommitAcceptService;
import kd.tmc.lc.business.opservice.arrival.ArrivalRecommitBeService;
import kd.tmc.lc.business.validate.arrival.ArrivalBillSubmitValidator;
import kd.tmc.lc.business.validate.arrival.ArrivalBillUnAuditValidator;
import kd.tmc.lc.business.validate.arrival.ArrivalCommitAcceptValidator;
import kd.tmc.lc.business.validate.arrival.ArrivalCommitAcptPayValidator;
import kd.tmc.lc.business.validate.arrival.ArrivalCommitPayValidator;
import kd.tmc.lc.business.validate.arrival.ArrivalCommitProtestValidator;
import kd.tmc.lc.business.validate.base.ArrPreBaseSubmitValidator;

/** Arrival (到单) jobs started through the operation engine on bills in the store. Ids 20000-29999. */
class ArrivalJobsTest {

    /** Org, bank and direct-connection setting; LC 20001 is covered by it. */
    @BeforeAll
    static void base() {
        // The direct-connection setting ties org 20000 and bank category 20000 to default account
        // 20000. Bank 20000 belongs to that category, and letter 20001 uses org 20000 and bank
        // 20000.
        sql("INSERT INTO t_bos_org (fid, fnumber) VALUES (20000, 'O20000')",
                "INSERT INTO t_bd_bankcgsetting (fid, fnumber) VALUES (20000, 'CAT20000')",
                "INSERT INTO t_bd_finorginfo (fid, fnumber, fbank_cate) VALUES (20000, 'BANK20000', 20000)",
                "INSERT INTO t_bd_accountbanks (fid, fnumber) VALUES (20000, 'ACC20000')",
                "INSERT INTO t_lc_directconnset (fid, forg, fbank_cate, fdefaultaccount) VALUES (20000, 20000, 20000, 20000)",
                "INSERT INTO t_bd_currency (fid, fnumber) VALUES (20000, 'CNY')",
                "INSERT INTO t_lc_credittype (fid, fnumber) VALUES (20000, 'CT20000')",
                "INSERT INTO t_lc_lettercredit (fid, fbillno, forg, fbank, fcreditstatus, famount) VALUES (20001, 'LC20001', 20000, 20000, 'registered', 1000)");
    }

    /** Arrival on LC 20001 with its split-table row. */
    private static void arrival(long id, String cols, String vals, String channel, String opeType, String beStatus, String acceptStatus) {
        // Any non-empty `cols` and `vals` must start with a comma, since they are appended after
        // the fixed columns. Status arguments are quoted as given, and the tests use " " for
        // blank.
        sql("INSERT INTO t_lc_arrival (fid, fbillno, flettercredit, forg" + cols + ") VALUES (" + id + ", 'A" + id + "', 20001, 20000" + vals + ")",
                "INSERT INTO t_lc_arrival_e (fid, ftradechannel, fopetype, fbebankstatus, facceptbebankstatus) VALUES (" + id + ", '"
                        + channel + "', '" + opeType + "', '" + beStatus + "', '" + acceptStatus + "')");
    }

    private static OperateOption commitBe() {
        OperateOption option = OperateOption.create();
        option.setVariableValue("EXECUTE_COMMITBE_SERVICE", "true");
        option.setVariableValue("OPETYPE", "accept");
        return option;
    }

    /** Split-table columns of an arrival joined with '/', then the biz type and status of its latest bank request. */
    private static String ext(long id, String cols) {
        // MAX picks the latest batch. With no commit row the batch is null and String.valueOf
        // gives "null", which matches no request, so the part after '|' is empty, as in " / |".
        Object batch = value("SELECT MAX(fbatchseqid) FROM t_lc_arrival_commitentry WHERE fid = ?", id);
        return value("SELECT CONCAT_WS('/', " + cols + ") FROM t_lc_arrival_e WHERE fid = ?", id) + "|" + value(
                "SELECT CONCAT_WS('/', MAX(fbiztype), MAX(fstatus)) FROM t_eb_bankrequest WHERE fbatchseqid = ?", String.valueOf(batch));
    }

    @Test
    void protestConfirmOccupiesItsLetterLimitAgain() {
        CreditLimitServiceHelper.getCreditUseBill(0L, "lc_lettercredit"); // creates the use table
        // Letter 25001 occupies 1000 of limit 25900, and a 300 return row stands for arrival
        // 25101, a protest of 300.
        sql("INSERT INTO t_cfm_creditlimit (fid, fnumber, famount) VALUES (25900, 'CL25900', 5000)",
                "INSERT INTO t_lc_lettercredit (fid, fbillno, famount, fcreditlimit) VALUES (25001, 'LC25001', 1000, 25900)",
                "INSERT INTO t_lc_arrival (fid, fbillno, flettercredit, famount, farrivalamount, farrivalway)"
                        + " VALUES (25101, 'A25101', 25001, 1000, 300, 'protest')",
                "INSERT INTO t_cfm_creditlimituse (fid, fcreditlimit, fsrcentity, fsrcbillid, famount, fstatus)"
                        + " VALUES (25001, 25900, 'lc_lettercredit', 25001, 1000, 'occupy'), (25002, 25900, 'lc_lettercredit', 25001, -300, 'return')");
        OperateOption option = OperateOption.create();
        // The confirm variable makes the save service treat the arrival as confirmed.
        option.setVariableValue("confirm", "true");
        assertTrue(run("save", "lc_arrival", new Object[]{25101L}, option, new ArrivalBillSaveService()).isSuccess());
        // The protested 300 is occupied again, so 1000 - 300 + 300 = 1000.
        amount("1000", "SELECT SUM(famount) FROM t_cfm_creditlimituse WHERE fsrcentity = 'lc_lettercredit' AND fsrcbillid = 25001");
    }

    /** Runs a validator and checks which bills pass and how many messages the others get. */
    private static String check(Object validator, OperateOption option, Object[] ids, List<Object> passed, int errors) {
        // The passed list is compared with getSuccessPkIds, so the order of the expected ids
        // matters.
        OperationResult result = run("submit", "lc_arrival", ids, option, validator);
        assertEquals(passed, result.getSuccessPkIds(), result.toString());
        assertEquals(errors, result.getErrors().size(), result.toString());
        return String.join("|", result.getErrors());
    }

    @Test
    void acceptIsSubmittedToBankOnAcceptanceColumns() {
        // An online arrival with every status blank.
        arrival(20101, "", "", "online", " ", " ", " ");
        OperationResult result = run("commitaccept", "lc_arrival", new Object[]{20101L}, commitBe(), new ArrivalCommitAcceptService());
        assertTrue(result.isSuccess(), result.toString());
        // The acceptance status becomes OS and the operation type becomes accept, while the
        // payment status stays blank. The bank request is an aceptCredit request in status TS.
        assertEquals("OS/accept/ |aceptCredit/TS", ext(20101, "facceptbebankstatus, fopetype, fbebankstatus"));
        assertNotNull(value("SELECT facceptsubmittime FROM t_lc_arrival_e WHERE fid = 20101"));
    }

    @Test
    void acceptSubmitRefusesBatchWithSubmittedOrOfflineBillAndNeedsTheFlag() {
        arrival(20111, "", "", "online", " ", " ", " ");
        // 20112's failed acceptance and 20113's offline channel make the whole batch fail, so
        // 20111 is left untouched too.
        arrival(20112, "", "", "online", " ", " ", "TF");
        arrival(20113, "", "", "offline", " ", " ", " ");
        OperationResult result = run("commitaccept", "lc_arrival", new Object[]{20111L, 20112L, 20113L}, commitBe(), new ArrivalCommitAcceptService());
        assertFalse(result.isSuccess());
        assertTrue(result.toString().contains("存在未处理完成的“到单”业务单据"), result.toString());
        assertEquals(" / |", ext(20111, "facceptbebankstatus, fopetype"));
        OperationResult skipped = run("commitaccept", "lc_arrival", new Object[]{20111L}, OperateOption.create(), new ArrivalCommitAcceptService());
        assertTrue(skipped.isSuccess(), skipped.toString());
        assertEquals(" / |", ext(20111, "facceptbebankstatus, fopetype"));
    }

    @Test
    void iscSaveRelinksAndRecomputesLetterTotalsFromConfirmedAndPaidArrivals() {
        // 20205 (da type) has no letter of credit: it is saved with no link.
        sql("INSERT INTO t_lc_lettercredit (fid, fbillno, famount, fnotarramount) VALUES (20002, 'LC20002', 1000, 1000)",
                "INSERT INTO t_lc_lettercredit (fid, fbillno, famount) VALUES (20003, 'LC20003', 1000)",
                "INSERT INTO t_bos_botp_link (fsrcentity, fsrcid, ftgtentity, ftgtid) VALUES ('lc_lettercredit', 20002, 'lc_arrival', 20201)");
        // Rows are (id, letter, arrived amount, status). 20202 exists but is not among the saved
        // ids.
        for (String row : new String[]{"20201, 20002, 300, 'confirm'", "20202, 20002, 200, 'pay'", "20203, 20002, 400, 'register'", "20204, 20003, 1200, 'confirm'", "20205, NULL, 50, 'confirm'"}) {
            sql("INSERT INTO t_lc_arrival (fid, flettercredit, farrivalamount, farrivalstatus) VALUES (" + row + ")");
        }
        OperationResult result = run("save", "lc_arrival", new Object[]{20201L, 20203L, 20204L, 20205L}, OperateOption.create(), new ArrivalBillIscSaveService());
        assertTrue(result.isSuccess(), result.toString());
        // For 20002, confirm 300 plus pay 200 counts as 500 and the register 400 is left out, so
        // the not-arrived amount is 1000 - 500 = 500.
        amount("500", "SELECT ftotalarramount FROM t_lc_lettercredit WHERE fid = 20002");
        amount("500", "SELECT fnotarramount FROM t_lc_lettercredit WHERE fid = 20002");
        // For 20003, 1200 is confirmed against 1000, and the test expects 0 not arrived.
        amount("1200", "SELECT ftotalarramount FROM t_lc_lettercredit WHERE fid = 20003");
        amount("0", "SELECT fnotarramount FROM t_lc_lettercredit WHERE fid = 20003");
        // The existing link to 20201 is kept, links are added for 20203 and 20204, and 20202 gets
        // none.
        assertEquals("20201,20203,20204", value("SELECT LISTAGG(ftgtid, ',') WITHIN GROUP (ORDER BY ftgtid) FROM t_bos_botp_link"
                + " WHERE fsrcentity = 'lc_lettercredit' AND fsrcid IN (20002, 20003)"));
        assertEquals(0L, value("SELECT COUNT(*) FROM t_bos_botp_link WHERE ftgtid = 20205"));
    }

    @Test
    void recommitResetsFailedBillsByOperationTypeAndResendsEach() {
        // Both arrivals failed on both steps. 20301 is an accept operation and 20302 a payment
        // operation.
        arrival(20301, "", "", "online", "accept", "TF", "TF");
        arrival(20302, "", "", "online", "payment", "TF", "TF");
        sql("UPDATE t_lc_arrival_e SET facceptreturnmsg = 'refused', freturnmsg = 'refused' WHERE fid IN (20301, 20302)");
        OperationResult result = run("recommitbe", "lc_arrival", new Object[]{20301L, 20302L}, OperateOption.create(), new ArrivalRecommitBeService());
        assertTrue(result.isSuccess(), result.toString());
        String cols = "fisresubmit, facceptbebankstatus, facceptreturnmsg, fbebankstatus, freturnmsg";
        // For the accept operation, only the acceptance status and message are reset, to OS and
        // blank, and the resubmit flag is set. The payment columns keep TF and 'refused', and an
        // aceptCredit request is sent.
        assertEquals("1/OS/ /TF/refused|aceptCredit/TS", ext(20301, cols));
        // For the payment operation it is the reverse: the payment columns are reset and a
        // paymentCredit request is sent.
        assertEquals("1/TF/refused/OS/ |paymentCredit/TS", ext(20302, cols));
        // a payment already TS and an acceptance still OS are not sent again
        arrival(26301, "", "", "online", "payment", "TS", " ");
        arrival(26302, "", "", "online", "accept", " ", "OS");
        OperationResult refused = run("recommitbe", "lc_arrival", new Object[]{26301L, 26302L}, OperateOption.create(), new ArrivalRecommitBeService());
        assertTrue(refused.toString().contains("存在未处理完成的“到单”业务单据"), refused.toString());
        // A refused recommit leaves the resubmit flag at 0 and sends no new request.
        assertEquals("TS/0|", ext(26301, "fbebankstatus, fisresubmit"));
        assertEquals("OS/0|", ext(26302, "facceptbebankstatus, fisresubmit"));
    }

    @Test
    void submitValidatorCollectsEachBrokenRule() {
        sql("INSERT INTO t_lc_lettercredit (fid, fbillno, fcreditstatus) VALUES (20004, 'LC20004', 'changing')");
        String cols = ", fbenefiterother, farrivaltype, ftrancode, fendpaydate";
        // 20401 has every field, an offline channel and a last payment date, so it is the one bill
        // that passes.
        arrival(20401, cols, ", 'ACME', 'credit', '123456', DATE '2024-05-01'", "offline", " ", " ", " ");
        arrival(20402, cols, ", ' ', 'credit', '12a456', NULL", "online", " ", " ", " ");
        // 20403 is of type da with a 7-digit code, an offline channel and no last payment date,
        // and sits on the changing letter, giving three messages, for 4 + 3 = 7 in all.
        arrival(20403, cols, ", 'ACME', 'da', '1234567', NULL", "offline", " ", " ", " ");
        sql("UPDATE t_lc_arrival SET flettercredit = NULL WHERE fid = 20402", "UPDATE t_lc_arrival SET flettercredit = 20004 WHERE fid = 20403");
        String errors = check(new ArrivalBillSubmitValidator(), OperateOption.create(), new Object[]{20401L, 20402L, 20403L}, List.of(20401L), 7);
        for (String e : new String[]{"20402: 请填写“受益人”", "20402: 请填写“信用证号”", "20402: 交易编码应为6位数字", "20402: 银企渠道时，到单银行不能为空",
                "20403: 存在在途的改证申请单", "20403: 交易编码应为6位数字", "20403: 线下渠道时，最迟付款日期不能为空"}) {
            assertTrue(errors.contains(e), errors);
        }
    }

    @Test
    void unAuditValidatorChecksStatusAndOnlineStepByOperationType() {
        String cols = ", fbillstatus, farrivalstatus, fisinit";
        // Approved, registered and not created by initialization: the baseline that passes the
        // status check.
        String ok = ", 'C', 'register', '0'";
        arrival(20501, cols, ok, "online", "accept", " ", "TF");
        arrival(20502, cols, ok, "online", "payment", "TF", " ");
        arrival(20503, cols, ok, "online", "payment", "OS", "TF");
        // 20504 is in status 'B', confirmed and flagged as initialized, so it gets two messages.
        arrival(20504, cols, ", 'B', 'confirm', '1'", "offline", "payment", "OS", "TS");
        // 20505 to 20508 fail on their own step: acceptance OS, acceptance already TS, payment TS
        // and protest TS, one message each, so 2 + 4 = 6.
        arrival(20505, cols, ok, "online", "accept", " ", "OS");
        arrival(20506, cols, ok, "online", "payment", "TF", "TS");
        arrival(20507, cols, ok, "online", "payment", "TS", " ");
        arrival(20508, cols, ok, "online", "protest", "TS", " ");
        String errors = check(new ArrivalBillUnAuditValidator(), OperateOption.create(),
                new Object[]{20501L, 20502L, 20503L, 20504L, 20505L, 20506L, 20507L, 20508L}, List.of(20501L, 20502L, 20503L), 6);
        for (String e : new String[]{"20504: 单据状态应为已审核&到单状态应为到单已登记", "20504: 初始化生成的到单单据", "20505: 请选择承兑失败的单据",
                "20506: 单据已承兑成功", "20507: 请选择付款失败的单据", "20508: 请选择拒付失败的单据"}) {
            assertTrue(errors.contains(e), errors);
        }
    }

    @Test
    void commitAcceptValidatorNeedsRegisteredUnsubmittedOnlineAcceptanceWithDirectConnection() {
        String cols = ", fbillstatus, farrivalstatus, farrivalway";
        // 20601 is approved, registered, accept way and online, so it passes.
        arrival(20601, cols, ", 'C', 'register', 'accept'", "online", " ", " ", " ");
        arrival(20602, cols, ", 'B', 'confirm', 'payment'", "online", " ", " ", "TF");
        // 20602 is in status 'B', confirmed, payment way, with a failed acceptance and no letter,
        // and gets five messages. One of them says it does not support direct connection.
        sql("UPDATE t_lc_arrival SET flettercredit = NULL WHERE fid = 20602");
        String errors = check(new ArrivalCommitAcceptValidator(), OperateOption.create(), new Object[]{20601L, 20602L}, List.of(20601L), 5);
        assertTrue(errors.contains("单据“A20602”不支持提交银企直联"), errors);
    }

    @Test
    void acceptancePaymentValidatorsNeedConfirmedBillWithSuccessfulAcceptance() {
        String cols = ", fbillstatus, farrivalstatus, farrivalway";
        // 20701 is confirmed with its acceptance at TS, which both validators accept under the
        // acptpay operate number.
        arrival(20701, cols, ", 'C', 'confirm', 'accept'", "online", "accept", " ", "TS");
        // 20702 is registered, offline and payment way, with a failed acceptance, and gets five
        // messages from each validator.
        arrival(20702, cols, ", 'C', 'register', 'payment'", "offline", "accept", "OS", "TF");
        OperateOption acptpay = OperateOption.create();
        acptpay.setVariableValue("OPERATE_NUMBER", "acptpay");
        check(new ArrivalCommitAcptPayValidator(), acptpay, new Object[]{20701L, 20702L}, List.of(20701L), 5);
        check(new ArrivalCommitPayValidator(), acptpay, new Object[]{20701L, 20702L}, List.of(20701L), 5);
    }

    @Test
    void payAndProtestValidatorsNeedRegisteredBillOfTheirWay() {
        String cols = ", fbillstatus, farrivalstatus, farrivalway";
        // One arrival of each way. 20803 is confirmed, accept way, with a payment status of TF.
        arrival(20801, cols, ", 'C', 'register', 'payment'", "online", " ", " ", "TS");
        arrival(20802, cols, ", 'C', 'register', 'protest'", "online", " ", " ", " ");
        arrival(20803, cols, ", 'C', 'confirm', 'accept'", "online", " ", "TF", " ");
        Object[] ids = {20801L, 20802L, 20803L};
        // The pay validator passes only 20801 and gives four messages: one for the protest bill
        // and the rest for 20803, including that it was already submitted.
        String pay = check(new ArrivalCommitPayValidator(), OperateOption.create(), ids, List.of(20801L), 4);
        assertTrue(pay.contains("20802: 请选择到单处理方式为付款的单据") && pay.contains("20803: 单据已提交银企直联"), pay);
        // The protest validator passes only 20802. 20801 is refused for not being of the protest
        // way.
        String protest = check(new ArrivalCommitProtestValidator(), OperateOption.create(), ids, List.of(20802L), 4);
        assertTrue(protest.contains("20801: 请选择到单处理方式为拒付的单据"), protest);
    }

    @Test
    void preBaseSubmitValidatorNeedsFieldsOfTheArrivalType() {
        // A credit-type arrival needs letter, currency and credit type, and 20902 lacks all three.
        // A da arrival needs forwarddays, where 0 counts as missing. Type 'other' needs none of
        // these fields.
        sql("INSERT INTO t_lc_arrival (fid, fbillno, farrivaltype, flettercredit, fcurrency, famount, fcredittype) VALUES (20901, 'A20901', 'credit', 20001, 20000, 10, 20000)",
                "INSERT INTO t_lc_arrival (fid, fbillno, farrivaltype, famount) VALUES (20902, 'A20902', 'credit', 10)",
                "INSERT INTO t_lc_arrival (fid, fbillno, farrivaltype, fforwarddays) VALUES (20903, 'A20903', 'da', 0)",
                "INSERT INTO t_lc_arrival (fid, fbillno, farrivaltype) VALUES (20904, 'A20904', 'other')");
        String errors = check(new ArrPreBaseSubmitValidator(), OperateOption.create(), new Object[]{20901L, 20902L, 20903L, 20904L}, List.of(20901L, 20904L), 4);
        // Messages name the missing fields by their keys, in field order within each bill.
        assertEquals("20902: 请填写“lettercredit”。|20902: 请填写“currency”。|20902: 请填写“credittype”。|20903: 请填写“forwarddays”。", errors);
    }
}
