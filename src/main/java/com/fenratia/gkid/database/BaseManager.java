package com.fenratia.gkid.database;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.query.QueryBuilder;

import java.util.List;

/**
 * The operations the app runs on one table, over that table's greenDAO DAO.
 */
public class BaseManager<T, K> {

    private final AbstractDao<T, K> dao;

    public BaseManager(AbstractDao<T, K> dao) {
        this.dao = dao;
    }

    /** Inserts a new row; a row with the same key already stored makes this throw. */
    public void save(T entity) {
        dao.insert(entity);
    }

    /** Inserts the row, or replaces the stored row with the same key. */
    public void saveOrUpdate(T entity) {
        dao.insertOrReplace(entity);
    }

    public void update(T entity) {
        dao.update(entity);
    }

    /** The row with this key, or null. */
    public T query(K key) {
        return dao.load(key);
    }

    public QueryBuilder<T> queryBuilder() {
        return dao.queryBuilder();
    }

    public void delete(T entity) {
        dao.delete(entity);
    }

    public void delete(List<T> entities) {
        dao.deleteInTx(entities);
    }

    public void deleteAll() {
        dao.deleteAll();
    }
}
