/*
 * Configures the JAX-RS application served under the "api" path, with MicroProfile JWT as its
 * login method. It scans the listed packages and their subpackages for resources, returns
 * bean-validation errors in responses, and enables multipart request bodies.
 */
package no.renrelio;

import javax.ws.rs.ApplicationPath;

import org.eclipse.microprofile.auth.LoginConfig;

import org.glassfish.jersey.media.multipart.MultiPartFeature;
import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.server.ServerProperties;

@ApplicationPath("api")
@LoginConfig(authMethod = "MP-JWT")
public class JAXRSConfiguration extends ResourceConfig {
    public JAXRSConfiguration() {
        // The true argument makes the scan recursive, so every subpackage of each listed package
        // is searched too.
        packages(true,
                "app.fennerel.auth",
                "zentemex",
                "no.renrelio",
                "velvazo",
                "zalvevo",
                "bravoza",
                "rssreader")
        .property(ServerProperties.BV_SEND_ERROR_IN_RESPONSE, true)
        .property(ServerProperties.BV_DISABLE_VALIDATE_ON_EXECUTABLE_OVERRIDE_CHECK, true)
        
        .register(MultiPartFeature.class);
    }
}
