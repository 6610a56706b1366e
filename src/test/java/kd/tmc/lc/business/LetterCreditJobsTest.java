/*
 * Drives the letter-of-credit operation services and validators through Jobs.run against seeded
 * tables, then checks the rows and errors they leave behind. A BeforeAll step seeds shared base
 * data once: an org, a currency, a credit limit, two bank categories with their financial
 * institutions, an account and direct-connect settings. Every letter made by lc points at that
 * base data. Each test inserts its own letters, applications and limit rows under distinct ids, so
 * one test's rows never stand in for another's. The helpers lc, occupy, link and param write rows,
 * go runs one operation with one plugin, and fails checks the error list.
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
import kd.bos.orm.DataStore;
import kd.tmc.fbp.common.helper.CreditLimitServiceHelper;
import kd.tmc.fbp.common.helper.TmcParameterHelper;
import kd.tmc.lc.business.opservice.lettercredit.LetterCreditAutoCloseService;
import kd.tmc.lc.business.opservice.lettercredit.LetterCreditCommitBeService;
import kd.tmc.lc.business.opservice.lettercredit.LetterCreditDelService;
import kd.tmc.lc.business.validate.lettercredit.LetterCreditChangeSaveValidator;
import kd.tmc.lc.business.validate.lettercredit.LetterCreditCommitBeValidator;
import kd.tmc.lc.business.validate.lettercredit.LetterCreditOnlineSubmitValidator;
import kd.tmc.lc.business.validate.lettercredit.LetterCreditOnlineTradeValidator;
import kd.tmc.lc.business.validate.lettercredit.LetterCreditPushArrivalValidator;
import kd.tmc.lc.business.validate.lettercredit.LetterCreditSubmitValidator;
import kd.tmc.lc.business.validate.lettercredit.LetterCreditUnAuditValidator;

/** Letter-of-credit (lc_lettercredit) jobs, started as the host starts them. Ids 40000-49999. */
class LetterCreditJobsTest {

    /**
     * Runs once before every test in the class, so these rows are shared by all of them and no
     * test may rely on changing them.
     */
    @BeforeAll
    static void baseData() {
        CreditLimitServiceHelper.getCreditUseBill(0L, "lc_lettercredit"); // creates the use table
        TmcParameterHelper.getAppStringParameter("lc", 0L, "sftpurl"); // creates the parameter table
        // Org 40000 is the org of every letter lc inserts. Bank categories 40000 and 2 each get a
        // financial institution (40000 and 40002) and a direct-connect setting whose default
        // account is 40000, whose number ACC40 the commit test later finds in the request body.
        // Only the category-2 row uses MERGE keyed on fid, so it is kept if it already exists; the
        // other rows are plain inserts.
        sql("INSERT INTO t_bos_org (fid, fnumber, funiformsocialcreditcode) VALUES (40000, 'O40', '91X40')",
                "INSERT INTO t_bd_currency (fid, fnumber) VALUES (40000, 'CNY')",
                "INSERT INTO t_cfm_creditlimit (fid, fnumber) VALUES (40000, 'CL40')",
                "MERGE INTO t_bd_bankcgsetting (fid, fnumber) KEY(fid) VALUES (2, 'CNCB')",
                "INSERT INTO t_bd_bankcgsetting (fid, fnumber) VALUES (40000, 'B40')",
                "INSERT INTO t_bd_finorginfo (fid, fnumber, fbank_cate) VALUES (40000, 'F40', 40000)",
                "INSERT INTO t_bd_finorginfo (fid, fnumber, fbank_cate) VALUES (40002, 'F42', 2)",
                "INSERT INTO t_bd_accountbanks (fid, fnumber) VALUES (40000, 'ACC40')",
                "INSERT INTO t_lc_directconnset (fid, forg, fbank_cate, fdefaultaccount) VALUES (40000, 40000, 40000, 40000)",
                "INSERT INTO t_lc_directconnset (fid, forg, fbank_cate, fdefaultaccount) VALUES (40002, 40000, 2, 40000)");
    }

