/*
 * Declares getter and setter pairs for seven fields. csize, isDeleted and isStarted use boxed
 * types and so can hold null, while isDownloaded is a primitive boolean.
 */
package io.realm;

public interface u0 {

    Integer realmGet$csize();
    Boolean realmGet$isDeleted();
    boolean realmGet$isDownloaded();
    Boolean realmGet$isStarted();
    String realmGet$topicUid();
    String realmGet$type();
    String realmGet$uid();

    void realmSet$csize(Integer csize);
    void realmSet$isDeleted(Boolean isDeleted);
    void realmSet$isDownloaded(boolean isDownloaded);
    void realmSet$isStarted(Boolean isStarted);
    void realmSet$topicUid(String topicUid);
    void realmSet$type(String type);
    void realmSet$uid(String uid);
}
