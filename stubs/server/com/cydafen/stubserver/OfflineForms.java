package com.cydafen.stubserver;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * The offline-forms side of the stub server: the form pages a company page saves for offline
 * use, and the back end's submitOfflineData, which keeps every accepted entry.
 */
public class OfflineForms {

    private static final Path DATA = StubServer.DATA.resolve("offline");

    /**
     * Every entry submitOfflineData accepted, as JSON text, in arrival order.
     */
    public static final List<String> RECEIVED = Collections.synchronizedList(new ArrayList<>());

    /**
     * GET /offline/forms/{name}: the form page of that name.
     */
    static StubServer.Reply formPage(StubServer.Request request) throws IOException {
        Path file = DATA.resolve("forms").resolve(Paths.get(request.path).getFileName().toString());
        if (!Files.isRegularFile(file)) {
            return new StubServer.Reply(404, "text/plain", "no such form");
        }
        return new StubServer.Reply(200, "text/html", Files.readString(file));
    }

    /**
     * POST onthego.cfc?method=submitOfflineData with a JSON array of filled forms: each entry must
     * be an object carrying every field of required-fields.txt. All accepted: they are kept and
     * the answer is SUCCESS true; otherwise nothing is kept and SUCCESS false tells why. Other
     * methods go to the route that held the path before.
     */
    static StubServer.Route submitOfflineData(StubServer.Route next) {
        return request -> {
            if (!"submitOfflineData".equals(request.query.get("method"))) {
                return next != null ? next.answer(request) : new StubServer.Reply(404, "text/plain", "not found");
            }
            List<String> required = Files.readAllLines(DATA.resolve("required-fields.txt"));
            List<String> entries = new ArrayList<>();
            JsonArray array;
            try {
                array = JsonParser.parseString(request.body).getAsJsonArray();
            } catch (RuntimeException e) {
                return answer(false, "The data is not a list of forms");
            }
            for (int i = 0; i < array.size(); i++) {
                JsonElement element = array.get(i);
                if (!element.isJsonObject()) {
                    return answer(false, "Entry " + (i + 1) + " is not a form");
                }
                JsonObject entry = element.getAsJsonObject();
                for (String field : required) {
                    if (!field.isEmpty() && (!entry.has(field) || !entry.get(field).isJsonPrimitive()
                            || entry.get(field).getAsString().isEmpty())) {
                        return answer(false, "Entry " + (i + 1) + " has no " + field);
                    }
                }
                entries.add(entry.toString());
            }
            if (entries.isEmpty()) {
                return answer(false, "No forms received");
            }
            RECEIVED.addAll(entries);
            return answer(true, entries.size() + " form(s) received");
        };
    }

    private static StubServer.Reply answer(boolean success, String text) {
        JsonObject reply = new JsonObject();
        reply.addProperty("SUCCESS", String.valueOf(success));
        reply.addProperty("TEXT", text);
        return new StubServer.Reply(200, "application/json", reply.toString());
    }
}
