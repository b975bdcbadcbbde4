/*
 * Declares three int-array accessors, a three-state enum b (INITIAL, UPDATE, ERROR) and a value
 * class a that pairs a start index with a length.
 */
package io.realm;

import java.util.Locale;

public interface s {
    int[] a();
    int[] b();
    int[] c();
    public enum b {

        INITIAL, UPDATE, ERROR;

    }
    public static class a {
        public final int a;
        public final int b;
        public a(int startIndex, int length) {
            this.a = startIndex;
            this.b = length;
        }

        @Override
        public String toString() {
            // Locale.ENGLISH keeps the printed digits the same whatever the default locale.
            return String.format(Locale.ENGLISH, "startIndex: %d, length: %d", a, b);
        }
    }
}
