package cn.evledex.library.base;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one instance per class, built with its no-argument constructor on first request.
 */
public class SingletonFactory {

    private static final Map<Class<?>, Object> INSTANCES = new HashMap<Class<?>, Object>();

    public static synchronized <T> T getInstance(Class<T> clazz) {
        Object instance = INSTANCES.get(clazz);
        if (instance == null) {
            try {
                instance = clazz.newInstance();
            } catch (Exception e) {
                throw new IllegalStateException("cannot create " + clazz.getName(), e);
            }
            INSTANCES.put(clazz, instance);
        }
        return clazz.cast(instance);
    }
}
