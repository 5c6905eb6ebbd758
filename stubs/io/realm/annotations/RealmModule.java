/* SKELETON: compile-only placeholder, to be replaced by the real class. */
package io.realm.annotations;
import java.lang.annotation.*;
@Retention(RetentionPolicy.RUNTIME) @Target(ElementType.TYPE)
public @interface RealmModule { Class<?>[] classes() default {}; }
