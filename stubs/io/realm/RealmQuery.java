// Stand-in for Realm Java's API, in memory: written from the callers in src/main/java, so only what they use.
package io.realm;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

/**
 * Conditions on the objects of a class, a list or a result. Conditions in a row must all hold;
 * or() starts another alternative of the current group (so "a or b and c" is "a or (b and c)");
 * not() negates the next condition or group. A field name may be a path through links, lists and
 * backlinks ("topic.room.serverUid"): the condition holds if it holds for any value at its end.
 * sort, distinct and limit apply in the order they were called.
 */
public class RealmQuery<E> {
    private final RealmStore store;
    private final Supplier<List<E>> source;
    private final Deque<Group> groups = new ArrayDeque<>();
    private final List<UnaryOperator<List<E>>> steps = new ArrayList<>();

    RealmQuery(RealmStore store, Supplier<List<E>> source) {
        this.store = store;
        this.source = source;
        groups.push(new Group(false));
    }

    private static final class Group {
        final boolean negated;
        final List<List<Predicate<Object>>> alternatives = new ArrayList<>();
        boolean notNext;

        Group(boolean negated) {
            this.negated = negated;
            alternatives.add(new ArrayList<>());
        }

        Predicate<Object> predicate() {
            List<List<Predicate<Object>>> alternatives = new ArrayList<>();
            for (List<Predicate<Object>> alternative : this.alternatives) {
                if (!alternative.isEmpty()) {
                    alternatives.add(new ArrayList<>(alternative));
                }
            }
            Predicate<Object> any = object -> {
                if (alternatives.isEmpty()) {
                    return true;
                }
                for (List<Predicate<Object>> alternative : alternatives) {
                    if (alternative.stream().allMatch(condition -> condition.test(object))) {
                        return true;
                    }
                }
                return false;
            };
            return negated ? any.negate() : any;
        }
    }

