/*
 * Stands in for the pub/sub service that carries the app's live updates (POPPubSubManager): channels
 * named by account and room uids; what is published to a channel reaches whoever listens to it.
 * BackendServer serves it under the host PubSub.HOST (so at <server>HOST/, as the setting maps it):
 *   POST publish with {"channel": c, "message": {...}};
 *   GET subscribe?channels=a,b&cursor=n answers {"cursor": m, "messages": [{"channel", "message"}]}
 *   with what was published to those channels from n on, waiting up to ten seconds for the first;
 *   without a cursor it answers at once with the cursor to listen from.
 */
package standin.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class PubSub {
    static final String HOST = "pubsub.chat-service.example";
    private static final long WAIT_MILLIS = 10_000;

    /** Everything published, in order: the cursor is an index into these lists. */
    private final List<String> channels = new ArrayList<>();
    private final List<JSONObject> messages = new ArrayList<>();

    synchronized void publish(String channel, JSONObject message) {
        channels.add(channel);
        messages.add(message);
        notifyAll();
    }

    String handle(String method, String path, Map<String, String> query, InputStream body)
            throws IOException, JSONException, InterruptedException {
        if (method.equals("POST") && path.equals("publish")) {
            JSONObject request = new JSONObject(new String(body.readAllBytes(), StandardCharsets.UTF_8));
            publish(request.getString("channel"), request.getJSONObject("message"));
            return "{}";
        }
        if (path.equals("subscribe")) {
            Set<String> wanted = new HashSet<>(Arrays.asList(query.getOrDefault("channels", "").split(",")));
            String cursor = query.get("cursor");
            return listen(wanted, cursor == null ? -1 : Integer.parseInt(cursor)).toString();
        }
        throw new IOException("no pub/sub call " + method + " " + path);
    }

    private synchronized JSONObject listen(Set<String> wanted, int cursor) throws JSONException, InterruptedException {
        JSONArray found = new JSONArray();
        long end = System.currentTimeMillis() + (cursor < 0 ? 0 : WAIT_MILLIS);
        int next = cursor < 0 ? messages.size() : cursor;
        while (true) {
            for (; next < messages.size(); next++) {
                if (wanted.contains(channels.get(next))) {
                    found.put(new JSONObject().put("channel", channels.get(next)).put("message", messages.get(next)));
                }
            }
            long left = end - System.currentTimeMillis();
            if (found.length() > 0 || left <= 0) return new JSONObject().put("cursor", next).put("messages", found);
            wait(left);
        }
    }
}
