/*
 * Looks up or creates tables by class name: the name is converted with Table.r and the resulting
 * table is wrapped in a new p together with this object.
 */
package io.realm;

import io.realm.internal.Table;

import java.util.Locale;

class q extends j0 {

    q(a r) {
        super(r, null);
    }

    @Override
    public h0 c(String className) {
        b(className, "Null or empty class names are not allowed");
        String internalTableName = Table.r(className);
        // The limit Table.h is checked against the original className, not internalTableName, and
        // a name that is too long throws before any table is created.
        if (className.length() > Table.h) {
            throw new IllegalArgumentException(String.format(Locale.US,
                "Class name is too long. Limit is %1$d characters: %2$s", Table.h, className.length()));
        }
        return new p(e, this, e.g0().createTable(internalTableName));
    }

    @Override
    public h0 d(String className) {
        b(className, "Null or empty class names are not allowed");
        String internalTableName = Table.r(className);
        // Gives null for an unknown class instead of creating its table, unlike c.
        if (!e.g0().hasTable(internalTableName)) {
            return null;
        }
        Table table = e.g0().getTable(internalTableName);
        return new p(e, this, table);
    }
}
