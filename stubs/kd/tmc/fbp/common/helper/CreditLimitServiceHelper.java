/* Stand-in for the treasury base's CreditLimitServiceHelper: credit-limit use, return and check, kept in t_cfm_creditlimituse. */
package kd.tmc.fbp.common.helper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.orm.DataStore;
import kd.tmc.fbp.common.model.CreditLimitF7ResBean;
import kd.tmc.fbp.common.model.CreditLimitInfo;
import kd.tmc.fbp.common.model.CreditLimitUseBean;

public class CreditLimitServiceHelper {

    private static final BigDecimal HUNDRED = new BigDecimal(100);
    private static final DynamicObjectType USE_TYPE = new DynamicObjectType("cfm_creditlimituse", "t_cfm_creditlimituse");

    static {
        DataStore.execute("CREATE TABLE IF NOT EXISTS t_cfm_creditlimituse (fid BIGINT, fcreditlimit BIGINT,"
                + " fsrcentity VARCHAR(100), fsrcbillid BIGINT, famount DECIMAL(23,10), fstatus VARCHAR(30))");
        USE_TYPE.getProperties().add(DynamicProperty.of("creditlimit", "long"));
        USE_TYPE.getProperties().add(DynamicProperty.of("bizcreditamount", "amount"));
        USE_TYPE.getProperties().add(DynamicProperty.of("creditratio", "decimal"));
    }

    /** Records the bean's occupation (bizAmt x creditRatio %), replacing the bill's earlier one. */
    public static void autoUseCreditLimit(CreditLimitUseBean bean) {
        deleteUse(bean.getSourceType(), bean.getPkId());
        DataStore.execute("INSERT INTO t_cfm_creditlimituse (fid, fcreditlimit, fsrcentity, fsrcbillid, famount, fstatus)"
                + " VALUES (?, ?, ?, ?, ?, ?)", DataStore.genId(), bean.getCreditLimitId(), bean.getSourceType(),
                bean.getPkId(), useAmount(bean), bean.isPreOccupy() ? "preoccupy" : "occupy");
    }

    /** Marks the bill's occupation as confirmed. */
    public static void confirmCreditLimit(DynamicObject bill, DynamicObject srcBill, boolean preOccupy, Date date) {
        DataStore.execute("UPDATE t_cfm_creditlimituse SET fstatus = 'confirm' WHERE fsrcentity = ? AND fsrcbillid = ?"
                + " AND fstatus IN ('occupy', 'preoccupy')", name(bill), bill.getLong("id"));
    }

    /** Drops every use record of the bill; with srcBill, occupies again what srcBill gave back. */
    public static CreditLimitInfo cancelCreditLimit(DynamicObject bill, DynamicObject srcBill, boolean preOccupy) {
        if (srcBill != null) {
            cancelReturnCreditLimit(bill, srcBill, preOccupy, returned(name(srcBill), srcBill.getLong("id")), null);
        }
        CreditLimitInfo info = new CreditLimitInfo();
        info.setId(bill.getLong("id"));
        info.setEntityName(name(bill));
        info.setPreOccupy(preOccupy);
        return cancelCreditLimit(info);
    }

    public static CreditLimitInfo cancelCreditLimit(CreditLimitInfo info) {
        int count = deleteUse(info.getEntityName(), info.getId());
        info.setMessage(count > 0 ? "credit limit use cancelled" : "no credit limit use to cancel");
        return info;
    }

    /**
     * Gives back part of occupyBill's occupation (all that is left when isLast); returns the amount given back.
     */
    public static BigDecimal returnCreditLimit(DynamicObject bill, DynamicObject occupyBill, boolean preOccupy,
            BigDecimal amount, Long srcBillId, boolean isLast, Date date) {
        DynamicObject limit = occupyBill.getDynamicObject("creditlimit");
        if (limit == null) {
            return BigDecimal.ZERO;
        }
        BigDecimal left = used(name(occupyBill), occupyBill.getLong("id"));
        BigDecimal back = isLast || amount == null || amount.compareTo(left) > 0 ? left : amount;
        if (back.signum() > 0) {
            insert(limit.getLong("id"), name(occupyBill), occupyBill.getLong("id"), back.negate(), "return");
        }
        return back;
    }

    /** Undoes a return: occupies the amount again for occupyBill, no more than occupyBill has given back. */
    public static void cancelReturnCreditLimit(DynamicObject bill, DynamicObject occupyBill, boolean preOccupy,
            BigDecimal amount, Long srcBillId) {
        DynamicObject limit = occupyBill.getDynamicObject("creditlimit");
        BigDecimal back = amount == null ? null : amount.min(returned(name(occupyBill), occupyBill.getLong("id")));
        if (limit != null && back != null && back.signum() != 0) {
            insert(limit.getLong("id"), name(occupyBill), occupyBill.getLong("id"), back, "cancelreturn");
        }
    }

