/*
 * Stand-in for the platform's data layer (host platform, not served by any registry): one
 * embedded H2 database (system property kd.db.url, in-memory by default) holding a table per
 * entity of schema.txt, its split tables (<table>_e, <table>_b) and entry tables
 * (<table>_<entry>). Booleans are stored as '1'/'0', blank text as ' '.
 */
package kd.bos.orm;

import java.math.BigDecimal;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;

public class DataStore {

    private static Connection connection;

    public static synchronized Connection getConnection() {
        try {
            if (connection == null || connection.isClosed()) {
                connection = DriverManager.getConnection(
                        System.getProperty("kd.db.url", "jdbc:h2:mem:lc;DB_CLOSE_DELAY=-1"), "sa", "");
                createSchema(connection);
            }
            return connection;
        } catch (SQLException e) {
            throw new KDException(e);
        }
    }

    private static void createSchema(Connection conn) throws SQLException {
        try (Statement st = conn.createStatement()) {
            st.execute("CREATE SEQUENCE IF NOT EXISTS seq_global_id START WITH 100000");
            st.execute("CREATE TABLE IF NOT EXISTS t_bos_botp_link (fsrcentity VARCHAR(100), fsrcid BIGINT,"
                    + " ftgtentity VARCHAR(100), ftgtid BIGINT)");
            st.execute("CREATE TABLE IF NOT EXISTS t_bos_applog (fbizappid VARCHAR(50), fbizobjid VARCHAR(100),"
                    + " fopname VARCHAR(200), fopdescription VARCHAR(2000), fuserid BIGINT, forgid BIGINT, foptime TIMESTAMP)");
            for (DynamicObjectType type : EntityMetadataCache.getAll()) {
                for (String suffix : suffixes(type)) {
                    st.execute("CREATE TABLE IF NOT EXISTS " + type.getAlias() + suffix + " (fid BIGINT PRIMARY KEY"
                            + columns(type, suffix, true) + ")");
                }
                for (DynamicProperty entry : entries(type)) {
                    st.execute("CREATE TABLE IF NOT EXISTS " + entry.getItemType().getAlias()
                            + " (fentryid BIGINT PRIMARY KEY, fid BIGINT, fseq INT" + columns(entry.getItemType(), "", true) + ")");
                }
            }
        }
    }

    private static List<DynamicProperty> fields(DynamicObjectType type, String suffix) {
        return type.getProperties().stream().map(p -> (DynamicProperty) p)
                .filter(p -> !"entry".equals(p.getKind()) && p.getTableSuffix().equals(suffix)
                        && !Arrays.asList("fid", "fentryid", "fseq").contains(p.getAlias()))
                .collect(Collectors.toList());
    }

    private static String columns(DynamicObjectType type, String suffix, boolean withType) {
        return fields(type, suffix).stream().map(p -> ", " + p.getAlias() + (withType ? " " + p.sqlType() : ""))
                .collect(Collectors.joining());
    }

    private static Set<String> suffixes(DynamicObjectType type) {
        Set<String> set = new LinkedHashSet<>();
        set.add("");
        type.getProperties().forEach(p -> set.add(((DynamicProperty) p).getTableSuffix()));
        return set;
    }

    private static List<DynamicProperty> entries(DynamicObjectType type) {
        return type.getProperties().stream().map(p -> (DynamicProperty) p)
                .filter(p -> "entry".equals(p.getKind())).collect(Collectors.toList());
    }

    /** A value as its column stores it. */
    public static Object toDb(DynamicProperty prop, Object value) {
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        String kind = prop == null ? "" : prop.getKind();
        if (value instanceof Boolean || "bool".equals(kind)) {
            return Boolean.TRUE.equals(value) || "1".equals(value) || "true".equals(value) ? "1" : "0";
        }
        if (value instanceof Date) {
            return new Timestamp(((Date) value).getTime());
        }
        if (value == null && prop == null) {
            return null;
        }
        if (value == null || "".equals(value.toString())) {
            return "ref".equals(kind) || "long".equals(kind) || "int".equals(kind) ? 0
                    : "decimal".equals(kind) || "amount".equals(kind) ? BigDecimal.ZERO
                    : "date".equals(kind) ? null : " ";
        }
        return "text".equals(kind) || "locale".equals(kind) ? value.toString() : value;
    }

