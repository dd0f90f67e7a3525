// Stand-in for Realm (io.realm.Realm), whose native libraries do not run on a JVM: an in-memory
// store shared by every instance, holding objects by class and by the value of their
// @PrimaryKey field. Stored objects are the ones handed in, so changing one changes the store.
package io.realm;

import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmField;

import java.io.Closeable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Realm implements Closeable {
    private static final Map<Class<?>, Map<Object, Object>> TABLES = new HashMap<>();

    public static Realm getDefaultInstance() {
        return new Realm();
    }

    public <E> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(clazz, null);
    }

    public void beginTransaction() {
    }

    public void commitTransaction() {
    }

    /** Stores the object, replacing the one with the same primary key, and returns it. */
    public <E> E copyToRealmOrUpdate(E object) {
        Object key = object;
        for (Class<?> c = object.getClass(); c != null && key == object; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(PrimaryKey.class)) {
                    key = fieldValue(object, field.getName());
                }
            }
        }
        synchronized (TABLES) {
            TABLES.computeIfAbsent(object.getClass(), c -> new LinkedHashMap<>()).put(key, object);
        }
        return object;
    }

    public void delete(Class<?> clazz) {
        synchronized (TABLES) {
            TABLES.remove(clazz);
        }
    }

    public void deleteAll() {
        synchronized (TABLES) {
            TABLES.clear();
        }
    }

    @Override
    public void close() {
    }

    /** A copy of the objects of one class, in the order they were first stored. */
    static <E> List<E> snapshot(Class<E> clazz) {
        synchronized (TABLES) {
            Map<Object, Object> table = TABLES.get(clazz);
            List<E> objects = new ArrayList<>();
            if (table != null) {
                for (Object object : table.values()) {
                    objects.add(clazz.cast(object));
                }
            }
            return objects;
        }
    }

    /**
     * Reads a field by its column name: the Java name, or the name given by @RealmField, looking
     * in the object's class and its superclasses.
     */
    static Object fieldValue(Object object, String name) {
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                RealmField column = field.getAnnotation(RealmField.class);
                boolean named = column != null && (name.equals(column.value()) || name.equals(column.name()));
                if (named || (column == null && field.getName().equals(name))) {
                    try {
                        field.setAccessible(true);
                        return field.get(object);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        throw new IllegalArgumentException("No field '" + name + "' in " + object.getClass().getName());
    }
}
