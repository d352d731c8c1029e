/*
 * Adapts a dao2 BaseDao for callers by turning each method into one delegated call. findById
 * serves lookups, clearCache serves clear, and the remaining methods pass an Action to persist for
 * a single entity or to persistAll for a list. The Action passed is the only thing that
 * distinguishes create, update, save, delete and refresh, so what each one actually does is
 * decided by dao2. Subclasses supply their concrete dao2 instance through the constructor and call
 * its type-specific methods by casting the protected field.
 */
package com.gardaria.android.core.model.dao;

import android.annotation.SuppressLint;

import com.gardaria.android.callback.Identifiable;

import java.util.ArrayList;

public abstract class BaseDao<T extends Identifiable> {

    protected com.gardaria.android.core.model.dao2.BaseDao<T> dao;

    /**
     * A null dao leads to a NullPointerException on the first delegated call rather than here.
     */
    public BaseDao(com.gardaria.android.core.model.dao2.BaseDao<T> dao) {
        this.dao = dao;
    }

    public T getById(int id) {
        return dao.findById(id);
    }

    public void save(final T entity) {
        dao.persist(com.gardaria.android.core.model.dao2.BaseDao.Action.CREATE_UPDATE, entity);
    }

    public void delete(final T entity) {
        dao.persist(com.gardaria.android.core.model.dao2.BaseDao.Action.DELETE, entity);
    }

    public void update(final T entity) {
        dao.persist(com.gardaria.android.core.model.dao2.BaseDao.Action.UPDATE, entity);
    }

    /**
     * Reloads the entity's fields from its stored row.
     */
    public void refresh(final T entity) {
        dao.persist(com.gardaria.android.core.model.dao2.BaseDao.Action.REFRESH, entity);
    }

    public void create(final T entity) {
        dao.persist(com.gardaria.android.core.model.dao2.BaseDao.Action.CREATE, entity);
    }

    /**
     * The whole list goes to persistAll in one call instead of looping over save, so a subclass
     * override of save does not apply to saveAll or the other list methods.
     */
    public void saveAll(final ArrayList<T> entities) {
        dao.persistAll(com.gardaria.android.core.model.dao2.BaseDao.Action.CREATE_UPDATE, entities);
    }

    public void deleteAll(final ArrayList<T> entities) {
        dao.persistAll(com.gardaria.android.core.model.dao2.BaseDao.Action.DELETE, entities);
    }

    public void updateAll(final ArrayList<T> entities) {
        dao.persistAll(com.gardaria.android.core.model.dao2.BaseDao.Action.UPDATE, entities);
    }

    public void createAll(final ArrayList<T> entities) {
        dao.persistAll(com.gardaria.android.core.model.dao2.BaseDao.Action.CREATE, entities);
    }

    /**
     * Clears cached data
     */
    @SuppressLint("DoNotUse")
    public void clear() {
        // Only clearCache is called; unlike deleteAll, no persist action is sent.
        dao.clearCache();
    }
}
