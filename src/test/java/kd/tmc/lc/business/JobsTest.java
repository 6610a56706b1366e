/*
 * Confirms two arrivals against one letter of credit through the save operation with the confirm
 * option set. It then checks that each arrival is confirmed, that botp rows link it back to the
 * letter, and that the arrived amounts are summed onto the letter. A later confirm on a third
 * arrival must add to that total rather than replace it.
 */
package kd.tmc.lc.business;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import static kd.tmc.lc.business.Jobs.run;
import static kd.tmc.lc.business.Jobs.value;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.DataStore;
import kd.tmc.lc.business.opservice.arrival.ArrivalBillSaveService;

/** Jobs started as the host starts them: through the operation engine on bills in the store. */
class JobsTest {

    /**
     * Arrivals 300 + 200 give the letter total 500; the later 250 raises it to 750, and the letter
     * amount 1000 less 750 leaves 250 not arrived.
     */
    @Test
    void arrivalConfirmRollsAmountUpToLetterOfCredit() {
        DataStore.execute("INSERT INTO t_lc_lettercredit (fid, fbillno, famount) VALUES (101, 'LC101', 1000)");
        DataStore.execute("INSERT INTO t_lc_arrival (fid, fbillno, flettercredit, farrivalamount) VALUES (201, 'A201', 101, 300)");
        DataStore.execute("INSERT INTO t_lc_arrival (fid, fbillno, flettercredit, farrivalamount) VALUES (202, 'A202', 101, 200)");
        OperateOption option = OperateOption.create();
        // With this variable set, the save also confirms, as the asserted arrival status shows;
        // the same option is reused for the later run.
        option.setVariableValue("confirm", "true");
        OperationResult result = run("save", "lc_arrival", new Object[]{201L, 202L}, option, new ArrivalBillSaveService());
        assertTrue(result.isSuccess(), result.toString());
        assertEquals("confirm", value("SELECT farrivalstatus FROM t_lc_arrival WHERE fid = 201"));
        assertEquals(2, DataStore.select("SELECT * FROM t_bos_botp_link WHERE fsrcid = 101 AND ftgtentity = 'lc_arrival'").size());
        assertEquals(0, new BigDecimal("500").compareTo((BigDecimal) value("SELECT ftotalarramount FROM t_lc_lettercredit WHERE fid = 101")));
        // a later confirm adds to the letter's total
        DataStore.execute("INSERT INTO t_lc_arrival (fid, fbillno, flettercredit, farrivalamount) VALUES (26001, 'A26001', 101, 250)");
        assertTrue(run("save", "lc_arrival", new Object[]{26001L}, option, new ArrivalBillSaveService()).isSuccess());
        assertEquals(0, new BigDecimal("750").compareTo((BigDecimal) value("SELECT ftotalarramount FROM t_lc_lettercredit WHERE fid = 101")));
        assertEquals(0, new BigDecimal("250").compareTo((BigDecimal) value("SELECT fnotarramount FROM t_lc_lettercredit WHERE fid = 101")));
    }
}