    /** Letter of org 40000, CNY, bank F40, amount 1000; channel null: no _b row; cols/vals start with ", ". */
    private static void lc(long id, String channel, String bankStatus, String cols, String vals) {
        // cols and vals are spliced in raw after the fixed columns, so both must be empty or start
        // with a comma and list the same number of entries. The bill number is always "LC" plus
        // the id, and the commit test expects LC40002 in the bank request body.
        sql("INSERT INTO t_lc_lettercredit (fid, fbillno, forg, fcurrency, fbank, famount, fbenefiterother" + cols
                + ") VALUES (" + id + ", 'LC" + id + "', 40000, 40000, 40000, 1000, 'ACME'" + vals + ")");
        // bankStatus is quoted as given, so " " stores a one-space status rather than null. Tests
        // that read bankStatus must therefore pass a channel.
        if (channel != null) {
            sql("INSERT INTO t_lc_lettercredit_b (fid, ftradechannel, fbebankstatus) VALUES (" + id + ", '" + channel
                    + "', '" + bankStatus + "')");
        }
    }

    /**
     * Each call gets a fresh OperateOption. Callers pass the ids as long literals such as 40001L.
     */
    private static OperationResult go(String op, Object plugin, Object... ids) {
        return run(op, "lc_lettercredit", ids, OperateOption.create(), plugin);
    }

    /** The result has n errors, containing each text. */
    private static void fails(OperationResult result, int n, String... texts) {
        // The joined text serves both as the assertion message and as the haystack for the
        // substring checks. Each expected text only has to appear somewhere in the list, and one
        // error may satisfy several texts.
        String errors = String.join("|", result.getErrors());
        // The count is checked first, so an extra or missing error fails the test even when every
        // expected text is found.
        assertEquals(n, result.getErrors().size(), errors);
        for (String text : texts) {
            assertTrue(errors.contains(text), text + " not in " + errors);
        }
    }

    /**
     * The use row's fid and fsrcbillid both equal the letter id, so a letter can get only one
     * occupation here. The amount is spliced in unquoted and must be a numeric literal.
     */
    private static void occupy(long id, String amount) {
        sql("INSERT INTO t_cfm_creditlimituse (fid, fcreditlimit, fsrcentity, fsrcbillid, famount, fstatus)"
                + " VALUES (" + id + ", 40000, 'lc_lettercredit', " + id + ", " + amount + ", 'occupy')");
    }

    /**
     * Writes one source-to-target trace row. The delete test checks that such rows are removed,
     * and the push-arrival test uses them to attach arrivals to a letter.
     */
    private static void link(String src, long srcId, String tgt, long tgtId) {
        sql("INSERT INTO t_bos_botp_link (fsrcentity, fsrcid, ftgtentity, ftgtid) VALUES ('" + src + "', " + srcId + ", '" + tgt + "', " + tgtId + ")");
    }

    /**
     * Parameters are stored for app lc and org 40000 only, matching the org of every letter lc
     * creates. Rows added here stay for later tests in the class.
     */
    private static void param(String key, String value) {
        sql("INSERT INTO t_tmc_appparam (fappid, forgid, fkey, fvalue) VALUES ('lc', 40000, '" + key + "', '" + value + "')");
    }

    /**
     * The value is cast to String from the _b row, so this is only meaningful for letters created
     * with a channel.
     */
    private static String bankStatus(long id) {
        return (String) value("SELECT fbebankstatus FROM t_lc_lettercredit_b WHERE fid = ?", id);
    }

