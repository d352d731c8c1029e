package com.gardaria.android.core.model.dao;

import com.gardaria.android.callback.Labeled;

import java.lang.reflect.ParameterizedType;

/**
 * Subclasses must extend this directly with a concrete enum type so the enum class can be read by
 * reflection.
 */
public abstract class EnumLookup<E extends Enum<E> & Labeled> {

    /**
     * Find the Enum matching to the given string; title has to be matched (ignoring case)
     *
     * @param name The string to match (ignoring case)
     * @return Return the matching enum; if there is none, null is returned
     */
    public E findByName(String name) {
        if (name != null) {
            for (E obj : getEnumClass().getEnumConstants()) {
                if (name.equalsIgnoreCase(obj.getTitle())) {
                    return obj;
                }
            }
        }
        return null;
    }

    /**
     * Find the Enum matching to the given integer; getPosition() has to be matched
     *
     * @param code The integer to match
     * @return Return the matching enum; if there is none, null is returned
     */
    public E findByCode(Integer code) {
        for (E obj : getEnumClass().getEnumConstants()) {
            // A null code throws NullPointerException when unboxed for this comparison.
            if (code == obj.getPosition()) {
                return obj;
            }
        }
        return null;
    }

    /**
     * Uses reflection to gather the enum class from the base classes parameter instantiation
     *
     * @return The class of the given generic enum parameter
     */
    private Class<E> getEnumClass() {
        // This cast throws ClassCastException if the superclass is not generic, for example when a
        // subclass sits between this class and the concrete one.
        ParameterizedType type = (ParameterizedType) getClass().getGenericSuperclass();
        return (Class<E>) type.getActualTypeArguments()[0];
    }
}
