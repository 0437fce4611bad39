// Replacement of the Bmob SDK (cn.bmob.v3) written for this project. Each subclass is a table named
// by its simple class name, stored as described at the top of BmobStore.java.
package cn.bmob.v3;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;
import com.google.gson.*;
import java.util.Map;

public class BmobObject {
    private String objectId;
    private String createdAt;
    private String updatedAt;

    public String getObjectId() { return objectId; }
    public void setObjectId(String objectId) { this.objectId = objectId; }
    public String getCreatedAt() { return createdAt; }
    public String getUpdatedAt() { return updatedAt; }
    public void setUpdatedAt(String updatedAt) { this.updatedAt = updatedAt; }

    private String table() { return getClass().getSimpleName(); }

    /** Inserts this object as a new row with a new objectId; done(objectId, null). */
    public void save(final SaveListener<String> listener) {
        String id = null;
        BmobException err = null;
        try {
            synchronized (BmobStore.lock(table())) {
                JsonArray rows = BmobStore.read(table());
                objectId = BmobStore.newObjectId();
                createdAt = updatedAt = BmobStore.now();
                rows.add(BmobStore.GSON.toJsonTree(this));
                BmobStore.write(table(), rows);
                id = objectId;
            }
        } catch (BmobException e) {
            err = e;
        }
        final String fid = id;
        final BmobException fe = err;
        BmobStore.post(() -> { if (listener != null) listener.done(fid, fe); });
    }

    /** Writes the non-null fields of this object into the row with that objectId. */
    public void update(String objectId, UpdateListener listener) {
        setObjectId(objectId);
        change(false, listener);
    }

    /** Removes the row with getObjectId(); error 101 if there is none. */
    public void delete(UpdateListener listener) { change(true, listener); }

    private void change(boolean delete, final UpdateListener listener) {
        BmobException err = null;
        try {
            synchronized (BmobStore.lock(table())) {
                JsonArray rows = BmobStore.read(table());
                int i = BmobStore.indexOf(rows, objectId);
                if (delete) {
                    rows.remove(i);
                } else {
                    JsonObject row = rows.get(i).getAsJsonObject();
                    JsonObject set = BmobStore.GSON.toJsonTree(this).getAsJsonObject();
                    set.remove("objectId");
                    set.remove("createdAt");
                    for (Map.Entry<String, JsonElement> e : set.entrySet()) {
                        row.add(e.getKey(), e.getValue());
                    }
                    updatedAt = BmobStore.now();
                    row.addProperty("updatedAt", updatedAt);
                }
                BmobStore.write(table(), rows);
            }
        } catch (BmobException e) {
            err = e;
        }
        final BmobException fe = err;
        BmobStore.post(() -> { if (listener != null) listener.done(fe); });
    }
}
