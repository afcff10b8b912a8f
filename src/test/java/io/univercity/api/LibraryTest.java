/*
 * Tests the api library through Robolectric. Each sync test queues one canned answer on a
 * MockWebServer, starts MediaCollectionFetchService against it and gathers result codes until two
 * arrive. It then reads the stored rows back through the model and collection classes. The answer
 * bodies are made from the bundled media_collections.xml asset by plain string replacement. Two
 * further tests cover LoggerOutputStream's buffering and what ActionClickListener hands to its
 * callback.
 */
package io.univercity.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.View;

import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;

import io.univercity.api.collections.Photos;
import io.univercity.api.helpers.LoggerOutputStream;
import io.univercity.api.models.MediaCollection;
import io.univercity.api.models.MediaCollectionGroup;
import io.univercity.api.models.Model;
import io.univercity.api.models.Update;
import io.univercity.api.service.MediaCollectionFetchService;
import io.univercity.base.interfaces.ActionClickListener;
import io.univercity.host.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.simpleframework.xml.core.Persister;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The api library's calls that the app does not make itself. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    /**
     * One server per test instance; stopServer shuts it down after each test so port 80 is free
     * again for the next one.
     */
    private final MockWebServer server = new MockWebServer();

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    /** Syncs media collections against a server giving response; returns the result codes. */
    List<Integer> sync(MockResponse response) throws Exception {
        server.enqueue(response);
        // Port 80 is used because the service is given only the host name, with no port.
        server.start(80);
        List<Integer> codes = new ArrayList<>();
        MediaCollectionFetchService.start(RuntimeEnvironment.getApplication(), "localhost", new ResultReceiver(new Handler()) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                codes.add(resultCode);
            }
        });
        // Pumps AppHost until both codes have arrived, giving up after 500 turns so a missing
        // result shows up as a failed assertion instead of a hang.
        for (int turn = 0; turn < 500 && codes.size() < 2; turn++) {
            AppHost.runUntilActivityStarted(10, null);
        }
        return codes;
    }

    static String bundled() throws Exception {
        // try-with-resources closes the asset stream; the bytes are decoded as UTF-8.
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("media_collections.xml")) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void mediaCollectionsSyncFromTheBundleThenTheServerAndReadBack() throws Exception {
        // Renames the bundled collection to harbour, moves it into a group named sea and gives it
        // order 2, so after the sync the bundle's city group and the server's sea group are both
        // stored.
        String harbour = bundled().replace("old_town", "harbour").replace("Old town", "Harbour")
                .replace(">city<", ">sea<").replace("<Order>1</Order>", "<Order>2</Order>");

        // The receiver first gets 999, then the HTTP status of the server's answer, 200 here.
        assertEquals(List.of(999, 200), sync(new MockResponse().setBody(harbour)));
        // The first server fetch asks for changes since the release timestamp, because no earlier
        // 200 answer has stored a time.
        assertEquals("/api/v1/media_collections.xml?since=1767225600", server.takeRequest().getPath());

        List<MediaCollectionGroup> groups = MediaCollectionGroup.all();
        assertEquals("city", groups.get(0).identifier);
        assertEquals("sea", groups.get(1).identifier);
        // city sorts before sea, matching their orders of 1 and 2.
        assertTrue(groups.get(0).compareTo(groups.get(1)) < 0);
        assertEquals(1, groups.get(1).size());
        assertEquals("harbour", groups.get(1).collections().get(0).identifier);

        MediaCollection collection = MediaCollection.get("harbour");
        assertEquals("sea", collection.getSection().identifier);
        assertEquals("harbour_1", collection.getCoverPhoto().identifier);
        assertEquals(2, collection.getPhotos().size());
        // The title adds the photo count in parentheses: Harbour with 2 photos gives "Harbour
        // (2)".
        assertEquals("Harbour (2)", collection.getTitle());
        assertEquals(2, Photos.get("old_town").size());
        assertEquals("harbour_2", Photos.all().get(0).identifier);
        // (?s) lets .* run across newlines, so the regex keeps only the Photos element, which
        // Simple XML then reads straight into a Photos object.
        String photos = bundled().replaceAll("(?s).*(<Photos>.*</Photos>).*", "$1");
        assertEquals(2, new Persister().read(Photos.class, photos).items.size());
    }

    @Test
    public void aServerErrorLeavesTheNextSyncAskingSinceTheSameTime() throws Exception {
        // The 500 answer carries a full body, yet the receiver still sees 999 followed by 500.
        assertEquals(List.of(999, 500), sync(new MockResponse().setResponseCode(500).setBody(bundled())));
        // Started without a receiver, so the shadow only records the intent; its since parameter
        // shows the failed fetch did not move the last-fetch time.
        MediaCollectionFetchService.start(RuntimeEnvironment.getApplication(), "localhost");
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("1767225600", next.getData().getQueryParameter("since"));
    }

    @Test
    public void aDeletedCollectionTakesItsPhotosWithIt() throws Exception {
        // replaceFirst marks only the first collection as deleted; the sync removes it and its two
        // photos.
        String deleted = bundled().replaceFirst("<MediaCollection>",
                "<MediaCollection><DeletedAt>2026-02-01T00:00:00Z</DeletedAt>");

        assertEquals(List.of(999, 200), sync(new MockResponse().setBody(deleted)));
        assertNull(MediaCollection.get("old_town"));
        assertEquals(0, Photos.get("old_town").size());
    }

    @Test
    public void loggerLogsLinesAndBlocksAndAPartialLineOnFlush() throws Exception {
        // With one argument the stream logs each finished line: "one" goes out at its newline,
        // "two" only on close.
        LoggerOutputStream lines = new LoggerOutputStream("lines");
        lines.write("one\ntwo".getBytes(StandardCharsets.UTF_8));
        assertEquals(List.of("one"), messages("lines"));
        lines.close();
        assertEquals(List.of("one", "two"), messages("lines"));

        // With 0x2 as the second argument the stream keeps newlines and logs nothing until flush,
        // then logs the whole block as one message.
        LoggerOutputStream blocks = new LoggerOutputStream("blocks", 0x2);
        blocks.write("a\nb".getBytes(StandardCharsets.UTF_8));
        assertEquals(List.of(), messages("blocks"));
        blocks.flush();
        blocks.write('c');
        blocks.flush();
        assertEquals(List.of("a\nb", "c"), messages("blocks"));
    }

    @Test
    public void aClickHandsTheItemAndTheViewIdToTheCallback() {
        View view = new View(RuntimeEnvironment.getApplication());
        view.setId(42);
        Update item = new Update();
        Object[] received = new Object[2];
        // The click hands over the wrapped item and the clicked view's id, 42.
        view.setOnClickListener(new ActionClickListener<Model<?>>(item, (clicked, actionId) -> {
            received[0] = clicked;
            received[1] = actionId;
        }));

        view.performClick();
        assertSame(item, received[0]);
        assertEquals(42, received[1]);
    }

    /**
     * ShadowLog records every message logged under a tag; this returns their texts in logging
     * order.
     */
    private static List<String> messages(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }
}
