/*
 * Exposes a user's trade log over REST: entries can be listed, added singly from form fields or in
 * bulk from a JSON array, and edited through their tags and comment. Writes identify the caller by
 * the token's name. Edits answer 404 unless the entry exists and belongs to that caller. Bulk
 * import turns each array element into a LogEntry through CreateLogObject, which parses
 * "DD.MM.YYYY" or "DD-MM-YYYY" dates with StringToCalendar. It then skips ids already stored and
 * tags each new entry with the weekday of its trade day.
 */
package zentemex;

import app.fennerel.auth.User;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.annotation.security.DeclareRoles;
import javax.annotation.security.RolesAllowed;
import javax.ejb.Stateless;
import javax.inject.Inject;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.ws.rs.Consumes;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;

import org.eclipse.microprofile.jwt.JsonWebToken;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Path("log")
@Stateless
@DeclareRoles({"user", "admin"})
public class LogEntryService {

    /**
     * Used for security.
     */
    @Context
    SecurityContext sc;
    /**
     * Used to create persistent objects
     */
    @PersistenceContext
    EntityManager em;
    /**
     * Used to make secure requests to the API
     */
    @Inject
    JsonWebToken principal;

    // Admin-only: returns every stored entry for all users.
    @GET
    @Path("getalllogentries")
    @RolesAllowed({"admin"})
    public List getAllLogEntries() {
        return em.createNamedQuery("LogEntry.findAllLogEntries",
                LogEntry.class)
                .getResultList();
    }

    // Returns only entries whose user id matches the token's name, so each caller sees their own
    // log.
    @GET
    @Path("getlogentries")
    @RolesAllowed({"admin", "user"})
    public List getLogEntries() {
        return em.createNamedQuery("LogEntity.findByUserId", LogEntry.class)
                .setParameter("userid", principal.getName())
                .getResultList();
    }

    // Needs no role and touches no data; it returns a fixed string.
    @GET
    @Path("getlogentriestest")
    public String getLogEntriesTest() {
        return "yolo";
    }

    @POST
    @Path("create")
    @Produces("application/json") // Content-Type header
    @RolesAllowed({"admin", "user"})
    public Response create(@FormParam("uid") String userId, @FormParam("handelsdag") String buyDate,
                           @FormParam("oppgjørsdag") String sellDate, @FormParam("verdipapir") String verdipapir,
                           @FormParam("transaksjonstype") String type, @FormParam("antall") int amount,
                           @FormParam("kurs") double kurs, @FormParam("beløp") double price,
                           @FormParam("resultat") String result) {

        // Dates must be day-first, as "DD.MM.YYYY" or "DD-MM-YYYY", because that is how
        // StringToCalendar reads them.
        Calendar bd = StringToCalendar(buyDate);
        Calendar sd = StringToCalendar(sellDate);
        // The owner is looked up from the token's name, not from the uid form value.
        User user = em.find(User.class, principal.getName());
        // The entry is built with id 0 and the fixed comment "No Comment.", which editComment can
        // replace later.
        LogEntry logEntry = new LogEntry(0, user, bd, sd, type, verdipapir, amount, kurs, price, result, "No Comment.");
        em.persist(logEntry);
        return Response.ok(logEntry).build();
    }

    @POST
    @Path("createtest")
    @Consumes("application/json")
    public Response createTest(String json) throws JSONException {
        // Has no role check: it parses the body, prints each element from last to first, and
        // echoes the array back without storing anything.
        JSONArray ja = new JSONArray(json);
        System.out.println(ja);
        for (int i = 0; i < ja.length(); i++) {
            JSONObject jo = new JSONObject(ja.getString(ja.length() - i - 1));
            System.out.println(jo);
        }
        return Response.ok(ja.toString()).build();
    }

