/*
 * Loads a server-shaped JSON answer into the shared dictionary and checks how typed text is
 * normalized before lookup. Leading spaces are trimmed, case is folded, runs of spaces collapse to
 * one, and "Ё" finds the entry written with "е". Only a whole entry word matches, so "hi " finds
 * nothing although "hi there" is an entry. The dictionary also writes itself to a cache file in
 * the background, and after its in-memory words are cleared, loadFromCache must bring them back.
 */
package com.vk.stickers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.vk.dto.stickers.StickersDictionaryItem;
import java.io.File;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The stickers' auto-suggest dictionary: typed words find their entry, from the server's answer and from the cache. */
@RunWith(RobolectricTestRunner.class)
public class StickersAutoSuggestTest {

    @Test
    public void typedWordsFindTheirEntryAlsoAfterARestartFromTheCache() throws Exception {
        StickersAutoSuggestDictionary dictionary = StickersAutoSuggestDictionary.getInstance();
        // The dictionary is a process-wide instance, so it is cleared first to keep other tests'
        // words out.
        dictionary.clear();
        dictionary.load(new JSONObject("{\"response\":{\"dictionary\":["
                + "{\"words\":[\"привет\",\"hi there\"]},{\"words\":[\"елка\"]}]}}"));

        StickersDictionaryItem hello = dictionary.find("  Привет");
        // getQuery gives the entry's first word, in the form the server sent it, not the form that
        // was typed.
        assertEquals("привет", hello.getQuery());
        // Both words of one entry lead to the same item object, not to equal copies.
        assertSame(hello, dictionary.find("hi   there"));
        assertEquals("елка", dictionary.find("Ёлка").getQuery());
        assertNull(dictionary.find("hi "));
        assertNull(dictionary.find("bye"));

        // The words in memory are gone (a new process); the cache brings them back.
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "serializer_cache/stickers_auto_suggest_v1");
        // Waits up to two seconds for the cache file under the app's cache directory to appear,
        // then 100 ms more, because the file can exist before its write has finished.
        for (int i = 0; i < 100 && !cached.exists(); i++) Thread.sleep(20);
        Thread.sleep(100);
        StickersAutoSuggestDictionary.access$900(dictionary).clear();
        dictionary.loadFromCache();
        // loadFromCache finishes asynchronously. The loop polls up to about two seconds while
        // idling the main looper, so that results delivered there are applied.
        for (int i = 0; i < 100 && dictionary.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A word that was only the second of its entry is found again after the reload, with case
        // folded.
        assertEquals("hi there", dictionary.find("Hi there").getQuery());
    }
}
