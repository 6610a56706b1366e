/*
 * Stand-in for the platform's entity metadata cache (host platform, not served by any registry):
 * reads the entity types from the schema that ships with the module (schema.txt).
 */
package kd.bos.entity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.exception.KDException;

public class EntityMetadataCache {

    private static Map<String, DynamicObjectType> types;

    public static DynamicObjectType getDataEntityType(String entityName) {
        DynamicObjectType type = load().get(entityName);
        if (type == null) {
            throw new KDException("unknown entity: " + entityName);
        }
        return type;
    }

    public static Collection<DynamicObjectType> getAll() {
        return load().values();
    }

    private static synchronized Map<String, DynamicObjectType> load() {
        if (types != null) {
            return types;
        }
        Map<String, DynamicObjectType> map = new LinkedHashMap<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                EntityMetadataCache.class.getResourceAsStream("/schema.txt"), StandardCharsets.UTF_8))) {
            DynamicObjectType entity = null;
            DynamicObjectType current = null;
            String line;
            while ((line = reader.readLine()) != null) {
                String[] words = line.replaceAll("#.*", "").trim().split("\\s+");
                if (words[0].isEmpty()) {
                    continue;
                }
                if ("entity".equals(words[0])) {
                    entity = new DynamicObjectType(words[1], words[2]);
                    entity.getProperties().add(new DynamicProperty("id", "long", "fid"));
                    current = entity;
                    map.put(words[1], entity);
                } else if ("entry".equals(words[0])) {
                    current = new DynamicObjectType(words[1], entity.getAlias() + "_" + words[1]);
                    current.getProperties().add(new DynamicProperty("id", "long", "fentryid"));
                    current.getProperties().add(new DynamicProperty("seq", "int", "fseq"));
                    DynamicProperty entryProp = new DynamicProperty(words[1], "entry", null);
                    entryProp.setItemType(current);
                    entity.getProperties().add(entryProp);
                } else if ("endentry".equals(words[0])) {
                    current = entity;
                } else {
                    DynamicProperty prop = DynamicProperty.of(words[0], words[1]);
                    for (int i = 2; i < words.length; i++) {
                        if (words[i].startsWith("_")) {
                            prop.setTableSuffix(words[i]);
                        } else {
                            prop.setRefEntity(words[i]);
                        }
                    }
                    current.getProperties().add(prop);
                }
            }
        } catch (IOException e) {
            throw new KDException(e);
        }
        types = map;
        return map;
    }
}
