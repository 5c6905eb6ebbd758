/* Stand-in for the io.realm library, which can't run on the JVM: where a store lives (a file named
 * after the configuration in the app's files dir), its schema version, migration and model classes. */
package io.realm;

import android.content.Context;

import io.realm.annotations.RealmModule;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class RealmConfiguration {

    final File file;
    final long schemaVersion;
    final RealmMigration migration;
    /** Classes the store may hold; empty = any. */
    final Set<Class<?>> classes;

    private RealmConfiguration(Builder builder) {
        file = new File(builder.dir, builder.name).getAbsoluteFile();
        schemaVersion = builder.schemaVersion;
        migration = builder.migration;
        classes = builder.classes;
    }

    public static class Builder {
        private final File dir;
        private String name = "default.realm";
        private long schemaVersion;
        private RealmMigration migration;
        private Set<Class<?>> classes = new HashSet<>();

        public Builder(Context context) {
            dir = context.getFilesDir();
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder schemaVersion(long version) {
            schemaVersion = version;
            return this;
        }

        /** An instance of a class annotated with @RealmModule. */
        public Builder setModules(Object module) {
            classes = new HashSet<>(Arrays.asList(module.getClass().getAnnotation(RealmModule.class).classes()));
            return this;
        }

        public Builder migration(RealmMigration migration) {
            this.migration = migration;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
