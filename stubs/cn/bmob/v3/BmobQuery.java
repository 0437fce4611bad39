// Replacement of the Bmob SDK (cn.bmob.v3) written for this project: queries over the local table
// files described at the top of BmobStore.java.
package cn.bmob.v3;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import com.google.gson.*;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.*;

public class BmobQuery<T> {
    private final Map<String, JsonElement> where = new LinkedHashMap<>();
    private String order;
    private int limit = 10; // the SDK's default when setLimit is not called
    private int skip;

    /** Keeps rows whose JSON value at key equals the Gson form of value. */
    public BmobQuery<T> addWhereEqualTo(String key, Object value) {
        where.put(key, value == null ? JsonNull.INSTANCE : BmobStore.GSON.toJsonTree(value));
        return this;
    }

    /** One key, e.g. "createdAt" or "-createdAt" (descending; ties: newest row first). */
    public BmobQuery<T> order(String order) { this.order = order; return this; }

    public BmobQuery<T> setLimit(int limit) { this.limit = limit; return this; }

    public BmobQuery<T> setSkip(int skip) { this.skip = skip; return this; }

    /** The row type is the type argument of the listener's class, e.g. FindListener<NewUser>. */
    @SuppressWarnings("unchecked")
    public void findObjects(final FindListener<T> listener) {
        final List<T> out = new ArrayList<>();
        BmobException err = null;
        try {
            Type t = listener.getClass().getGenericSuperclass();
            Type arg = t instanceof ParameterizedType ? ((ParameterizedType) t).getActualTypeArguments()[0] : null;
            if (!(arg instanceof Class)) throw new BmobException(9015, "row type unknown: " + t);
            Class<T> type = (Class<T>) arg;
            JsonArray rows;
            synchronized (BmobStore.lock(type.getSimpleName())) {
                rows = BmobStore.read(type.getSimpleName());
            }
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement el : rows) {
                if (matches(el.getAsJsonObject())) list.add(el.getAsJsonObject());
            }
            if (order != null && !order.isEmpty()) {
                boolean desc = order.startsWith("-");
                final String key = desc ? order.substring(1) : order;
                Comparator<JsonObject> c = (a, b) -> compare(a.get(key), b.get(key));
                if (desc) {
                    Collections.reverse(list); // stable sort keeps later rows first on ties
                    c = c.reversed();
                }
                list.sort(c);
            }
            for (int i = Math.max(skip, 0); i < list.size() && i < skip + limit; i++) {
                out.add(BmobStore.GSON.fromJson(list.get(i), type));
            }
        } catch (BmobException e) {
            err = e;
        } catch (RuntimeException e) {
            err = new BmobException(9015, String.valueOf(e));
        }
        final BmobException fe = err;
        BmobStore.post(() -> listener.done(fe == null ? out : null, fe));
    }

    private boolean matches(JsonObject row) {
        for (Map.Entry<String, JsonElement> w : where.entrySet()) {
            JsonElement have = row.get(w.getKey());
            if (!w.getValue().equals(have == null ? JsonNull.INSTANCE : have)) return false;
        }
        return true;
    }

    private static int compare(JsonElement a, JsonElement b) {
        boolean na = a == null || a.isJsonNull(), nb = b == null || b.isJsonNull();
        if (na || nb) return na == nb ? 0 : na ? -1 : 1;
        if (a.isJsonPrimitive() && b.isJsonPrimitive()
                && a.getAsJsonPrimitive().isNumber() && b.getAsJsonPrimitive().isNumber()) {
            return Double.compare(a.getAsDouble(), b.getAsDouble());
        }
        return text(a).compareTo(text(b));
    }

    private static String text(JsonElement e) {
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }
}
