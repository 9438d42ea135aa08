package com.cydafen.stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The action log upload (FileWriteThread): POST /mobile/service.cfc with
 * method=submitIncrementalData takes one chunk (current of total) of a file, body {"data": text};
 * method=submitFastForward (AccessCode, CompanyCode, file) puts the file's chunks together and
 * takes its items when the access code is one that sign-in hands out (AccountsRoutes), the file is
 * whole and a JSON array of items, and every attachment ("AttachData": [{name: base64}], or {} for
 * one that the app could not read) decodes.
 */
public class ActionLogRoutes {

    /**
     * Chunks received, per file name, by chunk number; and the totals announced.
     */
    private static final Map<String, Map<Integer, String>> CHUNKS = new ConcurrentHashMap<>();
    private static final Map<String, Integer> TOTALS = new ConcurrentHashMap<>();

    /**
     * Every item taken by submitFastForward, in order.
     */
    public static final List<JSONObject> SUBMITTED = new ArrayList<>();

    /**
     * The decoded attachments of the items taken, by name.
     */
    public static final Map<String, byte[]> ATTACHMENTS = new ConcurrentHashMap<>();

    /**
     * Requests for this chunk number are answered with a server error, as many times as
     * failuresLeft says.
     */
    public static volatile int failingChunk;
    public static volatile int failuresLeft;

    public static StubServer.Reply service(StubServer.Request request) throws IOException {
        String method = request.query.getOrDefault("method", "");
        if (method.equals("submitIncrementalData")) {
            return chunk(request);
        }
        if (method.equals("submitFastForward")) {
            return submit(request);
        }
        return new StubServer.Reply(404, "text/plain", "unknown method");
    }

    private static StubServer.Reply chunk(StubServer.Request request) throws IOException {
        try {
            String file = request.query.get("file");
            int current = Integer.parseInt(request.query.get("current"));
            int total = Integer.parseInt(request.query.get("total"));
            String data = new JSONObject(request.body).getString("data");
            if (current == failingChunk && failuresLeft > 0) {
                failuresLeft--;
                return new StubServer.Reply(500, "text/plain", "busy");
            }
            if (file == null || file.isEmpty() || current < 1 || current > total) {
                return new StubServer.Reply(200, "text/plain", "false");
            }
            CHUNKS.computeIfAbsent(file, name -> new TreeMap<>()).put(current, data);
            TOTALS.put(file, total);
            return new StubServer.Reply(200, "text/plain", "true");
        } catch (RuntimeException | JSONException e) {
            return new StubServer.Reply(200, "text/plain", "false");
        }
    }

    private static StubServer.Reply submit(StubServer.Request request) throws IOException {
        try {
            return submitFile(request);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static StubServer.Reply submitFile(StubServer.Request request) throws IOException, JSONException {
        String file = request.query.getOrDefault("file", "");
        Map<Integer, String> chunks = CHUNKS.remove(file);
        Integer total = TOTALS.remove(file);
        boolean success = false;
        if (AccountsRoutes.company(request.query.getOrDefault("AccessCode", "")) != null && chunks != null && total != null && chunks.size() == total) {
            StringBuilder whole = new StringBuilder();
            for (String part : chunks.values()) {
                whole.append(part);
            }
            try {
                JSONArray items = new JSONArray(whole.toString());
                Map<String, byte[]> files = new TreeMap<>();
                for (int i = 0; i < items.length(); i++) {
                    JSONArray attachments = items.getJSONObject(i).getJSONArray("AttachData");
                    for (int j = 0; j < attachments.length(); j++) {
                        if (attachments.getJSONObject(j).length() == 0) {
                            continue;
                        }
                        String name = attachments.getJSONObject(j).keys().next();
                        files.put(name, Base64.getDecoder().decode(attachments.getJSONObject(j).getString(name)));
                    }
                }
                synchronized (SUBMITTED) {
                    for (int i = 0; i < items.length(); i++) {
                        SUBMITTED.add(items.getJSONObject(i));
                    }
                }
                ATTACHMENTS.putAll(files);
                success = true;
            } catch (RuntimeException | JSONException e) {
                success = false;
            }
        }
        return new StubServer.Reply(200, "application/json", new JSONObject().put("SUCCESS", String.valueOf(success)).toString());
    }
}
