/* Stand-in for the treasury base's TmcBotpHelper: bill links in t_bos_botp_link and a simple push that copies same-named fields. */
package kd.tmc.fbp.common.helper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.DataStore;

public class TmcBotpHelper {

    public static void saveRelation(String srcEntity, Long srcId, String tgtEntity, Long tgtId) {
        DataStore.execute("INSERT INTO t_bos_botp_link (fsrcentity, fsrcid, ftgtentity, ftgtid) VALUES (?, ?, ?, ?)",
                srcEntity, srcId, tgtEntity, tgtId);
    }

    public static void saveRelation(DynamicObject src, DynamicObject tgt) {
        saveRelation(src.getDataEntityType().getName(), src.getLong("id"), tgt.getDataEntityType().getName(),
                tgt.getLong("id"));
    }

    /** Removes the link from source bill srcId to the target bill tgtId of entity tgtEntity. */
    public static void deleteRation(String tgtEntity, Long srcId, Long tgtId) {
        DataStore.execute("DELETE FROM t_bos_botp_link WHERE ftgtentity = ? AND fsrcid = ? AND ftgtid = ?",
                tgtEntity, srcId, tgtId);
    }

    public static DynamicObject getSourceBill(String tgtEntity, Object tgtId, String srcEntity) {
        List<Object[]> rows = DataStore.select("SELECT fsrcid FROM t_bos_botp_link WHERE ftgtentity = ? AND ftgtid = ?"
                + " AND fsrcentity = ?", tgtEntity, ((Number) tgtId).longValue(), srcEntity);
        return rows.isEmpty() ? null : DataStore.loadSingle(rows.get(0)[0], srcEntity);
    }

    public static Long[] getTargetBillIds(String srcEntity, Object srcId, String tgtEntity) {
        return DataStore.select("SELECT ftgtid FROM t_bos_botp_link WHERE fsrcentity = ? AND fsrcid = ?"
                + " AND ftgtentity = ?", srcEntity, ((Number) srcId).longValue(), tgtEntity)
                .stream().map(r -> ((Number) r[0]).longValue()).distinct().toArray(Long[]::new);
    }

    public static DynamicObject getTargetBill(String srcEntity, Object srcId, String tgtEntity) {
        Long[] ids = getTargetBillIds(srcEntity, srcId, tgtEntity);
        return ids.length == 0 ? null : DataStore.loadSingle(ids[0], tgtEntity);
    }

    /** Builds one unsaved target bill (with a new id) carrying the source's same-named, same-kind fields and refers to the source. */
    public static DynamicObject[] push(DynamicObject src, String tgtEntity) {
        DynamicObjectType tgtType = EntityMetadataCache.getDataEntityType(tgtEntity);
        DynamicObject tgt = new DynamicObject(tgtType);
        for (IDataEntityProperty p : tgtType.getProperties()) {
            DynamicProperty tp = (DynamicProperty) p;
            DynamicProperty sp = src.getDataEntityType().getProperty(tp.getName());
            if (sp != null && !"entry".equals(tp.getKind()) && tp.getKind().equals(sp.getKind())
                    && !"billno".equals(tp.getName())) {
                tgt.set(tp.getName(), src.get(sp.getName()));
            }
            if ("ref".equals(tp.getKind()) && src.getDataEntityType().getName().equals(tp.getRefEntity())) {
                tgt.set(tp.getName(), src);
            }
        }
        tgt.set("id", DataStore.genId());
        return new DynamicObject[]{tgt};
    }
}
