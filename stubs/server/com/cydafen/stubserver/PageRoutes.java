package com.cydafen.stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Company-portal routes of the home screen's pages: the upload target a page names
 * (uploadFileControl) and the widget's to-do counts.
 */
public class PageRoutes {

    /** Each multipart upload received, as "name=value" fields and "name;filename=F;length=N" files. */
    public static final List<List<String>> UPLOADS = new ArrayList<>();

    /**
     * POST /mobile/upload.cfm (multipart/form-data): stores the parts and answers with them.
     */
    static StubServer.Reply upload(StubServer.Request request) {
        if (!"POST".equals(request.method)) {
            return new StubServer.Reply(405, "text/plain", "POST only");
        }
        List<String> parts = new ArrayList<>();
        Matcher m = Pattern.compile("Content-Disposition: form-data; name=\"([^\"]*)\"(?:;\\s*filename=\"([^\"]*)\")?\\r\\n(?:[^\\r\\n]+\\r\\n)*\\r\\n(.*?)\\r\\n--", Pattern.DOTALL).matcher(request.body);
        while (m.find()) {
            parts.add(m.group(2) == null ? m.group(1) + "=" + m.group(3)
                    : m.group(1) + ";filename=" + m.group(2) + ";length=" + m.group(3).length());
        }
        if (parts.isEmpty()) {
            return new StubServer.Reply(400, "text/plain", "no form parts");
        }
        UPLOADS.add(parts);
        return new StubServer.Reply(200, "text/plain", String.join("\n", parts));
    }

    /**
     * POST /mobile/widget.cfm (email, busid, accessCode): the to-dos of that user in that company
     * (data/widget/todo.json), counted as past due (open, due before today), closed and open.
     */
    static StubServer.Reply widget(StubServer.Request request) throws IOException {
        String email = request.form("email");
        String busid = request.form("busid");
        int[] counts = new int[3];
        try {
            JSONArray todos = new JSONArray(Files.readString(StubServer.DATA.resolve("widget/todo.json")));
            for (int i = 0; i < todos.length(); i++) {
                JSONObject todo = todos.getJSONObject(i);
                if (todo.getString("email").equalsIgnoreCase(email) && todo.getString("busid").equals(busid)) {
                    counts[todo.getBoolean("closed") ? 1 : LocalDate.parse(todo.getString("due")).isBefore(LocalDate.now()) ? 0 : 2]++;
                }
            }
            JSONObject answer = new JSONObject().put("PASTDUEITEMS", String.valueOf(counts[0]))
                    .put("CLOSEDITEMS", String.valueOf(counts[1])).put("OPENITEMS", String.valueOf(counts[2]));
            return new StubServer.Reply(200, "application/json", new JSONArray().put(answer).toString());
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
}