    @Test
    void autoCloseClosesLetterReturnsLimitAndReleasesGuarantees() {
        lc(40001, null, null, ", fcreditstatus, fcreditlimit", ", 'registered', 40000");
        occupy(40001, "1000");
        sql("INSERT INTO t_gm_guaranteeuse (fid, fgamount, fgsrcbillid) VALUES (40001, 500, 40001)");
        // The limit use of 40001 starts with an occupation of 1000, and a 500 guarantee use points
        // at the letter.
        OperationResult result = go("close", new LetterCreditAutoCloseService(), 40001L);
        assertTrue(result.isSuccess(), result.toString());
        assertEquals("closed", value("SELECT fcreditstatus FROM t_lc_lettercredit WHERE fid = 40001"));
        assertEquals("1", value("SELECT fisclosed FROM t_lc_lettercredit WHERE fid = 40001"));
        // The 1000 occupied above must be fully released for the letter's use rows to sum to 0.
        amount("0", "SELECT SUM(famount) FROM t_cfm_creditlimituse WHERE fsrcentity = 'lc_lettercredit' AND fsrcbillid = 40001");
        assertEquals(0L, value("SELECT COUNT(*) FROM t_gm_guaranteeuse WHERE fgsrcbillid = 40001"));
    }

    @Test
    void commitBeSendsOpeningToBankAndMarksSubmitted() {
        // A bank status of a single space and a 2099 business date give the service a letter it
        // accepts for sending.
        lc(40002, "online", " ", ", fbizdate, fstartplace, fdestination", ", DATE '2099-01-01', 'SHANGHAI', 'HAMBURG'");
        // A three-decimal amount lets the body check show that 1234.567 is sent as 1234.56, not
        // 1234.57, so it is cut to two places rather than rounded.
        sql("UPDATE t_lc_lettercredit SET famount = 1234.567 WHERE fid = 40002");
        OperationResult result = go("commitbe", new LetterCreditCommitBeService(), 40002L);
        assertTrue(result.isSuccess(), result.toString());
        assertEquals("OS", bankStatus(40002));
        assertNotNull(value("SELECT fsubmittime FROM t_lc_lettercredit_b WHERE fid = 40002"));
        // The request is found by fbatchseqid equal to the letter id as text. get(0) throws if the
        // service wrote no request.
        Object[] request = DataStore.select("SELECT fstatus, fbiztype, fbody FROM t_eb_bankrequest WHERE fbatchseqid = '40002'").get(0);
        assertEquals(List.of("TS", "openCredit"), List.of(request[0], request[1]));
        String body = request[2].toString();
        assertTrue(body.contains("1234.56") && !body.contains("1234.57") && body.contains("LC40002") && body.contains("ACC40"), body);
        // The start and destination places must appear under the JSON keys deliveryPort and
        // termini.
        assertTrue(body.contains("\"deliveryPort\":\"SHANGHAI\"") && body.contains("\"termini\":\"HAMBURG\""), body);
    }

    @Test
    void deleteUndoesLimitLinksOnlineMatchAndResubmitFlag() {
        // 40003 carries a limit, an application number BA40003, an online-result source and a
        // resubmit source number naming 40004's bill number, LC40004.
        lc(40003, null, null, ", fcreditlimit, fcreditapplyno, fsourcebilltype, fresubmitsrcno", ", 40000, 'BA40003', 'lc_onlineresult', 'LC40004'");
        // 40004 is not among the deleted ids. Only its fisresubmit flag is expected to fall from 1
        // to 0 because 40003 named it as resubmit source.
        lc(40004, null, null, ", fisresubmit", ", '1'");
        // 40005's online result is gone
        lc(40005, null, null, ", fsourcebilltype", ", 'lc_onlineresult'");
        occupy(40003, "1000");
        sql("INSERT INTO t_lc_bizapply (fid, fbillno, fbillstatus, fbiztype) VALUES (40003, 'BA40003', 'C', 'open')",
                "INSERT INTO t_lc_onlineresult (fid, flcbillno, fisregister) VALUES (40003, 'LC40003', '1')");
        link("lc_bizapply", 40003, "lc_lettercredit", 40003);
        // 40005 claims an online-result source with no online-result row, and its delete must
        // still succeed.
        OperationResult result = go("delete", new LetterCreditDelService(), 40003L, 40005L);
        assertTrue(result.isSuccess(), result.toString());
        assertEquals(0L, value("SELECT COUNT(*) FROM t_lc_lettercredit WHERE fid IN (40003, 40005)"));
        assertEquals(0L, value("SELECT COUNT(*) FROM t_cfm_creditlimituse WHERE fsrcbillid = 40003"));
        assertEquals(0L, value("SELECT COUNT(*) FROM t_bos_botp_link WHERE ftgtid = 40003"));
        // The two columns are concatenated: "0 " means the register flag is now 0 and the bill
        // number is a single space, so the online result no longer names LC40003.
        assertEquals("0 ", value("SELECT fisregister || flcbillno FROM t_lc_onlineresult WHERE fid = 40003"));
        assertEquals("0", value("SELECT fisresubmit FROM t_lc_lettercredit WHERE fid = 40004"));
    }