    @POST
    @Path("createwjson")
    @Consumes("application/json") // Content-Type header
    @RolesAllowed({"admin", "user"})
    public Response createWithJson(String json) throws JSONException {

        // A body that is not a JSON array throws JSONException before any entry is handled.
        JSONArray ja = new JSONArray(json);
        System.out.println(ja);

        // The caller's User is fetched once and shared by every entry in the batch.
        User user = em.find(User.class, principal.getName());
        ArrayList<LogEntry> logEntries = new ArrayList<>();

        for (int i = 0; i < ja.length(); i++) {
            // If parsing or storing an element throws, that element is dropped from the result and
            // the loop moves on to the next one.
            try {
                // Elements are read from last to first, so the last array element is persisted
                // first.
                JSONObject jo = new JSONObject(ja.getString(ja.length() - i - 1));
                LogEntry logEntry = CreateLogObject(jo, user);
                // The Id field from the JSON is the key, so an id already stored is skipped and
                // not returned, and reimporting the same array adds nothing.
                LogEntry le = em.find(LogEntry.class, logEntry.getId());
                if (le == null) {
                    logEntries.add(logEntry);
                    em.persist(logEntry);
                    em.flush();
                    // Tags are set after persist and flush and then merged, so each new entry
                    // starts with exactly one tag: the weekday of its trade day.
                    List<String> tags = new ArrayList<>();
                    int dayOfWeek = logEntry.getHandelsDag().get(Calendar.DAY_OF_WEEK);
                    String[] strDays = new String[]{"søndag", "mandag", "tirsdag", "onsdag", "torsdag", "fredag", "lørdag"};
                    // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, matching this array,
                    // which starts at Sunday; for example, a Friday gives 6, which is index 5,
                    // "fredag".
                    tags.add(strDays[dayOfWeek - 1]);
                    logEntry.setTags(tags);
                    em.merge(logEntry);
                }
            } catch (Exception ignored) {
            }
        }
        // Returns only the entries inserted by this call.
        return Response.ok(logEntries).build();
    }

    @PUT
    @Path("addtag")
    @RolesAllowed({"admin", "user"})
    public Response addTag(@FormParam("id") int id, @FormParam("tag") String tag) {
        // A missing entry and another user's entry give the same 404, so the caller cannot tell
        // the two apart.
        LogEntry le = em.find(LogEntry.class, id);
        if (le == null || !le.getUser().getUserid().equals(principal.getName())) {
            return Response.status(404, "No such entity").build();
        }
        // A null tag list is replaced by a new list holding just this tag. Otherwise the tag is
        // appended only if absent, which keeps the tags free of duplicates.
        if (le.getTags() == null) {
            System.out.println("tags is empty");
            List<String> tags = new ArrayList<>();
            tags.add(tag);
            le.setTags(tags);
        } else {
            if (!le.getTags().contains(tag)) {
                le.getTags().add(tag);
            }
        }
        em.merge(le);
        return Response.ok(le).build();
    }

    @PUT
    @Path("removetag")
    @RolesAllowed({"admin", "user"})
    public Response removeTag(@FormParam("id") int id, @FormParam("tag") String tag) {
        LogEntry le = em.find(LogEntry.class, id);
        if (le == null || !le.getUser().getUserid().equals(principal.getName())) {
            return Response.status(404, "No such entity").build();
        }
        // A null or empty tag list gives 404. Otherwise List.remove drops the first equal tag, and
        // a tag that is not in the list still gets 200 with the entry unchanged.
        if (le.getTags() == null || le.getTags().isEmpty()) {
            System.out.println("tags is empty");
            return Response.status(404, "Tag does not exist").build();
        } else {
            le.getTags().remove(tag);
            em.merge(le);
            return Response.ok(le).build();
        }
    }

    @PUT
    @Path("editcomment")
    @RolesAllowed({"admin", "user"})
    public Response editComment(@FormParam("id") int id, @FormParam("comment") String comment) {
        // Uses the same ownership check as addTag; the comment is then replaced by whatever value
        // arrives.
        LogEntry le = em.find(LogEntry.class, id);
        if (le == null || !le.getUser().getUserid().equals(principal.getName())) {
            return Response.status(404, "No such entity").build();
        }
        le.setComment(comment);
        em.merge(le);
        return Response.ok(le).build();

    }

