// Part of the platform stand-in (kd.bos): the in-memory, thread-safe data store behind the platform's service helpers
// (entity name -> Long id -> record). Records are copied on save and on load; ids are assigned on save.
package kd.bos.orm;

import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.orm.query.QFilter;

/**
 * Keeps every entity's records in static maps inside this JVM instead of a database, so all
 * threads and tests in the process see the same data and it is gone when the process ends; clear()
 * empties the tables but resets neither the id counter nor the loaded schema.
 */
public final class DataStore {

    /** 引用另一实体的记录：实体、主键，以及保存时的快照（被引用记录不在库中时用） */
    public static final class Ref {
        final String entity;
        final Long id;
        final DynamicObject snapshot;

        Ref(String entity, Long id, DynamicObject snapshot) {
            this.entity = entity;
            this.id = id;
            this.snapshot = snapshot;
        }
    }

    private static final Object LOCK = new Object();
    private static final Map<String, Map<Long, DynamicObject>> TABLES = new HashMap<>();
    /**
     * Ids come from one counter in this process rather than the platform's id service: the first
     * object saved gets 100001, and entry rows draw from the same sequence.
     */
    private static final AtomicLong IDS = new AtomicLong(100000L);
    private static volatile Map<String, Object> schema;

    private DataStore() {
    }

    /** 清空全部数据 */
    public static void clear() {
        synchronized (LOCK) {
            TABLES.clear();
        }
    }

    public static long newId() {
        return IDS.incrementAndGet();
    }

