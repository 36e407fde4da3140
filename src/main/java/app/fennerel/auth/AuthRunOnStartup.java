/*
 * Seeds the two role groups "user" and "admin" when the container starts. The singleton's init
 * runs once after injection and counts stored Group rows. It persists both groups only when none
 * exist, so restarting with existing groups adds nothing.
 */
package app.fennerel.auth;

import javax.annotation.PostConstruct;
import javax.ejb.Singleton;
import javax.ejb.Startup;
import javax.inject.Inject;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.security.enterprise.identitystore.PasswordHash;

@Singleton
@Startup
public class AuthRunOnStartup {
    @PersistenceContext
    EntityManager em;

    @Inject
    PasswordHash hasher;

    /**
     * Method to run on startup
     **/
    @PostConstruct
    public void init() {
        // Make groups if necessary
        Long groups = (Long) em.createQuery("SELECT count(g.name) from Group g").getSingleResult();
        if (groups == 0) {
            em.persist(new Group("user"));
            em.persist(new Group("admin"));
        }
    }
}
