/*
 * Creates a tag through the API, opens the tags editor and checks that it lists that tag. It then
 * adds another tag through the editor's add, name and save views. The new tag must show both in
 * the on-screen list and in the server's tag list fetched afterwards.
 */
package com.vk.fave;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import com.dalsaza.lite.R;
import com.vk.api.base.ApiConfig;
import com.vk.api.fave.FaveEditTag;
import com.vk.api.fave.FaveGetTags;
import com.vk.api.server.ApiServer;
import com.vk.discover.DiscoverTest;
import com.vk.fave.entities.FaveTag;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The fave tags editor opens from the launcher, lists the user's tags and adds a new one. */
@RunWith(RobolectricTestRunner.class)
public class FaveTagsEditorTest {

    @BeforeClass
    public static void startApiServer() {
        System.setProperty(ApiConfig.HOST_SETTING, ApiServer.start());
    }

    @Test
    public void listsTagsAndAddsOne() throws Exception {
        // The tag is made before the editor opens, so the first load already includes it.
        assertTrue(new FaveEditTag(41, "Books").execute());
        Activity editor = DiscoverTest.openSection("Fave tags");
        assertTrue(DiscoverTest.shows(editor.getWindow().getDecorView(), "Books"));

        editor.findViewById(R.id.fave_tag_add).performClick();
        ((EditText) editor.findViewById(R.id.fave_tag_name)).setText("Films");
        editor.findViewById(R.id.fave_tag_save).performClick();
        assertTrue(DiscoverTest.shows(editor.findViewById(R.id.fave_tags_list), "Films"));
        boolean stored = false;
        // The loop ORs over every tag, so any tag with that name counts.
        for (FaveTag tag : new FaveGetTags().execute()) stored |= tag.getName().equals("Films");
        assertTrue(stored);
    }
}