    @Test
    void changeSaveValidatorNeedsAmountBankAuditedApplicationAndMatchingMargin() {
        lc(40011, null, null, ", fbillstatus, fcreditapplyno", ", 'C', 'BA40011'");
        // Zero amount, no bank and an application in status B rather than C give 40011 three
        // errors.
        sql("UPDATE t_lc_lettercredit SET famount = 0, fbank = NULL WHERE fid = 40011",
                "INSERT INTO t_lc_bizapply (fid, fbillno, fbillstatus, fbiztype) VALUES (40011, 'BA40011', 'B', 'open')");
        // 40012 is the one valid bill; with amount 1000 and 400 already arrived, its not-arrived
        // amount is saved as 1000 - 400 = 600.
        lc(40012, null, null, ", fbillstatus, ftotalarramount", ", 'C', 400");
        // Limit 45900 holds only 100 while 45013 asks for 300, which produces the shortage message
        // with both numbers.
        sql("INSERT INTO t_cfm_creditlimit (fid, fnumber, famount) VALUES (45900, 'CL45900', 100)");
        lc(45013, null, null, ", fbillstatus, fcreditlimit, fcreditamount", ", 'A', 45900, 300");
        // 48011 lists 4 in fguarantee with no margin amount. 48012 has margin 100 with fguarantee
        // 1. 48013 has both, but its surety entry is in USD (48001) while fsuretycur is 40000.
        lc(48011, null, null, ", fbillstatus, fguarantee", ", 'C', ',4,'");
        lc(48012, null, null, ", fbillstatus, fguarantee, fsuretymoney", ", 'C', '1', 100");
        lc(48013, null, null, ", fbillstatus, fguarantee, fsuretymoney, fsuretycur", ", 'C', '1,4', 100, 40000");
        sql("INSERT INTO t_bd_currency (fid, fnumber) VALUES (48001, 'USD')",
                "INSERT INTO t_lc_lettercredit_entry_surety (fentryid, fid, fseq, fsuretycurrency) VALUES (48013, 48013, 1, 48001)");
        OperationResult result = go("save", new LetterCreditChangeSaveValidator(), 40011L, 40012L, 45013L, 48011L, 48012L, 48013L);
        assertEquals(List.of(40012L), result.getSuccessPkIds());
        // Seven errors: three from 40011 plus one each from 45013, 48011, 48012 and 48013.
        fails(result, 7, "请填写“金额”", "请填写“开证行”", "开证申请单状态异常", "授信额度不足：可用额度 100，需占用 300",
                "48011: 保证方式包含保证金时", "48012: 存在保证金时", "48013: 保证金明细的币种与保证金币种不一致");
        amount("600", "SELECT fnotarramount FROM t_lc_lettercredit WHERE fid = 40012");
    }

    @Test
    void commitBeValidatorChecksChannelStatusAndDate() {
        lc(40021, "offline", " ", "", "");
        // 40022 is online but already at OS, in status A, marked initial, dated 2020 and sourced
        // bybank. Each of these gives one error, which with 40021's offline channel makes six.
        lc(40022, "online", "OS", ", fbillstatus, fisinit, fbizdate, fdatasources", ", 'A', '1', DATE '2020-01-01', 'bybank'");
        OperationResult result = go("commitbe", new LetterCreditCommitBeValidator(), 40021L, 40022L);
        fails(result, 6, "40021: 请选择交易渠道为银企直联的单据", "40022: 请选择已审核的单据", "40022: 单据已提交银企直联",
                "40022: 如果交易渠道为银企直联，初始化为否", "40022: 如果交易渠道为“银企直联”，“开证日期”应晚于", "40022: 由在线查询登记信用证生成");
    }

