package no.renrelio;

import static no.renrelio.Api.*;
import static org.junit.jupiter.api.Assertions.*;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class ArticleIT {

    static JSONObject article(String url, String stock, String date) {
        return new JSONObject().put("URL", url).put("Name", stock).put("Title", "Title of " + url)
                .put("Date", date).put("Publisher", "E24").put("Sentiment", 2)
                .put("Negative", new JSONArray().put("loss")).put("Positive", new JSONArray().put("gain"));
    }

    @Test
    void articlesAreStoredOnceAndFoundByStockAndDate() {
        String token = signIn(unique("reader"));
        String name = unique("Stock"), other = unique("Other");
        json("stock/createwjson", token, StockIT.stock(unique("T"), name), StockIT.stock(unique("O"), other));
        String old = unique("http://news/old"), url = unique("http://news/new");

        assertEquals(1, new JSONArray(json("articles/createwjson", token, article(old, name, "1901-01-01")).body()).length());
        assertEquals("1950-02-23", get("articles/getlastdate", null).body());
        json("articles/createwjson", token, article(url, name, "2999-12-30"), article(unique("http://x"), other, "2999-02-01"));
        assertEquals(0, new JSONArray(json("articles/createwjson", token, article(url, name, "2999-12-30")).body()).length());
        assertEquals("2999-12-30", get("articles/getlastdate", null).body());

        JSONArray forStock = new JSONArray(get("articles/getarticlesforstock?stock=" + name, null).body());
        assertEquals(2, forStock.length());
        assertEquals("[\"gain\"]", forStock.getJSONObject(1).getJSONArray("positiveWords").toString());
        assertTrue(get("articles/getallarticleinfo", null).body().contains(other));
        assertEquals(400, get("articles/getarticlesforstock?stock=", null).statusCode());
        assertEquals("[]", get("articles/getarticlesforstock?stock=" + unique("None"), null).body());
    }
}
