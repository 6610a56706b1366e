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
import kd.tmc.fbp.common.helper.CreditLimitServiceHelper;
import kd.tmc.fbp.common.helper.TmcParameterHelper;
import kd.tmc.lc.business.opservice.lettercredit.*;
import kd.tmc.lc.business.validate.lettercredit.*;

/** Letter-of-credit (lc_lettercredit) jobs, started as the host starts them. Ids 40000-49999. */
class LetterCreditJobsTest {

    @BeforeAll
    static void baseData() {
        CreditLimitServiceHelper.getCreditUseBill(0L, "lc_lettercredit"); // creates the use table
        TmcParameterHelper.getAppStringParameter("lc", 0L, "sftpurl"); // creates the parameter table
        sql("INSERT INTO t_bos_org (fid, fnumber, funiformsocialcreditcode) VALUES (40000, 'O40', '91X40')",
                "INSERT INTO t_bd_currency (fid, fnumber) VALUES (40000, 'CNY')",
                "INSERT INTO t_cfm_creditlimit (fid, fnumber) VALUES (40000, 'CL40')",
                "MERGE INTO t_bd_bankcgsetting (fid, fnumber) KEY(fid) VALUES (2, 'CNCB')",
                "INSERT INTO t_bd_bankcgsetting (fid, fnumber) VALUES (40000, 'B40')",
                "INSERT INTO t_bd_finorginfo (fid, fnumber, fswift_code, fbank_cate) VALUES (40000, 'F40', 'BKCHCNBJ', 40000)",
                "INSERT INTO t_bd_finorginfo (fid, fnumber, fswift_code, fbank_cate) VALUES (40002, 'F42', 'CIBKCNBJ', 2)",
                "INSERT INTO t_bd_accountbanks (fid, fnumber) VALUES (40000, 'ACC40')",
                "INSERT INTO t_lc_directconnset (fid, forg, fbank_cate, fdefaultaccount) VALUES (40000, 40000, 40000, 40000)",
                "INSERT INTO t_lc_directconnset (fid, forg, fbank_cate, fdefaultaccount) VALUES (40002, 40000, 2, 40000)");
    }

    /** A letter of credit of org 40000 in CNY; cols/vals add columns (each starting with ", "). */
    private static void lc(long id, String cols, String vals) {
        sql("INSERT INTO t_lc_lettercredit (fid, fbillno, forg, fcurrency, fbank, famount, fbenefiterother" + cols
                + ") VALUES (" + id + ", 'LC" + id + "', 40000, 40000, 40000, 1000, 'ACME'" + vals + ")");
    }

    private static void channel(long id, String channel, String bankStatus) {
        sql("INSERT INTO t_lc_lettercredit_b (fid, ftradechannel, fbebankstatus) VALUES (" + id + ", '" + channel + "', '"
                + bankStatus + "')");
    }

    private static OperationResult go(String op, Object plugin, Object... ids) {
        return run(op, "lc_lettercredit", ids, OperateOption.create(), plugin);
    }

    private static String errors(OperationResult result) {
        return String.join("|", result.getErrors());
    }

    private static long count(String sql, Object... params) {
        return ((Number) value(sql, params)).longValue();
    }

    private static BigDecimal used(long id) {
        Object sum = value("SELECT SUM(famount) FROM t_cfm_creditlimituse WHERE fsrcentity = 'lc_lettercredit' AND fsrcbillid = ?", id);
        return sum == null ? BigDecimal.ZERO : (BigDecimal) sum;
    }

    private static void occupy(long id, String amount) {
        sql("INSERT INTO t_cfm_creditlimituse (fid, fcreditlimit, fsrcentity, fsrcbillid, famount, fstatus)"
                + " VALUES (" + id + ", 40000, 'lc_lettercredit', " + id + ", " + amount + ", 'occupy')");
    }

