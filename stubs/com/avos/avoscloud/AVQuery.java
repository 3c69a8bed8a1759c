/* Stand-in for the LeanCloud Android SDK v4 (com.avos.avoscloud, not served): a query over one class of the
 * in-process backend (LocalBackend). It matches whereEqualTo (a value, or a pointer by objectId; on a list field,
 * any element) and whereContainedIn, sorts with orderByDescending (createdAt or a field), pages with skip/limit
 * (limit 100 unless set), then fetches the included pointers. Results are instances of the queried subclass.
 * The backend lives in the app, so every call reaches it: the cache policy and cache age are kept but the answer
 * always comes from the store. */
package com.avos.avoscloud;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AVQuery<T extends AVObject> {
    public enum CachePolicy {
        IGNORE_CACHE, NETWORK_ELSE_CACHE
    }

    private static final int DEFAULT_LIMIT = 100;

    private final String className;
    private final Class<T> clazz;
    private final Map<String, Object> equalTo = new LinkedHashMap<>();
    private final Map<String, Collection<?>> containedIn = new LinkedHashMap<>();
    private final List<String> includes = new ArrayList<>();
    private String orderKey;
    private int limit = -1;
    private int skip;
    private CachePolicy cachePolicy = CachePolicy.IGNORE_CACHE;
    private long maxCacheAge;
    /** Set by AVUser.followeeQuery: only the users this one follows. */
    AVUser followeesOf;

    AVQuery(String className, Class<T> clazz) {
        this.className = className;
        this.clazz = clazz;
    }

    public static <T extends AVObject> AVQuery<T> getQuery(Class<T> clazz) {
        return new AVQuery<>(AVObject.classNameOf(clazz), clazz);
    }

    public AVQuery<T> setCachePolicy(CachePolicy policy) {
        this.cachePolicy = policy;
        return this;
    }

    public AVQuery<T> setMaxCacheAge(long maxCacheAge) {
        this.maxCacheAge = maxCacheAge;
        return this;
    }

    public AVQuery<T> include(String key) {
        includes.add(key);
        return this;
    }

    public AVQuery<T> orderByDescending(String key) {
        this.orderKey = key;
        return this;
    }

    public AVQuery<T> limit(int limit) {
        this.limit = limit;
        return this;
    }

    public AVQuery<T> skip(int skip) {
        this.skip = skip;
        return this;
    }

    public AVQuery<T> whereEqualTo(String key, Object value) {
        equalTo.put(key, value);
        return this;
    }

    public AVQuery<T> whereContainedIn(String key, Collection<? extends Object> values) {
        containedIn.put(key, new ArrayList<Object>(values));
        return this;
    }

    /** Runs the query on the calling thread. */
    public List<T> find() throws AVException {
        return run(limit >= 0 ? limit : DEFAULT_LIMIT);
    }

    public void findInBackground(final FindCallback<T> callback) {
        LocalBackend.inBackground(this::find, callback == null ? null : (LocalBackend.Done<List<T>>) callback::done);
    }

    /** The first match; no match is an OBJECT_NOT_FOUND error. */
    public void getFirstInBackground(final GetCallback<T> callback) {
        LocalBackend.inBackground(() -> {
            List<T> found = run(1);
            if (found.isEmpty()) {
                throw new AVException(AVException.OBJECT_NOT_FOUND, "No " + className + " object matches the query.");
            }
            return found.get(0);
        }, callback == null ? null : (LocalBackend.Done<T>) callback::done);
    }

    @SuppressWarnings("unchecked")
    private List<T> run(int max) throws AVException {
        LocalBackend b = LocalBackend.get();
        Set<String> allowed = null;
        if (followeesOf != null) {
            allowed = new HashSet<>(b.followeeIds(followeesOf.getObjectId()));
        }
        List<T> matched = new ArrayList<>();
        for (LocalBackend.Row row : b.loadRows(className)) {
            if (allowed != null && !allowed.contains(row.objectId)) {
                continue;
            }
            T o = (T) LocalBackend.materialize(row, clazz);
            if (matches(o)) {
                matched.add(o);
            }
        }
        if (orderKey != null) {
            final String key = orderKey;
            Collections.sort(matched, (a, c) -> compareDescending(valueOf(a, key), valueOf(c, key)));
        }
        int from = Math.min(skip, matched.size());
        int to = Math.min(matched.size(), from + Math.max(0, max));
        List<T> page = new ArrayList<>(matched.subList(from, to));
        b.resolveIncludes(page, includes);
        return page;
    }

    private boolean matches(AVObject o) {
        for (Map.Entry<String, Object> e : equalTo.entrySet()) {
            if (!fieldMatches(valueOf(o, e.getKey()), e.getValue())) {
                return false;
            }
        }
        for (Map.Entry<String, Collection<?>> e : containedIn.entrySet()) {
            Object stored = valueOf(o, e.getKey());
            boolean any = false;
            for (Object wanted : e.getValue()) {
                if (fieldMatches(stored, wanted)) {
                    any = true;
                    break;
                }
            }
            if (!any) {
                return false;
            }
        }
        return true;
    }

    private static Object valueOf(AVObject o, String key) {
        switch (key) {
            case "objectId":
                return o.objectId;
            case "createdAt":
                return o.createdAt;
            case "updatedAt":
                return o.updatedAt;
            default:
                return o.get(key);
        }
    }

    /** A list field matches when one of its elements does. */
    private static boolean fieldMatches(Object stored, Object wanted) {
        if (stored instanceof List && !(wanted instanceof List)) {
            for (Object item : (List<?>) stored) {
                if (same(item, wanted)) {
                    return true;
                }
            }
            return false;
        }
        return same(stored, wanted);
    }

    private static boolean same(Object a, Object b) {
        if (a == null || b == null) {
            return a == b;
        }
        if (a instanceof AVObject && b instanceof AVObject) {
            String id = ((AVObject) a).objectId;
            return id != null && id.equals(((AVObject) b).objectId);
        }
        if (a instanceof AVFile && b instanceof AVFile) {
            String id = ((AVFile) a).getObjectId();
            return id != null && id.equals(((AVFile) b).getObjectId());
        }
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue()) == 0;
        }
        if (a instanceof List && b instanceof List) {
            List<?> x = (List<?>) a;
            List<?> y = (List<?>) b;
            if (x.size() != y.size()) {
                return false;
            }
            for (int i = 0; i < x.size(); i++) {
                if (!same(x.get(i), y.get(i))) {
                    return false;
                }
            }
            return true;
        }
        return a.equals(b);
    }

    /** Larger first; missing values last. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compareDescending(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : 1) : -1;
        }
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) b).doubleValue(), ((Number) a).doubleValue());
        }
        if (a instanceof Date && b instanceof Date) {
            return ((Date) b).compareTo((Date) a);
        }
        if (a instanceof Comparable && a.getClass() == b.getClass()) {
            return ((Comparable) b).compareTo(a);
        }
        return 0;
    }
}
