/*
 * Declares a getter and setter pair for one string field, uid.
 */
package io.realm;

public interface q0 {
    String realmGet$uid();
    void realmSet$uid(String uid);
}