    /** The bill's credit use: creditlimit, bizcreditamount (still used) and creditratio (% of the bill amount); null when none. */
    public static DynamicObject getCreditUseBill(Long billId, String entityName) {
        List<Object[]> rows = DataStore.select("SELECT MAX(fcreditlimit), SUM(famount) FROM t_cfm_creditlimituse"
                + " WHERE fsrcentity = ? AND fsrcbillid = ?",
                entityName, billId);
        if (rows.isEmpty() || rows.get(0)[1] == null) {
            return null;
        }
        BigDecimal amount = (BigDecimal) rows.get(0)[1];
        DynamicObject use = new DynamicObject(USE_TYPE);
        use.set("id", billId);
        use.set("creditlimit", ((Number) rows.get(0)[0]).longValue());
        use.set("bizcreditamount", amount);
        DynamicObject bill = DataStore.loadSingle(billId, entityName);
        BigDecimal billAmt = bill == null ? null : billAmount(bill);
        use.set("creditratio", billAmt == null || billAmt.signum() == 0 ? HUNDRED
                : amount.multiply(HUNDRED).divide(billAmt, 10, RoundingMode.HALF_UP));
        return use;
    }

    /** Fails when the bean's use exceeds the limit's amount less what other bills use. */
    public static CreditLimitF7ResBean validataCreditLimitAmt(CreditLimitUseBean bean) {
        CreditLimitF7ResBean res = new CreditLimitF7ResBean();
        res.setSuccess(true);
        DynamicObject limit = bean.getCreditLimitId() == null ? null
                : DataStore.loadSingle(bean.getCreditLimitId(), "cfm_creditlimit");
        if (limit == null) {
            return res;
        }
        List<Object[]> rows = DataStore.select("SELECT SUM(famount) FROM t_cfm_creditlimituse WHERE fcreditlimit = ?"
                + " AND NOT (fsrcentity = ? AND fsrcbillid = ?)", bean.getCreditLimitId(), bean.getSourceType(),
                bean.getPkId() == null ? 0L : bean.getPkId());
        BigDecimal used = rows.get(0)[0] == null ? BigDecimal.ZERO : (BigDecimal) rows.get(0)[0];
        BigDecimal available = nz(limit.getBigDecimal("amount")).subtract(used);
        BigDecimal need = useAmount(bean);
        if (need.compareTo(available) > 0) {
            res.setSuccess(false);
            res.setMsg(String.format("授信额度不足：可用额度 %s，需占用 %s。", available.stripTrailingZeros().toPlainString(),
                    need.stripTrailingZeros().toPlainString()));
        }
        return res;
    }

    private static BigDecimal useAmount(CreditLimitUseBean bean) {
        BigDecimal amt = nz(bean.getBizAmt());
        return bean.getCreditRatio() == null ? amt
                : amt.multiply(bean.getCreditRatio()).divide(HUNDRED, 10, RoundingMode.HALF_UP);
    }

    /** amount x (1 + amountscaleupper %), the bill amount a letter of credit occupies. */
    private static BigDecimal billAmount(DynamicObject bill) {
        if (bill.getDataEntityType().getProperty("amount") == null) {
            return null;
        }
        BigDecimal upper = bill.getDataEntityType().getProperty("amountscaleupper") == null ? BigDecimal.ZERO
                : nz(bill.getBigDecimal("amountscaleupper"));
        return nz(bill.getBigDecimal("amount")).multiply(BigDecimal.ONE.add(upper.divide(HUNDRED, 10, RoundingMode.HALF_UP)));
    }

    private static BigDecimal used(String entity, long billId) {
        List<Object[]> rows = DataStore.select("SELECT SUM(famount) FROM t_cfm_creditlimituse WHERE fsrcentity = ?"
                + " AND fsrcbillid = ?", entity, billId);
        return rows.get(0)[0] == null ? BigDecimal.ZERO : (BigDecimal) rows.get(0)[0];
    }

    /** What the bill has given back and not yet occupied again. */
    private static BigDecimal returned(String entity, long billId) {
        List<Object[]> rows = DataStore.select("SELECT -SUM(famount) FROM t_cfm_creditlimituse WHERE fsrcentity = ?"
                + " AND fsrcbillid = ? AND fstatus IN ('return', 'cancelreturn')", entity, billId);
        return rows.get(0)[0] == null ? BigDecimal.ZERO : (BigDecimal) rows.get(0)[0];
    }

    private static void insert(long limitId, String entity, long billId, BigDecimal amount, String status) {
        DataStore.execute("INSERT INTO t_cfm_creditlimituse (fid, fcreditlimit, fsrcentity, fsrcbillid, famount, fstatus)"
                + " VALUES (?, ?, ?, ?, ?, ?)", DataStore.genId(), limitId, entity, billId, amount, status);
    }

    private static int deleteUse(String entity, Long billId) {
        return DataStore.execute("DELETE FROM t_cfm_creditlimituse WHERE fsrcentity = ? AND fsrcbillid = ?", entity, billId);
    }

    private static String name(DynamicObject bill) {
        return bill.getDataEntityType().getName();
    }

    private static BigDecimal nz(BigDecimal v) {
        return v == null ? BigDecimal.ZERO : v;
    }
}
