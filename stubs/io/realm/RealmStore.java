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
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The objects of one configuration. The store keeps the last commit: the values of each stored
 * object's fields (declared fields of the class and its superclasses, except static, final,
 * synthetic and @Ignore ones; a @LinkingObjects field is a backlink), a linked object by its key.
 *
 * As each Realm thread reads a version of its own, each thread has its own instance of every
 * stored object, and the store reads and writes their fields by reflection. A thread's instances
 * take the last commit when it reads through the store, begins a transaction or refreshes, and at
 * the next turn of its looper after a commit. A transaction writes its own thread's instances; its
 * commit makes their values the last commit, so other threads see none of them before; comparing
 * them with the previous commit tells which objects changed. A cancelled transaction takes the
 * last commit back. Objects are told apart by identity, since models override equals.
 */
final class RealmStore {
    private static final int VALUE = 0;
    private static final int LINK = 1;
    private static final int LIST = 2;

    private static final Map<String, RealmStore> STORES = new HashMap<>();
    /** Each stored instance and the key of its object; guarded by itself, as is DELETED. */
    private static final Map<Object, Key> MANAGED = new IdentityHashMap<>();
    private static final Set<Object> DELETED = Collections.newSetFromMap(new IdentityHashMap<>());
    private static final Map<Class<?>, Model> MODELS = new ConcurrentHashMap<>();

    private final ReentrantLock writeLock = new ReentrantLock();
    private final ThreadLocal<World> world = ThreadLocal.withInitial(this::newWorld);
    // Guarded by this:
    /** The last commit: each object's values by its key, in the order stored. */
    private Map<Key, Record> committed = new LinkedHashMap<>();
    private long version;
    private final List<World> worlds = new ArrayList<>();
    private final List<RealmResults<?>> observed = new ArrayList<>();
    private final Map<Object, List<Registration>> objectListeners = new IdentityHashMap<>();
    /** Async transactions asked for while this thread was in a transaction: they run after it. */
    private final ThreadLocal<List<Runnable>> afterTransaction = ThreadLocal.withInitial(ArrayList::new);

    /** A stored object, whichever thread's instance stands for it. */
    private static final class Key {
        final RealmStore store;

        Key(RealmStore store) {
            this.store = store;
        }
    }

    /** An object's values at a commit: a linked object as its key, a list as an array. */
    private static final class Record {
        final Class<?> type;
        final Object[] values;

        Record(Class<?> type, Object[] values) {
            this.type = type;
            this.values = values;
        }
    }

    /** One thread's instances, by table in the order stored and by key. */
    private static final class World {
        final Thread thread = Thread.currentThread();
        final Looper looper = Looper.myLooper();
        final Map<Class<?>, List<Object>> tables = new HashMap<>();
        final Map<Key, Object> objects = new HashMap<>();
        /** The record each instance last took its values from. */
        final Map<Key, Record> taken = new HashMap<>();
        /** The commit the instances hold. */
        long version;
        /** Counts the changes of the instances, for the results cached on this thread. */
        long changes;
    }

    static synchronized RealmStore forKey(String key) {
        return STORES.computeIfAbsent(key, k -> new RealmStore());
    }

    static RealmStore storeOf(Object object) {
        Key key = keyOf(object);
        return key == null ? null : key.store;
    }

    static boolean isDeleted(Object object) {
        synchronized (MANAGED) {
            return DELETED.contains(object);
        }
    }

    /**
     * Changes whenever this thread's instances change: a commit taken, a copy into the store, a
     * delete, a stored list changed.
     */
    long version() {
        refresh();
        return world().changes;
    }

    void touch() {
        world().changes++;
    }

