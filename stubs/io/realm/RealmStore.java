// Stand-in for Realm Java's API, in memory: written from the callers in src/main/java, so only what they use.
package io.realm;

import android.os.Handler;
import android.os.Looper;

import io.realm.annotations.Ignore;
import io.realm.annotations.LinkingObjects;
import io.realm.annotations.PrimaryKey;
import io.realm.exceptions.RealmException;
import io.realm.exceptions.RealmPrimaryKeyConstraintException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The objects of one configuration. A stored object is the model instance itself; the store reads
 * and writes its fields by reflection (declared fields of the class and its superclasses, except
 * static, final, synthetic and @Ignore ones; a @LinkingObjects field is a backlink). Objects are
 * told apart by identity, since models override equals.
 *
 * At each commit the store takes a copy of every object's field values; comparing the next commit
 * with it tells which objects changed, and a cancelled transaction puts the values back.
 */
final class RealmStore {
    private static final int VALUE = 0;
    private static final int LINK = 1;
    private static final int LIST = 2;

    private static final Map<String, RealmStore> STORES = new HashMap<>();
    /** Each stored object and its store; guarded by itself, as is DELETED. */
    private static final Map<Object, RealmStore> MANAGED = new IdentityHashMap<>();
    private static final Set<Object> DELETED = Collections.newSetFromMap(new IdentityHashMap<>());
    private static final Map<Class<?>, Model> MODELS = new ConcurrentHashMap<>();

    private final ReentrantLock writeLock = new ReentrantLock();
    private final AtomicLong version = new AtomicLong();
    // Guarded by this:
    private final Map<Class<?>, List<Object>> tables = new HashMap<>();
    private final Map<Object, Object[]> committed = new IdentityHashMap<>();
    private final List<RealmResults<?>> observed = new ArrayList<>();
    private final Map<Object, List<Registration>> objectListeners = new IdentityHashMap<>();
    /** Async transactions asked for while this thread was in a transaction: they run after it. */
    private final ThreadLocal<List<Runnable>> afterTransaction = ThreadLocal.withInitial(ArrayList::new);

    static synchronized RealmStore forKey(String key) {
        return STORES.computeIfAbsent(key, k -> new RealmStore());
    }

    static RealmStore storeOf(Object object) {
        synchronized (MANAGED) {
            return MANAGED.get(object);
        }
    }

    static boolean isDeleted(Object object) {
        synchronized (MANAGED) {
            return DELETED.contains(object);
        }
    }

    /** Changes whenever a commit, a copy into the store, a delete or a stored list changes the data. */
    long version() {
        return version.get();
    }

    void touch() {
        version.incrementAndGet();
    }

    // Transactions

    boolean isInTransaction() {
        return writeLock.isHeldByCurrentThread();
    }

    void beginTransaction() {
        if (writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("The Realm is already in a write transaction.");
        }
        writeLock.lock();
    }

