/*
 * Holds two static Boolean fields that refer to one boxed false object.
 */
package com.renridex.pop;

public final class BooleanFlags {

    // ----------
    // Public static.
    // ----------

    public static final Boolean falseFlag = false;
    /**
     * Copies the reference in falseFlag, which autoboxing set to Boolean.FALSE, so == between the
     * two fields is true. falseFlag must stay declared first, since static fields initialize in
     * textual order and javac rejects this forward reference.
     */
    public static final Boolean falseFlagAlias = falseFlag;

}
