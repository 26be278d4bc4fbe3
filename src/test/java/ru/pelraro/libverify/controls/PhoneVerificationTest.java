/*
 * Opens the "Verify phone" section of NavigatorActivity through openSection and types into its
 * phone field. The test expects the text to be regrouped as a phone number and the info line to
 * give the country and whether the number is whole yet.
 */
package ru.pelraro.libverify.controls;

import static com.dalsaza.lite.activities.VideoPlayerTest.openSection;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;
import com.dalsaza.lite.R;
import com.vk.navigation.NavigatorActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The phone verification screen opens from the launcher and formats the number as it is typed. */
@RunWith(RobolectricTestRunner.class)
public class PhoneVerificationTest {

    /**
     * Sets the text, then idles the main looper so anything the change queued there has run. It
     * reads back the field and the info line joined by " | ".
     */
    private static String type(Activity screen, String text) {
        EditText phone = screen.findViewById(R.id.verify_phone);
        phone.setText(text);
        shadowOf(Looper.getMainLooper()).idle();
        return phone.getText() + " | " + ((TextView) screen.findViewById(R.id.verify_phone_info)).getText();
    }

    @Test
    public void numberIsFormattedAsTypedAndItsCountryShown() throws Exception {
        Activity screen = Robolectric.buildActivity(NavigatorActivity.class, openSection("Verify phone")).setup().get();
        assertEquals("+7 912 | Russia · not a whole number yet", type(screen, "7912"));
        assertEquals("+7 912 345-67-89 | Russia", type(screen, "+7 912 3456789"));
        // No number left to tell: the info is gone.
        assertEquals("+ | ", type(screen, "+"));
    }
}
