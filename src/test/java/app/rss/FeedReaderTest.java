package app.rss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;
import java.util.List;

import android.app.Application;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The feed the player's ticker shows: the item titles of an RSS or Atom file, in order. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FeedReaderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private String write(String name, String xml) throws Exception {
        File file = folder.newFile(name);
        try (FileWriter out = new FileWriter(file)) {
            out.write(xml);
        }
        return file.getAbsolutePath();
    }

    @Test
    public void readsRssItemTitlesInOrderButNotTheChannelTitle() throws Exception {
        String path = write("news.xml", "<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>Channel</title>"
                + "<item><title> First </title><description>d</description></item>"
                + "<item><title>Second</title></item><item><link>x</link></item></channel></rss>");

        List<FeedItem> items = new FeedReader().read("file://" + path).getItems();

        assertEquals(3, items.size());
        assertEquals("First", items.get(0).getTitle());
        assertEquals("Second", items.get(1).getTitle());
        assertEquals("", items.get(2).getTitle());
    }

    @Test
    public void readsAtomEntriesWithPrefixedNames() throws Exception {
        String path = write("atom.xml", "<?xml version=\"1.0\"?><a:feed xmlns:a=\"http://www.w3.org/2005/Atom\">"
                + "<a:title>Feed</a:title><a:entry><a:title>Only entry</a:title></a:entry></a:feed>");

        List<FeedItem> items = new FeedReader().read(path).getItems();

        assertEquals(1, items.size());
        assertEquals("Only entry", items.get(0).getTitle());
    }

    @Test
    public void missingOrMalformedFeedsFailWithFeedException() throws Exception {
        String broken = write("broken.xml", "<rss><channel><item><title>open");
        for (String location : new String[] { new File(folder.getRoot(), "none.xml").getPath(), broken }) {
            try {
                new FeedReader().read(location);
                fail("read " + location);
            } catch (FeedException expected) {
                assertTrue(expected.getMessage().contains(location));
            }
        }
    }
}