    @Test
    void autoCloseClosesLetterReturnsLimitAndReleasesGuarantees() {
        lc(40001, ", fcreditstatus, fcreditlimit", ", 'registered', 40000");
        occupy(40001, "1000");
        sql("INSERT INTO t_gm_guaranteeuse (fid, fgamount, fgsrcbillid) VALUES (40001, 500, 40001)");
        OperationResult result = go("close", new LetterCreditAutoCloseService(), 40001L);
        assertTrue(result.isSuccess(), result.toString());
        assertEquals("closed", value("SELECT fcreditstatus FROM t_lc_lettercredit WHERE fid = 40001"));
        assertEquals("1", value("SELECT fisclosed FROM t_lc_lettercredit WHERE fid = 40001"));
        assertEquals(0, used(40001).signum());
        assertEquals(0, count("SELECT COUNT(*) FROM t_gm_guaranteeuse WHERE fgsrcbillid = 40001"));
    }

    @Test
    void commitBeSendsOpeningToBankAndMarksSubmitted() {
        lc(40002, ", famountscaleupper, fbizdate", ", 0, DATE '2099-01-01'");
        sql("UPDATE t_lc_lettercredit SET famount = 1234.567 WHERE fid = 40002");
        channel(40002, "online", " ");
        OperationResult result = go("commitbe", new LetterCreditCommitBeService(), 40002L);
        assertTrue(result.isSuccess(), result.toString());
        assertEquals("OS", value("SELECT fbebankstatus FROM t_lc_lettercredit_b WHERE fid = 40002"));
        assertNotNull(value("SELECT fsubmittime FROM t_lc_lettercredit_b WHERE fid = 40002"));
        assertEquals("TS", value("SELECT fstatus FROM t_eb_bankrequest WHERE fbatchseqid = '40002'"));
        assertEquals("openCredit", value("SELECT fbiztype FROM t_eb_bankrequest WHERE fbatchseqid = '40002'"));
        String body = value("SELECT fbody FROM t_eb_bankrequest WHERE fbatchseqid = '40002'").toString();
        assertTrue(body.contains("1234.56") && !body.contains("1234.57") && body.contains("LC40002") && body.contains("ACC40"), body);
    }

    @Test
    void deleteUndoesLimitLinksOnlineMatchAndResubmitFlag() {
        lc(40003, ", fcreditlimit, fcreditapplyno, fsourcebilltype, fresubmitsrcno", ", 40000, 'BA40003', 'lc_onlineresult', 'LC40004'");
        lc(40004, ", fisresubmit", ", '1'");
        occupy(40003, "1000");
        sql("INSERT INTO t_lc_bizapply (fid, fbillno, fbillstatus, fbiztype) VALUES (40003, 'BA40003', 'C', 'open')",
                "INSERT INTO t_bos_botp_link (fsrcentity, fsrcid, ftgtentity, ftgtid) VALUES ('lc_bizapply', 40003, 'lc_lettercredit', 40003)",
                "INSERT INTO t_lc_onlineresult (fid, flcbillno, fisregister) VALUES (40003, 'LC40003', '1')");
        OperationResult result = go("delete", new LetterCreditDelService(), 40003L);
        assertTrue(result.isSuccess(), result.toString());
        assertEquals(0, count("SELECT COUNT(*) FROM t_lc_lettercredit WHERE fid = 40003"));
        assertEquals(0, count("SELECT COUNT(*) FROM t_cfm_creditlimituse WHERE fsrcbillid = 40003"));
        assertEquals(0, count("SELECT COUNT(*) FROM t_bos_botp_link WHERE ftgtid = 40003"));
        assertEquals("0", value("SELECT fisregister FROM t_lc_onlineresult WHERE fid = 40003"));
        assertEquals(" ", value("SELECT flcbillno FROM t_lc_onlineresult WHERE fid = 40003"));
        assertEquals("0", value("SELECT fisresubmit FROM t_lc_lettercredit WHERE fid = 40004"));
    }

    @Test
    void changeSaveValidatorNeedsAmountBankAndAuditedApplication() {
        lc(40011, ", fbillstatus, fcreditapplyno", ", 'C', 'BA40011'");
        sql("UPDATE t_lc_lettercredit SET famount = 0, fbank = NULL WHERE fid = 40011",
                "INSERT INTO t_lc_bizapply (fid, fbillno, fbillstatus, fbiztype) VALUES (40011, 'BA40011', 'B', 'open')");
        lc(40012, ", fbillstatus, ftotalarramount", ", 'C', 400");
        OperationResult result = go("save", new LetterCreditChangeSaveValidator(), 40011L, 40012L);
        assertEquals(List.of(40012L), result.getSuccessPkIds());
        String errors = errors(result);
        assertTrue(errors.contains("请填写“金额”") && errors.contains("请填写“开证行”") && errors.contains("开证申请单状态异常"), errors);
        assertEquals(3, result.getErrors().size(), errors);
        assertEquals(0, new BigDecimal("600").compareTo((BigDecimal) value("SELECT fnotarramount FROM t_lc_lettercredit WHERE fid = 40012")));
    }

