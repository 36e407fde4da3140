package app.fennerel.auth;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.UUID;

import javax.annotation.PostConstruct;
import javax.ejb.Stateless;
import javax.inject.Inject;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.security.enterprise.identitystore.PasswordHash;
import javax.ws.rs.FormParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.eclipse.microprofile.config.inject.ConfigProperty;
import org.json.JSONArray;
import org.json.JSONObject;

@Path("auth")
@Stateless
public class AuthenticationService {

    /**
     * Used to create persistent objects
     */
    @PersistenceContext
    EntityManager em;
    /**
     * Used to hash and verify passwords
     */
    @Inject
    PasswordHash hasher;
    /**
     * The issuer that MP-JWT accepts
     */
    @Inject
    @ConfigProperty(name = "mp.jwt.verify.issuer")
    String issuer;

    /**
     * Signs the tokens; read once from privateKey.pem
     */
    PrivateKey privateKey;

    /**
     * Reads the private key when the bean is made, not on every login
     */
    @PostConstruct
    public void init() {
        try (InputStream in = getClass().getResourceAsStream("/privateKey.pem")) {
            String pem = new String(in.readAllBytes(), StandardCharsets.US_ASCII);
            byte[] key = Base64.getMimeDecoder().decode(pem.replaceAll("-----[A-Z ]+-----", ""));
            privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(key));
        } catch (Exception e) {
            throw new IllegalStateException("privateKey.pem could not be read", e);
        }
    }

    /**
     * Creates a user in group "user"; the first user ever created is also in "admin".
     */
    @POST
    @Path("create")
    @Produces("application/json") // Content-Type header
    public Response create(@FormParam("uid") String uid, @FormParam("pwd") String pwd) {
        if (em.find(User.class, uid) != null) {
            return Response.status(409, "User already exists").build();
        }
        Long users = (Long) em.createQuery("SELECT count(u.userid) from User u").getSingleResult();
        List<Group> groups = new ArrayList<>();
        groups.add(em.find(Group.class, "user"));
        if (users == 0) {
            groups.add(em.find(Group.class, "admin"));
        }
        User user = new User(uid, hasher.generate(pwd.toCharArray()), groups);
        em.persist(user);
        return Response.ok(user).build();
    }

    /**
     * Returns a signed JWT for the user, or 401 on a wrong uid or password.
     */
    @POST
    @Path("login")
    @Produces(MediaType.TEXT_PLAIN)
    public Response login(@FormParam("uid") String uid, @FormParam("pwd") String pwd) throws Exception {
        User user = em.find(User.class, uid);
        if (user == null || !hasher.verify(pwd.toCharArray(), user.password)) {
            return Response.status(Response.Status.UNAUTHORIZED).build();
        }
        JSONArray groups = new JSONArray();
        for (Group g : user.groups) {
            groups.put(g.name);
        }
        long now = System.currentTimeMillis() / 1000;
        JSONObject claims = new JSONObject()
                .put("iss", issuer).put("sub", uid).put("upn", uid).put("groups", groups)
                .put("iat", now).put("exp", now + 3600).put("jti", UUID.randomUUID().toString());
        return Response.ok(sign(new JSONObject().put("alg", "RS256").put("typ", "JWT"), claims)).build();
    }

    /**
     * Signs header and claims with RS256, using the private key
     */
    private String sign(JSONObject header, JSONObject claims) throws Exception {
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        String content = b64.encodeToString(header.toString().getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8));
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(privateKey);
        signature.update(content.getBytes(StandardCharsets.US_ASCII));
        return content + "." + b64.encodeToString(signature.sign());
    }
}
