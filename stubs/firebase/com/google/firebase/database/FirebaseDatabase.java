// Stand-in for com.google.firebase.database.FirebaseDatabase (the Realtime Database). The real SDK
// syncs a JSON tree with Google's servers; this one keeps one tree in memory for the life of the
// process, shared by every screen, so chat between the users of this process works. Writes apply at
// once; listeners get the current value when added and again after each change under their
// location, posted to the main looper as the real SDK delivers them.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseDatabase {

    /** Keys in database order: 32-bit integer keys first, by value, then the rest as strings. */
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer ia = asIntKey(a), ib = asIntKey(b);
            if (ia != null && ib != null) return ia.compareTo(ib);
            if (ia != null) return -1;
            if (ib != null) return 1;
            return a.compareTo(b);
        }
    };

    /** Push keys: 8 characters of the time, then 12 that keep keys of the same millisecond apart. */
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";

    private static FirebaseDatabase instance;

    /** The whole tree: null, a leaf, or a TreeMap node keyed in KEY_ORDER. */
    private Object root;
    private final List<Registration> registrations = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private long lastPushTime = -1;
    private final int[] lastPushSuffix = new int[12];

    /** A listener attached to a query, with the value it was last told about. */
    private static final class Registration {
        final Query query;
        final ValueEventListener valueListener;
        final ChildEventListener childListener;
        Object view;
        volatile boolean active = true;

        Registration(Query query, ValueEventListener valueListener, ChildEventListener childListener, Object view) {
            this.query = query;
            this.valueListener = valueListener;
            this.childListener = childListener;
            this.view = view;
        }
    }

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        // Needs no FirebaseApp.initializeApp first, unlike the real getInstance, which throws
        // IllegalStateException when the default app was never initialized.
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    /**
     * The tree already lives for the whole process, which is what the persistent cache gives the
     * screens; there is no copy on disk to switch on.
     */
    public void setPersistenceEnabled(boolean isEnabled) {
    }

    /** The root of the tree. */
    public DatabaseReference getReference() {
        return new DatabaseReference(this, Collections.<String>emptyList());
    }

    // ---------------------------------------------------------------- writes

    synchronized Task<Void> set(List<String> path, Object value) {
        Object v = normalize(value, System.currentTimeMillis());
        root = put(root, path, 0, v);
        changed(Collections.singletonList(path));
        return Tasks.forResult(null);
    }

    synchronized Task<Void> update(List<String> path, Map<String, Object> update) {
        long now = System.currentTimeMillis();
        List<List<String>> paths = new ArrayList<>();
        List<Object> values = new ArrayList<>();
        // Everything is checked before anything is written, so a bad entry changes nothing.
        for (Map.Entry<String, Object> e : update.entrySet()) {
            List<String> p = new ArrayList<>(path);
            p.addAll(split(e.getKey()));
            paths.add(p);
            values.add(normalize(e.getValue(), now));
        }
        // Overlapping paths such as "a" and "a/b" are applied in the map's order here, with the
        // later write winning; the real SDK rejects such an update with a DatabaseException.
        for (int i = 0; i < paths.size(); i++) {
            root = put(root, paths.get(i), 0, values.get(i));
        }
        changed(paths);
        return Tasks.forResult(null);
    }

    synchronized String nextPushKey() {
        long now = System.currentTimeMillis();
        boolean sameTime = now == lastPushTime;
        lastPushTime = now;
        char[] key = new char[20];
        long t = now;
        for (int i = 7; i >= 0; i--) {
            key[i] = PUSH_CHARS.charAt((int) (t % 64));
            t /= 64;
        }
        if (!sameTime) {
            for (int i = 0; i < 12; i++) {
                lastPushSuffix[i] = random.nextInt(64);
            }
        } else {
            // Counts the suffix up by one, so keys of the same millisecond still sort in push order.
            int i = 11;
            while (i >= 0 && lastPushSuffix[i] == 63) {
                lastPushSuffix[i] = 0;
                i--;
            }
            if (i >= 0) lastPushSuffix[i]++;
        }
        for (int i = 0; i < 12; i++) {
            key[8 + i] = PUSH_CHARS.charAt(lastPushSuffix[i]);
        }
        return new String(key);
    }

    /** Sets value at path below node (creating nodes on the way) and returns the new node. */
    private static Object put(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) return value;
        TreeMap<String, Object> map;
        if (node instanceof TreeMap) {
            map = asNode(node);
        } else if (value == null) {
            return node;
        } else {
            map = new TreeMap<>(KEY_ORDER);
        }
        String key = path.get(i);
        Object child = put(map.get(key), path, i + 1, value);
        if (child == null) {
            map.remove(key);
        } else {
            map.put(key, child);
        }
        return map.isEmpty() ? null : map;
    }

    /** Tells every listener whose location is at, above or below a written path. */
    private void changed(List<List<String>> written) {
        for (Registration r : new ArrayList<>(registrations)) {
            for (List<String> w : written) {
                if (related(r.query.path, w)) {
                    raise(r);
                    break;
                }
            }
        }
    }

    private static boolean related(List<String> a, List<String> b) {
        int n = Math.min(a.size(), b.size());
        return a.subList(0, n).equals(b.subList(0, n));
    }

    private void raise(final Registration r) {
        Object old = r.view;
        final Object now = copy(valueAt(root, r.query.path));
        r.view = now;
        if (r.valueListener != null) {
            if (!Objects.equals(old, now)) {
                final DataSnapshot snap = new DataSnapshot(lastKey(r.query.path), now, r.query.orderBy);
                post(r, new Runnable() {
                    @Override
                    public void run() {
                        r.valueListener.onDataChange(snap);
                    }
                });
            }
            return;
        }
        List<Map.Entry<String, Object>> before = orderedChildren(old, r.query.orderBy);
        List<Map.Entry<String, Object>> after = orderedChildren(now, r.query.orderBy);
        Map<String, Object> beforeValues = new HashMap<>();
        Map<String, String> beforePrev = new HashMap<>();
        String prev = null;
        for (Map.Entry<String, Object> e : before) {
            beforeValues.put(e.getKey(), e.getValue());
            beforePrev.put(e.getKey(), prev);
            prev = e.getKey();
        }
        Map<String, Object> afterValues = new HashMap<>();
        for (Map.Entry<String, Object> e : after) {
            afterValues.put(e.getKey(), e.getValue());
        }
        for (Map.Entry<String, Object> e : before) {
            if (!afterValues.containsKey(e.getKey())) {
                final DataSnapshot snap = new DataSnapshot(e.getKey(), e.getValue(), null);
                post(r, new Runnable() {
                    @Override
                    public void run() {
                        r.childListener.onChildRemoved(snap);
                    }
                });
            }
        }
        prev = null;
        for (Map.Entry<String, Object> e : after) {
            final String key = e.getKey();
            final String previous = prev;
            final DataSnapshot snap = new DataSnapshot(key, e.getValue(), null);
            if (!beforeValues.containsKey(key)) {
                post(r, new Runnable() {
                    @Override
                    public void run() {
                        r.childListener.onChildAdded(snap, previous);
                    }
                });
            } else if (!Objects.equals(beforeValues.get(key), e.getValue())) {
                post(r, new Runnable() {
                    @Override
                    public void run() {
                        r.childListener.onChildChanged(snap, previous);
                    }
                });
                // Only a changed child can move, and only when the order is by a child value.
                if (r.query.orderBy != null && !Objects.equals(beforePrev.get(key), previous)) {
                    post(r, new Runnable() {
                        @Override
                        public void run() {
                            r.childListener.onChildMoved(snap, previous);
                        }
                    });
                }
            }
            prev = key;
        }
    }

    // ---------------------------------------------------------------- listeners

    synchronized void addValueListener(Query q, final ValueEventListener listener, boolean once) {
        Object now = copy(valueAt(root, q.path));
        final Registration r = new Registration(q, listener, null, now);
        if (!once) {
            registrations.add(r);
        }
        final DataSnapshot snap = new DataSnapshot(lastKey(q.path), now, q.orderBy);
        post(r, new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(snap);
            }
        });
    }

    synchronized void addChildListener(Query q, final ChildEventListener listener) {
        Object now = copy(valueAt(root, q.path));
        final Registration r = new Registration(q, null, listener, now);
        registrations.add(r);
        String prev = null;
        for (Map.Entry<String, Object> e : orderedChildren(now, q.orderBy)) {
            final DataSnapshot snap = new DataSnapshot(e.getKey(), e.getValue(), null);
            final String previous = prev;
            post(r, new Runnable() {
                @Override
                public void run() {
                    listener.onChildAdded(snap, previous);
                }
            });
            prev = e.getKey();
        }
    }

    synchronized void removeListener(Query q, Object listener) {
        for (int i = registrations.size() - 1; i >= 0; i--) {
            Registration r = registrations.get(i);
            if ((r.valueListener == listener || r.childListener == listener) && r.query.path.equals(q.path)) {
                r.active = false;
                registrations.remove(i);
            }
        }
    }

    /** Runs the event on the main thread unless its listener was removed in the meantime. */
    private static void post(final Registration r, final Runnable event) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (r.active) {
                    event.run();
                }
            }
        });
    }

    // ---------------------------------------------------------------- values

    /**
     * Turns a value handed to setValue into the tree's form: Maps become TreeMap nodes (empty ones
     * and null children vanish), whole numbers become Long, other numbers Double, and
     * ServerValue.TIMESTAMP the given time.
     */
    private static Object normalize(Object v, long now) {
        if (v == null) return null;
        if (v instanceof Map) {
            Map<?, ?> m = (Map<?, ?>) v;
            if (m.size() == 1 && "timestamp".equals(m.get(".sv"))) {
                // The time is taken from this device at once; the real SDK stores the server's
                // time and only shows a local estimate until then.
                return now;
            }
            TreeMap<String, Object> node = new TreeMap<>(KEY_ORDER);
            for (Map.Entry<?, ?> e : m.entrySet()) {
                String key = String.valueOf(e.getKey());
                checkKey(key);
                Object child = normalize(e.getValue(), now);
                if (child != null) node.put(key, child);
            }
            return node.isEmpty() ? null : node;
        }
        if (v instanceof String || v instanceof Boolean) return v;
        if (v instanceof Long || v instanceof Integer || v instanceof Short || v instanceof Byte) {
            return ((Number) v).longValue();
        }
        if (v instanceof Double || v instanceof Float) {
            double d = ((Number) v).doubleValue();
            if (d == Math.rint(d) && Math.abs(d) < 9007199254740992d) return (long) d;
            return d;
        }
        // Lists and plain Java objects end here and are refused; the real SDK stores a List as a
        // node keyed 0, 1, 2 and an object by its getters and public fields. It throws
        // DatabaseException, not IllegalArgumentException.
        throw new IllegalArgumentException("Firebase Database cannot store a value of type " + v.getClass().getName());
    }

    private static void checkKey(String key) {
        // Only empty keys and these characters are refused; the real SDK also refuses ASCII
        // control characters 0 to 31 and 127, and throws DatabaseException instead.
        if (key.isEmpty() || key.matches(".*[.#$\\[\\]/].*")) {
            throw new IllegalArgumentException("Invalid key: " + key + ". Keys must not be empty or contain '/', '.', '#', '$', '[', or ']'");
        }
    }

    /** Path segments of "a/b/c"; empty segments are dropped. */
    static List<String> split(String path) {
        List<String> segments = new ArrayList<>();
        for (String s : path.split("/")) {
            if (s.isEmpty()) continue;
            checkKey(s);
            segments.add(s);
        }
        return segments;
    }

    static Object valueAt(Object node, List<String> path) {
        Object v = node;
        for (String s : path) {
            if (!(v instanceof TreeMap)) return null;
            v = asNode(v).get(s);
        }
        return v;
    }

    /** Children of a node, by the value at orderBy below each child (ties by key), else by key. */
    static List<Map.Entry<String, Object>> orderedChildren(Object node, final List<String> orderBy) {
        List<Map.Entry<String, Object>> list = new ArrayList<>();
        if (!(node instanceof TreeMap)) return list;
        for (Map.Entry<String, Object> e : asNode(node).entrySet()) {
            list.add(new AbstractMap.SimpleImmutableEntry<>(e.getKey(), e.getValue()));
        }
        if (orderBy != null) {
            Collections.sort(list, new Comparator<Map.Entry<String, Object>>() {
                @Override
                public int compare(Map.Entry<String, Object> a, Map.Entry<String, Object> b) {
                    int c = compareValues(valueAt(a.getValue(), orderBy), valueAt(b.getValue(), orderBy));
                    return c != 0 ? c : KEY_ORDER.compare(a.getKey(), b.getKey());
                }
            });
        }
        return list;
    }

    /** Database order of values: none, false, true, numbers, strings, then nodes. */
    private static int compareValues(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return Integer.compare(ra, rb);
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof String) return ((String) a).compareTo((String) b);
        return 0;
    }

    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return ((Boolean) v) ? 2 : 1;
        if (v instanceof Number) return 3;
        if (v instanceof String) return 4;
        return 5;
    }

    private static Integer asIntKey(String key) {
        if (!key.matches("-?(0|[1-9][0-9]{0,9})") || key.equals("-0")) return null;
        long l = Long.parseLong(key);
        return l >= Integer.MIN_VALUE && l <= Integer.MAX_VALUE ? (int) l : null;
    }

    private static Object copy(Object v) {
        if (!(v instanceof TreeMap)) return v;
        TreeMap<String, Object> copy = new TreeMap<>(KEY_ORDER);
        for (Map.Entry<String, Object> e : asNode(v).entrySet()) {
            copy.put(e.getKey(), copy(e.getValue()));
        }
        return copy;
    }

    /** A node as nested HashMaps, the form getValue() hands out; leaves as they are. */
    static Object toPlain(Object v) {
        if (!(v instanceof TreeMap)) return v;
        Map<String, Object> map = new HashMap<>();
        for (Map.Entry<String, Object> e : asNode(v).entrySet()) {
            map.put(e.getKey(), toPlain(e.getValue()));
        }
        return map;
    }

    @SuppressWarnings("unchecked")
    private static TreeMap<String, Object> asNode(Object v) {
        return (TreeMap<String, Object>) v;
    }

    private static String lastKey(List<String> path) {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }
}