    @Test
    void commitBeValidatorChecksChannelStatusAndDate() {
        lc(40021, "", "");
        channel(40021, "offline", " ");
        lc(40022, ", fbillstatus, fisinit, fbizdate, fdatasources", ", 'A', '1', DATE '2020-01-01', 'bybank'");
        channel(40022, "online", "OS");
        OperationResult result = go("commitbe", new LetterCreditCommitBeValidator(), 40021L, 40022L);
        assertFalse(result.isSuccess());
        String errors = errors(result);
        assertEquals(1, result.getErrors().stream().filter(e -> e.startsWith("40021")).count(), errors);
        assertTrue(errors.contains("请选择交易渠道为银企直联的单据"), errors);
        assertEquals(5, result.getErrors().stream().filter(e -> e.startsWith("40022")).count(), errors);
        assertTrue(errors.contains("请选择已审核的单据") && errors.contains("不能重复提交") && errors.contains("初始化为否")
                && errors.contains("应晚于当前日期") && errors.contains("不允许再次提交银企直联"), errors);
    }

    @Test
    void onlineSubmitValidatorListsMissingFieldsOfOnlineBillsOnly() {
        lc(40031, "", "");
        channel(40031, "offline", " ");
        lc(40032, ", fvaliddate, flastdate, fdays, fpaymenttype", ", DATE '2099-01-01', DATE '2099-02-01', 5, 'sight'");
        channel(40032, "online", " ");
        OperationResult result = go("submit", new LetterCreditOnlineSubmitValidator(), 40031L, 40032L);
        assertEquals(List.of(40031L), result.getSuccessPkIds());
        String errors = errors(result);
        assertTrue(errors.contains("请按要求填写““受益人地址”,“到期地点”,“货物描述”,“贸易术语”,“手续费承担”,“业务联系方式””。"), errors);
        assertTrue(errors.contains("议付必须是开启状态") && errors.contains("到期地点不能为空") && errors.contains("最迟装期应早于或等于有效期")
                && errors.contains("合同信息分录不能为空"), errors);
        assertEquals(5, result.getErrors().size(), errors);
    }

    @Test
    void onlineTradeValidatorNeedsBankSuccessForOnlineLetters() {
        lc(40041, "", "");
        channel(40041, "online", "OS");
        lc(40042, "", "");
        channel(40042, "online", "TS");
        lc(40043, "", "");
        channel(40043, "offline", " ");
        OperationResult result = go("pusharrival", new LetterCreditOnlineTradeValidator(), 40041L, 40042L, 40043L);
        assertEquals(List.of(40042L, 40043L), result.getSuccessPkIds());
        assertEquals(List.of("40041: 交易渠道为银企互联时，只有“直联提交状态”为成功的才能操作“pusharrival”。"), result.getErrors());
    }

    @Test
    void pushArrivalValidatorNeedsRegisteredLetterWithAmountLeft() {
        lc(40051, ", fbillstatus, fcreditstatus, fnotarramount", ", 'C', 'registered', 600");
        lc(40052, ", fbillstatus, fcreditstatus, fnotarramount", ", 'C', 'changing', 0");
        OperationResult result = go("pusharrival", new LetterCreditPushArrivalValidator(), 40051L, 40052L);
        assertEquals(List.of(40051L), result.getSuccessPkIds());
        String errors = errors(result);
        assertTrue(errors.contains("40052: 只有已审核&已登记状态的信用证才能生成到单。") && errors.contains("40052: 信用证已经全部到单。"), errors);
        assertEquals(2, result.getErrors().size(), errors);
    }

