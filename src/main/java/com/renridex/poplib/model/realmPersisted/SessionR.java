package com.renridex.poplib.model.realmPersisted;

import android.content.Context;

import com.renridex.poplib.helpers.DateUtils;
import com.renridex.poplib.helpers.UserRoomColor;
import com.renridex.poplib.helpers.Utils;
import com.renridex.poplib.manager.POPAuthManager;
import com.renridex.poplib.manager.POPRealmManager;
import com.renridex.poplib.model.ContentPayloadObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Calendar;
import java.util.Date;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.annotations.LinkingObjects;
import io.realm.annotations.PrimaryKey;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;

/**
 * One message of a topic: its groups carry the point of view (a web page or an image) and the
 * enrichments drawn over it, the first text enrichment being the message text. Written in Java
 * because callers use both the property and the call form of its accessors (isAuthor,
 * isSessionReady, message, pov…).
 */
public class SessionR extends RealmObject {

    /** The icon a session shows beside it: how far its sending has come. */
    public enum eSessionSendingStatus { SENT, RECEIVED, READ, PENDING, ERROR, SENDING, SENT_ONLINE, DELIVERED, SEEN }

    /** The key of the page title in a point of view's payload. */
    private static final String PAGE_TITLE = "title";

    private boolean is_owner;
    private boolean isSessionReady;
    private Date ctime;
    /** A TopicType name. */
    private String type;
    @PrimaryKey
    private String uid;
    private String uidServer;
    private String owner_uid;
    private RealmList<GroupR> groups = new RealmList<>();
    private ContactR owner;
    /** A SessionStatus name. */
    private String status = SessionStatus.unknown.name();
    private String invitationId;
    private Date deleted_at;
    private RealmList<ContactR> contactViews = new RealmList<>();
    private RealmList<ContactR> contactReceptions = new RealmList<>();
    /** The downloads the session needs before it can be shown. */
    private RealmList<DownloadR> dependencyList = new RealmList<>();
    /** The same message sent to other rooms at once. */
    private RealmList<SessionR> relatedSessions = new RealmList<>();
    private String origin;
    private boolean to_readBoolean;
    private boolean explored;
    private boolean starred;
    private String topic_uid;
    @LinkingObjects("sessions")
    private final RealmResults<TopicR> topic = null;

    // region Stored fields