    private void checkInTransaction() {
        if (!writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
    }

    void runAfterCommit(Runnable transaction) {
        afterTransaction.get().add(transaction);
    }

    /**
     * Makes managed whatever stored objects now link to, finds the objects whose values changed,
     * and then, with the write lock released, tells the listeners.
     */
    void commitTransaction() {
        checkInTransaction();
        List<Runnable> notifications = new ArrayList<>();
        try {
            synchronized (this) {
                Map<Object, Object> visited = new IdentityHashMap<>();
                for (Object object : allObjects()) {
                    upsert(object, true, visited);
                }
                Set<Object> changed = identitySet();
                Set<Object> present = identitySet();
                for (List<Object> table : tables.values()) {
                    for (Object object : table) {
                        present.add(object);
                        Object[] before = committed.get(object);
                        Object[] now = snapshot(object);
                        if (before == null || !sameValues(model(object.getClass()), before, now)) {
                            if (before != null) {
                                changed.add(object);
                            }
                            committed.put(object, now);
                        }
                    }
                }
                Set<Object> deleted = identitySet();
                committed.keySet().removeIf(object -> !present.contains(object) && deleted.add(object));
                touch();
                for (RealmResults<?> results : observed) {
                    results.collectNotifications(changed, notifications);
                }
                for (Map.Entry<Object, List<Registration>> entry : objectListeners.entrySet()) {
                    Object object = entry.getKey();
                    if (changed.contains(object) || deleted.contains(object)) {
                        for (Registration registration : entry.getValue()) {
                            notifications.add(() -> registration.deliver(() -> {
                                @SuppressWarnings("unchecked")
                                RealmChangeListener<Object> listener = (RealmChangeListener<Object>) registration.listener;
                                listener.onChange(object);
                            }));
                        }
                    }
                }
                objectListeners.keySet().removeIf(deleted::contains);
            }
        } finally {
            writeLock.unlock();
        }
        for (Runnable notification : notifications) {
            notification.run();
        }
        runQueuedTransactions();
    }

    /** Puts back the values of the last commit: objects stored since then go, deleted ones come back. */
    void cancelTransaction() {
        checkInTransaction();
        try {
            synchronized (this) {
                for (List<Object> table : tables.values()) {
                    for (Object object : new ArrayList<>(table)) {
                        if (!committed.containsKey(object)) {
                            removeIdentity(table, object);
                            synchronized (MANAGED) {
                                MANAGED.remove(object);
                            }
                        }
                    }
                }
                for (Map.Entry<Object, Object[]> entry : committed.entrySet()) {
                    Object object = entry.getKey();
                    if (storeOf(object) != this) {
                        table(model(object.getClass()).table).add(object);
                        register(object);
                    }
                    restore(object, entry.getValue());
                }
                touch();
            }
        } finally {
            writeLock.unlock();
        }
        runQueuedTransactions();
    }

    private void runQueuedTransactions() {
        List<Runnable> queued = afterTransaction.get();
        while (!queued.isEmpty() && !writeLock.isHeldByCurrentThread()) {
            queued.remove(0).run();
        }
    }

    // Storing and deleting

    <E> E copyToRealm(E object, boolean update) {
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        checkInTransaction();
        synchronized (this) {
            @SuppressWarnings("unchecked")
            E stored = (E) upsert(object, update, new IdentityHashMap<>());
            touch();
            return stored;
        }
    }

    /**
     * Returns the stored object for this one: itself if it is stored or new (it becomes managed),
     * or the stored object with its primary key, onto which its fields are copied. Its links and
     * list elements go through the same, so linked objects become managed too.
     */
    private Object upsert(Object object, boolean update, Map<Object, Object> visited) {
        if (object == null) {
            return null;
        }
        Object done = visited.get(object);
        if (done != null) {
            return done;
        }
        Model model = model(object.getClass());
        Object target = object;
        if (storeOf(object) != this) {
            Object existing = model.primaryKey == null ? null : findByPrimaryKey(model, get(model.primaryKey, object));
            if (existing != null) {
                if (!update) {
                    throw new RealmPrimaryKeyConstraintException("Primary key value already exists: "
                            + get(model.primaryKey, object) + " in " + model.table.getSimpleName());
                }
                target = existing;
            } else {
                table(model.table).add(object);
                register(object);
                for (int i = 0; i < model.backlinks.length; i++) {
                    set(model.backlinks[i], object, RealmResults.linkingObjects(this, model.backlinkOwners[i],
                            model.backlinkFields[i], object));
                }
            }
        }
        visited.put(object, target);
        for (int i = 0; i < model.fields.length; i++) {
            Field field = model.fields[i];
            Object value = get(field, object);
            if (model.kinds[i] == VALUE) {
                if (target != object) {
                    set(field, target, value);
                }
            } else if (model.kinds[i] == LINK) {
                set(field, target, upsert(value, update, visited));
            } else {
                List<Object> items = new ArrayList<>();
                if (value != null) {
                    for (Object item : ((RealmList<?>) value).raw()) {
                        items.add(item instanceof RealmModel ? upsert(item, update, visited) : item);
                    }
                }
                @SuppressWarnings("unchecked")
                RealmList<Object> list = (RealmList<Object>) get(field, target);
                if (list == null) {
                    list = new RealmList<>();
                    set(field, target, list);
                }
                list.attach(this, items);
            }
        }
        return target;
    }

    /** Stores an element added to a stored list, when that happens in a transaction (else at commit). */
    Object manage(Object element) {
        if (element instanceof RealmModel && storeOf(element) != this && isInTransaction()) {
            return copyToRealm(element, true);
        }
        return element;
    }

    void delete(Object object) {
        delete(Collections.singletonList(object));
    }

    /** Deletes the objects; as Realm does, links to them become null and lists drop them. */
    void delete(Collection<?> objects) {
        checkInTransaction();
        synchronized (this) {
            Set<Object> deleted = identitySet();
            for (Object object : objects) {
                List<Object> table = tables.get(model(object.getClass()).table);
                if (table == null || !removeIdentity(table, object)) {
                    throw new IllegalStateException("Object is no longer valid to operate on. Was it deleted by another thread?");
                }
                deleted.add(object);
                synchronized (MANAGED) {
                    MANAGED.remove(object);
                    DELETED.add(object);
                }
            }
            for (Object other : allObjects()) {
                Model model = model(other.getClass());
                for (int i = 0; i < model.fields.length; i++) {
                    if (model.kinds[i] == VALUE) {
                        continue;
                    }
                    Object value = get(model.fields[i], other);
                    if (model.kinds[i] == LINK && deleted.contains(value)) {
                        set(model.fields[i], other, null);
                    } else if (model.kinds[i] == LIST && value != null) {
                        ((RealmList<?>) value).removeAllRaw(deleted);
                    }
                }
            }
            touch();
        }
    }

    void deleteAll(Class<?> type) {
        delete(objectsOf(type));
    }

    // Reading

    /** The stored objects of a class, in the order they were stored. */
    synchronized <E> List<E> objectsOf(Class<E> type) {
        List<E> result = new ArrayList<>();
        List<Object> table = tables.get(model(type).table);
        if (table != null) {
            for (Object object : table) {
                if (type.isInstance(object)) {
                    result.add(type.cast(object));
                }
            }
        }
        return result;
    }

    /** The stored objects of the owner class whose field links to the target (directly or in a list). */
    <E> List<E> linkingObjects(Class<E> owner, String fieldName, Object target) {
        List<E> result = new ArrayList<>();
        for (E candidate : objectsOf(owner)) {
            Object value = fieldValue(candidate, fieldName);
            if (value == target || (value instanceof RealmList && ((RealmList<?>) value).containsRaw(target))) {
                result.add(candidate);
            }
        }
        return result;
    }

    static Object fieldValue(Object object, String fieldName) {
        Field field = model(object.getClass()).byName.get(fieldName);
        if (field == null) {
            throw new IllegalArgumentException("Invalid field name: '" + fieldName + "' is not a field of "
                    + object.getClass().getSimpleName());
        }
        return get(field, object);
    }

    // Listeners

    synchronized void observe(RealmResults<?> results) {
        if (!containsIdentity(observed, results)) {
            observed.add(results);
        }
    }

    synchronized void unobserve(RealmResults<?> results) {
        removeIdentity(observed, results);
    }

    synchronized void addObjectListener(Object object, RealmChangeListener<?> listener) {
        objectListeners.computeIfAbsent(object, k -> new ArrayList<>()).add(new Registration(listener));
    }

    synchronized void removeObjectListeners(Object object) {
        objectListeners.remove(object);
    }

    /** A listener and the looper of the thread that added it, on which it is called. */
    static final class Registration {
        final Object listener;
        private final Looper looper = Looper.myLooper();

        Registration(Object listener) {
            this.listener = listener;
        }

        void deliver(Runnable call) {
            if (looper == null || looper == Looper.myLooper()) {
                call.run();
            } else {
                new Handler(looper).post(call);
            }
        }
    }

    /**
     * Deletions are indices in before, insertions and changes indices in after. An object found
     * in both keeps its place if it is in the longest run that kept its order; the others count
     * as moved, that is deleted and inserted. Changes are the kept objects whose values changed.
     */
    static OrderedCollectionChangeSet diff(List<?> before, List<?> after, Set<Object> changed) {
        Map<Object, Integer> newIndex = new IdentityHashMap<>();
        for (int j = after.size() - 1; j >= 0; j--) {
            newIndex.put(after.get(j), j);
        }
        int[] oldPositions = new int[before.size()];
        int[] newPositions = new int[before.size()];
        int common = 0;
        Set<Object> matched = identitySet();
        for (int i = 0; i < before.size(); i++) {
            Integer j = newIndex.get(before.get(i));
            if (j != null && matched.add(before.get(i))) {
                oldPositions[common] = i;
                newPositions[common] = j;
                common++;
            }
        }
        // Longest increasing run of newPositions (patience sorting).
        int[] tails = new int[common];
        int[] previous = new int[common];
        int length = 0;
        for (int k = 0; k < common; k++) {
            int low = 0;
            int high = length;
            while (low < high) {
                int middle = (low + high) >>> 1;
                if (newPositions[tails[middle]] < newPositions[k]) {
                    low = middle + 1;
                } else {
                    high = middle;
                }
            }
            previous[k] = low > 0 ? tails[low - 1] : -1;
            tails[low] = k;
            if (low == length) {
                length++;
            }
        }
        boolean[] stays = new boolean[before.size()];
        boolean[] stayed = new boolean[after.size()];
        for (int k = length > 0 ? tails[length - 1] : -1; k >= 0; k = previous[k]) {
            stays[oldPositions[k]] = true;
            stayed[newPositions[k]] = true;
        }
        List<Integer> deletions = new ArrayList<>();
        for (int i = 0; i < before.size(); i++) {
            if (!stays[i]) {
                deletions.add(i);
            }
        }
        List<Integer> insertions = new ArrayList<>();
        List<Integer> changes = new ArrayList<>();
        for (int j = 0; j < after.size(); j++) {
            if (!stayed[j]) {
                insertions.add(j);
            } else if (changed.contains(after.get(j))) {
                changes.add(j);
            }
        }
        return new OrderedCollectionChangeSet(toArray(deletions), toArray(insertions), toArray(changes));
    }

    // Detached copies and new instances

    @SuppressWarnings("unchecked")
    static <E> E detachedCopy(E object) {
        return (E) detach(object, new IdentityHashMap<>());
    }

    private static Object detach(Object object, Map<Object, Object> copies) {
        if (object == null) {
            return null;
        }
        Object done = copies.get(object);
        if (done != null) {
            return done;
        }
        Model model = model(object.getClass());
        Object copy = newInstance(object.getClass());
        copies.put(object, copy);
        for (int i = 0; i < model.fields.length; i++) {
            Object value = get(model.fields[i], object);
            if (model.kinds[i] == VALUE) {
                set(model.fields[i], copy, value instanceof Date ? ((Date) value).clone() : value);
            } else if (model.kinds[i] == LINK) {
                set(model.fields[i], copy, detach(value, copies));
            } else if (value == null) {
                set(model.fields[i], copy, null);
            } else {
                RealmList<Object> list = new RealmList<>();
                for (Object item : ((RealmList<?>) value).raw()) {
                    list.raw().add(item instanceof RealmModel ? detach(item, copies) : item);
                }
                set(model.fields[i], copy, list);
            }
        }
        return copy;
    }

    static <E> E newInstance(Class<E> type) {
        try {
            Constructor<E> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RealmException("Could not create an instance of " + type.getName(), e);
        }
    }

    static void setPrimaryKey(Object object, Object value) {
        Field primaryKey = model(object.getClass()).primaryKey;
        if (primaryKey == null) {
            throw new IllegalArgumentException(object.getClass().getSimpleName() + " has no primary key.");
        }
        set(primaryKey, object, value);
    }

    // The fields of a model class

    private static final class Model {
        Class<?> table;
        Field[] fields;
        int[] kinds;
        Field primaryKey;
        Field[] backlinks;
        Class<?>[] backlinkOwners;
        String[] backlinkFields;
        final Map<String, Field> byName = new HashMap<>();
    }

    private static Model model(Class<?> type) {
        return MODELS.computeIfAbsent(type, RealmStore::scan);
    }

    private static Model scan(Class<?> type) {
        Model model = new Model();
        Class<?> table = type;
        while (table.getSuperclass() != null && table.getSuperclass() != RealmObject.class
                && RealmModel.class.isAssignableFrom(table.getSuperclass())) {
            table = table.getSuperclass();
        }
        model.table = table;
        List<Field> fields = new ArrayList<>();
        List<Integer> kinds = new ArrayList<>();
        List<Field> backlinks = new ArrayList<>();
        List<Class<?>> owners = new ArrayList<>();
        List<String> ownerFields = new ArrayList<>();
        for (Class<?> c = type; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || field.isSynthetic() || field.getName().contains("$")
                        || field.isAnnotationPresent(Ignore.class) || model.byName.containsKey(field.getName())) {
                    continue;
                }
                LinkingObjects linking = field.getAnnotation(LinkingObjects.class);
                if (linking == null && Modifier.isFinal(modifiers)) {
                    continue;
                }
                field.setAccessible(true);
                model.byName.put(field.getName(), field);
                if (linking != null) {
                    backlinks.add(field);
                    owners.add((Class<?>) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0]);
                    ownerFields.add(linking.value());
                    continue;
                }
                if (field.isAnnotationPresent(PrimaryKey.class)) {
                    model.primaryKey = field;
                }
                fields.add(field);
                kinds.add(RealmList.class.isAssignableFrom(field.getType()) ? LIST
                        : RealmModel.class.isAssignableFrom(field.getType()) ? LINK : VALUE);
            }
        }
        model.fields = fields.toArray(new Field[0]);
        model.kinds = kinds.stream().mapToInt(Integer::intValue).toArray();
        model.backlinks = backlinks.toArray(new Field[0]);
        model.backlinkOwners = owners.toArray(new Class<?>[0]);
        model.backlinkFields = ownerFields.toArray(new String[0]);
        return model;
    }

    // Helpers

    private List<Object> table(Class<?> tableClass) {
        return tables.computeIfAbsent(tableClass, k -> new ArrayList<>());
    }

    private List<Object> allObjects() {
        List<Object> all = new ArrayList<>();
        for (List<Object> table : tables.values()) {
            all.addAll(table);
        }
        return all;
    }

    private void register(Object object) {
        synchronized (MANAGED) {
            MANAGED.put(object, this);
            DELETED.remove(object);
        }
    }

    private Object findByPrimaryKey(Model model, Object key) {
        List<Object> table = tables.get(model.table);
        if (table != null) {
            for (Object object : table) {
                if (RealmQuery.same(get(model.primaryKey, object), key)) {
                    return object;
                }
            }
        }
        return null;
    }

    private static final class ListValue {
        final RealmList<?> list;
        final Object[] items;

        ListValue(RealmList<?> list) {
            this.list = list;
            this.items = list.raw().toArray();
        }
    }

    private static Object[] snapshot(Object object) {
        Model model = model(object.getClass());
        Object[] values = new Object[model.fields.length];
        for (int i = 0; i < values.length; i++) {
            Object value = get(model.fields[i], object);
            if (model.kinds[i] == LIST) {
                values[i] = value == null ? null : new ListValue((RealmList<?>) value);
            } else {
                values[i] = value instanceof Date ? ((Date) value).clone() : value;
            }
        }
        return values;
    }

    private static boolean sameValues(Model model, Object[] a, Object[] b) {
        for (int i = 0; i < a.length; i++) {
            if (model.kinds[i] == VALUE) {
                if (!Objects.deepEquals(a[i], b[i])) {
                    return false;
                }
            } else if (model.kinds[i] == LINK) {
                if (a[i] != b[i]) {
                    return false;
                }
            } else if (a[i] == null || b[i] == null) {
                if (a[i] != b[i]) {
                    return false;
                }
            } else {
                Object[] x = ((ListValue) a[i]).items;
                Object[] y = ((ListValue) b[i]).items;
                if (x.length != y.length) {
                    return false;
                }
                for (int k = 0; k < x.length; k++) {
                    if (x[k] != y[k]) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    private static void restore(Object object, Object[] values) {
        Model model = model(object.getClass());
        for (int i = 0; i < values.length; i++) {
            Object value = values[i];
            if (value instanceof ListValue) {
                ListValue listValue = (ListValue) value;
                @SuppressWarnings("unchecked")
                RealmList<Object> list = (RealmList<Object>) listValue.list;
                list.raw().clear();
                list.raw().addAll(Arrays.asList(listValue.items));
                set(model.fields[i], object, list);
            } else {
                set(model.fields[i], object, value instanceof Date ? ((Date) value).clone() : value);
            }
        }
    }

    private static Object get(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new RealmException("Cannot read " + field, e);
        }
    }

    private static void set(Field field, Object object, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new RealmException("Cannot write " + field, e);
        }
    }

    private static Set<Object> identitySet() {
        return Collections.newSetFromMap(new IdentityHashMap<>());
    }

    static boolean containsIdentity(List<?> list, Object object) {
        for (Object item : list) {
            if (item == object) {
                return true;
            }
        }
        return false;
    }

    static boolean removeIdentity(List<?> list, Object object) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) == object) {
                list.remove(i);
                return true;
            }
        }
        return false;
    }

    private static int[] toArray(List<Integer> values) {
        return values.stream().mapToInt(Integer::intValue).toArray();
    }
}
