/* SKELETON: compile-only placeholder, to be replaced by the real class. */
package com.fenrenix.yoko.database.module;
import java.io.Serializable;
import java.util.List;
public class YOKOActivity implements Serializable { public String getName() { throw new UnsupportedOperationException("skeleton"); } public List<Event> getEvents() { throw new UnsupportedOperationException("skeleton"); } }
