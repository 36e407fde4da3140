package bravoza;

import app.fennerel.auth.User;

import velvazo.Stock;

import java.util.List;

import javax.annotation.security.DeclareRoles;
import javax.annotation.security.RolesAllowed;
import javax.ejb.Stateless;
import javax.inject.Inject;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;

import org.eclipse.microprofile.jwt.JsonWebToken;

@Path("favouritestocks")
@Stateless
@DeclareRoles({"user", "admin"})
public class FavouriteStockService {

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
     * Returns the user's favourite stocks
     */
    @GET
    @Path("getfavourites")
    @Produces("application/json") // Content-Type header
    @RolesAllowed({"admin", "user"})
    public List getUserFavourites() {
        // The user id is bound to the token's name, so callers only ever see their own favourites.
        return em.createNamedQuery(
                "FavouriteStockEntity.findFavouritesByUser", FavouriteStockEntity.class)
                .setParameter("userid", principal.getName())
                .getResultList();
    }

    /**
     * Add a new favourite stock to the user's list of favourite stocks
     * @param stockId the unique id of the stock
     * @return response depending on whether the user already has that stock in their favourites.
     */
    @POST
    @Path("create")
    @Produces("application/json") // Content-Type header
    @RolesAllowed({"admin", "user"})
    public Response create(@FormParam("sid") String stockId) {
        User user = em.find(User.class, principal.getName());
        Stock tempStock = em.find(Stock.class, stockId);

        List<FavouriteStockEntity> usersFavourites =
                em.createNamedQuery("FavouriteStockEntity.findFavouritesByUser", FavouriteStockEntity.class)
                        .setParameter("userid", principal.getName())
                        .getResultList();

        // The duplicate check runs in memory over the caller's current favourites and compares
        // stock ids. A match returns 403 instead of persisting a second entry for the same stock.
        boolean alreadyExists = false;
        for (int i = 0; i < usersFavourites.size(); i++) {
            FavouriteStockEntity temp = usersFavourites.get(i);
            if (temp.getStock().getStockId().equals(stockId)) {
                alreadyExists = true;
            }
        }

        if (!alreadyExists) {
            FavouriteStockEntity newFav = new FavouriteStockEntity(user, tempStock);
            em.persist(newFav);
            return Response.ok(newFav).build();
        } else {
            return Response.status(403, "Already Exists").build();
        }
    }

    /**
     * Removes a stock from the user's favourites.
     * @param favouriteId id of favourites entry, not id of stock
     * @return response to indicate whether a favourite stock entity of the user was found based on the id.
     */
    @POST
    @Path("remove")
    @Produces("application/json") // Content-Type header
    @RolesAllowed({"admin", "user"})
    public Response remove(@FormParam("fid") String favouriteId) {

        // A missing or non-numeric fid makes parseInt throw NumberFormatException before any
        // lookup happens.
        FavouriteStockEntity favourite = em.find(FavouriteStockEntity.class, Integer.parseInt(favouriteId));
        // Another user's entry gets the same 404 as a missing one, so the response doesn't reveal
        // whether that id exists.
        if (favourite == null || !favourite.getUser().getUserid().equals(principal.getName())) {
            return Response.status(404, "No such entity").build();
        } else {
            em.remove(favourite);
            // Flushing runs the delete inside this call, so a database error surfaces here rather
            // than after the response is built.
            em.flush();
            return Response.ok().build();
        }

    }
}