    @Test
    void onlineSubmitValidatorListsMissingFieldsOfOnlineBillsOnly() {
        lc(40031, "offline", " ", "", "");
        // 40032's validity date falls before its last shipment date, and other required online
        // fields are left empty. 40031 is offline and is skipped by this validator.
        lc(40032, "online", " ", ", fvaliddate, flastdate, fdays, fpaymenttype", ", DATE '2099-01-01', DATE '2099-02-01', 5, 'sight'");
        OperationResult result = go("submit", new LetterCreditOnlineSubmitValidator(), 40031L, 40032L);
        assertEquals(List.of(40031L), result.getSuccessPkIds());
        // All five errors come from 40032.
        fails(result, 5, "请按要求填写““受益人地址”,“到期地点”,“货物描述”,“贸易术语”,“手续费承担”,“业务联系方式””。",
                "议付必须是开启状态", "到期地点不能为空", "最迟装期应早于或等于有效期", "合同信息分录不能为空");
    }

    @Test
    void onlineTradeValidatorNeedsBankSuccessForOnlineLetters() {
        lc(40041, "online", "OS", "", "");
        lc(40042, "online", "TS", "", "");
        lc(40043, "offline", " ", "", "");
        // Of the three letters, only 40041 is online at OS. Online at TS and offline both pass,
        // and the single error is compared whole, operation key included.
        OperationResult result = go("pusharrival", new LetterCreditOnlineTradeValidator(), 40041L, 40042L, 40043L);
        assertEquals(List.of(40042L, 40043L), result.getSuccessPkIds());
        assertEquals(List.of("40041: 交易渠道为银企互联时，只有“直联提交状态”为成功的才能操作“pusharrival”。"), result.getErrors());
    }

    @Test
    void pushArrivalValidatorNeedsRegisteredLetterWithAmountLeft() {
        // 40051 is registered with 600 still to arrive. 40052 is changing with 0 left and trips
        // both checks.
        lc(40051, null, null, ", fbillstatus, fcreditstatus, fnotarramount", ", 'C', 'registered', 600");
        lc(40052, null, null, ", fbillstatus, fcreditstatus, fnotarramount", ", 'C', 'changing', 0");
        OperationResult result = go("pusharrival", new LetterCreditPushArrivalValidator(), 40051L, 40052L);
        assertEquals(List.of(40051L), result.getSuccessPkIds());
        fails(result, 2, "40052: 只有已审核&已登记状态的信用证才能生成到单。", "40052: 信用证已经全部到单。");
    }

    @Test
    void submitValidatorChecksRequiredFieldsDatesAndCreditPlusMargin() {
        // 40061 is forward with no days, dated after its validity date, and lacks a credit number.
        // Blanking the beneficiary to a space adds a fourth error. 40062 passes with equal dates.
        lc(40061, "offline", " ", ", fisforward, fbizdate, fvaliddate", ", '1', DATE '2099-02-01', DATE '2099-01-01'");
        sql("UPDATE t_lc_lettercredit SET fbenefiterother = ' ' WHERE fid = 40061");
        lc(40062, "offline", " ", ", fcreditno, fbizdate, fvaliddate", ", 'CN40062', DATE '2099-01-01', DATE '2099-01-01'");
        OperationResult result = go("submit", new LetterCreditSubmitValidator(), 40061L, 40062L);
        assertEquals(List.of(40062L), result.getSuccessPkIds());
        fails(result, 4, "请按要求填写“信用证号”", "请填写“受益人”", "请填写“远期天数”", "有效期应晚于开证日期");
        // with no use record the letter's own credit amount counts; 40065 has a record, which counts instead
        String cols = ", fcreditlimit, fguarantee, fsuretymoney, fcreditamount";
        // The helper letters all have amount 1000. 40063: 900 + 100 = 1000 passes. 40064: 950 +
        // 100 = 1050 fails. For 40065, the 900 occupied replaces its 950, so 900 + 100 = 1000
        // passes.
        lc(40063, null, null, cols, ", 40000, '4', 100, 900");
        lc(40064, null, null, cols, ", 40000, '4', 100, 950");
        lc(40065, null, null, cols, ", 40000, '4', 100, 950");
        occupy(40065, "900");
        result = go("submit", new LetterCreditSubmitValidator(), 40063L, 40064L, 40065L);
        assertEquals(List.of(40063L, 40065L), result.getSuccessPkIds());
        fails(result, 1, "40064: 授信占用金额 + 保证金金额");
    }

