package no.renrelio;

import static no.renrelio.Api.*;
import static org.junit.jupiter.api.Assertions.*;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class FavouriteIT {

    @Test
    void eachUserKeepsOwnFavouritesOnce() {
        String token = signIn(unique("fan"));
        String tag = unique("F");
        json("stock/createwjson", token, StockIT.stock(tag, "Fav"));

        var created = form("POST", "favouritestocks/create", token, "sid", tag + "OSE");
        assertEquals(200, created.statusCode());
        assertEquals(403, form("POST", "favouritestocks/create", token, "sid", tag + "OSE").statusCode());
        JSONArray mine = new JSONArray(get("favouritestocks/getfavourites", token).body());
        assertEquals(tag + "OSE", mine.getJSONObject(0).getJSONObject("stock").getString("stockId"));
        String other = signIn(unique("other"));
        assertEquals("[]", get("favouritestocks/getfavourites", other).body());

        int id = new JSONObject(created.body()).getInt("id");
        assertEquals(404, form("POST", "favouritestocks/remove", other, "fid", id).statusCode());
        assertEquals(200, form("POST", "favouritestocks/remove", token, "fid", id).statusCode());
        assertEquals("[]", get("favouritestocks/getfavourites", token).body());
        assertEquals(404, form("POST", "favouritestocks/remove", token, "fid", id).statusCode());
    }
}
