/*
 * Creates identity cards on a local API server and checks the two lists that show them to a mini
 * app. IdentityAdapter shows the cards of one type, marks the selected one and ends with an add
 * row. IdentityContextAdapter shows one row per requested type. Each test acts as its own user, so
 * the cards it adds do not mix with other tests. The selected phone comes from the id passed to
 * the adapter in the first test and from the selection saved through IdentityCardData.Companion in
 * the second, which DtoTest also writes.
 */
package com.vk.identity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import com.dalsaza.lite.data.ApiApplication;
import com.vk.api.base.ApiConfig;
import com.vk.api.identity.IdentityAddPhone;
import com.vk.api.identity.IdentityGetCard;
import com.vk.api.internal.ApiManager;
import com.vk.api.sdk.VKApiConfig;
import com.vk.api.server.ApiServer;
import com.vk.dto.identity.IdentityCardData;
import com.vk.dto.identity.IdentityLabel;
import com.vk.dto.identity.IdentityPhone;
import com.vk.identity.adapters.IdentityAdapter;
import com.vk.identity.adapters.IdentityContextAdapter;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The list of a user's cards of one type that a mini app's request lets the user pick from. */
@RunWith(RobolectricTestRunner.class)
public class IdentityAdapterTest {

    @BeforeClass
    public static void startApiServer() {
        System.setProperty(ApiConfig.HOST_SETTING, ApiServer.start());
    }

    @Test
    public void listsTheUsersPhonesMarksTheSelectedOneAndOffersToAddOne() {
        // A user of its own (id 3), so these cards stay out of the other tests' users.
        ApiConfig.setApiManager(new ApiManager(new VKApiConfig(ApiConfig.host(), "3", ApiConfig.VERSION)));
        IdentityPhone first = new IdentityAddPhone(new IdentityLabel(1, "Mobile"), "+7 900 555-01-03").toObservable().blockingFirst();
        IdentityPhone second = new IdentityAddPhone(new IdentityLabel(0, "Home"), "+7 900 555-01-04").toObservable().blockingFirst();
        IdentityCardData card = new IdentityGetCard().toObservable().blockingFirst();
        IdentityContext context = new IdentityContext(Collections.singletonList("phone"), card, new ApiApplication(7), 0);

        List<Object> picked = new ArrayList<>();
        // The callback records the type and card id of each click, with null for the add row.
        IdentityAdapter adapter = new IdentityAdapter(context, "phone", second.getId(), (type, id, ctx) -> {
            picked.add(type);
            picked.add(id);
            return kotlin.Unit.INSTANCE;
        });
        RecyclerView list = new RecyclerView(RuntimeEnvironment.application);
        list.setLayoutManager(new LinearLayoutManager(RuntimeEnvironment.application));
        list.setAdapter(adapter);
        // RecyclerView creates no children without a measure and layout pass, and 800 pixels is
        // tall enough for all three rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);

        // Two phones plus the add row make three items.
        assertEquals(3, adapter.getItemCount());
        assertEquals(3, list.getChildCount());
        assertFalse(list.getChildAt(0).isSelected());
        // The second phone is marked because its id was passed as the selected id.
        assertTrue(list.getChildAt(1).isSelected());
        assertEquals("Add phone number", ((TextView) list.getChildAt(2)).getText().toString());

        list.getChildAt(0).performClick();
        list.getChildAt(2).performClick();
        // Clicking the first phone reports phone with that phone's id, and the add row reports
        // phone with null.
        assertEquals("[phone, " + first.getId() + ", phone, null]", picked.toString());
    }

    @Test
    public void anAppsRequestShowsTheSelectedPhoneAndAsksForTheMissingAddress() {
        ApiConfig.setApiManager(new ApiManager(new VKApiConfig(ApiConfig.host(), "4", ApiConfig.VERSION)));
        IdentityPhone phone = new IdentityAddPhone(new IdentityLabel(1, "Mobile"), "+7 900 555-01-05").toObservable().blockingFirst();
        // Saving the selection through the companion makes the context show this phone as the
        // chosen one.
        IdentityCardData.Companion.saveSelectedId("phone", phone.getId());
        IdentityCardData card = new IdentityGetCard().toObservable().blockingFirst();
        IdentityContext context = new IdentityContext(Arrays.asList("phone", "address"), card, new ApiApplication(7), 0);

        List<Object> asked = new ArrayList<>();
        RecyclerView list = new RecyclerView(RuntimeEnvironment.application);
        list.setLayoutManager(new LinearLayoutManager(RuntimeEnvironment.application));
        list.setAdapter(new IdentityContextAdapter(context, (ctx, type) -> {
            asked.add(type);
            return kotlin.Unit.INSTANCE;
        }));
        // The taller 1600-pixel pass gives room for all three rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);

        assertEquals(3, list.getChildCount());
        TextView selected = list.getChildAt(1).findViewById(com.dalsaza.lite.R.id.identity_selected_card);
        // The number shows without spaces or dashes and keeps its plus sign.
        assertTrue(selected.getText().toString().contains("+79005550105"));
        TextView add = list.getChildAt(2).findViewById(com.dalsaza.lite.R.id.identity_add_action);
        assertEquals("Add address", add.getText().toString());
        // Clicks on the address row and then the phone row report their types in that order,
        // whether or not the type has a card.
        list.getChildAt(2).performClick();
        list.getChildAt(1).performClick();
        assertEquals("[address, phone]", asked.toString());
    }
}
