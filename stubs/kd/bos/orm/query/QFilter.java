// Stand-in for the platform's QFilter: a condition on a property path, with and/or nests, evaluated for real on records.
package kd.bos.orm.query;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Filters are tested on records in memory. Nests are folded left to right with no precedence, so
 * a.or(b).and(c) is evaluated as (a or b) and c. In comparisons, null and blank text count as
 * equal. Values are compared as numbers when both read as numbers, as dates by their milliseconds,
 * and otherwise as text, with null ordered before any other value.
 */
public class QFilter implements Serializable {
    private static final long serialVersionUID = 1L;
    private String property;
    private String cp;
    private Object value;
    private final List<QFilterNest> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public String getProperty() {
        return property;
    }

    public Object getValue() {
        return value;
    }

    public QFilter and(QFilter filter) {
        nests.add(new QFilterNest("AND", filter));
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        nests.add(new QFilterNest("OR", filter));
        return this;
    }

    public List<QFilterNest> getNests(boolean includeChild) {
        List<QFilterNest> all = new ArrayList<>();
        for (QFilterNest nest : nests) {
            all.add(nest);
            if (includeChild) {
                all.addAll(nest.getFilter().getNests(true));
            }
        }
        return all;
    }

    public QFilter copy() {
        QFilter copy = new QFilter(property, cp, value);
        for (QFilterNest nest : nests) {
            copy.nests.add(new QFilterNest(nest.getOp(), nest.getFilter().copy()));
        }
        return copy;
    }

    /** Whether a record meets this filter and its nests, taken left to right. */
    public boolean test(DynamicObject row) {
        boolean result = testSelf(row);
        for (QFilterNest nest : nests) {
            result = "AND".equals(nest.getOp()) ? result && nest.getFilter().test(row) : result || nest.getFilter().test(row);
        }
        return result;
    }

    private boolean testSelf(DynamicObject row) {
        Object actual = read(row, property);
        switch (cp) {
            case "=":
                return same(actual, value);
            case "<>":
            case "!=":
                return !same(actual, value);
            case "in":
                return values().stream().anyMatch(v -> same(actual, v));
            case "not in":
                return values().stream().noneMatch(v -> same(actual, v));
            case "like":
                return actual != null && like(value.toString()).matcher(plain(actual).toString()).matches();
            case "not like":
                return actual == null || !like(value.toString()).matcher(plain(actual).toString()).matches();
            case "is null":
                return isEmpty(actual);
            case "is not null":
                return !isEmpty(actual);
            case ">":
                return compare(actual, value) > 0;
            case ">=":
                return compare(actual, value) >= 0;
            case "<":
                return compare(actual, value) < 0;
            case "<=":
                return compare(actual, value) <= 0;
            default:
                throw new IllegalArgumentException("Unknown compare type " + cp);
        }
    }

    private static Object read(DynamicObject row, String path) {
        if ("1".equals(path)) {
            return 1;
        }
        try {
            return row.get(path);
        } catch (IllegalArgumentException e) {
            int dot = path.lastIndexOf('.');
            if (dot > 0 && "id".equalsIgnoreCase(path.substring(dot + 1))) {
                return row.get(path.substring(0, dot) + "_id");
            }
            throw e;
        }
    }

