/*
 * Checks the upsert rules of the api models and the orders their collection classes return,
 * storing rows directly. update builds an Update whose url ends in its identifier. An Update is
 * rewritten only when its updatedAt changes and removed when deletedAt is set; a Photo is
 * rewritten only when its id changes, and a MediaCollection on every upsert. The order tests
 * insert rows out of order and read them back sorted.
 */
package io.univercity.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.activeandroid.ActiveAndroid;

import io.univercity.api.collections.DayPrograms;
import io.univercity.api.collections.InformationItems;
import io.univercity.api.collections.Locations;
import io.univercity.api.collections.Updates;
import io.univercity.api.models.DayProgram;
import io.univercity.api.models.InformationItem;
import io.univercity.api.models.Location;
import io.univercity.api.models.MediaCollection;
import io.univercity.api.models.Photo;
import io.univercity.api.models.ProgramItem;
import io.univercity.api.models.Update;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The models stored through the ActiveAndroid stand-in, as the fetch services store them. */
@RunWith(RobolectricTestRunner.class)
public class ModelsTest {
    /**
     * The url is built from the identifier so findByUrl can later match it by its path.
     */
    static Update update(String identifier, String title, String createdAt, String updatedAt) {
        Update update = new Update();
        update.identifier = identifier;
        update.title = title;
        update.createdAt = createdAt;
        update.updatedAt = updatedAt;
        update.url = "http://localhost/updates/" + identifier;
        return update;
    }

    @Test
    public void upsertInsertsRewritesOnChangeAndDeletes() {
        update("news", "First", "2026-01-01", "2026-01-01").upsert();
        assertEquals("First", Update.get("news").title);

        // Same updatedAt as the stored row, so the new title is dropped and "First" stays.
        update("news", "Same stamp", "2026-01-01", "2026-01-01").upsert();
        assertEquals("First", Update.get("news").title);

        // A later updatedAt rewrites the row in place rather than adding one, so exactly one
        // Update remains.
        update("news", "Second", "2026-01-01", "2026-01-02").upsert();
        assertEquals("Second", Update.get("news").title);
        assertEquals(1, Updates.all().size());

        Update deleted = update("news", "Second", "2026-01-01", "2026-01-03");
        // With deletedAt set, upsert removes the stored row.
        deleted.deletedAt = "2026-01-03";
        deleted.upsert();
        assertNull(Update.get("news"));

        // Upserting a deleted item that was never stored adds nothing.
        deleted.identifier = "never";
        deleted.upsert();
        assertNull(Update.get("never"));
    }

    @Test
    public void dataSurvivesDisposeAndInitialize() {
        update("kept", "Kept", "2026-01-01", "2026-01-01").upsert();
        // Rows survive a dispose and initialize of the database; the first stored row is also
        // reachable by row id 1.
        ActiveAndroid.dispose();
        ActiveAndroid.initialize(RuntimeEnvironment.getApplication(), true);
        assertEquals("Kept", Update.get("kept").title);
        assertEquals("Kept", Update.get(1L).title);
    }

    @Test
    public void photoIsRewrittenOnlyOnAChangedIdAndCollectionsEveryTime() {
        Photo photo = new Photo();
        photo.identifier = "p";
        photo.id = 1;
        photo.source = "a.png";
        photo.upsert();
        photo = new Photo();
        photo.identifier = "p";
        photo.id = 1;
        // Same id as the stored photo, so this upsert is ignored and the source stays a.png;
        // changing id to 2 below makes the next upsert rewrite it.
        photo.source = "b.png";
        photo.upsert();
        assertEquals("a.png", Photo.get("p").source);
        photo.id = 2;
        photo.upsert();
        assertEquals("b.png", Photo.get("p").source);

        MediaCollection collection = new MediaCollection();
        collection.identifier = "c";
        collection.updatedAt = "2026-01-01";
        collection.count = 1;
        collection.upsert();
        collection = new MediaCollection();
        collection.identifier = "c";
        collection.updatedAt = "2026-01-01";
        // updatedAt is unchanged, yet both count and title are rewritten.
        collection.count = 2;
        collection.title = "Renamed";
        collection.upsert();
        assertEquals(2, MediaCollection.get("c").count);
        assertEquals("Renamed", MediaCollection.get("c").title);
    }

    @Test
    public void collectionsComeInTheirOrders() {
        // root has the largest id, 9, yet comes first; a and b follow it.
        for (String[] row : new String[][]{{"b", "2"}, {"root", "9"}, {"a", "1"}}) {
            InformationItem item = new InformationItem();
            item.identifier = row[0];
            item.id = Long.parseLong(row[1]);
            item.updatedAt = "2026-01-01";
            item.upsert();
        }
        assertEquals(List.of("root", "a", "b"), identifiers(InformationItems.all()));

        // default is inserted last and has the larger id, but DayPrograms still returns it first.
        for (String[] row : new String[][]{{"other", "1"}, {"default", "5"}}) {
            DayProgram day = new DayProgram();
            day.identifier = row[0];
            day.id = Long.parseLong(row[1]);
            day.updatedAt = "2026-01-01";
            day.upsert();
        }
        assertEquals("default", DayPrograms.all().get(0).identifier);

        update("old", "Old", "2026-01-01", "2026-01-01").upsert();
        // The Update with the later createdAt comes first.
        update("new", "New", "2026-02-01", "2026-02-01").upsert();
        assertEquals("new", Updates.all().get(0).identifier);

        for (String title : new String[]{"Park", "Museum"}) {
            Location location = new Location();
            location.identifier = title.toLowerCase();
            location.title = title;
            // Both locations share id 7; the list starts with Museum, which was inserted second
            // and keeps id 7.
            location.id = 7;
            location.updatedAt = "2026-01-01";
            location.upsert();
        }
        List<Location> locations = Locations.all();
        assertEquals("Museum", locations.get(0).title);
        assertEquals(7, locations.get(0).id);
        ProgramItem item = new ProgramItem();
        item.identifier = "talk";
        // A ProgramItem stored without updatedAt keeps its given id.
        item.id = 3;
        item.upsert();
        assertEquals(3, ProgramItem.get("talk").id);
    }

    @Test
    public void findByUrlMatchesWholeUrlsAndUpdatesBySubstring() {
        InformationItem item = new InformationItem();
        item.identifier = "about";
        item.updatedAt = "2026-01-01";
        item.url = "http://localhost/information_items/about";
        item.upsert();
        // InformationItem needs the whole url: the full one is found, the bare path gives null.
        assertNotNull(InformationItem.findByUrl("http://localhost/information_items/about"));
        assertNull(InformationItem.findByUrl("/information_items/about"));

        update("news", "News", "2026-01-01", "2026-01-01").upsert();
        // Update matches a url by substring, so the path alone finds it.
        assertEquals("news", Update.findByUrl("/updates/news").identifier);
    }

    /**
     * Keeps the identifiers in the list's order so the assertion checks the sort.
     */
    private static List<String> identifiers(List<InformationItem> items) {
        List<String> identifiers = new ArrayList<>();
        for (InformationItem item : items) {
            identifiers.add(item.identifier);
        }
        return identifiers;
    }
}