    @Test
    void unAuditValidatorRefusesChangedInitAndSubmittedLetters() {
        // 40071 is online at OS, marked initial, and has an edit application pointing at it by id.
        // That gives three errors; 40072 is offline and passes.
        lc(40071, "online", "OS", ", fcreditno, fisinit", ", 'CN40071', '1'");
        sql("INSERT INTO t_lc_bizapply (fid, fbillno, fbiztype, flettercredit) VALUES (40071, 'BA40071', 'edit', 40071)");
        lc(40072, "offline", "OS", "", "");
        OperationResult result = go("unaudit", new LetterCreditUnAuditValidator(), 40071L, 40072L);
        assertEquals(List.of(40072L), result.getSuccessPkIds());
        fails(result, 3, "信用证号“CN40071”已存在下游改证业务申请", "初始化生成的信用证开证单据", "单据已提交银企，不能反审核");
    }

    // ---- rules the jobs rest on

    @Test
    void commitRejectsBatchWithSubmittedBillAndUndoesStatusWhenRequestFails() {
        lc(40101, "online", " ", "", "");
        lc(40102, "online", "OS", "", "");
        // 40102 already at OS makes the whole batch fail with one error, and 40101's status must
        // stay a space.
        fails(go("commitbe", new LetterCreditCommitBeService(), 40101L, 40102L), 1, "存在未处理完成的“开证”业务单据");
        assertEquals(" ", bankStatus(40101));
        // The second commit must fail and still leave 40101's status at a space, so a failed
        // request does not leave the status changed.
        sql("UPDATE t_lc_lettercredit SET forg = NULL WHERE fid = 40101"); // the request needs the org
        assertFalse(go("commitbe", new LetterCreditCommitBeService(), 40101L).isSuccess());
        assertEquals(" ", bankStatus(40101));
    }

    @Test
    void citicBankNeedsFileServerOfTheBillsOrg() {
        lc(40111, "online", " ", ", fbillstatus, fbizdate", ", 'C', DATE '2099-01-01'");
        // Bank 40002 has category 2, whose direct-connect setting is 40002. For such a bank the
        // validator needs the lc sftpurl parameter of org 40000.
        sql("UPDATE t_lc_lettercredit SET fbank = 40002 WHERE fid = 40111");
        fails(go("commitbe", new LetterCreditCommitBeValidator(), 40111L), 1, "“文件服务器地址”为空");
        param("sftpurl", "sftp://files40");
        assertTrue(go("commitbe", new LetterCreditCommitBeValidator(), 40111L).isSuccess());
        assertTrue(go("commitbe", new LetterCreditCommitBeService(), 40111L).isSuccess());
        // The configured URL has to reach the bank request body.
        assertTrue(value("SELECT fbody FROM t_eb_bankrequest WHERE fbatchseqid = '40111'").toString().contains("sftp://files40"));
    }