    /** 主键归一：123L、123、"123" 同为 123L；空为 null */
    public static Long toPk(Object value) {
        if (value instanceof DynamicObject) {
            return (Long) ((DynamicObject) value).getPkValue();
        }
        if (value instanceof Ref) {
            return ((Ref) value).id;
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof String && !((String) value).trim().isEmpty()) {
            try {
                return new BigDecimal(((String) value).trim()).longValue();
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    /** 比较用的值：引用取主键，数字与布尔转为 BigDecimal */
    public static Object flat(Object value) {
        if (value instanceof DynamicObject || value instanceof Ref) {
            value = toPk(value);
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        if (value instanceof BigDecimal) {
            return value;
        }
        if (value instanceof Number) {
            return new BigDecimal(value.toString());
        }
        if (value == null || value instanceof Date || value instanceof String) {
            return value;
        }
        return value instanceof Enum ? ((Enum<?>) value).name() : String.valueOf(value);
    }

    // ---------------------------------------------------------------- schema

    @SuppressWarnings("unchecked")
    public static Map<String, Object> schemaOf(String entity, List<String> entryPath) {
        if (schema == null) {
            loadSchema();
        }
        Object node = schema.get(entity);
        for (String entry : entryPath) {
            node = node instanceof Map ? ((Map<String, Object>) node).get(entry) : null;
        }
        return node instanceof Map ? (Map<String, Object>) node : null;
    }

    @SuppressWarnings("unchecked")
    private static void loadSchema() {
        synchronized (LOCK) {
            if (schema != null) {
                return;
            }
            Map<String, Object> loaded = new HashMap<>();
            // Metadata is read once, only from the classpath file /entity-schema.json; with no
            // such file every schema lookup is null, so stored ids stay plain values and knows()
            // depends on stored data alone.
            try (InputStream in = DataStore.class.getResourceAsStream("/entity-schema.json")) {
                if (in != null) {
                    java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        bytes.write(buffer, 0, n);
                    }
                    loaded = JSON.parseObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8), LinkedHashMap.class,
                            Feature.OrderedField);
                }
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            schema = loaded;
        }
    }

    /** 元数据文件中声明为引用（"ref:实体"）的属性所引用的实体，未声明时为 null */
    public static String refEntityOf(DynamicObjectType type, String field) {
        Map<String, Object> fields = schemaOf(type.getMainEntity(), type.getEntryPath());
        Object kind = fields == null ? null : fields.get(field);
        return kind instanceof String && ((String) kind).startsWith("ref:") ? ((String) kind).substring(4) : null;
    }

    /** 只存了主键的引用：元数据声明了引用的实体时转为 Ref */
    public static Object refIfDeclared(DynamicObjectType type, String field, Object value) {
        if (!(value instanceof Number || value instanceof String) || schemaOf(type.getMainEntity(), type.getEntryPath()) == null) {
            return value;
        }
        String entity = refEntityOf(type, field);
        return entity == null ? value : new Ref(entity, toPk(value), null);
    }

    /** 实体是否存在：有元数据或有数据 */
    public static boolean knows(String entity) {
        synchronized (LOCK) {
            return schemaOf(entity, Collections.<String>emptyList()) != null || TABLES.containsKey(entity);
        }
    }

    // ---------------------------------------------------------------- reads

    /** 元数据推断用：某类型（主实体或分录）的全部已存行 */
    public static List<DynamicObject> rowsOf(DynamicObjectType type) {
        synchronized (LOCK) {
            List<DynamicObject> rows = new ArrayList<>(rows(type.getMainEntity()).values());
            for (String entry : type.getEntryPath()) {
                List<DynamicObject> next = new ArrayList<>();
                for (DynamicObject row : rows) {
                    Object value = row.values().get(entry);
                    if (value instanceof DynamicObjectCollection) {
                        next.addAll((DynamicObjectCollection) value);
                    }
                }
                rows = next;
            }
            return rows;
        }
    }

    /** 按条件取记录（副本），orderBy 形如 "a desc,b" */
    public static List<DynamicObject> select(String entity, QFilter[] filters, String orderBy) {
        List<DynamicObject> result = new ArrayList<>();
        synchronized (LOCK) {
            for (DynamicObject record : new ArrayList<>(rows(entity).values())) {
                if (QFilter.matchesAll(filters, record)) {
                    result.add(copy(record));
                }
            }
        }
        sort(result, orderBy, Collections.<String, String>emptyMap());
        return result;
    }

    public static void sort(List<DynamicObject> records, String orderBy, Map<String, String> aliases) {
        if (orderBy == null || orderBy.trim().isEmpty()) {
            return;
        }
        Comparator<DynamicObject> comparator = null;
        for (String part : orderBy.split(",")) {
            String[] words = part.trim().split("\\s+");
            String field = aliases.containsKey(words[0]) ? aliases.get(words[0]) : words[0];
            Comparator<DynamicObject> c = (x, y) -> QFilter.compare(first(x, field), first(y, field));
            if (words.length > 1 && "desc".equalsIgnoreCase(words[1])) {
                c = c.reversed();
            }
            comparator = comparator == null ? c : comparator.thenComparing(c);
        }
        records.sort(comparator);
    }

    private static Object first(DynamicObject record, String path) {
        List<Object> values = valuesAt(record, path);
        return values.isEmpty() ? null : values.get(0);
    }

    public static DynamicObject get(String entity, Object pk) {
        Long id = toPk(pk);
        synchronized (LOCK) {
            DynamicObject record = id == null ? null : rows(entity).get(id);
            return record == null ? null : copy(record);
        }
    }

    /**
     * 记录上某路径的值："id" 为主键，"a.b" 经引用取被引用记录的字段，经分录取每一行的字段（故返回多个值）。
     */
    public static List<Object> valuesAt(DynamicObject record, String path) {
        List<Object> current = new ArrayList<>();
        current.add(record);
        for (String name : path.split("\\.")) {
            List<Object> next = new ArrayList<>();
            for (Object node : current) {
                if (node instanceof Ref) {
                    node = resolve((Ref) node);
                }
                if (node instanceof DynamicObjectCollection) {
                    for (DynamicObject row : (DynamicObjectCollection) node) {
                        next.add(valueOf(row, name));
                    }
                } else if (node instanceof DynamicObject) {
                    next.add(valueOf((DynamicObject) node, name));
                } else if (node != null && "id".equals(name)) {
                    next.add(toPk(node));
                } else {
                    next.add(null);
                }
            }
            current = next;
        }
        List<Object> result = new ArrayList<>();
        for (Object value : current) {
            if (value instanceof DynamicObjectCollection) {
                result.addAll((DynamicObjectCollection) value);
            } else {
                result.add(value);
            }
        }
        return result;
    }

    private static Object valueOf(DynamicObject row, String name) {
        return "id".equals(name) ? row.getPkValue() : refIfDeclared(row.getDataEntityType(), name, row.values().get(name));
    }

    public static DynamicObject resolve(Ref ref) {
        DynamicObject found = get(ref.entity, ref.id);
        if (found != null) {
            return found;
        }
        if (ref.snapshot != null) {
            return copy(ref.snapshot);
        }
        // With neither a stored record nor a snapshot, the result holds only the id, so its other
        // fields read as null.
        DynamicObject bare = new DynamicObject(new DynamicObjectType(ref.entity, null));
        bare.set("id", ref.id);
        return bare;
    }

    // ---------------------------------------------------------------- writes

    /**
     * 保存：按主键新增或更新，为对象及分录行分配主键。新记录写入对象上的全部属性；已有记录只写创建或加载后改过的属性，
     * 分录整体替换。
     * insert 为 false 时（update）库中没有的记录不写。
     */
    public static DynamicObject[] save(DynamicObject[] objects, boolean insert) {
        synchronized (LOCK) {
            for (DynamicObject object : objects) {
                String entity = object.getDataEntityType().getMainEntity();
                Long pk = (Long) object.getPkValue();
                DynamicObject stored = pk == 0L ? null : rows(entity).get(pk);
                if (stored == null && !insert) {
                    continue;
                }
                if (pk == 0L) {
                    pk = newId();
                }
                remember(entity, pk, stored);
                object.set("id", pk);
                assignIds(object);
                DynamicObjectType type = new DynamicObjectType(entity, null);
                boolean existing = stored != null;
                if (!existing) {
                    stored = new DynamicObject(type);
                    table(entity).put(pk, stored);
                }
                for (Map.Entry<String, Object> e : object.values().entrySet()) {
                    if (!existing || e.getValue() instanceof DynamicObjectCollection || object.changed().contains(e.getKey())) {
                        stored.values().put(e.getKey(), storeValue(type, e.getKey(), e.getValue(), 0));
                    }
                }
                object.changed().clear();
            }
        }
        return objects;
    }

    private static void assignIds(DynamicObject object) {
        for (Object value : object.values().values()) {
            if (value instanceof DynamicObjectCollection) {
                int seq = 1;
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    if ((Long) row.getPkValue() == 0L) {
                        row.set("id", newId());
                    }
                    if (row.getInt("seq") == 0) {
                        row.set("seq", seq);
                    }
                    seq++;
                    assignIds(row);
                }
            }
        }
    }

    public static int delete(String entity, QFilter[] filters) {
        synchronized (LOCK) {
            int count = 0;
            for (Iterator<DynamicObject> it = rows(entity).values().iterator(); it.hasNext(); ) {
                DynamicObject record = it.next();
                if (QFilter.matchesAll(filters, record)) {
                    remember(entity, (Long) record.getPkValue(), record);
                    it.remove();
                    count++;
                }
            }
            return count;
        }
    }

    /** 按主键删除主实体记录，或（分录类型时）删除分录行 */
    public static void delete(DynamicObjectType type, Object[] pks) {
        Set<Long> ids = new HashSet<>();
        for (Object pk : pks) {
            ids.add(toPk(pk));
        }
        synchronized (LOCK) {
            List<String> path = type.getEntryPath();
            String idPath = type.isEntry() ? String.join(".", path) + ".id" : "id";
            for (DynamicObject record : rows(type.getMainEntity()).values()) {
                if (TX.current() != null && valuesAt(record, idPath).stream().anyMatch(ids::contains)) {
                    remember(type.getMainEntity(), (Long) record.getPkValue(), record);
                }
            }
            if (!type.isEntry()) {
                rows(type.getMainEntity()).keySet().removeAll(ids);
                return;
            }
            List<DynamicObject> owners = new ArrayList<>(rows(type.getMainEntity()).values());
            for (int i = 0; i < path.size(); i++) {
                List<DynamicObject> next = new ArrayList<>();
                for (DynamicObject owner : owners) {
                    Object rows = owner.values().get(path.get(i));
                    if (rows instanceof DynamicObjectCollection) {
                        if (i == path.size() - 1) {
                            ((DynamicObjectCollection) rows).removeIf(row -> ids.contains(toPk(row.getPkValue())));
                        } else {
                            next.addAll((DynamicObjectCollection) rows);
                        }
                    }
                }
                owners = next;
            }
        }
    }

    /** 本线程开着事务单元时，记下记录写前的样子（新增的为 null） */
    private static void remember(String entity, Long pk, DynamicObject prior) {
        // Rollback is emulated here: while the thread has an open unit, each write first passes
        // the record's prior state (null for a new one) to it, and restore() puts those back; with
        // no unit open, a write is final at once.
        TXHandle unit = TX.current();
        if (unit != null) {
            unit.remember(entity, pk, prior);
        }
    }

    /** 回滚：把事务单元内写过的记录恢复为写前的样子 */
    public static void restore(Map<String, Map<Long, DynamicObject>> priors) {
        synchronized (LOCK) {
            for (Map.Entry<String, Map<Long, DynamicObject>> records : priors.entrySet()) {
                for (Map.Entry<Long, DynamicObject> prior : records.getValue().entrySet()) {
                    if (prior.getValue() == null) {
                        table(records.getKey()).remove(prior.getKey());
                    } else {
                        table(records.getKey()).put(prior.getKey(), prior.getValue());
                    }
                }
            }
        }
    }

    // ---------------------------------------------------------------- copies

    private static Map<Long, DynamicObject> rows(String entity) {
        Map<Long, DynamicObject> table = TABLES.get(entity);
        return table == null ? Collections.<Long, DynamicObject>emptyMap() : table;
    }

    private static Map<Long, DynamicObject> table(String entity) {
        return TABLES.computeIfAbsent(entity, k -> new LinkedHashMap<>());
    }

    /** 深复制（含分录） */
    public static DynamicObject copy(DynamicObject source) {
        DynamicObject target = new DynamicObject(source.getDataEntityType().withSamples(null));
        for (Map.Entry<String, Object> e : source.values().entrySet()) {
            target.values().put(e.getKey(), copyValue(e.getValue()));
        }
        return target;
    }

    private static Object copyValue(Object value) {
        if (value instanceof DynamicObjectCollection) {
            DynamicObjectCollection rows = (DynamicObjectCollection) value;
            DynamicObjectCollection copy = new DynamicObjectCollection(rows.getDynamicObjectType().withSamples(null));
            for (DynamicObject row : rows) {
                copy.add(copy(row));
            }
            return copy;
        }
        if (value instanceof DynamicObject) {
            return copy((DynamicObject) value);
        }
        return value instanceof Date ? new Date(((Date) value).getTime()) : value;
    }

    /** 存入库中的值：分录按所属类型复制，引用对象转为 Ref */
    private static Object storeValue(DynamicObjectType owner, String key, Object value, int depth) {
        if (value instanceof DynamicObjectCollection) {
            DynamicObjectType rowType = owner.entryType(key);
            DynamicObjectCollection copy = new DynamicObjectCollection(rowType);
            for (DynamicObject row : (DynamicObjectCollection) value) {
                DynamicObject stored = new DynamicObject(rowType);
                for (Map.Entry<String, Object> e : row.values().entrySet()) {
                    stored.values().put(e.getKey(), storeValue(rowType, e.getKey(), e.getValue(), depth));
                }
                copy.add(stored);
            }
            return copy;
        }
        // A referenced object is kept as its entity and id, as a database column would hold it,
        // plus a snapshot of its fields up to two levels deep that resolve() falls back on when
        // the referenced record is not in the store.
        if (value instanceof DynamicObject) {
            DynamicObject ref = (DynamicObject) value;
            DynamicObject snapshot = null;
            if (depth < 2) {
                DynamicObjectType refType = ref.getDataEntityType().withSamples(null);
                snapshot = new DynamicObject(refType);
                for (Map.Entry<String, Object> e : ref.values().entrySet()) {
                    snapshot.values().put(e.getKey(), storeValue(refType, e.getKey(), e.getValue(), depth + 1));
                }
            }
            return new Ref(ref.getDataEntityType().getMainEntity(), (Long) ref.getPkValue(), snapshot);
        }
        return value instanceof Date ? new Date(((Date) value).getTime()) : value;
    }
}