    /** A column value as the property holds it. */
    public static Object fromDb(DynamicProperty prop, Object value) {
        switch (prop.getKind()) {
            case "bool":
                return "1".equals(value);
            case "long":
                return value == null ? 0L : ((Number) value).longValue();
            case "ref":
                return value == null || ((Number) value).longValue() == 0L ? null : ((Number) value).longValue();
            case "int":
                return value == null ? 0 : ((Number) value).intValue();
            case "date":
                return value == null ? null : new Date(((Timestamp) value).getTime());
            case "decimal":
            case "amount":
                return value == null ? BigDecimal.ZERO : value;
            default:
                return value == null || " ".equals(value) ? "" : value.toString();
        }
    }

    public static List<Object[]> select(String sql, Object... params) {
        try (PreparedStatement ps = getConnection().prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            List<Object[]> rows = new ArrayList<>();
            try (ResultSet rs = ps.executeQuery()) {
                int count = rs.getMetaData().getColumnCount();
                while (rs.next()) {
                    Object[] row = new Object[count];
                    for (int i = 0; i < count; i++) {
                        row[i] = rs.getObject(i + 1);
                        if (row[i] instanceof Clob) {
                            row[i] = rs.getString(i + 1);
                        }
                    }
                    rows.add(row);
                }
            }
            return rows;
        } catch (SQLException e) {
            throw new KDException(e);
        }
    }

    public static int[] executeBatch(String sql, List<Object[]> paramsList) {
        try (PreparedStatement ps = getConnection().prepareStatement(sql)) {
            for (Object[] params : paramsList) {
                for (int i = 0; i < params.length; i++) {
                    ps.setObject(i + 1, toDb(null, params[i]));
                }
                ps.addBatch();
            }
            return ps.executeBatch();
        } catch (SQLException e) {
            throw new KDException(e);
        }
    }

    public static int execute(String sql, Object... params) {
        return executeBatch(sql, Collections.singletonList(params))[0];
    }

    public static long genId() {
        return ((Number) select("SELECT NEXT VALUE FOR seq_global_id").get(0)[0]).longValue();
    }

    public static DynamicObject loadSingle(Object id, String entityName) {
        DynamicObject[] objs = load(new Object[]{id}, EntityMetadataCache.getDataEntityType(entityName));
        return objs.length == 0 ? null : objs[0];
    }

    public static DynamicObject[] load(String entityName, QFilter[] filters, String orderBy) {
        DynamicObjectCollection rows = query(entityName, "id", filters, orderBy);
        return load(rows.stream().map(r -> r.get("id")).distinct().toArray(),
                EntityMetadataCache.getDataEntityType(entityName));
    }

    /** Loads whole bills, with split-table fields and entries, in the order of the given ids. */
    public static DynamicObject[] load(Object[] ids, DynamicObjectType type) {
        if (ids.length == 0) {
            return new DynamicObject[0];
        }
        String marks = Arrays.stream(ids).map(id -> "?").collect(Collectors.joining(","));
        Object[] params = Arrays.stream(ids).map(id -> ((Number) id).longValue()).toArray();
        StringBuilder sql = new StringBuilder("SELECT t.fid");
        StringBuilder from = new StringBuilder(" FROM " + type.getAlias() + " t");
        List<DynamicProperty> props = new ArrayList<>();
        int n = 0;
        for (String suffix : suffixes(type)) {
            String alias = suffix.isEmpty() ? "t" : "s" + n++;
            if (!suffix.isEmpty()) {
                from.append(" LEFT JOIN ").append(type.getAlias()).append(suffix).append(' ').append(alias)
                        .append(" ON ").append(alias).append(".fid = t.fid");
            }
            for (DynamicProperty p : fields(type, suffix)) {
                sql.append(", ").append(alias).append('.').append(p.getAlias());
                props.add(p);
            }
        }
        Map<Long, DynamicObject> byId = new LinkedHashMap<>();
        for (Object[] row : select(sql + from.toString() + " WHERE t.fid IN (" + marks + ")", params)) {
            DynamicObject obj = new DynamicObject(type);
            obj.set("id", ((Number) row[0]).longValue());
            for (int i = 0; i < props.size(); i++) {
                obj.set(props.get(i).getName(), fromDb(props.get(i), row[i + 1]));
            }
            obj.markLoaded();
            byId.put(((Number) row[0]).longValue(), obj);
        }
        for (DynamicProperty entry : entries(type)) {
            DynamicObjectType itemType = entry.getItemType();
            List<DynamicProperty> entryProps = fields(itemType, "");
            for (Object[] row : select("SELECT fentryid, fid, fseq" + columns(itemType, "", false) + " FROM "
                    + itemType.getAlias() + " WHERE fid IN (" + marks + ") ORDER BY fid, fseq", params)) {
                DynamicObject parent = byId.get(((Number) row[1]).longValue());
                DynamicObject item = parent.getDynamicObjectCollection(entry.getName()).addNew();
                item.set("id", ((Number) row[0]).longValue());
                item.set("seq", row[2]);
                for (int i = 0; i < entryProps.size(); i++) {
                    item.set(entryProps.get(i).getName(), fromDb(entryProps.get(i), row[i + 3]));
                }
            }
        }
        return Arrays.stream(params).map(byId::get).filter(o -> o != null).toArray(DynamicObject[]::new);
    }

