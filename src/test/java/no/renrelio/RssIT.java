package no.renrelio;

import static no.renrelio.Api.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;

class RssIT {

    @Test
    void theFeedShowsItsFirstFiveItemsInOrder() throws Exception {
        StringBuilder feed = new StringBuilder("<rss><channel><title>Test feed</title>");
        StringBuilder expected = new StringBuilder();
        String twoItems = "", twoExpected = "";
        for (int i = 1; i <= 6; i++) {
            feed.append("\n<item><title>News ").append(i).append("</title><pubDate>Mon, 07 Dec 2026</pubDate>")
                    .append("<description>About ").append(i).append("</description><link>https://example.com/").append(i)
                    .append("</link><image>https://example.com/").append(i).append(".jpg</image></item>");
            if (i <= 5) {
                expected.append("<div class=\"stocksarticle\"><h1><a href=\"https://example.com/").append(i).append("\">News ")
                        .append(i).append("</a></h1><img src=\"https://example.com/").append(i).append(".jpg\"></div>");
            }
            if (i == 2) {
                twoItems = feed.toString();
                twoExpected = expected.toString();
            }
        }
        assertEquals(expected.toString(), read(feed.toString()));
        assertEquals(twoExpected, read(twoItems));
    }

    /** Writes the feed that the service reads, then asks for it */
    private static String read(String feed) throws Exception {
        Files.write(Paths.get(System.getProperty("feed.file")), (feed + "\n</channel></rss>\n").getBytes(StandardCharsets.UTF_8));
        return get("rss/getrss", null).body();
    }
}
