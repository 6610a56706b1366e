/* Stand-in for the treasury base's BillChangeHistoryHelper: bill snapshots taken before a change, kept as JSON in t_tmc_billchangehistory. */
package kd.tmc.fbp.common.helper;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.KDException;
import kd.bos.orm.DataStore;

public class BillChangeHistoryHelper {

    private static final DynamicObjectType HISTORY_TYPE = new DynamicObjectType("tmc_billchangehistory",
            "t_tmc_billchangehistory");

    static {
        DataStore.execute("CREATE TABLE IF NOT EXISTS t_tmc_billchangehistory (fid BIGINT, fentity VARCHAR(100),"
                + " fbillid BIGINT, fapplyid BIGINT, fbillinfo CLOB)");
        HISTORY_TYPE.getProperties().add(DynamicProperty.of("entity", "text"));
        HISTORY_TYPE.getProperties().add(DynamicProperty.of("billid", "long"));
        HISTORY_TYPE.getProperties().add(DynamicProperty.of("applyid", "long"));
        HISTORY_TYPE.getProperties().add(DynamicProperty.of("billinfo", "text"));
    }

    /** Stores the bill as it is now, keyed to the change application about to change it. */
    public static void saveChangeHistory(DynamicObject bill, Long applyId) {
        try {
            DataStore.execute("INSERT INTO t_tmc_billchangehistory (fid, fentity, fbillid, fapplyid, fbillinfo)"
                    + " VALUES (?, ?, ?, ?, ?)", DataStore.genId(), bill.getDataEntityType().getName(), bill.getPkValue(),
                    applyId, new ObjectMapper().writeValueAsString(toMap(bill)));
        } catch (JsonProcessingException e) {
            throw new KDException(e);
        }
    }

    /** The bill's latest history row when it was written by the given change application, else null. */
    public static DynamicObject getLastChangeHistoryByApplyId(Long applyId, String entityName) {
        List<Object[]> rows = DataStore.select("SELECT fid, fentity, fbillid, fapplyid, fbillinfo FROM t_tmc_billchangehistory"
                + " WHERE fentity = ? AND fbillid = (SELECT fbillid FROM t_tmc_billchangehistory WHERE fentity = ?"
                + " AND fapplyid = ? ORDER BY fid DESC LIMIT 1) ORDER BY fid DESC LIMIT 1", entityName, entityName, applyId);
        if (rows.isEmpty() || !applyId.equals(((Number) rows.get(0)[3]).longValue())) {
            return null;
        }
        return toHistory(rows.get(0));
    }

    /** Removes the bill's latest history row and returns the snapshot it held (null when none). */
    public static DynamicObject genDelChangeHistory(Long billId, String entityName) {
        List<Object[]> rows = DataStore.select("SELECT fid, fentity, fbillid, fapplyid, fbillinfo FROM t_tmc_billchangehistory"
                + " WHERE fentity = ? AND fbillid = ? ORDER BY fid DESC LIMIT 1", entityName, billId);
        if (rows.isEmpty()) {
            return null;
        }
        DataStore.execute("DELETE FROM t_tmc_billchangehistory WHERE fid = ?", rows.get(0)[0]);
        return deserializeBillInfo(toHistory(rows.get(0)));
    }

    /** The bill snapshot stored in a history row. */
    public static DynamicObject deserializeBillInfo(DynamicObject history) {
        if (history == null) {
            return null;
        }
        try {
            Map<String, Object> map = new ObjectMapper().readValue(history.getString("billinfo"),
                    new TypeReference<Map<String, Object>>() { });
            return fromMap(EntityMetadataCache.getDataEntityType(history.getString("entity")), map);
        } catch (Exception e) {
            throw new KDException(e);
        }
    }

    private static DynamicObject toHistory(Object[] row) {
        DynamicObject history = new DynamicObject(HISTORY_TYPE);
        history.set("id", ((Number) row[0]).longValue());
        history.set("entity", row[1]);
        history.set("billid", ((Number) row[2]).longValue());
        history.set("applyid", row[3] == null ? 0L : ((Number) row[3]).longValue());
        history.set("billinfo", row[4] == null ? null : row[4].toString());
        return history;
    }

    /** The bill's values as fromMap reads them: references as ids, dates as milliseconds, entries as lists. */
    private static Map<String, Object> toMap(DynamicObject bill) {
        Map<String, Object> map = new HashMap<>();
        map.put("id", bill.getPkValue());
        for (IDataEntityProperty p : bill.getDataEntityType().getProperties()) {
            DynamicProperty prop = (DynamicProperty) p;
            Object value = "ref".equals(prop.getKind()) ? bill.getLong(prop.getName()) : bill.get(prop.getName());
            if ("entry".equals(prop.getKind())) {
                value = ((DynamicObjectCollection) value).stream().map(BillChangeHistoryHelper::toMap)
                        .collect(Collectors.toList());
            } else if (value instanceof Date) {
                value = ((Date) value).getTime();
            }
            map.put(prop.getName(), value);
        }
        return map;
    }

    @SuppressWarnings("unchecked")
    private static DynamicObject fromMap(DynamicObjectType type, Map<String, Object> map) {
        DynamicObject obj = new DynamicObject(type);
        if (map.get("id") instanceof Number) {
            obj.set("id", ((Number) map.get("id")).longValue());
        }
        for (IDataEntityProperty p : type.getProperties()) {
            DynamicProperty prop = (DynamicProperty) p;
            Object value = map.get(prop.getName());
            if (value == null) {
                continue;
            }
            switch (prop.getKind()) {
                case "entry":
                    DynamicObjectCollection rows = obj.getDynamicObjectCollection(prop.getName());
                    for (Object row : (List<Object>) value) {
                        rows.add(fromMap(prop.getItemType(), (Map<String, Object>) row));
                    }
                    break;
                case "ref":
                case "long":
                    obj.set(prop.getName(), ((Number) value).longValue());
                    break;
                case "decimal":
                case "amount":
                    obj.set(prop.getName(), new BigDecimal(value.toString()));
                    break;
                case "date":
                    obj.set(prop.getName(), new Date(((Number) value).longValue()));
                    break;
                default:
                    obj.set(prop.getName(), value);
            }
        }
        return obj;
    }
}