    @Test
    void submitValidatorChecksRequiredFieldsAndDates() {
        lc(40061, ", fisforward, fforwarddays, fbizdate, fvaliddate", ", '1', 0, DATE '2099-02-01', DATE '2099-01-01'");
        sql("UPDATE t_lc_lettercredit SET fbenefiterother = ' ' WHERE fid = 40061");
        channel(40061, "offline", " ");
        lc(40062, ", fcreditno, fbizdate, fvaliddate, ftotalarramount", ", 'CN40062', DATE '2099-01-01', DATE '2099-01-01', 300");
        channel(40062, "offline", " ");
        OperationResult result = go("submit", new LetterCreditSubmitValidator(), 40061L, 40062L);
        assertEquals(List.of(40062L), result.getSuccessPkIds());
        String errors = errors(result);
        assertTrue(errors.contains("请按要求填写“信用证号”") && errors.contains("请填写“受益人”") && errors.contains("请填写“远期天数”")
                && errors.contains("有效期应晚于开证日期"), errors);
        assertEquals(4, result.getErrors().size(), errors);
    }

    @Test
    void unAuditValidatorRefusesChangedInitAndSubmittedLetters() {
        lc(40071, ", fcreditno, fisinit", ", 'CN40071', '1'");
        channel(40071, "online", "OS");
        sql("INSERT INTO t_lc_bizapply (fid, fbillno, fbiztype, flettercredit) VALUES (40071, 'BA40071', 'edit', 40071)");
        lc(40072, "", "");
        channel(40072, "offline", "OS");
        OperationResult result = go("unaudit", new LetterCreditUnAuditValidator(), 40071L, 40072L);
        assertEquals(List.of(40072L), result.getSuccessPkIds());
        String errors = errors(result);
        assertTrue(errors.contains("信用证号“CN40071”已存在下游改证业务申请") && errors.contains("初始化生成的信用证开证单据")
                && errors.contains("单据已提交银企，不能反审核"), errors);
        assertEquals(3, result.getErrors().size(), errors);
    }

    // ---- rules the jobs rest on

    @Test
    void commitRejectsBatchWithSubmittedBillAndUndoesStatusWhenRequestFails() {
        lc(40101, "", "");
        channel(40101, "online", " ");
        lc(40102, "", "");
        channel(40102, "online", "OS");
        OperationResult batch = go("commitbe", new LetterCreditCommitBeService(), 40101L, 40102L);
        assertTrue(!batch.isSuccess() && errors(batch).contains("存在未处理完成的“开证”业务单据"), errors(batch));
        assertEquals(" ", value("SELECT fbebankstatus FROM t_lc_lettercredit_b WHERE fid = 40101"));
        sql("UPDATE t_lc_lettercredit SET forg = NULL WHERE fid = 40101"); // the request needs the org
        assertFalse(go("commitbe", new LetterCreditCommitBeService(), 40101L).isSuccess());
        assertEquals(" ", value("SELECT fbebankstatus FROM t_lc_lettercredit_b WHERE fid = 40101"));
    }

    @Test
    void citicBankNeedsFileServerOfTheBillsOrg() {
        lc(40111, ", fbillstatus, fbizdate", ", 'C', DATE '2099-01-01'");
        sql("UPDATE t_lc_lettercredit SET fbank = 40002 WHERE fid = 40111");
        channel(40111, "online", " ");
        OperationResult missing = go("commitbe", new LetterCreditCommitBeValidator(), 40111L);
        assertEquals(List.of("40111: “文件服务器地址”为空，请先到系统参数中配置“文件服务器”信息。"), missing.getErrors());
        sql("INSERT INTO t_tmc_appparam (fappid, forgid, fkey, fvalue) VALUES ('lc', 40000, 'sftpurl', 'sftp://files40')");
        OperationResult result = go("commitbe", new LetterCreditCommitBeValidator(), 40111L);
        assertTrue(result.isSuccess(), result.toString());
        assertTrue(go("commitbe", new LetterCreditCommitBeService(), 40111L).isSuccess());
        assertTrue(value("SELECT fbody FROM t_eb_bankrequest WHERE fbatchseqid = '40111'").toString().contains("sftp://files40"));
    }

