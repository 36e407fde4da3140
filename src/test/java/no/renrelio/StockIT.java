package no.renrelio;

import static no.renrelio.Api.*;
import static org.junit.jupiter.api.Assertions.*;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class StockIT {

    static JSONObject stock(String tag, String name) {
        return new JSONObject().put("Tag", tag).put("Name", name).put("Market", "OSE");
    }

    @Test
    void anUpdateAddsRenamesAndRemovesStocks() {
        String token = signIn(unique("trader"));
        String a = unique("A"), b = unique("B"), c = unique("C");
        var first = json("stock/createwjson", token, stock(a, "Alpha"), stock(b, "Beta"));
        assertEquals(2, new JSONArray(first.body()).length(), first.body());

        var second = json("stock/createwjson", token, stock(a, "Alpha ASA"), stock(c, "Gamma"));
        assertEquals(c + "OSE", new JSONArray(second.body()).getJSONObject(0).getString("stockId"));
        String all = get("stock/getstocks", null).body();
        assertTrue(all.contains("\"Alpha ASA\"") && all.contains(c) && !all.contains(b), all);
        assertEquals(400, json("stock/createwjson", token, stock(a, "Alpha ASA"), "{}").statusCode());

        JSONArray found = new JSONArray(get("stock/getstock?name=" + a + "&name=" + c + "&name=none", token).body());
        assertEquals(2, found.length());
        assertEquals("Alpha ASA", found.getJSONObject(0).getString("name"));
    }
}
