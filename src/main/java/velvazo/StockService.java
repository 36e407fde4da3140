/*
 * Serves stock records kept through JPA. A stock list can be fetched, replaced in bulk from a JSON
 * upload, or looked up by tag. The upload inserts new stocks and renames or re-stamps existing
 * ones. It then deletes every stored stock whose last-checked time is earlier than the moment the
 * upload began.
 */
package velvazo;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.security.DeclareRoles;
import javax.annotation.security.RolesAllowed;
import javax.ejb.Stateless;
import javax.inject.Inject;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.ws.rs.BadRequestException;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;

import org.eclipse.microprofile.jwt.JsonWebToken;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Path("stock")
@Stateless
@DeclareRoles({"user","admin"})
public class StockService {
    @Context SecurityContext sc;
    @PersistenceContext EntityManager em;
    @Inject JsonWebToken principal;
    
    @GET
    @Path("getstocks")
    public List getAllStocks() {
        // Returns a raw List of every stock selected by the named query; createWithJson reuses it
        // for its deletion pass.
        return em.createNamedQuery("Stock.findAllStocks", Stock.class).getResultList();
    }
    
    @POST
    @Path("createwjson")
    @Consumes(MediaType.APPLICATION_JSON)
    
    @RolesAllowed({ "admin", "user" })
    public Response createWithJson(String json) throws JSONException {
        // Captured before the loop. Existing stocks are re-stamped with a later now(), so they are
        // not before this time and survive the deletion pass.
        LocalDateTime referenceTime = LocalDateTime.now();
        // Each array element must be a string holding JSON object text with Tag, Name and Market
        // keys. A Tag "ABC" with Market "XOSL" yields the id "ABCXOSL".
        JSONArray ja = new JSONArray(json);
        ArrayList<Stock> stocks = new ArrayList<Stock>();
        for (int i=0; i<ja.length(); i++){
            try {
                JSONObject jo = new JSONObject(ja.getString(i));
                System.out.println(jo);
                String stockTag = jo.getString("Tag");
                String stockName = jo.getString("Name");
                String stockMarket = jo.getString("Market");
                String stockId = stockTag + stockMarket;
                Stock referenceStock = em.find(Stock.class, stockId);
                if (referenceStock == null) {
                    Stock stock = new Stock(stockId, stockTag, stockName, stockMarket);
                    stocks.add(stock);
                    em.persist(stock);
                    em.flush();
                } else {
                    if (!referenceStock.getName().equals(stockName)){
                        referenceStock.setName(stockName);
                    }
                    referenceStock.setLastChecked(LocalDateTime.now());
                }
            } catch (Exception e) {
                // Any failure for an element, such as a missing key, becomes a 400 response. As an
                // unchecked exception it also rolls back the container-managed transaction of this
                // call.
                throw new BadRequestException(e.getMessage());
            }
        }
        
        // Remove stocks that were not part of this update
        List<Stock> allStocks = getAllStocks();
        // The deletion pass removes each stock not stamped during this upload. Each removal is
        // flushed at once.
        for (int i = 0; i < allStocks.size(); i++){
            Stock s = allStocks.get(i);
            if (s.getLastChecked().isBefore(referenceTime)){
                em.remove(em.find(Stock.class, s.getStockId()));
                em.flush();
            }
        }
        // The response lists only newly created stocks, not updated ones.
        return Response.ok(stocks).build();
        
    }
    
    @GET
    @Path("getstock")
    @RolesAllowed({ "user", "admin" })
    public Response getStockName(@QueryParam("name") List<String> stockName) {
        // Method for getting stock name
        List<Stock> returnStocks = new ArrayList<>();
        // Each repeated name parameter is queried separately, for example ?name=A&name=B. Only the
        // first match per tag is kept, and tags with no match are silently skipped.
        for (int i=0; i < stockName.size(); i++){
            List<Stock> stocks = em.createNamedQuery("Stock.findByTag", Stock.class)
            .setParameter("stockTag", stockName.get(i))
            .getResultList();
            System.out.println(stocks);
            if (!stocks.isEmpty()) {
                returnStocks.add(stocks.get(0));
            }
        }
        return Response.ok(returnStocks).build();
        
    }

}
