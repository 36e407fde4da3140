/*
 * Fetches an RSS feed from a configurable URL and turns its first few items into an HTML fragment.
 * The feed is read as plain text and cut apart on tag strings rather than parsed as XML. Each item
 * becomes a div holding a linked title and an image. The fragment is returned in a GET response
 * declared as JSON.
 */
package rssreader;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.stream.Collectors;

import javax.annotation.security.DeclareRoles;
import javax.ejb.Stateless;
import javax.inject.Inject;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;

import org.eclipse.microprofile.config.inject.ConfigProperty;

@Path("rss")
@Stateless
@DeclareRoles({"user","admin"})
public class RssReader {
    @Context SecurityContext sc;
    // Overridable through the rss.url configuration property; the default is used when the
    // property is unset.
    @Inject
    @ConfigProperty(name = "rss.url", defaultValue = "https://e24.no/rss2/?seksjon=boers-og-finans")
    String rssUrl;
    
    @GET
    @Path("getrss")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getRss() throws Exception {
        System.out.println("RSS");  
        return Response.ok(readFeed()).build();
        
    }
    
    public String readFeed() throws Exception {
        URL rssfeed = new URL(rssUrl);

        BufferedReader in = new BufferedReader(new InputStreamReader(rssfeed.openStream()));

        // The whole feed is joined into one string, with lines separated by "\n", before any
        // parsing, and the reader is closed even if reading fails.
        String rssfeeds;
        try {
            rssfeeds = in.lines().collect(Collectors.joining("\n"));
        } finally {
            in.close();
        }
        
        // Index 0 holds the text before the first item, so the loop starts at 1. Math.min caps the
        // output at five items: a feed with 8 items splits into 9 pieces and i runs from 1 to 5.
        String[] listofelements = rssfeeds.split("<item>");
        
        String feedBody = "";
        for (int i = 1; i < Math.min(6, listofelements.length); i ++){
            // Each pair of splits takes the text between an opening and a closing tag. Every item
            // must contain all five tags, or the index 1 access throws
            // ArrayIndexOutOfBoundsException.
            String[] title = listofelements[i].split("<title>");
            String[] titles = title[1].split("</title>");
            
            String[] pubdate = listofelements[i].split("<pubDate>");
            String[] pubdatesdev = pubdate[1].split("</pubDate>");
            
            String[] description = listofelements[i].split("<description>");
            String[] descriptiondev = description[1].split("</description>");
            
            String[] urllink = listofelements[i].split("<link>");
            String[] url = urllink[1].split("</link>");
            
            String[] imagelink = listofelements[i].split("<image>");
            String[] link = imagelink[1].split("</image>");
            
            // Feed body
            
            feedBody += "<div class=\"stocksarticle\">" + "<h1>" + "<a href=" + "\"" + url[0] + "\"" + ">" + titles[0] +
                    "</a>" + "</h1>" + "<img src=" + "\"" + link[0] + "\"" + ">" +
                    "</div>";
            System.out.println(feedBody);
        }
        
        return feedBody;
    }
    
    
}