    private List<Object> values() {
        if (value instanceof Collection) {
            return new ArrayList<>((Collection<?>) value);
        }
        if (value != null && value.getClass().isArray()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < java.lang.reflect.Array.getLength(value); i++) {
                list.add(java.lang.reflect.Array.get(value, i));
            }
            return list;
        }
        return Arrays.asList(value);
    }

    private static boolean isEmpty(Object v) {
        Object p = plain(v);
        return p == null || p.toString().trim().isEmpty();
    }

    private static Object plain(Object v) {
        if (v instanceof DynamicObject) {
            return ((DynamicObject) v).getPkValue();
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? "1" : "0";
        }
        if (v instanceof kd.bos.dataentity.entity.ILocaleString) {
            return v.toString();
        }
        return v;
    }

    private static BigDecimal number(Object v) {
        if (v instanceof Number) {
            return new BigDecimal(v.toString());
        }
        if (v instanceof String && ((String) v).trim().matches("-?\\d+(\\.\\d+)?")) {
            return new BigDecimal(((String) v).trim());
        }
        return null;
    }

    private static boolean same(Object a, Object b) {
        Object x = plain(a);
        Object y = plain(b);
        if (x == null || y == null) {
            return x == null && y == null || isEmpty(x) && isEmpty(y);
        }
        BigDecimal nx = number(x);
        BigDecimal ny = number(y);
        if (nx != null && ny != null && (x instanceof Number || y instanceof Number)) {
            return nx.compareTo(ny) == 0;
        }
        if (x instanceof Date || y instanceof Date) {
            return compare(x, y) == 0;
        }
        return x.toString().equals(y.toString());
    }

    /** Orders two values as the filter compares them (used by the stand-in store to sort). */
    public int compareValues(Object a, Object b) {
        return compare(a, b);
    }

    private static int compare(Object a, Object b) {
        Object x = plain(a);
        Object y = plain(b);
        if (x == null || y == null) {
            return x == null ? (y == null ? 0 : -1) : 1;
        }
        if (x instanceof Date || y instanceof Date) {
            return Long.compare(millis(x), millis(y));
        }
        BigDecimal nx = number(x);
        BigDecimal ny = number(y);
        if (nx != null && ny != null) {
            return nx.compareTo(ny);
        }
        return x.toString().compareTo(y.toString());
    }

    private static long millis(Object v) {
        if (v instanceof Date) {
            return ((Date) v).getTime();
        }
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(v.toString()).getTime();
        } catch (java.text.ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static Pattern like(String pattern) {
        StringBuilder regex = new StringBuilder();
        for (char c : pattern.toCharArray()) {
            regex.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
        }
        return Pattern.compile(regex.toString(), Pattern.DOTALL);
    }

    public String toSerializedString() {
        JSONObject json = new JSONObject();
        json.put("property", property);
        json.put("cp", cp);
        json.put("value", value instanceof Date ? "@date:" + ((Date) value).getTime() : value);
        List<JSONObject> list = new ArrayList<>();
        for (QFilterNest nest : nests) {
            JSONObject n = new JSONObject();
            n.put("op", nest.getOp());
            n.put("filter", nest.getFilter().toSerializedString());
            list.add(n);
        }
        json.put("nests", list);
        return json.toJSONString();
    }

    public static QFilter fromSerializedString(String text) {
        JSONObject json = JSON.parseObject(text);
        Object value = json.get("value");
        if (value instanceof String && ((String) value).startsWith("@date:")) {
            value = new Date(Long.parseLong(((String) value).substring(6)));
        }
        QFilter filter = new QFilter(json.getString("property"), json.getString("cp"), value);
        for (Object o : json.getJSONArray("nests")) {
            JSONObject n = (JSONObject) o;
            filter.nests.add(new QFilterNest(n.getString("op"), fromSerializedString(n.getString("filter"))));
        }
        return filter;
    }

    private static String text(Object v) {
        if (v instanceof Date) {
            return "'" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) v) + "'";
        }
        if (v instanceof String) {
            return "'" + v + "'";
        }
        if (v instanceof Collection || v != null && v.getClass().isArray()) {
            List<String> items = new ArrayList<>();
            for (Object o : new QFilter("", "in", v).values()) {
                items.add(text(o));
            }
            return "(" + String.join(",", items) + ")";
        }
        return String.valueOf(v);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(property).append(' ').append(cp.toUpperCase());
        if (!cp.endsWith("null")) {
            sb.append(' ').append(text(value));
        }
        for (QFilterNest nest : nests) {
            sb.append(' ').append(nest.getOp()).append(' ').append(nest.getFilter());
        }
        return sb.toString();
    }

    public static class QFilterNest implements Serializable {
        private static final long serialVersionUID = 1L;
        private final String op;
        private final QFilter filter;

        public QFilterNest(String op, QFilter filter) {
            this.op = op;
            this.filter = filter;
        }

        public String getOp() {
            return op;
        }

        public QFilter getFilter() {
            return filter;
        }
    }
}
