// Replacement of the Bmob SDK (cn.bmob.v3) written for this project: the local table files that
// stand in for the Bmob cloud database.
//
// File format (write one of these to seed a table the app never writes, e.g. AliPayInfo):
//   path:   <context.getFilesDir()>/bmob/<Table>.json, where <Table> is the simple class name of the
//           BmobObject subclass (e.g. files/bmob/AliPayInfo.json, files/bmob/UserContracts.json);
//           Context is the one given to Bmob.initialize.
//   body:   a UTF-8 JSON array of row objects, e.g.
//           [{"objectId":"a1b2c3d4e5","createdAt":"2024-01-31 08:00:00",
//             "updatedAt":"2024-01-31 08:00:00","user_phone_number":"13800000000"}]
//   keys:   the Java field names of the subclass (Gson, no renaming) plus objectId, createdAt and
//           updatedAt; dates are strings "yyyy-MM-dd HH:mm:ss"; missing keys read as null/default.
// IO is synchronous on the calling thread under one lock per table; callbacks are posted to the
// main looper (in Robolectric tests: idle the main looper to receive them).
package cn.bmob.v3;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import cn.bmob.v3.exception.BmobException;
import com.google.gson.*;
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;

final class BmobStore {
    static final Gson GSON = new Gson();
    private static final Map<String, Object> LOCKS = new HashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();

    private BmobStore() {}

    static Object lock(String table) {
        synchronized (LOCKS) {
            return LOCKS.computeIfAbsent(table, k -> new Object());
        }
    }

    private static File file(String table) throws BmobException {
        Context c = Bmob.getApplicationContext();
        if (c == null) throw new BmobException(9002, "Bmob.initialize has not been called");
        return new File(new File(c.getFilesDir(), "bmob"), table + ".json");
    }

    /** Call while holding lock(table). */
    static JsonArray read(String table) throws BmobException {
        File f = file(table);
        if (!f.exists()) return new JsonArray();
        try (Reader r = new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r).getAsJsonArray();
        } catch (Exception e) {
            throw new BmobException(9015, "cannot read " + f + ": " + e);
        }
    }

    /** Call while holding lock(table). */
    static void write(String table, JsonArray rows) throws BmobException {
        File f = file(table);
        f.getParentFile().mkdirs();
        try (Writer w = new OutputStreamWriter(new FileOutputStream(f), StandardCharsets.UTF_8)) {
            GSON.toJson(rows, w);
        } catch (Exception e) {
            throw new BmobException(9015, "cannot write " + f + ": " + e);
        }
    }

    static int indexOf(JsonArray rows, String objectId) throws BmobException {
        for (int i = 0; objectId != null && i < rows.size(); i++) {
            JsonElement id = rows.get(i).getAsJsonObject().get("objectId");
            if (id != null && id.isJsonPrimitive() && objectId.equals(id.getAsString())) return i;
        }
        throw new BmobException(101, "object not found for " + objectId);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    static String newObjectId() {
        String chars = "0123456789abcdefghijklmnopqrstuvwxyz";
        StringBuilder sb = new StringBuilder(10);
        for (int i = 0; i < 10; i++) sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
        return sb.toString();
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
