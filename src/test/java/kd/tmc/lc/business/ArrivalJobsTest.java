package kd.tmc.lc.business;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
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
import kd.tmc.lc.business.opservice.arrival.ArrivalBillIscSaveService;
import kd.tmc.lc.business.opservice.arrival.ArrivalCommitAcceptService;
import kd.tmc.lc.business.opservice.arrival.ArrivalRecommitBeService;
import kd.tmc.lc.business.validate.arrival.*;
import kd.tmc.lc.business.validate.base.ArrPreBaseSubmitValidator;

/** Arrival (到单) jobs started through the operation engine on bills in the store. Ids 20000-29999. */
class ArrivalJobsTest {

    /** Org, bank and direct-connection setting; LC 20001 is covered by it. */
    @BeforeAll
    static void base() {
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

    private static String bank(long id) {
        Object batch = value("SELECT MAX(fbatchseqid) FROM t_lc_arrival_commitentry WHERE fid = ?", id);
        return value("SELECT fbiztype FROM t_eb_bankrequest WHERE fbatchseqid = ?", String.valueOf(batch)) + "/"
                + value("SELECT fstatus FROM t_eb_bankrequest WHERE fbatchseqid = ?", String.valueOf(batch));
    }

    private static long count(String sql, Object... params) {
        return ((Number) value(sql, params)).longValue();
    }

    private static void amount(String expected, String sql) {
        assertEquals(0, new BigDecimal(expected).compareTo((BigDecimal) value(sql)), sql);
    }

    private static OperationResult check(String op, Object validator, OperateOption option, Object... ids) {
        return run(op, "lc_arrival", ids, option, validator);
    }

    @Test
    void acceptIsSubmittedToBankOnAcceptanceColumns() {
        arrival(20101, "", "", "online", " ", " ", " ");
        OperationResult result = run("commitaccept", "lc_arrival", new Object[]{20101L}, commitBe(), new ArrivalCommitAcceptService());
        assertTrue(result.isSuccess(), result.toString());
        assertEquals("OS", value("SELECT facceptbebankstatus FROM t_lc_arrival_e WHERE fid = 20101"));
        assertNotNull(value("SELECT facceptsubmittime FROM t_lc_arrival_e WHERE fid = 20101"));
        assertEquals("accept", value("SELECT fopetype FROM t_lc_arrival_e WHERE fid = 20101"));
        assertEquals(" ", value("SELECT fbebankstatus FROM t_lc_arrival_e WHERE fid = 20101"));
        assertEquals("aceptCredit/TS", bank(20101));
    }

    @Test
    void acceptSubmitRefusesBatchWithSubmittedOrOfflineBillAndNeedsTheFlag() {
        arrival(20111, "", "", "online", " ", " ", " ");
        arrival(20112, "", "", "online", " ", " ", "TF");
        arrival(20113, "", "", "offline", " ", " ", " ");
        OperationResult result = run("commitaccept", "lc_arrival", new Object[]{20111L, 20112L, 20113L}, commitBe(), new ArrivalCommitAcceptService());
        assertFalse(result.isSuccess());
        assertTrue(result.toString().contains("存在未处理完成的“到单”业务单据"), result.toString());
        assertEquals(" ", value("SELECT facceptbebankstatus FROM t_lc_arrival_e WHERE fid = 20111"));
        assertEquals(0, count("SELECT COUNT(*) FROM t_lc_arrival_commitentry WHERE fid IN (20111, 20112, 20113)"));
        OperationResult skipped = run("commitaccept", "lc_arrival", new Object[]{20111L}, OperateOption.create(), new ArrivalCommitAcceptService());
        assertTrue(skipped.isSuccess(), skipped.toString());
        assertEquals(" ", value("SELECT facceptbebankstatus FROM t_lc_arrival_e WHERE fid = 20111"));
    }

    @Test
    void iscSaveRelinksAndRecomputesLetterTotalsFromConfirmedAndPaidArrivals() {
        sql("INSERT INTO t_lc_lettercredit (fid, fbillno, famount, ftotalarramount, fnotarramount) VALUES (20002, 'LC20002', 1000, 0, 1000)",
                "INSERT INTO t_lc_lettercredit (fid, fbillno, famount) VALUES (20003, 'LC20003', 1000)",
                "INSERT INTO t_lc_arrival (fid, fbillno, flettercredit, farrivalamount, farrivalstatus) VALUES (20201, 'A20201', 20002, 300, 'confirm')",
                "INSERT INTO t_lc_arrival (fid, fbillno, flettercredit, farrivalamount, farrivalstatus) VALUES (20202, 'A20202', 20002, 200, 'pay')",
                "INSERT INTO t_lc_arrival (fid, fbillno, flettercredit, farrivalamount, farrivalstatus) VALUES (20203, 'A20203', 20002, 400, 'register')",
                "INSERT INTO t_lc_arrival (fid, fbillno, flettercredit, farrivalamount, farrivalstatus) VALUES (20204, 'A20204', 20003, 1200, 'confirm')",
                "INSERT INTO t_bos_botp_link (fsrcentity, fsrcid, ftgtentity, ftgtid) VALUES ('lc_lettercredit', 20002, 'lc_arrival', 20201)");
        OperationResult result = run("save", "lc_arrival", new Object[]{20201L, 20203L, 20204L}, OperateOption.create(), new ArrivalBillIscSaveService());
        assertTrue(result.isSuccess(), result.toString());
        amount("500", "SELECT ftotalarramount FROM t_lc_lettercredit WHERE fid = 20002");
        amount("500", "SELECT fnotarramount FROM t_lc_lettercredit WHERE fid = 20002");
        amount("1200", "SELECT ftotalarramount FROM t_lc_lettercredit WHERE fid = 20003");
        amount("0", "SELECT fnotarramount FROM t_lc_lettercredit WHERE fid = 20003");
        assertEquals(1, count("SELECT COUNT(*) FROM t_bos_botp_link WHERE fsrcid = 20002 AND ftgtid = 20201"));
        assertEquals(1, count("SELECT COUNT(*) FROM t_bos_botp_link WHERE fsrcentity = 'lc_lettercredit' AND fsrcid = 20003 AND ftgtid = 20204"));
    }

    @Test
    void recommitResetsFailedBillsByOperationTypeAndResendsEach() {
        arrival(20301, "", "", "online", "accept", " ", "TF");
        arrival(20302, "", "", "online", "payment", "TF", " ");
        sql("UPDATE t_lc_arrival_e SET facceptreturnmsg = 'refused' WHERE fid = 20301",
                "UPDATE t_lc_arrival_e SET freturnmsg = 'refused' WHERE fid = 20302");
        OperationResult result = run("recommitbe", "lc_arrival", new Object[]{20301L, 20302L}, OperateOption.create(), new ArrivalRecommitBeService());
        assertTrue(result.isSuccess(), result.toString());
        assertEquals("OS", value("SELECT facceptbebankstatus FROM t_lc_arrival_e WHERE fid = 20301"));
        assertEquals(" ", value("SELECT fbebankstatus FROM t_lc_arrival_e WHERE fid = 20301"));
        assertEquals(" ", value("SELECT facceptreturnmsg FROM t_lc_arrival_e WHERE fid = 20301"));
        assertEquals("1", value("SELECT fisresubmit FROM t_lc_arrival_e WHERE fid = 20301"));
        assertEquals("OS", value("SELECT fbebankstatus FROM t_lc_arrival_e WHERE fid = 20302"));
        assertEquals(" ", value("SELECT freturnmsg FROM t_lc_arrival_e WHERE fid = 20302"));
        assertEquals("aceptCredit/TS", bank(20301));
        assertEquals("paymentCredit/TS", bank(20302));
    }

    @Test
    void submitValidatorCollectsEachBrokenRule() {
        sql("INSERT INTO t_lc_lettercredit (fid, fbillno, fcreditstatus) VALUES (20004, 'LC20004', 'changing')");
        arrival(20401, ", fbenefiterother, farrivaltype, ftrancode, fendpaydate", ", 'ACME', 'credit', '123456', DATE '2024-05-01'", "offline", " ", " ", " ");
        arrival(20402, ", fbenefiterother, farrivaltype, ftrancode", ", ' ', 'credit', '12a456'", "online", " ", " ", " ");
        arrival(20403, ", fbenefiterother, ftrancode", ", 'ACME', '1234567'", "offline", " ", " ", " ");
        sql("UPDATE t_lc_arrival SET flettercredit = NULL WHERE fid = 20402",
                "UPDATE t_lc_arrival SET flettercredit = 20004 WHERE fid = 20403");
        OperationResult result = check("submit", new ArrivalBillSubmitValidator(), OperateOption.create(), 20401L, 20402L, 20403L);
        assertEquals(List.of(20401L), result.getSuccessPkIds(), result.toString());
        String errors = String.join("|", result.getErrors());
        assertEquals(7, result.getErrors().size(), errors);
        assertTrue(errors.contains("20402: 请填写“受益人”") && errors.contains("20402: 请填写“信用证号”")
                && errors.contains("20402: 交易编码应为6位数字") && errors.contains("20402: 银企渠道时，到单银行不能为空"), errors);
        assertTrue(errors.contains("20403: 存在在途的改证申请单") && errors.contains("20403: 交易编码应为6位数字")
                && errors.contains("20403: 线下渠道时，最迟付款日期不能为空"), errors);
    }

    @Test
    void unAuditValidatorChecksStatusAndOnlineStepByOperationType() {
        String cols = ", fbillstatus, farrivalstatus, fisinit";
        arrival(20501, cols, ", 'C', 'register', '0'", "online", "accept", " ", "TF");
        arrival(20502, cols, ", 'C', 'register', '0'", "online", "payment", "TF", " ");
        arrival(20503, cols, ", 'C', 'register', '0'", "online", "payment", "OS", "TF");
        arrival(20504, cols, ", 'B', 'confirm', '1'", "offline", "payment", "OS", "TS");
        arrival(20505, cols, ", 'C', 'register', '0'", "online", "accept", " ", "OS");
        arrival(20506, cols, ", 'C', 'register', '0'", "online", "payment", "TF", "TS");
        arrival(20507, cols, ", 'C', 'register', '0'", "online", "payment", "TS", " ");
        arrival(20508, cols, ", 'C', 'register', '0'", "online", "protest", "TS", " ");
        OperationResult result = check("unaudit", new ArrivalBillUnAuditValidator(), OperateOption.create(),
                20501L, 20502L, 20503L, 20504L, 20505L, 20506L, 20507L, 20508L);
        assertEquals(List.of(20501L, 20502L, 20503L), result.getSuccessPkIds(), result.toString());
        String errors = String.join("|", result.getErrors());
        assertEquals(6, result.getErrors().size(), errors);
        assertTrue(errors.contains("20504: 单据状态应为已审核&到单状态应为到单已登记") && errors.contains("20504: 初始化生成的到单单据")
                && errors.contains("20505: 请选择承兑失败的单据") && errors.contains("20506: 单据已承兑成功")
                && errors.contains("20507: 请选择付款失败的单据") && errors.contains("20508: 请选择拒付失败的单据"), errors);
    }

    @Test
    void commitAcceptValidatorNeedsRegisteredUnsubmittedOnlineAcceptanceWithDirectConnection() {
        String cols = ", fbillstatus, farrivalstatus, farrivalway";
        arrival(20601, cols, ", 'C', 'register', 'accept'", "online", " ", " ", " ");
        arrival(20602, cols, ", 'B', 'confirm', 'payment'", "online", " ", " ", "TF");
        sql("UPDATE t_lc_arrival SET flettercredit = NULL WHERE fid = 20602");
        OperationResult result = check("commitaccept", new ArrivalCommitAcceptValidator(), OperateOption.create(), 20601L, 20602L);
        assertEquals(List.of(20601L), result.getSuccessPkIds(), result.toString());
        assertEquals(5, result.getErrors().size(), result.toString());
        assertTrue(result.toString().contains("单据“A20602”不支持提交银企直联"), result.toString());
    }

    @Test
    void acceptancePaymentValidatorsNeedConfirmedBillWithSuccessfulAcceptance() {
        String cols = ", fbillstatus, farrivalstatus, farrivalway";
        arrival(20701, cols, ", 'C', 'confirm', 'accept'", "online", "accept", " ", "TS");
        arrival(20702, cols, ", 'C', 'register', 'payment'", "offline", "accept", "OS", "TF");
        OperateOption acptpay = OperateOption.create();
        acptpay.setVariableValue("OPERATE_NUMBER", "acptpay");
        for (Object validator : new Object[]{new ArrivalCommitAcptPayValidator(), new ArrivalCommitPayValidator()}) {
            OperationResult result = check("acptpay", validator, acptpay, 20701L, 20702L);
            assertEquals(List.of(20701L), result.getSuccessPkIds(), result.toString());
            assertEquals(5, result.getErrors().size(), result.toString());
        }
    }

    @Test
    void payAndProtestValidatorsNeedRegisteredBillOfTheirWay() {
        String cols = ", fbillstatus, farrivalstatus, farrivalway";
        arrival(20801, cols, ", 'C', 'register', 'payment'", "online", " ", " ", "TS");
        arrival(20802, cols, ", 'C', 'register', 'protest'", "online", " ", " ", " ");
        arrival(20803, cols, ", 'C', 'confirm', 'accept'", "online", " ", "TF", " ");
        OperationResult pay = check("commitpay", new ArrivalCommitPayValidator(), OperateOption.create(), 20801L, 20802L, 20803L);
        assertEquals(List.of(20801L), pay.getSuccessPkIds(), pay.toString());
        assertEquals(4, pay.getErrors().size(), pay.toString());
        assertTrue(pay.toString().contains("20802: 请选择到单处理方式为付款的单据") && pay.toString().contains("20803: 单据已提交银企直联"), pay.toString());
        OperationResult protest = check("commitprotest", new ArrivalCommitProtestValidator(), OperateOption.create(), 20801L, 20802L, 20803L);
        assertEquals(List.of(20802L), protest.getSuccessPkIds(), protest.toString());
        assertEquals(4, protest.getErrors().size(), protest.toString());
        assertTrue(protest.toString().contains("20801: 请选择到单处理方式为拒付的单据"), protest.toString());
    }

    @Test
    void preBaseSubmitValidatorNeedsFieldsOfTheArrivalType() {
        sql("INSERT INTO t_lc_arrival (fid, fbillno, farrivaltype, flettercredit, fcurrency, famount, fcredittype) VALUES (20901, 'A20901', 'credit', 20001, 20000, 10, 20000)",
                "INSERT INTO t_lc_arrival (fid, fbillno, farrivaltype, famount) VALUES (20902, 'A20902', 'credit', 10)",
                "INSERT INTO t_lc_arrival (fid, fbillno, farrivaltype, fforwarddays) VALUES (20903, 'A20903', 'da', 0)",
                "INSERT INTO t_lc_arrival (fid, fbillno, farrivaltype) VALUES (20904, 'A20904', 'other')");
        OperationResult result = check("submit", new ArrPreBaseSubmitValidator(), OperateOption.create(), 20901L, 20902L, 20903L, 20904L);
        assertEquals(List.of(20901L, 20904L), result.getSuccessPkIds(), result.toString());
        assertEquals(4, result.getErrors().size(), result.toString());
        assertTrue(result.toString().contains("20902: 请填写“") && result.toString().contains("20903: 请填写“"), result.toString());
    }
}
