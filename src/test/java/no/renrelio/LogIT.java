package no.renrelio;

import static no.renrelio.Api.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class LogIT {

    static JSONObject row(int id, String day) {
        return new JSONObject().put("Id", String.valueOf(id)).put("Handelsdag", day).put("Oppgjørsdag", day)
                .put("Transaksjonstype", "KJØPT").put("Verdipapir", "EQNR").put("Antall", "1 000")
                .put("Kurs", "120.5").put("Beløb", "120 500.00").put("Resultat", "0");
    }

    @Test
    void exportRowsBecomeTaggedEntriesOfTheirUser() {
        String token = signIn(unique("logger"));
        int id = 1_000_000 + new Random().nextInt(1_000_000_000);
        var created = json("log/createwjson", token, row(id, "15.05.2020"), row(id + 1, "18-05-2020"));
        JSONArray entries = new JSONArray(created.body());
        assertEquals(2, entries.length(), created.body());
        assertEquals("[\"mandag\"]", entries.getJSONObject(0).getJSONArray("tags").toString());
        assertEquals(id, entries.getJSONObject(1).getInt("id"));
        assertEquals(1000, entries.getJSONObject(1).getInt("amount"));
        assertEquals("[\"fredag\"]", entries.getJSONObject(1).getJSONArray("tags").toString());
        assertEquals("[]", json("log/createwjson", token, row(id, "15.05.2020")).body());
        assertEquals("[]", json("log/createwjson", token, row(id + 2, "15.05.2020").put("Handelsdag", "")).body());

        assertEquals(2, new JSONArray(get("log/getlogentries", token).body()).length());
        assertEquals("[]", get("log/getlogentries", signIn(unique("other"))).body());
        assertTrue(get("log/getalllogentries", ADMIN).body().contains("\"id\":" + id));
    }

    @Test
    void theFormMakesAnEntryWithAGeneratedId() {
        String token = signIn(unique("former"));
        int id = 1_000_000 + new Random().nextInt(1_000_000_000);
        json("log/createwjson", token, row(id, "15.05.2020"));

        var made = form("POST", "log/create", token, "handelsdag", "14.05.2020", "oppgjørsdag", "18.05.2020",
                "verdipapir", "NHY", "transaksjonstype", "SOLGT", "antall", 50, "kurs", 40.5, "beløp", 2025.0, "resultat", "12");
        JSONObject entry = new JSONObject(made.body());
        assertEquals("NHY", entry.getString("verdiPapir"), made.body());
        assertEquals(50, entry.getInt("amount"));
        assertEquals(2025.0, entry.getDouble("price"));
        assertEquals("No Comment.", entry.getString("comment"));
        assertTrue(entry.getString("handelsDag").startsWith("2020-05-14"));

        String mine = get("log/getlogentries", token).body();
        assertTrue(mine.contains("\"id\":" + id + ",") && mine.contains("\"id\":" + entry.getInt("id") + ","), mine);
        assertNotEquals(0, entry.getInt("id"));
    }

    @Test
    void tagsAndCommentsAreEdited() {
        String token = signIn(unique("editor"));
        int id = 1_000_000 + new Random().nextInt(1_000_000_000);
        json("log/createwjson", token, row(id, "15.05.2020"));
        String other = signIn(unique("intruder"));
        assertEquals(404, form("PUT", "log/addtag", other, "id", id, "tag", "bad").statusCode());
        assertEquals(404, form("PUT", "log/removetag", other, "id", id, "tag", "fredag").statusCode());
        assertEquals(404, form("PUT", "log/editcomment", other, "id", id, "comment", "Not mine").statusCode());

        form("PUT", "log/addtag", token, "id", id, "tag", "good");
        var added = form("PUT", "log/addtag", token, "id", id, "tag", "good");
        assertEquals("[\"fredag\",\"good\"]", new JSONObject(added.body()).getJSONArray("tags").toString());
        form("PUT", "log/removetag", token, "id", id, "tag", "fredag");
        var removed = form("PUT", "log/removetag", token, "id", id, "tag", "good");
        assertEquals("[]", new JSONObject(removed.body()).getJSONArray("tags").toString());
        assertEquals(404, form("PUT", "log/removetag", token, "id", id, "tag", "good").statusCode());

        var edited = form("PUT", "log/editcomment", token, "id", id, "comment", "Sold too early");
        assertEquals("Sold too early", new JSONObject(edited.body()).getString("comment"));
    }

    @Test
    void testJobsEchoAndAnswer() {
        String rows = new JSONArray().put(row(1, "15.05.2020").toString()).toString();
        assertEquals(rows, json("log/createtest", null, row(1, "15.05.2020")).body());
        assertEquals("yolo", get("log/getlogentriestest", null).body());
    }
}