    private LogEntry CreateLogObject(JSONObject jo, User user) throws JSONException {


        System.out.println("trying to make log entry...");
        Calendar bd;
        Calendar sd;
        // Only type, verdiPapir and comment keep these starting values. id, amount, kurs, price
        // and result are always reassigned further down, where a missing key throws.
        String type = "None";
        String verdiPapir = "None";
        int id = 10;
        int amount = 100;
        double kurs = 10.4;
        double price = 1000000.33;
        String result = "-1";
        String comment = "No Comment.";

        // Date errors are printed and rethrown, so no entry is built without a valid Handelsdag
        // and Oppgjørsdag.
        try {
            bd = StringToCalendar(jo.getString("Handelsdag"));
            sd = StringToCalendar(jo.getString("Oppgjørsdag"));
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        try {
            // org.json's getString throws when the key is missing, and the catch below absorbs
            // that, so type and verdiPapir stay "None" when their keys are absent or empty.
            if (jo.getString("Transaksjonstype") != null && !jo.getString("Transaksjonstype").isEmpty()) {
                type = jo.getString("Transaksjonstype");
            }
            if (jo.getString("Verdipapir") != null && !jo.getString("Verdipapir").isEmpty()) {
                verdiPapir = jo.getString("Verdipapir");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Numbers arrive as text. Id must be a plain integer. Antall has spaces and dots removed,
        // so "1.250" and "1 250" both become 1250. Kurs and Beløb only have spaces removed before
        // Double parsing, so they need a dot as the decimal mark.
        id = Integer.parseInt(jo.getString("Id"));
        amount = Integer.parseInt(jo.getString("Antall").replace(" ", "").replace(".", ""));
        kurs = Double.parseDouble(jo.getString("Kurs").replace(" ", ""));
        price = Double.parseDouble(jo.getString("Beløb").replace(" ", ""));
        result = jo.getString("Resultat").replace(" ", "");

        System.out.print(sd);
        System.out.print(bd);
        System.out.print(type);
        System.out.print(verdiPapir);
        System.out.print(id);
        System.out.print(amount);
        System.out.print(kurs);
        System.out.print(price);
        System.out.print(result);
        System.out.print(comment);
        System.out.print("-------------------------------------------------");


        // The comment is always "No Comment." here, because it is never read from the JSON.
        LogEntry logEntry = new LogEntry(id, user, bd, sd, type, verdiPapir, amount,
                kurs, price, result, comment);
        System.out.println("OBJEKT == " + logEntry);
        return logEntry;

    }

    /**
     * Simple help method to convert a string date of the form "DD.MM.YYYY" (or "DD-MM-YYYY") to a calendar object.
     * Time is set to 00:00, the earliest possible time on that date
     **/
    private Calendar StringToCalendar(String date) {
        // clear() resets every field that getInstance filled from the current moment, so only the
        // date parts below remain.
        Calendar returnDate = Calendar.getInstance();
        returnDate.clear();

        int day = 0;
        int month = 0;
        int year = 0;

        String delims = "[.]";
        String secondDelims = "[-]";
        // Dot-separated input is tried first. If it does not give exactly three parts, the first
        // part is split again on hyphens; for example, "05-03-2021" has no dot, yields one part,
        // and re-splits into 05, 03 and 2021.
        String[] tokens = date.split(delims);
        if (tokens.length != 3) {
            tokens = tokens[0].split(secondDelims);
        }

        for (int i = 0; i < tokens.length; i++) {
            tokens[i].replaceFirst("^0+(?!$)", "");
            // The parts are day, month and year in that order; a non-numeric part throws
            // NumberFormatException.
            if (i == 0) {
                day = Integer.parseInt(tokens[i]);
                System.out.println("Calculated day = " + day);
            }
            if (i == 1) {
                month = Integer.parseInt(tokens[i]);
            }
            if (i == 2) {
                year = Integer.parseInt(tokens[i]);
            }

        }
        // Calendar months start at 0, so "05.03.2021" sets 2021, 2, 5, which is March 5. Missing
        // parts stay 0, and the lenient Calendar rolls them into the previous month or year.
        returnDate.set(year, month - 1, day);

        return returnDate;
    }

}
