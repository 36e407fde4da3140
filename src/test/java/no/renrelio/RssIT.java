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
        for (int i = 1; i <= 6; i++) {
            feed.append("<item><title>News ").append(i).append("</title><pubDate>Mon, 07 Dec 2026</pubDate>")
                    .append("<description>About ").append(i).append("</description><link>https://example.com/").append(i)
                    .append("</link><image>https://example.com/").append(i).append(".jpg</image></item>");
            if (i <= 5) {
                expected.append("<div class=\"stocksarticle\"><h1><a href=\"https://example.com/").append(i).append("\">News ")
                        .append(i).append("</a></h1><img src=\"https://example.com/").append(i).append(".jpg\"></div>");
            }
        }
        Files.write(Paths.get(System.getProperty("feed.file")), (feed + "</channel></rss>\n").getBytes(StandardCharsets.UTF_8));
        assertEquals(expected.toString(), get("rss/getrss", null).body());
    }
}
