/* SKELETON: compile-only placeholder, to be replaced by the real class. */
package io.realm;
import android.content.Context;
public class RealmConfiguration {
    public static class Builder {
        public Builder(Context context) { }
        public Builder name(String name) { throw new UnsupportedOperationException("skeleton"); }
        public Builder schemaVersion(long version) { throw new UnsupportedOperationException("skeleton"); }
        public Builder setModules(Object module) { throw new UnsupportedOperationException("skeleton"); }
        public Builder migration(RealmMigration migration) { throw new UnsupportedOperationException("skeleton"); }
        public RealmConfiguration build() { throw new UnsupportedOperationException("skeleton"); }
    }
}