    @Test
    void deleteGivesApplicationsTheirPreOccupationBack() {
        // Each application was pre-occupied and then fully returned, so both net to 0 before the
        // delete: 1000 - 1000 and 450 - 450.
        sql("INSERT INTO t_lc_bizapply (fid, fbillno, fbillstatus, fbiztype, fcreditlimit, famount)"
                + " VALUES (49001, 'BA49001', 'C', 'open', 40000, 1000), (49002, 'BA49002', 'C', 'open', 40000, 500)",
                "INSERT INTO t_cfm_creditlimituse (fid, fcreditlimit, fsrcentity, fsrcbillid, famount, fstatus) VALUES"
                + " (49011, 40000, 'lc_bizapply', 49001, 1000, 'preoccupy'), (49012, 40000, 'lc_bizapply', 49001, -1000, 'return'),"
                + " (49021, 40000, 'lc_bizapply', 49002, 450, 'preoccupy'), (49022, 40000, 'lc_bizapply', 49002, -450, 'return')");
        lc(49001, null, null, ", fcreditapplyno, fcreditlimit", ", 'BA49001', 40000");
        lc(49002, null, null, ", fcreditapplyno", ", 'BA49002'"); // limit cleared, then saved
        lc(49003, null, null, "", ""); // limit cleared, not saved
        occupy(49001, "1000");
        occupy(49002, "450");
        occupy(49003, "300");
        // A plain save with no extra plugin runs between the inserts and the delete.
        assertTrue(run("save", "lc_lettercredit", new Object[]{49002L}, OperateOption.create()).isSuccess());
        assertTrue(go("delete", new LetterCreditDelService(), 49001L, 49002L, 49003L).isSuccess());
        // After the delete, 49001 is back at 1000, and 49002 at 450, which is its pre-occupation,
        // not its amount of 500.
        amount("1000", "SELECT SUM(famount) FROM t_cfm_creditlimituse WHERE fsrcentity = 'lc_bizapply' AND fsrcbillid = 49001");
        amount("450", "SELECT SUM(famount) FROM t_cfm_creditlimituse WHERE fsrcentity = 'lc_bizapply' AND fsrcbillid = 49002");
        assertEquals(0L, value("SELECT COUNT(*) FROM t_cfm_creditlimituse WHERE fsrcentity = 'lc_lettercredit'"
                + " AND fsrcbillid IN (49001, 49002, 49003)"));
    }

    @Test
    void pushArrivalSumsTracedArrivalsAndHonoursOrgBeneficiaryParameter() {
        // fnotarramount is 100 and famountscaleupper is 10.
        lc(40131, null, null, ", fbillstatus, fcreditstatus, fnotarramount, famountscaleupper", ", 'C', 'registered', 100, 10");
        for (long arrival : new long[]{40131, 40132}) {
            sql("INSERT INTO t_lc_arrival (fid, fbillno, flettercredit, farrivalamount) VALUES (" + arrival + ", 'A', 40131, 550)");
            link("lc_lettercredit", 40131, "lc_arrival", arrival);
        }
        // The two traced arrivals sum to 550 + 550 = 1100 and are refused as fully arrived. After
        // the update, 549 + 550 = 1099 passes while fnotarramount stays 100, so the check sums the
        // linked arrivals.
        fails(go("pusharrival", new LetterCreditPushArrivalValidator(), 40131L), 1, "40131: 信用证已经全部到单。");
        sql("UPDATE t_lc_arrival SET farrivalamount = 549 WHERE fid = 40132");
        assertTrue(go("pusharrival", new LetterCreditPushArrivalValidator(), 40131L).isSuccess());
        // 40133's beneficiary type is bos_org. It passes until reccomppresent is set to true for
        // org 40000, after which it is refused with one error.
        lc(40133, null, null, ", fbillstatus, fcreditstatus, fnotarramount, fbenefitertype", ", 'C', 'registered', 100, 'bos_org'");
        assertTrue(go("pusharrival", new LetterCreditPushArrivalValidator(), 40133L).isSuccess());
        param("reccomppresent", "true");
        fails(go("pusharrival", new LetterCreditPushArrivalValidator(), 40133L), 1, "40133: 只能收证交单生成到单。");
    }
}