    /** Inserts or updates whole bills; new bills and entry rows get an id, entries are rewritten. */
    public static void save(DynamicObject[] objs) {
        for (DynamicObject obj : objs) {
            DynamicObjectType type = obj.getDataEntityType();
            if (obj.getPkValue() == null || ((Number) obj.getPkValue()).longValue() == 0L) {
                obj.set("id", genId());
            }
            long id = ((Number) obj.getPkValue()).longValue();
            for (String suffix : suffixes(type)) {
                // Like the platform, which writes only the fields its plug-ins loaded, unchanged values
                // of a bill read from the store are not written back over later updates.
                merge(type.getAlias() + suffix, "fid", id, null, fields(type, suffix).stream()
                        .filter(p -> obj.isChanged(p.getName())).collect(Collectors.toList()), obj);
            }
            for (DynamicProperty entry : entries(type)) {
                execute("DELETE FROM " + entry.getItemType().getAlias() + " WHERE fid = ?", id);
                int seq = 0;
                for (DynamicObject item : obj.getDynamicObjectCollection(entry.getName())) {
                    if (item.getPkValue() == null || ((Number) item.getPkValue()).longValue() == 0L) {
                        item.set("id", genId());
                    }
                    item.set("seq", ++seq);
                    merge(entry.getItemType().getAlias(), "fentryid", item.getPkValue(), id,
                            fields(entry.getItemType(), ""), item);
                }
            }
        }
    }

    private static void merge(String table, String key, Object id, Long parentId, List<DynamicProperty> props,
            DynamicObject obj) {
        List<Object> params = new ArrayList<>();
        params.add(id);
        StringBuilder cols = new StringBuilder(key);
        if (parentId != null) {
            cols.append(", fid, fseq");
            params.add(parentId);
            params.add(obj.get("seq"));
        }
        for (DynamicProperty p : props) {
            cols.append(", ").append(p.getAlias());
            params.add(toDb(p, obj.get(p.getName())));
        }
        String marks = params.stream().map(p -> "?").collect(Collectors.joining(","));
        execute("MERGE INTO " + table + " (" + cols + ") KEY(" + key + ") VALUES (" + marks + ")", params.toArray());
    }

    public static void delete(DynamicObjectType type, Object[] ids) {
        for (Object id : ids) {
            for (String suffix : suffixes(type)) {
                execute("DELETE FROM " + type.getAlias() + suffix + " WHERE fid = ?", id);
            }
            for (DynamicProperty entry : entries(type)) {
                execute("DELETE FROM " + entry.getItemType().getAlias() + " WHERE fid = ?", id);
            }
        }
    }

