/*
 * Serves stored article records over REST and imports new ones from JSON. The read endpoints load
 * every ArticleInfoEntity through one named query, then filter or scan that list in memory, either
 * by exact stock name or to find the latest date string. Imports parse a JSON array, skip any
 * article whose URL already has a row, and persist the rest one at a time. Dates are stored as
 * "YYYY-MM-DD" strings and are compared by turning them into Calendars with the private
 * StringToCalendar helper.
 */
package zalvevo;

import velvazo.Stock;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.annotation.security.DeclareRoles;
import javax.annotation.security.RolesAllowed;
import javax.ejb.Stateless;
import javax.inject.Inject;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.validation.constraints.NotBlank;
import javax.ws.rs.BadRequestException;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;

import org.eclipse.microprofile.jwt.JsonWebToken;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Path("articles")
@Stateless
@DeclareRoles({"user", "admin"})
public class ArticleInfoService {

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

    /**
     * Returns all articles that are related to a particular stock, given the stock's name.
     *
     * @param stock name of stock
     */
    @GET
    @Path("getarticlesforstock")
    @Produces("application/json") // Content-Type header
    public Response getArticlesForStock(@QueryParam("stock") @NotBlank String stock) {
        // Filtering happens in memory on the loaded list. Matching uses String.equals, so it is
        // exact and case-sensitive, and a name with no matches still gives 200 with an empty
        // array.
        List<ArticleInfoEntity> allArticles = em.createNamedQuery("ArticleInfoEntity.findAllArticleInfo", ArticleInfoEntity.class).getResultList();
        ArrayList<ArticleInfoEntity> relevantArticles = new ArrayList<>();
        List<Stock> tempStocks = em.createNamedQuery("Stock.findByName", Stock.class).setParameter("stockName", stock).getResultList();
        System.out.println(tempStocks);
        for (int i = 0; i < allArticles.size(); i++) {
            ArticleInfoEntity currentArticle = allArticles.get(i);
            System.out.println("name: " + currentArticle.stockName + " reference: " + stock);
            if (currentArticle.stockName.equals(stock)) {
                relevantArticles.add(currentArticle);
            }
        }
        return Response.ok(relevantArticles).build();
    }

    /**
     * Returns all information of all articles in the database including IDs and info of the stock it belongs to.
     */
    @GET
    @Path("getallarticleinfo")
    public List getAllArticleInfo() {
        // Returns the entities themselves, so the response carries every field the provider
        // serializes, including the article's stock name.
        return em.createNamedQuery("ArticleInfoEntity.findAllArticleInfo", ArticleInfoEntity.class).getResultList();
    }

    /**
     * Returns the date of the newest article in the database, or "1950-02-23" if there is none newer.
     */
    @GET
    @Path("getlastdate")
    public String getLastDate() {

        List<ArticleInfoEntity> dates = em.createNamedQuery("ArticleInfoEntity.findAllArticleInfo", ArticleInfoEntity.class).getResultList();

        // This fallback is returned unchanged when the table is empty or no stored date is later
        // than it. It also seeds the comparison below.
        String newestDateString = "1950-02-23";
        Calendar newestDate = StringToCalendar(newestDateString);
        for (int i = 0; i < dates.size(); i++) {
            Calendar currentDate = StringToCalendar(dates.get(i).date);
            // The comparison is strict, so a later row with an equal date keeps the earlier one.
            // The stored string, not a reformatted Calendar, is returned; for example, rows
            // "2020-12-31" and "2021-03-05" give "2021-03-05".
            if (newestDate.before(currentDate)) {
                newestDate = currentDate;
                newestDateString = dates.get(i).date;
            }
        }
        return newestDateString;
    }


    /**
     * Create articles
     **/
    @POST
    @Path("createwjson")
    @Consumes("application/json") // Content-Type header
    @RolesAllowed({"admin", "user"})
    public Response createWithJson(String json) throws JSONException {
        // The body must be a JSON array; a malformed body throws JSONException before any row is
        // touched.
        JSONArray ja = new JSONArray(json);
        ArrayList<ArticleInfoEntity> articleInfoEntities = new ArrayList<>();
        for (int i = 0; i < ja.length(); i++) {
            try {
                // Each element is read as a string and parsed into its own object. Its keys URL,
                // Name, Title, Date, Publisher, Sentiment, Negative and Positive are all required,
                // and a missing key or wrong type throws into the catch below.
                JSONObject jo = new JSONObject(ja.getString(i));
                System.out.print(jo);
                List<String> negativeWords = new ArrayList<>();
                List<String> positiveWords = new ArrayList<>();
                String url = jo.getString("URL");
                String stockName = jo.getString("Name");
                String title = jo.getString("Title");
                String date = jo.getString("Date");
                String publisher = jo.getString("Publisher");
                int sentiment = jo.getInt("Sentiment");
                JSONArray jaNegative = jo.getJSONArray("Negative");
                JSONArray jaPositive = jo.getJSONArray("Positive");

                for (int y = 0; y < jaNegative.length(); y++) {
                    negativeWords.add(jaNegative.getString(y));
                }
                for (int y = 0; y < jaPositive.length(); y++) {
                    positiveWords.add(jaPositive.getString(y));
                }
                // The URL is the primary key, so an article already stored is skipped and does not
                // appear in the response.
                ArticleInfoEntity referenceEntity = em.find(ArticleInfoEntity.class, url);
                if (referenceEntity == null) {
                    ArticleInfoEntity entity = new ArticleInfoEntity(url, title, stockName, date, publisher, sentiment, negativeWords, positiveWords);
                    articleInfoEntities.add(entity);
                    em.persist(entity);
                    // Flushing after each entity makes insert errors surface inside the try, where
                    // they become a 400 just like parse errors.
                    em.flush();
                }
            } catch (Exception e) {
                // Any failure becomes a 400 carrying the exception message and ends the loop, so
                // later elements are not processed.
                throw new BadRequestException(e.getMessage());
            }
        }
        // Only articles inserted by this call are returned; a batch made entirely of duplicates
        // returns an empty array.
        return Response.ok(articleInfoEntities).build();
    }

    /**
     * Simple help method to convert a string date of the canonical form "YYYY-MM-DD" to a calendar object.
     *                  Time is set to 00:00, the earliest possible time on that date
     **/
    private Calendar StringToCalendar(String date) {
        // clear() resets every field that getInstance filled from the current moment, so only the
        // year, month and day set below remain.
        Calendar returnDate = Calendar.getInstance();
        returnDate.clear();

        int day = 0;
        int month = 0;
        int year = 0;

        String delims = "[-]";
        // Splitting on hyphens gives year, month and day in that order; for example, "2021-03-05"
        // becomes 2021, 3 and 5. A non-numeric part throws NumberFormatException.
        String[] tokens = date.split(delims);

        for (int i = 0; i < tokens.length; i++) {
            tokens[i].replaceFirst("^0+(?!$)", "");
            if (i == 0) {
                year = Integer.parseInt(tokens[i]);
            }
            if (i == 1) {
                month = Integer.parseInt(tokens[i]);
            }
            if (i == 2) {
                day = Integer.parseInt(tokens[i]);
            }

        }
        // Calendar months start at 0, hence month - 1, so the example sets 2021, 2, 5, which is
        // March 5. Missing parts stay 0 and the lenient Calendar rolls them over; for example,
        // month 0 becomes December of the previous year.
        returnDate.set(year, month - 1, day);
        return returnDate;
    }


}