    public String getUid() { return uid; }
    public void setUid(String uid) { this.uid = uid; }
    public String getUidServer() { return uidServer; }
    public void setUidServer(String uidServer) { this.uidServer = uidServer; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public Date getCtime() { return ctime; }
    public void setCtime(Date ctime) { this.ctime = ctime; }
    public String getTopic_uid() { return topic_uid; }
    public void setTopic_uid(String topic_uid) { this.topic_uid = topic_uid; }
    public String getOwner_uid() { return owner_uid; }
    public String getInvitationId() { return invitationId; }
    public void setInvitationId(String invitationId) { this.invitationId = invitationId; }
    public boolean isSessionReady() { return isSessionReady; }
    public void setSessionReady(boolean sessionReady) { isSessionReady = sessionReady; }
    public boolean getExplored() { return explored; }
    public boolean getStarred() { return starred; }
    public void setStarred(boolean starred) { this.starred = starred; }
    public void setTo_readBoolean(boolean toRead) { to_readBoolean = toRead; }
    public RealmList<GroupR> getGroups() { return groups; }
    public RealmList<SessionR> getRelatedSessions() { return relatedSessions; }
    public RealmList<DownloadR> getDependencyList() { return dependencyList; }
    public RealmResults<TopicR> getTopic() { return topic; }

    // endregion
    // region Content

    public PovR getPov() {
        return groups.isEmpty() ? null : groups.get(0).getPov();
    }

    public boolean hasPov() {
        PovR pov = getPov();
        return pov != null && (!isBlank(pov.getUrl()) || PovR.Companion.getImage().equals(pov.getType()));
    }

    /** The text of the first group's first text enrichment. */
    public String getMessage() {
        if (groups.isEmpty()) return null;
        for (EnrichmentR enrichment : groups.get(0).getEnrichments()) {
            if (EnrichmentR.Companion.getText().equals(enrichment.getType())) return enrichment.getText();
        }
        return null;
    }

    /** With the author, "Ann: hello"; without, "hello". */
    public String getMessageForNotification(boolean withAuthor) {
        String authorName = getAuthorName();
        String message = getMessage();
        if (withAuthor && authorName != null) return message == null ? authorName : authorName + ": " + message;
        return message;
    }

    /** The thumbnail of the first group. */
    public String getImageUid() {
        return groups.isEmpty() ? null : groups.get(0).getThumb_uid();
    }

    /** A web page's screenshot, or the picture of an image point of view. */
    public String getPovImageUid() {
        PovR pov = getPov();
        if (pov == null) return null;
        if (PovR.Companion.getImage().equals(pov.getType())) return pov.getContext() == null ? null : pov.getContext().getContentUid();
        return pov.getVst_uid();
    }

    public String getPovUrl() {
        PovR pov = getPov();
        return pov == null ? null : pov.getUrl();
    }

    public String getPovDomain() {
        PovR pov = getPov();
        return pov == null ? null : pov.getDomain();
    }

    public String getPageTitle() {
        PovR pov = getPov();
        return pov == null || pov.getPayload() == null ? null : getPageTitleFromPayload(pov.getPayload());
    }

    /** The content the payload points to, if it points to one. */
    public ContentPayloadObject getPovExternalContent() {
        PovR pov = getPov();
        ContentPayloadObject content = pov == null ? null : pov.getExternalContent();
        return content != null && content.getContentUrl() != null ? content : null;
    }

    /** The day of ctime, at midnight. */
    public Date getDayCreated() {
        Calendar calendar = Calendar.getInstance();
        if (ctime != null) calendar.setTime(ctime);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    // endregion
    // region Author and room

    public boolean isAuthor() {
        return is_owner;
    }

    public String getAuthorName() {
        return owner == null ? null : owner.getFirstName();
    }

    public UserRoomColor getAuthorColor(Realm realm) {
        return owner == null ? null : owner.getLocalColor(realm);
    }

    /**
     * The topic, found through the backlink, or through topic_uid for a copy taken out of the Realm,
     * which has no backlinks.
     */
    private TopicR findTopic() {
        if (topic != null && !topic.isEmpty()) return topic.get(0);
        return topic_uid == null ? null : TopicR.Companion.findInDb(topic_uid, POPRealmManager.INSTANCE.getRealm());
    }

    private RoomR findRoom() {
        TopicR t = findTopic();
        return t == null || t.getRoom() == null || t.getRoom().isEmpty() ? null : t.getRoom().get(0);
    }

    public boolean isInDirectRoom() {
        RoomR room = findRoom();
        return room != null && room.isDirectRoom();
    }

    public boolean isInPersonalRoom() {
        RoomR room = findRoom();
        return room != null && room.isPopshotRoom();
    }

    public String getRoomServerUid() {
        RoomR room = findRoom();
        return room == null ? null : room.getServerUid();
    }

    public String getRoomName() {
        RoomR room = findRoom();
        return room == null ? null : room.getName();
    }

    /** The room of the session while the server does not know it yet: it is created with the session. */
    public RoomR getRoomForNewSession() {
        RoomR room = findRoom();
        return room != null && room.isOnlyLocal() ? room : null;
    }

    // endregion
    // region Status

    /**
     * Only the author's sessions show a status: an error, seen or delivered by someone, kept
     * while offline, on the server, or still sending.
     */
    public eSessionSendingStatus getSendingStatus(Context context) {
        if (!is_owner) return null;
        if (SessionStatus.sendingError.name().equals(status) || SessionStatus.invalidSession.name().equals(status)) {
            return eSessionSendingStatus.ERROR;
        }
        if (!contactViews.isEmpty()) return eSessionSendingStatus.SEEN;
        if (!contactReceptions.isEmpty()) return eSessionSendingStatus.DELIVERED;
        if (SessionStatus.noNetwork.name().equals(status)) return eSessionSendingStatus.SENT;
        if (uidServer != null) return eSessionSendingStatus.SENT_ONLINE;
        return eSessionSendingStatus.SENDING;
    }

    /** Changes whenever what the session shows changes. */
    public String sessionKey(Context context) {
        return uid + "|" + getSendingStatus(context) + "|" + isSessionReady + "|" + explored + "|" + starred
                + "|" + getMessage() + "|" + getImageUid();
    }

    /**
     * A session is ready once all its downloads are done: it is then marked so, its room moves up,
     * and the server hears that it was received.
     */
    public boolean isReady(Realm realm, Context context) {
        if (isSessionReady) return true;
        for (DownloadR download : dependencyList) {
            if (!download.isDownloaded()) return false;
        }
        TopicR t = findTopic();
        Ref.ObjectRef<String> topicUid = new Ref.ObjectRef<>();
        topicUid.element = t == null ? "" : t.getUid();
        SessionIsReadyTransaction transaction = new SessionIsReadyTransaction(uid, topicUid);
        if (realm.isInTransaction()) {
            transaction.execute(realm);
        } else {
            realm.executeTransaction(transaction);
        }
        if (!is_owner) SessionReadyNotifier.INSTANCE.accept(new Pair<>(uidServer, type));
        return true;
    }

    public boolean isUnread() {
        return to_readBoolean;
    }

    public void updateToUnread() {
        to_readBoolean = true;
    }

    public void markAsRead() {
        markAsRead(false);
    }

    /** Marks it read here, and on the server too unless localOnly. */
    public void markAsRead(boolean localOnly) {
        if (!to_readBoolean) return;
        Realm realm = getRealm();
        if (realm == null || realm.isInTransaction()) {
            to_readBoolean = false;
        } else {
            realm.executeTransaction(r -> to_readBoolean = false);
        }
        if (!localOnly && uidServer != null) {
            if (TopicType.TopicImage.name().equals(type)) {
                SessionMarkAsReadImageKt.markAsReadImage(uidServer);
            } else {
                SessionMarkAsReadWebKt.markAsReadWeb(uidServer);
            }
        }
    }

    public void addContactView(String contactUid, Realm realm, Context context) {
        addContact(contactViews, contactUid, realm, context);
    }

    public void addContactReception(String contactUid, Realm realm, Context context) {
        addContact(contactReceptions, contactUid, realm, context);
    }

    private void addContact(RealmList<ContactR> list, String contactUid, Realm realm, Context context) {
        if (contactUid.equals(POPAuthManager.Companion.getInstance(context).getUid())) return;
        ContactR contact = ContactR.Companion.findInDb(contactUid, realm);
        if (contact != null && !list.contains(contact)) list.add(contact);
    }

    // endregion
    // region JSON

    /**
     * The room part of a create_session request: the room itself while the server does not know
     * it, else its uid; track names this session in the reply (tracking_id).
     */
    public JSONObject getRoomsJson() throws JSONException {
        RoomR room = findRoom();
        if (room == null) return null;
        JSONObject json = new JSONObject();
        if (room.isOnlyLocal()) {
            json.put("room", room.getJson());
        } else {
            json.put("room_uid", room.getServerUid());
        }
        json.put("track", uid);
        return json;
    }

    /**
     * A create_session request: root holds the room part and the topic's uid once the server knows
     * the topic; sessions holds one entry a group, with its thumbnail, its point of view and its
     * enrichments.
     */
    public JSONObject getJson() throws JSONException {
        Realm realm = POPRealmManager.INSTANCE.getRealm();
        JSONObject root = getRoomsJson();
        if (root == null) root = new JSONObject();
        TopicR t = findTopic();
        if (t != null && !t.isOnlyLocal()) root.put("topic_uid", t.getServerUid());

        JSONArray sessions = new JSONArray();
        for (GroupR group : groups) {
            JSONObject element = new JSONObject();
            element.put("thumb_uid", group.getThumb_uid());
            PovR pov = group.getPov();
            if (pov != null) {
                JSONArray povs = new JSONArray();
                JSONObject povJson = pov.getJson();
                if (povJson != null) povs.put(povJson);
                element.put("povs", povs);
                element.put("context", pov.getContextJson(realm));
            }
            JSONArray texts = new JSONArray();
            JSONArray emojis = new JSONArray();
            JSONArray videos = new JSONArray();
            for (EnrichmentR enrichment : group.getEnrichments()) {
                String kind = enrichment.getType();
                if (EnrichmentR.Companion.getText().equals(kind)) {
                    texts.put(enrichment.getJsonText());
                } else if (EnrichmentR.Companion.getEmoji().equals(kind)) {
                    emojis.put(enrichment.getJsonEmoji());
                } else if (EnrichmentR.Companion.getVideo().equals(kind)) {
                    JSONObject video = enrichment.getJsonVideo();
                    if (video != null) videos.put(video);
                } else if (EnrichmentR.Companion.getDraw().equals(kind)) {
                    element.put(EnrichmentR.Companion.getDraw(), enrichment.getJsonDraw());
                }
            }
            element.put(EnrichmentR.Companion.getText(), texts);
            element.put(EnrichmentR.Companion.getEmoji(), emojis);
            element.put(EnrichmentR.Companion.getVideo(), videos);
            sessions.put(element);
        }

        JSONObject json = new JSONObject();
        json.put("root", root);
        json.put("sessions", sessions);
        return json;
    }

    /** After the uploads the server gave the contents their own uids: the groups take them. */
    public void updateContentsUid(Realm realm) {
        for (GroupR group : groups) {
            group.updateContentsUid(realm);
            if (group.getPov() != null) group.getPov().updateContentsUid(realm);
            for (EnrichmentR enrichment : group.getEnrichments()) enrichment.updateContentsUid(realm);
        }
    }

    /**
     * Reads a session of the server. The local uid is kept and the server's goes to uidServer; a
     * new session from someone else is unread. Its groups are read once, and its dependencies are
     * the downloads of their contents.
     */
    public void fromJson(JSONObject json, Realm realm, Context context) {
        boolean isNew = uidServer == null;
        String newUid = json.optString("uid");
        if (!isBlank(newUid) && !newUid.equals(uidServer)) {
            if (isBlank(uid)) uid = newUid;
            uidServer = newUid;
        }

        String ownerUid = json.optString("owner_uid");
        if (!isBlank(ownerUid)) {
            owner_uid = ownerUid;
            if (ownerUid.equals(POPAuthManager.Companion.getInstance(context).getUid())) is_owner = true;
            ContactR ownerR = ContactR.Companion.findInDb(ownerUid, realm);
            if (ownerR != null) owner = ownerR;
        }

        Date date = DateUtils.convertToDate(json.optString("ctime"));
        if (date != null) ctime = new java.sql.Date(date.getTime());
        date = DateUtils.convertToDate(json.optString("deleted_at"));
        if (date != null) deleted_at = new java.sql.Date(date.getTime());

        String str = json.optString("topic_uid");
        if (!isBlank(str)) topic_uid = str;
        str = json.optString("origin");
        if (!isBlank(str)) origin = str;

        JSONArray groupsJson = json.optJSONArray("groups");
        if (groupsJson != null && groups.isEmpty()) {
            for (int i = 0; i < groupsJson.length(); i++) {
                JSONObject groupJson = groupsJson.optJSONObject(i);
                if (groupJson == null) continue;
                GroupR group = GroupR.Companion.initEntity(groupJson, realm, context);
                groups.add(group);
                addDependency(group.getThumb_uid(), realm);
                PovR pov = group.getPov();
                if (pov != null) {
                    addDependency(pov.getVst_uid(), realm);
                    addDependency(pov.getPage_uid(), realm);
                    if (pov.getContext() != null) addDependency(pov.getContext().getContentUid(), realm);
                }
                for (EnrichmentR enrichment : group.getEnrichments()) addDependency(enrichment.getContentUid(), realm);
            }
        }

        if (isNew && !is_owner) to_readBoolean = true;
    }

    private void addDependency(String contentUid, Realm realm) {
        if (isBlank(contentUid)) return;
        DownloadR download = DownloadR.Companion.findInDb(contentUid, realm);
        if (download != null && !dependencyList.contains(download)) dependencyList.add(download);
    }

    // endregion
    // region Creation and lookup

    /** By local or server uid. */
    public static SessionR findInDb(String uid, Realm realm) {
        return realm.where(SessionR.class).equalTo("uid", uid).or().equalTo("uidServer", uid).findFirst();
    }

    /** A new session of the signed-in user in the topic; not stored yet. */
    public static SessionR initLocalSession(TopicR topic, String type, Context context) {
        SessionR session = new SessionR();
        session.uid = Utils.INSTANCE.createUid();
        session.type = type;
        session.ctime = new java.sql.Date(System.currentTimeMillis());
        session.is_owner = true;
        session.owner_uid = POPAuthManager.Companion.getInstance(context).getUid();
        session.topic_uid = topic.getUid();
        return session;
    }

    public static void initSessionImage(JSONObject json, Realm realm, Context context, Function1<SessionR, Unit> callback) {
        initSession(json, realm, context, TopicType.TopicImage, callback);
    }

    public static void initSessionWeb(JSONObject json, Realm realm, Context context, Function1<SessionR, Unit> callback) {
        initSession(json, realm, context, TopicType.TopicWeb, callback);
    }

    /**
     * Finds the session by uid, then by tracking_id, or makes it, reads the JSON into it and adds
     * it to its topic; the callback gets it. Inside a transaction this happens at once, else in a
     * transaction of its own.
     */
    private static void initSession(JSONObject json, Realm realm, Context context, TopicType type, Function1<SessionR, Unit> callback) {
        Ref.ObjectRef<SessionR> session = new Ref.ObjectRef<>();
        String uid = json.optString("uid");
        String trackingId = json.optString("tracking_id");
        if (!isBlank(uid)) session.element = findInDb(uid, realm);
        if (session.element == null && !isBlank(trackingId)) session.element = findInDb(trackingId, realm);
        if (session.element == null) session.element = new SessionR();
        SessionInitTransaction transaction = new SessionInitTransaction(session, json, context, type, json.optString("topic_uid"));
        if (realm.isInTransaction()) {
            transaction.execute(realm);
            callback.invoke(session.element);
        } else {
            realm.executeTransactionAsync(transaction, new SessionInitOnSuccess(callback, session));
        }
    }

    /** The payload with the page title set in it (a new payload if there was none). */
    public static String updatePageTitleFromPayload(String payload, String pageTitle) {
        JSONObject json;
        try {
            json = payload == null ? new JSONObject() : new JSONObject(payload);
        } catch (JSONException e) {
            json = new JSONObject();
        }
        try {
            json.put(PAGE_TITLE, pageTitle);
        } catch (JSONException e) {
            return payload;
        }
        return json.toString();
    }

    public static String getPageTitleFromPayload(String payload) {
        try {
            String title = new JSONObject(payload).optString(PAGE_TITLE);
            return title.isEmpty() ? null : title;
        } catch (JSONException e) {
            return null;
        }
    }

    // endregion

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