    /** Gives this thread's instances the last commit, unless the thread is in a transaction. */
    void refresh() {
        if (!isInTransaction()) {
            take(world(), false);
        }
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
        take(world(), false);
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
     * Makes managed whatever stored objects now link to, makes this thread's values the last
     * commit, and then, with the write lock released, tells the listeners and has the other looper
     * threads take the commit.
     */
    void commitTransaction() {
        checkInTransaction();
        World world = world();
        List<Runnable> notifications = new ArrayList<>();
        try {
            Map<Object, Object> visited = new IdentityHashMap<>();
            for (Object object : allObjects(world)) {
                upsert(world, object, true, visited);
            }
            synchronized (this) {
                Map<Key, Record> last = new LinkedHashMap<>();
                Set<Key> changed = new HashSet<>();
                for (List<Object> table : world.tables.values()) {
                    for (Object object : table) {
                        Key key = keyOf(object);
                        Object[] values = snapshot(object);
                        Record before = committed.get(key);
                        Record record = before != null && Arrays.deepEquals(before.values, values)
                                ? before : new Record(object.getClass(), values);
                        if (before != null && record != before) {
                            changed.add(key);
                        }
                        last.put(key, record);
                        world.taken.put(key, record);
                    }
                }
                Set<Key> deleted = new HashSet<>(committed.keySet());
                deleted.removeAll(last.keySet());
                committed = last;
                version++;
                world.version = version;
                world.changes++;
                for (RealmResults<?> results : observed) {
                    results.collectNotifications(changed, notifications);
                }
                for (Map.Entry<Object, List<Registration>> entry : objectListeners.entrySet()) {
                    Object object = entry.getKey();
                    Key key = keyOf(object);
                    if (changed.contains(key) || deleted.contains(key)) {
                        for (Registration registration : entry.getValue()) {
                            notifications.add(() -> registration.deliver(() -> {
                                refresh();
                                @SuppressWarnings("unchecked")
                                RealmChangeListener<Object> listener = (RealmChangeListener<Object>) registration.listener;
                                listener.onChange(object);
                            }));
                        }
                    }
                }
                objectListeners.keySet().removeIf(object -> deleted.contains(keyOf(object)));
                drop(world, last, true);
                worlds.removeIf(other -> !other.thread.isAlive());
                for (World other : worlds) {
                    if (other != world && other.looper != null) {
                        notifications.add(() -> new Handler(other.looper).post(this::refresh));
                    }
                }
            }
        } finally {
            writeLock.unlock();
        }
        for (Runnable notification : notifications) {
            notification.run();
        }
        runQueuedTransactions();
    }

    /** Takes the last commit back: objects stored since then are unmanaged, deleted ones come back. */
    void cancelTransaction() {
        checkInTransaction();
        try {
            take(world(), true);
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
        @SuppressWarnings("unchecked")
        E stored = (E) upsert(world(), object, update, new IdentityHashMap<>());
        touch();
        return stored;
    }

    /**
     * Returns the stored object for this one: itself if it is this thread's instance or new (it
     * becomes managed), else this thread's instance of it or the stored object with its primary
     * key, onto which its fields are copied. Its links and list elements go through the same, so
     * linked objects become managed too.
     */
    private Object upsert(World world, Object object, boolean update, Map<Object, Object> visited) {
        if (object == null) {
            return null;
        }
        Object done = visited.get(object);
        if (done != null) {
            return done;
        }
        Model model = model(object.getClass());
        Object target = own(world, object);
        if (storeOf(object) != this) {
            Object existing = model.primaryKey == null ? null : findByPrimaryKey(world, model, get(model.primaryKey, object));
            if (existing != null) {
                if (!update) {
                    throw new RealmPrimaryKeyConstraintException("Primary key value already exists: "
                            + get(model.primaryKey, object) + " in " + model.table.getSimpleName());
                }
                target = existing;
            } else {
                table(world, model.table).add(object);
                register(world, object, new Key(this));
                setBacklinks(object);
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
                set(field, target, upsert(world, value, update, visited));
            } else {
                List<Object> items = new ArrayList<>();
                if (value != null) {
                    for (Object item : ((RealmList<?>) value).raw()) {
                        items.add(item instanceof RealmModel ? upsert(world, item, update, visited) : item);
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
        World world = world();
        Set<Object> deleted = identitySet();
        for (Object given : objects) {
            Object object = own(world, given);
            List<Object> table = world.tables.get(model(object.getClass()).table);
            if (table == null || !removeIdentity(table, object)) {
                throw new IllegalStateException("Object is no longer valid to operate on. Was it deleted by another thread?");
            }
            deleted.add(object);
            synchronized (MANAGED) {
                DELETED.add(object);
            }
        }
        for (Object other : allObjects(world)) {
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

    void deleteAll(Class<?> type) {
        delete(objectsOf(type));
    }

    // Reading

    /** This thread's instances of the stored objects of a class, in the order they were stored. */
    <E> List<E> objectsOf(Class<E> type) {
        refresh();
        List<E> result = new ArrayList<>();
        List<Object> table = world().tables.get(model(type).table);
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

    /** This thread's instances of the objects with these keys. */
    Set<Object> instances(Collection<?> keys) {
        Set<Object> instances = identitySet();
        for (Object key : keys) {
            Object object = world().objects.get(key);
            if (object != null) {
                instances.add(object);
            }
        }
        return instances;
    }

    static Object fieldValue(Object object, String fieldName) {
        Field field = model(object.getClass()).byName.get(fieldName);
        if (field == null) {
            throw new IllegalArgumentException("Invalid field name: '" + fieldName + "' is not a field of "
                    + object.getClass().getSimpleName());
        }
        return get(field, object);
    }

    // Each thread's instances

    private World world() {
        return world.get();
    }

    private World newWorld() {
        World world = new World();
        synchronized (this) {
            worlds.add(world);
        }
        return world;
    }

    /**
     * Gives the world's instances the values of the last commit (all of them after a cancel, else
     * those of the objects changed since they took theirs), making instances of new objects.
     */
    private void take(World world, boolean cancelled) {
        Map<Key, Record> last;
        long lastVersion;
        synchronized (this) {
            last = committed;
            lastVersion = version;
        }
        if (world.version == lastVersion && !cancelled) {
            return;
        }
        world.tables.clear();
        for (Map.Entry<Key, Record> entry : last.entrySet()) {
            Object object = world.objects.get(entry.getKey());
            if (object == null) {
                object = newInstance(entry.getValue().type);
                register(world, object, entry.getKey());
                setBacklinks(object);
            } else if (cancelled) {
                register(world, object, entry.getKey());
            }
            table(world, model(object.getClass()).table).add(object);
        }
        for (Map.Entry<Key, Record> entry : last.entrySet()) {
            if (cancelled || world.taken.get(entry.getKey()) != entry.getValue()) {
                restore(world, world.objects.get(entry.getKey()), entry.getValue().values);
                world.taken.put(entry.getKey(), entry.getValue());
            }
        }
        drop(world, last, !cancelled);
        world.version = lastVersion;
        world.changes++;
    }

    /** Unmanages the world's instances of objects not in the commit, marking them deleted or not. */
    private static void drop(World world, Map<Key, Record> last, boolean deleted) {
        for (Iterator<Map.Entry<Key, Object>> i = world.objects.entrySet().iterator(); i.hasNext(); ) {
            Map.Entry<Key, Object> entry = i.next();
            if (!last.containsKey(entry.getKey())) {
                i.remove();
                world.taken.remove(entry.getKey());
                synchronized (MANAGED) {
                    MANAGED.remove(entry.getValue());
                    if (deleted) {
                        DELETED.add(entry.getValue());
                    }
                }
            }
        }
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

    private static List<Object> table(World world, Class<?> tableClass) {
        return world.tables.computeIfAbsent(tableClass, k -> new ArrayList<>());
    }

    private static List<Object> allObjects(World world) {
        List<Object> all = new ArrayList<>();
        for (List<Object> table : world.tables.values()) {
            all.addAll(table);
        }
        return all;
    }

    private static Key keyOf(Object object) {
        synchronized (MANAGED) {
            return MANAGED.get(object);
        }
    }

    private static void register(World world, Object object, Key key) {
        synchronized (MANAGED) {
            MANAGED.put(object, key);
            DELETED.remove(object);
        }
        world.objects.put(key, object);
    }

    /**
     * This thread's instance of a stored object, for an instance that another thread read (a
     * coroutine may go on on another thread); else the object itself.
     */
    private static Object own(World world, Object object) {
        Object own = world.objects.get(keyOf(object));
        return own != null ? own : object;
    }

    private void setBacklinks(Object object) {
        Model model = model(object.getClass());
        for (int i = 0; i < model.backlinks.length; i++) {
            set(model.backlinks[i], object, RealmResults.linkingObjects(this, model.backlinkOwners[i],
                    model.backlinkFields[i], object));
        }
    }

    private static Object findByPrimaryKey(World world, Model model, Object key) {
        List<Object> table = world.tables.get(model.table);
        if (table != null) {
            for (Object object : table) {
                if (RealmQuery.same(get(model.primaryKey, object), key)) {
                    return object;
                }
            }
        }
        return null;
    }

    /** The object's values as a commit keeps them. */
    private static Object[] snapshot(Object object) {
        Model model = model(object.getClass());
        Object[] values = new Object[model.fields.length];
        for (int i = 0; i < values.length; i++) {
            Object value = get(model.fields[i], object);
            if (model.kinds[i] == LINK) {
                values[i] = value == null ? null : keyOf(value);
            } else if (model.kinds[i] == LIST && value != null) {
                Object[] items = ((RealmList<?>) value).raw().toArray();
                for (int k = 0; k < items.length; k++) {
                    if (items[k] instanceof RealmModel) {
                        items[k] = keyOf(items[k]);
                    }
                }
                values[i] = items;
            } else {
                values[i] = value instanceof Date ? ((Date) value).clone() : value;
            }
        }
        return values;
    }

    /** Gives the instance the values of a commit, with the world's instances of the objects they name. */
    private void restore(World world, Object object, Object[] values) {
        Model model = model(object.getClass());
        for (int i = 0; i < values.length; i++) {
            Object value = values[i];
            if (model.kinds[i] == LINK) {
                set(model.fields[i], object, value == null ? null : world.objects.get(value));
            } else if (model.kinds[i] == LIST && value != null) {
                List<Object> items = new ArrayList<>();
                for (Object item : (Object[]) value) {
                    items.add(item instanceof Key ? world.objects.get(item) : item);
                }
                @SuppressWarnings("unchecked")
                RealmList<Object> list = (RealmList<Object>) get(model.fields[i], object);
                if (list == null) {
                    list = new RealmList<>();
                    set(model.fields[i], object, list);
                }
                list.attach(this, items);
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