    @Test
    void deleteWithoutOwnLimitOccupiesApplicationLimitAgain() {
        lc(40121, ", fcreditapplyno", ", 'BA40121'");
        sql("INSERT INTO t_lc_bizapply (fid, fbillno, fbillstatus, fbiztype, fcreditlimit, famount, famountscaleupper)"
                + " VALUES (40121, 'BA40121', 'C', 'open', 40000, 1000, 10)");
        assertTrue(go("delete", new LetterCreditDelService(), 40121L).isSuccess());
        assertEquals(0, new BigDecimal("1100").compareTo((BigDecimal) value("SELECT famount FROM t_cfm_creditlimituse"
                + " WHERE fsrcentity = 'lc_bizapply' AND fsrcbillid = 40121 AND fstatus = 'cancelreturn'")));
    }

    @Test
    void pushArrivalSumsTracedArrivalsAndHonoursOrgBeneficiaryParameter() {
        lc(40131, ", fbillstatus, fcreditstatus, fnotarramount, famountscaleupper", ", 'C', 'registered', 100, 10");
        sql("INSERT INTO t_lc_arrival (fid, fbillno, flettercredit, farrivalamount) VALUES (40131, 'A40131', 40131, 600)",
                "INSERT INTO t_lc_arrival (fid, fbillno, flettercredit, farrivalamount) VALUES (40132, 'A40132', 40131, 499)",
                "INSERT INTO t_bos_botp_link (fsrcentity, fsrcid, ftgtentity, ftgtid) VALUES ('lc_lettercredit', 40131, 'lc_arrival', 40131)",
                "INSERT INTO t_bos_botp_link (fsrcentity, fsrcid, ftgtentity, ftgtid) VALUES ('lc_lettercredit', 40131, 'lc_arrival', 40132)");
        assertTrue(go("pusharrival", new LetterCreditPushArrivalValidator(), 40131L).isSuccess());
        sql("UPDATE t_lc_arrival SET farrivalamount = 500 WHERE fid = 40132");
        assertEquals(List.of("40131: 信用证已经全部到单。"), go("pusharrival", new LetterCreditPushArrivalValidator(), 40131L).getErrors());
        lc(40133, ", fbillstatus, fcreditstatus, fnotarramount, fbenefitertype", ", 'C', 'registered', 100, 'bos_org'");
        assertTrue(go("pusharrival", new LetterCreditPushArrivalValidator(), 40133L).isSuccess());
        sql("INSERT INTO t_tmc_appparam (fappid, forgid, fkey, fvalue) VALUES ('lc', 40000, 'reccomppresent', 'true')");
        assertEquals(List.of("40133: 只能收证交单生成到单。"), go("pusharrival", new LetterCreditPushArrivalValidator(), 40133L).getErrors());
    }

    @Test
    void submitWarnsWhenDepositPlusUsedLimitExceedsAmountUntilConfirmed() {
        lc(40141, ", fcreditno, fcreditlimit, fsuretymoney", ", 'CN40141', 40000, 300");
        occupy(40141, "800");
        OperationResult warned = go("submit", new LetterCreditSubmitValidator(), 40141L);
        assertEquals(List.of("40141: 授信占用金额 + 保证金金额已超出开证金额，是否继续？"), warned.getErrors());
        OperateOption confirmed = OperateOption.create();
        confirmed.setVariableValue("after_credit_surety_amt_confirm", "true");
        assertTrue(run("submit", "lc_lettercredit", new Object[]{40141L}, confirmed, new LetterCreditSubmitValidator()).isSuccess());
    }

    @Test
    void changeSaveSkipsApplicationAndSuretyChecksByOptionButNotCreditNumber() {
        lc(40151, ", fcreditapplyno, fsuretymoney, fcreditno", ", 'BA40151', -1, 'CN40151'");
        lc(40152, ", fcreditno", ", 'CN40151'");
        OperationResult plain = go("save", new LetterCreditChangeSaveValidator(), 40151L);
        assertEquals(3, plain.getErrors().size(), errors(plain));
        assertTrue(errors(plain).contains("开证申请单状态异常") && errors(plain).contains("保证金金额不能小于0"), errors(plain));
        OperateOption option = OperateOption.create();
        option.setVariableValue("auditPush", "false");
        option.setVariableValue("op_history_key", "true");
        OperationResult result = run("save", "lc_lettercredit", new Object[]{40151L}, option, new LetterCreditChangeSaveValidator());
        assertEquals(List.of("40151: 信用证号值“CN40151”已存在，请输入其他值。"), result.getErrors());
    }
}
