/*
 * Declares getter and setter pairs for eight ContentR columns: five strings, the long csize and
 * two booleans. r0 implements them over a stored row.
 */
package io.realm;

public interface s0 {
    long realmGet$csize();
    boolean realmGet$isAcknowledged();
    boolean realmGet$isUploaded();
    String realmGet$publicId();
    String realmGet$topicUid();
    String realmGet$type();
    String realmGet$uid();
    String realmGet$uidServer();

    void realmSet$csize(long csize);
    void realmSet$isAcknowledged(boolean isAcknowledged);
    void realmSet$isUploaded(boolean isUploaded);
    void realmSet$publicId(String publicId);
    void realmSet$topicUid(String topicUid);
    void realmSet$type(String type);
    void realmSet$uid(String uid);
    void realmSet$uidServer(String uidServer);
}
