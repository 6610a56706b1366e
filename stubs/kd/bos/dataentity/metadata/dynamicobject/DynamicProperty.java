/*
 * Stand-in for the platform's property of a dynamic entity type (host platform, not served by any
 * registry). Kind is one of the schema's types (text, long, int, decimal, amount, bool, date,
 * locale, ref, entry); the column is "f" + name, kept in the entity's table or its split table.
 */
package kd.bos.dataentity.metadata.dynamicobject;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DynamicProperty implements IDataEntityProperty {

    private final String name;
    private final String kind;
    private final String column;
    private String refEntity;
    private String tableSuffix = "";
    private DynamicObjectType itemType;

    public DynamicProperty(String name, String kind, String column) {
        this.name = name;
        this.kind = kind;
        this.column = column;
    }

    public static DynamicProperty of(String name, String kind) {
        String column = "f" + name;
        switch (kind) {
            case "decimal":
                return new kd.bos.entity.property.DecimalProp(name, kind, column);
            case "amount":
                return new kd.bos.entity.property.AmountProp(name, kind, column);
            case "locale":
                return new DynamicLocaleProperty(name, kind, column);
            default:
                return new DynamicProperty(name, kind, column);
        }
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getAlias() {
        return column;
    }

    @Override
    public LocaleString getDisplayName() {
        return new LocaleString(name);
    }

    public String getKind() {
        return kind;
    }

    public String getRefEntity() {
        return refEntity;
    }

    public void setRefEntity(String refEntity) {
        this.refEntity = refEntity;
    }

    public String getTableSuffix() {
        return tableSuffix;
    }

    public void setTableSuffix(String tableSuffix) {
        this.tableSuffix = tableSuffix;
    }

    public DynamicObjectType getItemType() {
        return itemType;
    }

    public void setItemType(DynamicObjectType itemType) {
        this.itemType = itemType;
    }

    /** The value a new object holds before it is set. */
    public Object defaultValue() {
        switch (kind) {
            case "text":
            case "locale":
                return "";
            case "long":
                return 0L;
            case "int":
                return 0;
            case "decimal":
            case "amount":
                return BigDecimal.ZERO;
            case "bool":
                return Boolean.FALSE;
            default:
                return null;
        }
    }

    /** The SQL column type for this property. */
    public String sqlType() {
        switch (kind) {
            case "long":
            case "ref":
                return "BIGINT DEFAULT 0";
            case "int":
                return "INT DEFAULT 0";
            case "decimal":
            case "amount":
                return "DECIMAL(23,10) DEFAULT 0";
            case "bool":
                return "CHAR(1) DEFAULT '0'";
            case "date":
                return "TIMESTAMP";
            default:
                return "VARCHAR(2000) DEFAULT ' '";
        }
    }
}