    /** Flat rows holding the selected property paths, each under its path as written. */
    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters,
            String orderBy) {
        PathJoiner joiner = new PathJoiner(EntityMetadataCache.getDataEntityType(entityName));
        List<String> names = Arrays.stream(selectFields.split(",")).map(String::trim)
                .filter(s -> !s.isEmpty()).collect(Collectors.toList());
        DynamicObjectType rowType = new DynamicObjectType(entityName, null);
        StringBuilder sql = new StringBuilder();
        for (String name : names) {
            Object[] column = joiner.resolve(name);
            DynamicProperty prop = (DynamicProperty) column[1];
            rowType.getProperties().add(DynamicProperty.of(name, "ref".equals(prop.getKind()) ? "long" : prop.getKind()));
            sql.append(sql.length() == 0 ? "SELECT " : ", ").append(column[0]);
        }
        List<Object> params = new ArrayList<>();
        StringBuilder where = new StringBuilder();
        for (QFilter filter : filters == null ? new QFilter[0] : filters) {
            if (filter != null) {
                where.append(where.length() == 0 ? " WHERE " : " AND ")
                        .append(filter.toSql(joiner::resolve, DataStore::toDb, params));
            }
        }
        StringBuilder order = new StringBuilder();
        if (orderBy != null && !orderBy.isBlank()) {
            for (String part : orderBy.split(",")) {
                String[] words = part.trim().split("\\s+");
                order.append(order.length() == 0 ? " ORDER BY " : ", ").append(joiner.resolve(words[0])[0])
                        .append(words.length > 1 ? " " + words[1] : "");
            }
        }
        DynamicObjectCollection result = new DynamicObjectCollection(rowType);
        for (Object[] row : select(sql + joiner.from() + where + order, params.toArray())) {
            DynamicObject obj = result.addNew();
            for (int i = 0; i < names.size(); i++) {
                obj.set(names.get(i), fromDb(rowType.getProperty(names.get(i)), row[i]));
            }
        }
        return result;
    }

    /** Turns property paths into columns, joining reference, split and entry tables as needed. */
    private static class PathJoiner {

        private final Map<String, String> joins = new LinkedHashMap<>();
        private final Map<String, String> tables = new LinkedHashMap<>();
        private final DynamicObjectType root;

        PathJoiner(DynamicObjectType root) {
            this.root = root;
            tables.put("t0", root.getAlias());
        }

        String from() {
            return " FROM " + root.getAlias() + " t0" + String.join("", joins.values());
        }

        private String join(String key, String table, String on) {
            String alias = joins.containsKey(key) ? key.replaceAll("[^a-zA-Z0-9_]", "_") : null;
            if (alias == null) {
                alias = "j" + joins.size();
                joins.put(key, " LEFT JOIN " + table + " " + alias + " ON " + on.replace("#", alias));
                tables.put(alias, table);
                joins.put(key + "#alias", "");
                tables.put(key, alias);
            }
            return tables.get(key);
        }

        Object[] resolve(String path) {
            DynamicObjectType type = root;
            String alias = "t0";
            String[] segs = path.split("\\.");
            for (int i = 0; i < segs.length; i++) {
                DynamicProperty prop = type.getProperty(segs[i]);
                if (prop == null) {
                    for (IDataEntityProperty p : type.getProperties()) {
                        DynamicProperty entry = (DynamicProperty) p;
                        if ("entry".equals(entry.getKind()) && entry.getItemType().getProperty(segs[i]) != null) {
                            alias = join(alias + "." + entry.getName(), entry.getItemType().getAlias(),
                                    "#.fid = " + alias + ".fid");
                            type = entry.getItemType();
                            prop = type.getProperty(segs[i]);
                            break;
                        }
                    }
                }
                if (prop == null) {
                    throw new KDException("unknown property " + path + " of " + root.getName());
                }
                if ("entry".equals(prop.getKind())) {
                    alias = join(alias + "." + prop.getName(), prop.getItemType().getAlias(), "#.fid = " + alias + ".fid");
                    type = prop.getItemType();
                    if (i == segs.length - 1) {
                        return new Object[]{alias + ".fentryid", type.getProperty("id")};
                    }
                    continue;
                }
                String owner = alias;
                if (!prop.getTableSuffix().isEmpty()) {
                    owner = join(alias + prop.getTableSuffix(), tables.get(alias) + prop.getTableSuffix(),
                            "#.fid = " + alias + ".fid");
                }
                String column = owner + "." + prop.getAlias();
                if (i == segs.length - 1 || ("ref".equals(prop.getKind()) && i == segs.length - 2
                        && "id".equals(segs[i + 1]))) {
                    return new Object[]{column, prop};
                }
                if (!"ref".equals(prop.getKind())) {
                    throw new KDException("not a reference: " + segs[i] + " in " + path);
                }
                type = EntityMetadataCache.getDataEntityType(prop.getRefEntity());
                alias = join(alias + "." + prop.getName(), type.getAlias(), "#.fid = " + column);
            }
            throw new KDException("bad property path " + path);
        }
    }
}
