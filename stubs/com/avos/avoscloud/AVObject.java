/* Stand-in for the LeanCloud Android SDK v4 (com.avos.avoscloud, not served): one stored object of a class
 * ("Post", "_User", ...) with its objectId, createdAt and fields, kept by the in-process backend (LocalBackend).
 * Subclasses annotated @AVClassName and passed to registerSubclass come back from queries as that subclass.
 * Saving writes the keys put since the last save (and first saves the new files and objects the fields point at);
 * equals compares objectIds. It is Parcelable: the Java class, className, objectId, dates and fields (with the data
 * of the objects they point at) travel in Intent extras. */
package com.avos.avoscloud;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AVObject implements Parcelable {
    private static final Map<String, Class<? extends AVObject>> SUBCLASSES = new ConcurrentHashMap<>();

    static {
        SUBCLASSES.put(LocalBackend.USER_CLASS, AVUser.class);
        SUBCLASSES.put(LocalBackend.INSTALLATION_CLASS, AVInstallation.class);
    }

    String className;
    String objectId;
    Date createdAt;
    Date updatedAt;
    final Map<String, Object> fields = new HashMap<>();
    final Set<String> dirty = new HashSet<>();

    public AVObject() {
        this.className = classNameOf(getClass());
    }

    public AVObject(String className) {
        this.className = className;
    }

    public static <T extends AVObject> void registerSubclass(Class<T> clazz) {
        SUBCLASSES.put(classNameOf(clazz), clazz);
    }

    static Class<? extends AVObject> subclassFor(String className) {
        return className == null ? null : SUBCLASSES.get(className);
    }

    static String classNameOf(Class<?> clazz) {
        AVClassName name = clazz.getAnnotation(AVClassName.class);
        if (name != null) {
            return name.value();
        }
        if (AVUser.class.isAssignableFrom(clazz)) {
            return LocalBackend.USER_CLASS;
        }
        if (AVInstallation.class.isAssignableFrom(clazz)) {
            return LocalBackend.INSTALLATION_CLASS;
        }
        return clazz.getSimpleName();
    }

    public synchronized void put(String key, Object value) {
        fields.put(key, value);
        dirty.add(key);
    }

    synchronized Object get(String key) {
        return fields.get(key);
    }

    public String getString(String key) {
        Object v = get(key);
        return v instanceof String ? (String) v : null;
    }

    public int getInt(String key) {
        Object v = get(key);
        return v instanceof Number ? ((Number) v).intValue() : 0;
    }

    public long getLong(String key) {
        Object v = get(key);
        return v instanceof Number ? ((Number) v).longValue() : 0L;
    }

    public boolean getBoolean(String key) {
        Object v = get(key);
        return v instanceof Boolean && (Boolean) v;
    }

    public List getList(String key) {
        Object v = get(key);
        return v instanceof List ? (List) v : null;
    }

    public AVFile getAVFile(String key) {
        Object v = get(key);
        return v instanceof AVFile ? (AVFile) v : null;
    }

    public AVUser getAVUser(String key) {
        Object v = get(key);
        return v instanceof AVUser ? (AVUser) v : null;
    }

    public String getObjectId() {
        return objectId;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void saveInBackground() {
        saveInBackground(null);
    }

    public void saveInBackground(final SaveCallback callback) {
        LocalBackend.inBackground(() -> {
            LocalBackend.get().save(this);
            return null;
        }, callback == null ? null : (LocalBackend.Done<Object>) (result, e) -> callback.done(e));
    }

    public void deleteInBackground(final DeleteCallback callback) {
        LocalBackend.inBackground(() -> {
            LocalBackend.get().delete(this);
            return null;
        }, callback == null ? null : (LocalBackend.Done<Object>) (result, e) -> callback.done(e));
    }

    /** Deletes on the calling thread. */
    public void delete() throws AVException {
        LocalBackend.get().delete(this);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof AVObject) || objectId == null) {
            return false;
        }
        AVObject o = (AVObject) other;
        return objectId.equals(o.objectId) && (className == null ? o.className == null : className.equals(o.className));
    }

    @Override
    public int hashCode() {
        return objectId != null ? objectId.hashCode() : System.identityHashCode(this);
    }

    @Override
    public String toString() {
        return className + "(" + objectId + ")";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(getClass().getName());
        out.writeString(ObjectCodec.toParcel(this));
    }

    public static final Creator<AVObject> CREATOR = new Creator<AVObject>() {
        @Override
        public AVObject createFromParcel(Parcel in) {
            String javaClass = in.readString();
            return ObjectCodec.fromParcel(javaClass, in.readString());
        }

        @Override
        public AVObject[] newArray(int size) {
            return new AVObject[size];
        }
    };
}