    // Conditions

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return equalTo(fieldName, value, Case.SENSITIVE);
    }

    public RealmQuery<E> equalTo(String fieldName, String value, Case casing) {
        // Case.INSENSITIVE here lower-cases both whole strings with Locale.ROOT, so letters of any
        // script match whatever their case, whereas Realm Java documents case-insensitive matching
        // as working only for Latin-1 characters.
        return any(fieldName, x -> casing == Case.INSENSITIVE && x instanceof String && value != null
                ? lower(x).equals(lower(value)) : Objects.equals(x, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return any(fieldName, x -> same(x, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return any(fieldName, x -> same(x, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return any(fieldName, x -> same(x, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Date value) {
        return any(fieldName, x -> same(x, value));
    }

    public RealmQuery<E> notEqualTo(String fieldName, String value) {
        return any(fieldName, x -> !Objects.equals(x, value));
    }

    public RealmQuery<E> contains(String fieldName, String value) {
        return contains(fieldName, value, Case.SENSITIVE);
    }

    public RealmQuery<E> contains(String fieldName, String value, Case casing) {
        // The same Locale.ROOT lower-casing as in equalTo, so case-insensitive contains also
        // matches outside Latin-1, unlike Realm Java.
        return any(fieldName, x -> x instanceof String && (casing == Case.INSENSITIVE
                ? lower(x).contains(lower(value)) : ((String) x).contains(value)));
    }

    public RealmQuery<E> greaterThan(String fieldName, int value) {
        return any(fieldName, x -> x != null && compare(x, value) > 0);
    }

    public RealmQuery<E> greaterThan(String fieldName, Date value) {
        return any(fieldName, x -> x != null && compare(x, value) > 0);
    }

    public RealmQuery<E> isNull(String fieldName) {
        return any(fieldName, Objects::isNull);
    }

    public RealmQuery<E> isNotNull(String fieldName) {
        return any(fieldName, Objects::nonNull);
    }

    /** A string, list or result field holding at least one character or element. */
    public RealmQuery<E> isNotEmpty(String fieldName) {
        return any(fieldName, x -> x instanceof String ? !((String) x).isEmpty()
                : x instanceof Collection && !((Collection<?>) x).isEmpty());
    }

    public RealmQuery<E> beginGroup() {
        Group parent = groups.peek();
        groups.push(new Group(parent.notNext));
        parent.notNext = false;
        return this;
    }

    public RealmQuery<E> endGroup() {
        if (groups.size() == 1) {
            throw new IllegalStateException("endGroup() without a matching beginGroup()");
        }
        return add(groups.pop().predicate());
    }

    public RealmQuery<E> or() {
        groups.peek().alternatives.add(new ArrayList<>());
        return this;
    }

    public RealmQuery<E> and() {
        return this;
    }

    public RealmQuery<E> not() {
        groups.peek().notNext = true;
        return this;
    }

    // Order and shape of the result

    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        String[] path = fieldName.split("\\.");
        int direction = sortOrder == Sort.DESCENDING ? -1 : 1;
        steps.add(list -> {
            List<E> sorted = new ArrayList<>(list);
            sorted.sort((a, b) -> direction * compare(first(a, path), first(b, path)));
            return sorted;
        });
        return this;
    }

    /** Keeps the first object of each value of the field. */
    public RealmQuery<E> distinct(String fieldName) {
        String[] path = fieldName.split("\\.");
        steps.add(list -> {
            Set<Object> seen = new HashSet<>();
            List<E> kept = new ArrayList<>();
            for (E object : list) {
                if (seen.add(key(first(object, path)))) {
                    kept.add(object);
                }
            }
            return kept;
        });
        return this;
    }

    public RealmQuery<E> limit(long limit) {
        // No check is made when limit is called: zero gives an empty result. A negative limit
        // fails only later, when the query runs, because subList rejects an end below zero. Realm
        // Java throws IllegalArgumentException from limit itself for any value below 1.
        steps.add(list -> list.size() > limit ? new ArrayList<>(list.subList(0, (int) limit)) : list);
        return this;
    }

    // Running it

    public RealmResults<E> findAll() {
        Predicate<Object> filter = predicate();
        List<UnaryOperator<List<E>>> steps = new ArrayList<>(this.steps);
        Supplier<List<E>> source = this.source;
        return new RealmResults<>(store, () -> run(source, filter, steps));
    }

    public E findFirst() {
        List<E> result = run(source, predicate(), steps);
        return result.isEmpty() ? null : result.get(0);
    }

    public long count() {
        return run(source, predicate(), steps).size();
    }

    /** The largest value of a numeric field (a Long, or a Double for a decimal field), or null. */
    public Number max(String fieldName) {
        String[] path = fieldName.split("\\.");
        Number max = null;
        for (E object : run(source, predicate(), new ArrayList<>())) {
            Object value = first(object, path);
            if (value instanceof Number && (max == null || compare(value, max) > 0)) {
                max = (Number) value;
            }
        }
        if (max == null) {
            return null;
        }
        return max instanceof Double || max instanceof Float ? (Number) max.doubleValue() : (Number) max.longValue();
    }

    // Helpers

    private Predicate<Object> predicate() {
        if (groups.size() != 1) {
            throw new IllegalStateException("beginGroup() without a matching endGroup()");
        }
        return groups.peek().predicate();
    }

    private static <E> List<E> run(Supplier<List<E>> source, Predicate<Object> filter,
                                   List<UnaryOperator<List<E>>> steps) {
        List<E> result = new ArrayList<>();
        for (E object : source.get()) {
            if (filter.test(object)) {
                result.add(object);
            }
        }
        for (UnaryOperator<List<E>> step : steps) {
            result = step.apply(result);
        }
        return result;
    }

    private RealmQuery<E> add(Predicate<Object> condition) {
        Group group = groups.peek();
        if (group.notNext) {
            condition = condition.negate();
            group.notNext = false;
        }
        group.alternatives.get(group.alternatives.size() - 1).add(condition);
        return this;
    }

    /** A condition on the values at the end of a field path: true if any of them passes. */
    private RealmQuery<E> any(String fieldName, Predicate<Object> test) {
        String[] path = fieldName.split("\\.");
        return add(object -> {
            for (Object value : values(object, path)) {
                if (test.test(value)) {
                    return true;
                }
            }
            return false;
        });
    }

    private static List<Object> values(Object object, String[] path) {
        List<Object> values = new ArrayList<>();
        collect(object, path, 0, values);
        return values;
    }

    /** Follows the path; a null link gives a null value, a list or backlink each of its elements. */
    private static void collect(Object object, String[] path, int index, List<Object> values) {
        if (object == null) {
            values.add(null);
            return;
        }
        Object value = RealmStore.fieldValue(object, path[index]);
        if (index == path.length - 1) {
            values.add(value);
        } else if (value instanceof Collection) {
            for (Object element : (Collection<?>) value) {
                collect(element, path, index + 1, values);
            }
        } else {
            collect(value, path, index + 1, values);
        }
    }

    private static Object first(Object object, String[] path) {
        List<Object> values = values(object, path);
        return values.isEmpty() ? null : values.get(0);
    }

    private static String lower(Object text) {
        return ((String) text).toLowerCase(Locale.ROOT);
    }

    /** Numbers compare by value whatever their type, dates by time. */
    static boolean same(Object a, Object b) {
        if ((a instanceof Number && b instanceof Number) || (a instanceof Date && b instanceof Date)) {
            return compare(a, b) == 0;
        }
        return Objects.equals(a, b);
    }

    /** Null first. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static int compare(Object a, Object b) {
        if (a == b) {
            return 0;
        }
        if (a == null) {
            return -1;
        }
        if (b == null) {
            return 1;
        }
        if (a instanceof Number && b instanceof Number) {
            if (a instanceof Double || a instanceof Float || b instanceof Double || b instanceof Float) {
                return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
            }
            return Long.compare(((Number) a).longValue(), ((Number) b).longValue());
        }
        if (a instanceof Date && b instanceof Date) {
            return Long.compare(((Date) a).getTime(), ((Date) b).getTime());
        }
        if (a instanceof Comparable && a.getClass() == b.getClass()) {
            return ((Comparable) a).compareTo(b);
        }
        return 0;
    }

    private static Object key(Object value) {
        if (value instanceof Date) {
            return ((Date) value).getTime();
        }
        if (value instanceof Number) {
            return value instanceof Double || value instanceof Float
                    ? (Object) ((Number) value).doubleValue() : (Object) ((Number) value).longValue();
        }
        return value;
    }
}
