/* Stand-in for the treasury base's GuaranteeUseHelper: gm_guaranteeuse rows built from a bill's entry_gcontract, keyed by gsrcbillid. */
package kd.tmc.fbp.common.helper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.common.model.guaranteeuse.GuaranteeUseBean;

public class GuaranteeUseHelper {

    private static final String ENTITY = "gm_guaranteeuse";

    /** Rewrites each bill's guarantee-use rows from its entry_gcontract. */
    public static void saveGuaranteeUse(DynamicObject[] bills, String[] props) {
        List<DynamicObject> uses = new ArrayList<>();
        for (DynamicObject bill : bills) {
            long billId = bill.getLong("id");
            deleteByBillIds(List.of(billId));
            if (bill.getDataEntityType().getProperty("entry_gcontract") == null) {
                continue;
            }
            for (DynamicObject row : bill.getDynamicObjectCollection("entry_gcontract")) {
                DynamicObject use = newUse(billId);
                use.set("gcontract", row.get("gcontract"));
                use.set("gamount", row.get("gamount"));
                use.set("gratio", row.get("gratio"));
                use.set("gexchrate", row.get("gexchrate"));
                use.set("gcomment", row.get("gcomment"));
                uses.add(use);
            }
        }
        DataStore.save(uses.toArray(new DynamicObject[0]));
    }

    /** Rewrites the guarantee-use rows of the beans' source bills from the beans. */
    public static void saveGuaranteeUse(List<GuaranteeUseBean> beans) {
        deleteByBillIds(beans.stream().map(GuaranteeUseBean::getSrcBillId).distinct().collect(Collectors.toList()));
        List<DynamicObject> uses = new ArrayList<>();
        for (GuaranteeUseBean bean : beans) {
            DynamicObject use = newUse(bean.getSrcBillId());
            use.set("gcontract", bean.getgContractId());
            use.set("gamount", bean.getgAmount());
            use.set("gratio", bean.getgRatio());
            use.set("gexchrate", bean.getExchrate());
            use.set("gcomment", bean.getComment());
            uses.add(use);
        }
        DataStore.save(uses.toArray(new DynamicObject[0]));
    }

    /** Confirms the bills' use: rows are (re)built from the bills when they have none. */
    public static void confirmGuaranteeUse(DynamicObject[] bills) {
        List<DynamicObject> missing = Arrays.stream(bills)
                .filter(b -> findIds(List.of(b.getLong("id"))).length == 0).collect(Collectors.toList());
        if (!missing.isEmpty()) {
            saveGuaranteeUse(missing.toArray(new DynamicObject[0]), new String[0]);
        }
    }

    /** Confirms the use of the given bills; their rows already hold the occupied amounts. */
    public static void confirmGuaranteeUse(List<Long> billIds) {
        // rows written by saveGuaranteeUse are the confirmed occupation; nothing else to record
    }

    /** Releases the occupation of the given bills: their amounts drop to zero. */
    public static void liftGuaranteeUse(List<Long> billIds, boolean partial) {
        DynamicObject[] uses = DataStore.load(findIds(billIds), EntityMetadataCache.getDataEntityType(ENTITY));
        for (DynamicObject use : uses) {
            use.set("gamount", BigDecimal.ZERO);
        }
        DataStore.save(uses);
    }

    public static void cancelGuaranteeUse(List<Long> billIds) {
        deleteByBillIds(billIds);
    }

    public static void deleteGuaranteeUse(DynamicObject[] bills) {
        deleteByBillIds(Arrays.stream(bills).map(b -> b.getLong("id")).collect(Collectors.toList()));
    }

    private static DynamicObject newUse(Long billId) {
        DynamicObject use = new DynamicObject(EntityMetadataCache.getDataEntityType(ENTITY));
        use.set("gsrcbillid", billId);
        return use;
    }

    private static Object[] findIds(List<Long> billIds) {
        if (billIds == null || billIds.isEmpty()) {
            return new Object[0];
        }
        return DataStore.query(ENTITY, "id", new QFilter[]{new QFilter("gsrcbillid", "in", billIds)}, null)
                .stream().map(r -> r.get("id")).toArray();
    }

    private static void deleteByBillIds(List<Long> billIds) {
        DataStore.delete(EntityMetadataCache.getDataEntityType(ENTITY), findIds(billIds));
    }
}
