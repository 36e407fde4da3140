package no.renrelio;

import static no.renrelio.Api.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Base64;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class AuthIT {

    @Test
    void createAndLoginGivesATokenForTheUsersGroups() {
        String uid = unique("user");
        var created = form("POST", "auth/create", null, "uid", uid, "pwd", "secret");
        assertEquals(200, created.statusCode());
        assertFalse(created.body().contains("password"), created.body());
        var login = form("POST", "auth/login", null, "uid", uid, "pwd", "secret");
        assertEquals(200, login.statusCode());
        JSONObject claims = new JSONObject(new String(Base64.getUrlDecoder().decode(login.body().split("\\.")[1])));
        assertEquals(uid, claims.getString("upn"));
        assertEquals("[\"user\"]", claims.getJSONArray("groups").toString());
        assertEquals(200, get("log/getlogentries", login.body()).statusCode());
    }

    @Test
    void theFirstUserIsAdminAndPlainUsersAreNot() {
        String claims = new String(Base64.getUrlDecoder().decode(ADMIN.split("\\.")[1]));
        assertTrue(new JSONObject(claims).getJSONArray("groups").toList().contains("admin"), claims);
        assertEquals(200, get("log/getalllogentries", ADMIN).statusCode());
        assertEquals(403, get("log/getalllogentries", signIn(unique("plain"))).statusCode());
    }

    @Test
    void refusesDuplicateUidWrongPasswordAndMissingToken() {
        String uid = unique("dup");
        form("POST", "auth/create", null, "uid", uid, "pwd", "first");
        assertEquals(409, form("POST", "auth/create", null, "uid", uid, "pwd", "second").statusCode());
        assertEquals(401, form("POST", "auth/login", null, "uid", uid, "pwd", "second").statusCode());
        assertEquals(200, form("POST", "auth/login", null, "uid", uid, "pwd", "first").statusCode());
        assertEquals(401, form("POST", "auth/login", null, "uid", unique("nobody"), "pwd", "first").statusCode());
        assertEquals(401, get("log/getlogentries", null).statusCode());
    }
}
