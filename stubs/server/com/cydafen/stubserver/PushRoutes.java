package com.cydafen.stubserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The push side of the vendor back end (onthego.cfc): setPushToken keeps the device's token,
 * getNotifications answers the messages queued for a token, ackNotifications removes one by its
 * id I. Tests queue messages with queue(token, message).
 */
public class PushRoutes {

    /**
     * Token -> the device fields it was registered with.
     */
    public static final Map<String, Map<String, String>> TOKENS = new LinkedHashMap<>();
    private static final Map<String, List<Map<String, String>>> QUEUED = new LinkedHashMap<>();

    public static synchronized void queue(String token, Map<String, String> message) {
        QUEUED.computeIfAbsent(token, t -> new ArrayList<>()).add(message);
    }

    public static synchronized List<Map<String, String>> queued(String token) {
        return new ArrayList<>(QUEUED.getOrDefault(token, new ArrayList<>()));
    }

    public static synchronized void reset() {
        TOKENS.clear();
        QUEUED.clear();
    }

    /**
     * Answers the push methods; any other method goes on to the route that was there before.
     */
    public static StubServer.Route over(StubServer.Route other) {
        return request -> {
            String method = String.valueOf(request.query.get("method"));
            switch (method) {
                case "setPushToken":
                    return setPushToken(request);
                case "getNotifications":
                    return getNotifications(request);
                case "ackNotifications":
                    return ackNotifications(request);
                default:
                    return other != null ? other.answer(request) : new StubServer.Reply(404, "text/plain", "no such method");
            }
        };
    }

    private static synchronized StubServer.Reply setPushToken(StubServer.Request request) {
        String token = request.query.get("token");
        if (token == null || token.isEmpty()) {
            return new StubServer.Reply(200, "application/json", "{\"SUCCESS\":\"false\"}");
        }
        TOKENS.put(token, new LinkedHashMap<>(request.query));
        return new StubServer.Reply(200, "application/json", "{\"SUCCESS\":\"true\"}");
    }

    private static synchronized StubServer.Reply getNotifications(StubServer.Request request) {
        StringBuilder messages = new StringBuilder("[");
        for (Map<String, String> message : QUEUED.getOrDefault(String.valueOf(request.query.get("token")), new ArrayList<>())) {
            messages.append(messages.length() > 1 ? "," : "").append("{\"data\":{");
            String separator = "";
            for (Map.Entry<String, String> field : message.entrySet()) {
                messages.append(separator).append(quote(field.getKey())).append(':').append(quote(field.getValue()));
                separator = ",";
            }
            messages.append("}}");
        }
        return new StubServer.Reply(200, "application/json", messages.append("]").toString());
    }

    private static synchronized StubServer.Reply ackNotifications(StubServer.Request request) throws IOException {
        List<Map<String, String>> messages = QUEUED.getOrDefault(String.valueOf(request.query.get("token")), new ArrayList<>());
        String id = String.valueOf(request.query.get("id"));
        boolean removed = messages.removeIf(message -> id.equals(message.get("I")));
        return new StubServer.Reply(200, "application/json", "{\"SUCCESS\":\"" + removed + "\"}");
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
