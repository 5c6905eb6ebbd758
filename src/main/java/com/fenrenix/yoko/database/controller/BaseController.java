package com.fenrenix.yoko.database.controller;

import io.realm.Realm;

import java.lang.reflect.ParameterizedType;

/**
 * Builds the controller's DAO on the given Realm. The DAO class is the type argument the subclass
 * passes (class XController extends BaseController<XDao>), and each DAO has a public (Realm)
 * constructor.
 */
public class BaseController<D> {

    protected D dao;
    protected String ErrorTag;

    @SuppressWarnings("unchecked")
    public BaseController(Realm realm, String userId) {
        ErrorTag = "Controller " + getClass().getSimpleName();
        Class<?> daoClass = (Class<?>) ((ParameterizedType) getClass().getGenericSuperclass())
                .getActualTypeArguments()[0];
        try {
            dao = (D) daoClass.getConstructor(Realm.class).newInstance(realm);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + daoClass, e);
        }
    }
}
