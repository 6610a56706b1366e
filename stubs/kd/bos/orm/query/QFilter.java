/*
 * Stand-in for the platform's query filter (host platform, not served by any registry): a
 * condition on a property path, joined with others by and/or, turned into SQL with parameters.
 */
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.function.BiFunction;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        nests.add(new Object[]{"AND", filter});
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        nests.add(new Object[]{"OR", filter});
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    /**
     * The SQL of this filter; the resolver gives the column of a property path and its property,
     * the converter turns a value into what the column stores.
     */
    public String toSql(java.util.function.Function<String, Object[]> resolver,
            BiFunction<DynamicProperty, Object, Object> converter, List<Object> params) {
        Object[] column = resolver.apply(property);
        DynamicProperty prop = (DynamicProperty) column[1];
        StringBuilder sql = new StringBuilder("(");
        if ("in".equals(cp) || "not in".equals(cp)) {
            Collection<?> values = value instanceof Collection ? (Collection<?>) value
                    : value instanceof Object[] ? Arrays.asList((Object[]) value) : List.of(value);
            if (values.isEmpty()) {
                sql.append("in".equals(cp) ? "1=0" : "1=1");
            } else {
                sql.append(column[0]).append("in".equals(cp) ? " IN (" : " NOT IN (");
                for (Object v : values) {
                    params.add(converter.apply(prop, v));
                    sql.append(params.size() > 0 && !sql.toString().endsWith("(") ? ",?" : "?");
                }
                sql.append(')');
            }
        } else {
            params.add(converter.apply(prop, value));
            sql.append(column[0]).append(' ').append("!=".equals(cp) ? "<>" : cp).append(" ?");
        }
        for (Object[] nest : nests) {
            sql.append(' ').append(nest[0]).append(' ')
                    .append(((QFilter) nest[1]).toSql(resolver, converter, params));
        }
        return sql.append(')').toString();
    }
}
