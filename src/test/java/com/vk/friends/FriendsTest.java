/*
 * Drives the friends screen against a local API server. Users are created and linked through
 * Screens.call, then the screen opened from the menu is searched for their names and the button
 * beside each name is clicked. Contacts answers contact queries with one phone number, so the
 * contacts search has exactly one number to match. buttonOf relies on each user row keeping the
 * name and the button as siblings, with the button at index 1.
 */
package com.vk.friends;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import com.vk.api.base.ApiConfig;
import com.vk.api.server.ApiServer;
import com.vk.profile.Screens;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Friends open from the menu: a request received shows and is accepted, the new friend's friends are suggested, contacts are found and asked. */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

    /** The phone's contacts: one number. */
    public static class Contacts extends ContentProvider {
        public boolean onCreate() { return true; }
        /**
         * Every query returns one row whose only value is the number, whatever the uri, selection
         * or order.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[] {"+1 555 0100"});
            return cursor;
        }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @BeforeClass
    public static void startApiServer() throws Exception {
        System.setProperty(ApiConfig.HOST_SETTING, ApiServer.start());
        // Gives user 1, to whom the request below is sent, a name.
        Screens.call(1, "account.saveProfileInfo", "first_name", "Ann", "last_name", "Lee");
    }

    /** The button in the row of the user named [name]. */
    private static View buttonOf(Activity screen, String name) throws InterruptedException {
        return ((ViewGroup) Screens.find(screen.getWindow().getDecorView(), name).getParent()).getChildAt(1);
    }

    @Test
    public void requestAcceptedThenItsFriendsSuggested() throws Exception {
        Screens.call(21, "account.saveProfileInfo", "first_name", "Bob", "last_name", "Ray");
        Screens.call(22, "account.saveProfileInfo", "first_name", "Cid", "last_name", "Roe");
        // Users 21 and 22 add each other, then 21 sends a request to user 1. Once that request is
        // accepted, 22 is a friend of the new friend and gets a row to be asked.
        Screens.call(22, "friends.add", "user_id", 21);
        Screens.call(21, "friends.add", "user_id", 22);
        Screens.call(21, "friends.add", "user_id", 1);
        Activity friends = Screens.menu("friends");
        Screens.find(friends.getWindow().getDecorView(), "Friend requests");
        // The first click accepts the request, and the second asks 22, after which the screen
        // shows that the request was sent.
        buttonOf(friends, "Bob Ray").performClick();
        buttonOf(friends, "Cid Roe").performClick();
        Screens.find(friends.getWindow().getDecorView(), "Request sent");
    }

    @Test
    public void contactsFoundAndAsked() throws Exception {
        // User 23's phone equals the number the provider returns, so the contacts search matches
        // this one user.
        Screens.call(23, "account.saveProfileInfo", "first_name", "Dan", "last_name", "Fox", "phone", "+1 555 0100");
        // Registering under ContactsContract.AUTHORITY routes contact queries to Contacts.
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
        Activity friends = Screens.menu("friends");
        Screens.tap(Screens.find(friends.getWindow().getDecorView(), "Find friends among contacts"));
        Activity contacts = Screens.next(friends);
        Screens.find(contacts.getWindow().getDecorView(), "1 contact is here");
        buttonOf(contacts, "Dan Fox").performClick();
        Screens.find(contacts.getWindow().getDecorView(), "Request sent");
    }
}
