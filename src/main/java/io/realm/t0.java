/*
 * Declares getter and setter pairs for three string fields: type, uid and value.
 */
package io.realm;

public interface t0 {
    String realmGet$type();
    String realmGet$uid();
    String realmGet$value();

    void realmSet$type(String type);
    void realmSet$uid(String uid);
    void realmSet$value(String value);
}
