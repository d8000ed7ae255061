/*
 * Reads item JSON into the model classes and checks the result. The "type" property picks the
 * BaseItem subclass. A type the mapper does not know, or a field it does not know, does not make
 * reading fail. One article covers dates, the address, opening hours, media and groups of
 * associated articles. The last two tests cover computeFirstOccurrence, which returns the first
 * opening slot inside a given interval.
 */
package fr.zenberel.modules.common.model.item;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import fr.zenberel.modules.common.model.item.article.Days;
import fr.zenberel.modules.common.model.item.article.OpenHour;
import fr.zenberel.modules.common.rest.httpconverter.jsonconverter.CustomJacksonHttpMessageConverter;

import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Interval;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Item models read from the server's JSON with the app's mapper settings. */
public class ItemJsonTest {
    /**
     * A new mapper is built for each read, so tests share no mapper state.
     */
    private static ObjectMapper mapper() {
        ObjectMapper mapper = new ObjectMapper();
        CustomJacksonHttpMessageConverter.configureObjectMapper(mapper);
        return mapper;
    }

    @Test
    public void itemKindsFollowTheTypeProperty() throws Exception {
        // The second element carries an extra "unknown" field, and the third has a type the model
        // does not define. Neither one makes the read throw.
        List<BaseItem> items = mapper().readValue("[{\"type\":\"WEBCAM\",\"id\":3,\"highDefLink\":\"h\"},"
                + "{\"type\":\"CONTACT\",\"id\":4,\"email\":\"a@b.fr\",\"unknown\":1},{\"type\":\"SOMETHING_NEW\",\"id\":5,\"name\":\"n\"}]",
                new TypeReference<List<BaseItem>>() { });
        assertEquals("h", ((Webcam) items.get(0)).getHighDefLink());
        assertEquals("a@b.fr", ((Contact) items.get(1)).getEmail());
        // An unrecognised type falls back to a plain BaseItem whose type stays null.
        assertSame(BaseItem.class, items.get(2).getClass());
        assertNull(items.get(2).getType());
    }

    @Test
    public void articleWithDatesOpeningHoursAndNestedItems() throws Exception {
        // startTime1 and endTime1 are milliseconds after midnight: 36000000 is 10:00 and 43200000
        // is 12:00. associatedArticles groups items under a category, and its nested "data"
        // entries are typed by the same "type" rule.
        Article article = (Article) mapper().readValue("{\"type\":\"ARTICLE\",\"id\":9,\"name\":\"Fête\","
                + "\"publishDate\":\"2024-06-01T10:00:00Z\",\"address\":{\"street\":\"1 rue Haute\",\"zipCode\":\"74000\",\"city\":\"Annecy\"},"
                + "\"openHours\":[{\"startDate\":\"2024-06-01T00:00:00Z\",\"endDate\":\"2024-06-30T00:00:00Z\","
                + "\"schedules\":[{\"day\":\"MONDAY\",\"startTime1\":36000000,\"endTime1\":43200000}]}],"
                + "\"pictures\":[{\"url\":\"p.jpg\"}],\"videos\":[{\"url\":\"v\"}],"
                + "\"associatedArticles\":[{\"id\":1,\"category\":\"Voir aussi\",\"data\":[{\"type\":\"ARTICLE\",\"id\":10}]}]}", BaseItem.class);
        assertEquals(new DateTime(2024, 6, 1, 10, 0, DateTimeZone.UTC).getMillis(), article.getPublishDate().getMillis());
        // The address is formatted as the street, a comma, then the zip code and the city.
        assertEquals("1 rue Haute, 74000 Annecy", article.getAddress().toFormattedString());
        OpenHour openHour = article.getOpenHours().get(0);
        assertEquals(Days.MONDAY, openHour.getSchedules().get(0).getDay());
        assertEquals("p.jpg", article.getPictures().get(0).getUrl());
        assertEquals("v", article.getVideos().get(0).getUrl());
        assertTrue(article.getAssociatedArticles().get(0).getData().get(0) instanceof Article);
        assertTrue(article.isComplete());
        // the first Monday slot of the display week
        Interval week = new Interval(new DateTime(2024, 6, 5, 0, 0, DateTimeZone.UTC), new DateTime(2024, 6, 12, 0, 0, DateTimeZone.UTC));
        // The week runs from Wednesday 5 June to Wednesday 12 June 2024. Its only Monday is 10
        // June, and the slot starts at 10:00 UTC that day, which gives the expected instant.
        assertEquals(new DateTime(2024, 6, 10, 10, 0, DateTimeZone.UTC).getMillis(), openHour.computeFirstOccurrence(week).getMillis());
    }

    @Test
    public void firstOccurrenceIsKeptWhenALaterOpenHourHasNone() {
        Article article = new Article();
        // The start is two days ahead at midnight, so it falls inside the 30-day window used
        // below.
        DateTime start = DateTime.now().plusDays(2).withTimeAtStartOfDay();
        article.fakeEvent(start, start.plusDays(3));
        // This second opening period ended ten days ago and has no slot in the window. The
        // article's result must still be the first period's start rather than be lost.
        article.getOpenHours().add(new OpenHour(DateTime.now().minusDays(20), DateTime.now().minusDays(10)));
        DateTime first = article.computeFirstOccurrence(new Interval(DateTime.now(), DateTime.now().plusDays(30)));
        assertEquals(start, first);
    }
}
