// Stand-in for Realm Java's API, in memory: written from the callers in src/main/java, so only what they use.
package io.realm;

import android.content.Context;

import java.io.Closeable;

/**
 * A handle on the in-memory store of one configuration. Every Realm of the same configuration
 * reads the same store; each thread has its own instances of the objects, which see the last
 * commit and, in a transaction, the thread's own writes. A write transaction belongs to the thread
 * that began it; other threads wait for it to end before beginning theirs, and see its writes once
 * it commits.
 *
 * The store of a configuration is kept under the files dir of the context last given to
 * Realm.init, as Realm keeps its file there. So each Robolectric test (each with its own files
 * dir) starts with an empty store, and a Realm kept in a static by an earlier test finds the
 * current test's store too.
 */
public class Realm implements Closeable {

    public interface Transaction {
        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }

        interface OnError {
            void onError(Throwable error);
        }
    }

    private static String directory;
    private static RealmConfiguration defaultConfiguration;

    /** The configuration name, or null for the Realm of a stored object, which keeps its store. */
    private final String name;
    private final RealmStore objectStore;
    /**
     * The store of the transaction this thread began through this instance and has not ended: the
     * transaction stays on it, though a later Realm.init (the next test) moves the directory on.
     */
    private final ThreadLocal<RealmStore> transactionStore = new ThreadLocal<>();
    private boolean closed;

    private Realm(String name) {
        this.name = name;
        this.objectStore = null;
    }

    Realm(RealmStore store) {
        this.name = null;
        this.objectStore = store;
    }

    private RealmStore store() {
        if (objectStore != null) {
            return objectStore;
        }
        if (transactionStore.get() != null) {
            return transactionStore.get();
        }
        String dir;
        synchronized (Realm.class) {
            dir = directory;
        }
        return RealmStore.forKey(dir + "/" + name);
    }

    public static synchronized void init(Context context) {
        String dir = "";
        try {
            dir = context.getFilesDir().getAbsolutePath();
        } catch (RuntimeException e) {
            // No files dir: every init shares the one unnamed directory.
        }
        directory = dir;
        defaultConfiguration = new RealmConfiguration.Builder().build();
    }

    static synchronized void checkInitialized() {
        if (directory == null) {
            throw new IllegalStateException("Call Realm.init(Context) before creating a RealmConfiguration.");
        }
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        RealmConfiguration configuration;
        synchronized (Realm.class) {
            configuration = defaultConfiguration;
        }
        if (configuration == null) {
            throw new IllegalStateException("Call Realm.init(Context) before using Realm.");
        }
        return new Realm(configuration.name);
    }

    /** Cancels a transaction this instance began and did not end; nothing else to release. */
    @Override
    public void close() {
        if (transactionStore.get() != null && store().isInTransaction()) {
            store().cancelTransaction();
        }
        transactionStore.remove();
        closed = true;
    }

    public boolean isClosed() {
        return closed;
    }

    /** Gives this thread's objects the last commit (each read through the Realm does so too). */
    public void refresh() {
        store().refresh();
    }

    public boolean isInTransaction() {
        return store().isInTransaction();
    }

    public void beginTransaction() {
        RealmStore store = store();
        store.beginTransaction();
        transactionStore.set(store);
    }

    public void commitTransaction() {
        try {
            store().commitTransaction();
        } finally {
            transactionStore.remove();
        }
    }

    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
        } catch (Throwable e) {
            if (store().isInTransaction()) {
                store().cancelTransaction();
            }
            transactionStore.remove();
            throw e;
        }
        commitTransaction();
    }

    public void executeTransactionAsync(Transaction transaction) {
        executeTransactionAsync(transaction, null, null);
    }

    public void executeTransactionAsync(Transaction transaction, Transaction.OnSuccess onSuccess) {
        executeTransactionAsync(transaction, onSuccess, null);
    }

    public void executeTransactionAsync(Transaction transaction, Transaction.OnError onError) {
        executeTransactionAsync(transaction, null, onError);
    }

    /**
     * Runs the transaction on the calling thread, at once, or right after the commit of the
     * transaction this thread is in; then calls onSuccess, or onError with what it threw.
     */
    public void executeTransactionAsync(Transaction transaction, Transaction.OnSuccess onSuccess,
                                        Transaction.OnError onError) {
        Runnable run = () -> {
            Realm realm = new Realm(store());
            try {
                realm.executeTransaction(transaction);
            } catch (Throwable e) {
                if (onError == null) {
                    throw e;
                }
                onError.onError(e);
                return;
            }
            if (onSuccess != null) {
                onSuccess.onSuccess();
            }
        };
        if (store().isInTransaction()) {
            store().runAfterCommit(run);
        } else {
            run.run();
        }
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        RealmStore store = store();
        return new RealmQuery<>(store, () -> store.objectsOf(clazz));
    }

    /** Stores the object, and the objects it links to; fails if its primary key is already stored. */
    public <E extends RealmModel> E copyToRealm(E object) {
        return store().copyToRealm(object, false);
    }

    /** Stores the object, or copies its fields onto the stored object with the same primary key. */
    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        return store().copyToRealm(object, true);
    }

    public <E extends RealmModel> void insertOrUpdate(E object) {
        store().copyToRealm(object, true);
    }

    /** A detached deep copy: unmanaged, its links and lists copied too, its backlinks left empty. */
    public <E extends RealmModel> E copyFromRealm(E object) {
        if (RealmStore.storeOf(object) == null) {
            throw new IllegalArgumentException("Only managed objects can be copied from Realm.");
        }
        return RealmStore.detachedCopy(object);
    }

    public <E extends RealmModel> E createObject(Class<E> clazz) {
        return store().copyToRealm(RealmStore.newInstance(clazz), false);
    }

    public <E extends RealmModel> E createObject(Class<E> clazz, Object primaryKeyValue) {
        E object = RealmStore.newInstance(clazz);
        RealmStore.setPrimaryKey(object, primaryKeyValue);
        return store().copyToRealm(object, false);
    }

    public void delete(Class<? extends RealmModel> clazz) {
        store().deleteAll(clazz);
    }
}
