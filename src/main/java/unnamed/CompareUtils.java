/*
 * Orders Thrift values of any kind, for use in the structs' compareTo. The Object overload picks a
 * comparison from the runtime type of the first argument and casts the second to the same type, so
 * both must be the same kind of value. Lists, sets and maps compare by size first, then element by
 * element. Sets and maps are first copied into trees ordered by COMPARATOR, which routes back into
 * the Object overload, so nested containers and structs compare recursively and without regard to
 * iteration order.
 */
package unnamed;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

/** Orders Thrift values for the structs' compareTo, as Thrift's TBaseHelper. */
public final class CompareUtils {
    /**
     * The Object overload as a Comparator; the TreeSet and TreeMap copies use it, so set elements
     * and map keys sort by the same rules as everything else.
     */
    private static final java.util.Comparator<Object> COMPARATOR = CompareUtils::compare;

    /**
     * Static helpers only; no instances.
     */
    private CompareUtils() {
    }

    public static int compare(boolean a, boolean b) {
        return Boolean.compare(a, b);
    }

    public static int compare(byte a, byte b) {
        return Byte.compare(a, b);
    }

    public static int compare(short a, short b) {
        return Short.compare(a, b);
    }

    public static int compare(int a, int b) {
        return Integer.compare(a, b);
    }

    public static int compare(long a, long b) {
        return Long.compare(a, b);
    }

    public static int compare(double a, double b) {
        return Double.compare(a, b);
    }

    /**
     * Lexicographic by UTF-16 code unit; a null first argument throws NullPointerException.
     */
    public static int compare(String a, String b) {
        return a.compareTo(b);
    }

    /**
     * Length decides before content, so {9} sorts before {0, 0}; bytes compare signed, so 0x80
     * (-128) sorts before 0x01.
     */
    public static int compare(byte[] a, byte[] b) {
        int sizeCompare = compare(a.length, b.length);
        if (sizeCompare != 0) {
            return sizeCompare;
        }
        for (int i = 0; i < a.length; i++) {
            int byteCompare = compare(a[i], b[i]);
            if (byteCompare != 0) {
                return byteCompare;
            }
        }
        return 0;
    }

    /**
     * Equal sizes, then the first unequal pair of elements at the same index decides.
     */
    public static int compare(List<?> a, List<?> b) {
        int lastComparison = compare(a.size(), b.size());
        if (lastComparison != 0) {
            return lastComparison;
        }
        for (int i = 0; i < a.size(); i++) {
            lastComparison = compare(a.get(i), b.get(i));
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        return 0;
    }

    public static int compare(Set<?> a, Set<?> b) {
        int lastComparison = compare(a.size(), b.size());
        if (lastComparison != 0) {
            return lastComparison;
        }
        // Sorting both copies makes the result independent of each set's own order: {3, 1} against
        // {1, 2} sorts to 1, 3 and 1, 2, and 3 against 2 gives a positive result.
        SortedSet<Object> sortedA = new TreeSet<Object>(COMPARATOR);
        sortedA.addAll(a);
        SortedSet<Object> sortedB = new TreeSet<Object>(COMPARATOR);
        sortedB.addAll(b);
        Iterator<Object> iterA = sortedA.iterator();
        Iterator<Object> iterB = sortedB.iterator();
        while (iterA.hasNext() && iterB.hasNext()) {
            lastComparison = compare(iterA.next(), iterB.next());
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        return 0;
    }

    public static int compare(Map<?, ?> a, Map<?, ?> b) {
        int lastComparison = compare(a.size(), b.size());
        if (lastComparison != 0) {
            return lastComparison;
        }
        // For each pair of sorted entries, the key decides first and the value only when the keys
        // are equal.
        SortedMap<Object, Object> sortedA = new TreeMap<Object, Object>(COMPARATOR);
        sortedA.putAll(a);
        SortedMap<Object, Object> sortedB = new TreeMap<Object, Object>(COMPARATOR);
        sortedB.putAll(b);
        Iterator<Map.Entry<Object, Object>> iterA = sortedA.entrySet().iterator();
        Iterator<Map.Entry<Object, Object>> iterB = sortedB.entrySet().iterator();
        while (iterA.hasNext() && iterB.hasNext()) {
            Map.Entry<Object, Object> entryA = iterA.next();
            Map.Entry<Object, Object> entryB = iterB.next();
            lastComparison = compare(entryA.getKey(), entryB.getKey());
            if (lastComparison != 0) {
                return lastComparison;
            }
            lastComparison = compare(entryA.getValue(), entryB.getValue());
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        return 0;
    }

    /** Enum values order by their wire value. */
    public static int compare(IntValue a, IntValue b) {
        return compare(a.getValue(), b.getValue());
    }

    /** Any other value: a struct, an enum value, a list, set or map, or a Comparable. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static int compare(Object a, Object b) {
        // The ThriftBase check comes first, so structs use their own compareTo. A null first
        // argument matches no branch and throws at the Comparable cast.
        if (a instanceof ThriftBase) {
            return ((ThriftBase) a).compareTo(b);
        } else if (a instanceof IntValue) {
            return compare((IntValue) a, (IntValue) b);
        } else if (a instanceof byte[]) {
            return compare((byte[]) a, (byte[]) b);
        } else if (a instanceof List) {
            return compare((List<?>) a, (List<?>) b);
        } else if (a instanceof Set) {
            return compare((Set<?>) a, (Set<?>) b);
        } else if (a instanceof Map) {
            return compare((Map<?, ?>) a, (Map<?, ?>) b);
        }
        // Strings and boxed numbers land here, because no branch above unboxes them into the
        // primitive overloads.
        return ((Comparable) a).compareTo(b);
    }
}
