/* SKELETON: compile-only placeholder, to be replaced by the real class. */
package com.fenrenix.yoko.database.controller;
import io.realm.Realm;
public class BaseController<D> {
    protected D dao;
    protected String ErrorTag;
    public BaseController(Realm realm, String userId) { }
}
