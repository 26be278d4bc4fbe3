/*
 * Builds the loading button from an attribute set that holds only a text, then toggles its loading
 * property. It checks that the label and the progress view swap visibility and that clickability
 * follows: clickable while idle, not while loading.
 */
package com.vk.im.signup

import android.view.View
import android.widget.TextView
import com.vk.im.signup.widgets.LoadingButton
import com.vk.signup.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Signup button (I2): its label from XML, swapped for the progress wheel while loading, clicks refused then. */
@RunWith(RobolectricTestRunner::class)
class LoadingButtonTest {
    @Test
    fun loadingSwapsLabelForWheelAndRefusesClicks() {
        // The label comes from the android:text attribute, so the button reads it from the
        // attribute set when it is constructed.
        val attrs = Robolectric.buildAttributeSet().addAttribute(android.R.attr.text, "Next").build()
        val button = LoadingButton(RuntimeEnvironment.getApplication(), attrs)
        val label = button.findViewById<TextView>(R.id.textView)
        val wheel = button.findViewById<View>(R.id.progress)
        assertEquals("Next", label.text.toString())
        assertEquals(View.GONE, wheel.visibility)
        assertTrue(button.isClickable)

        button.loading = true
        assertEquals(View.VISIBLE, wheel.visibility)
        assertEquals(View.GONE, label.visibility)
        assertFalse(button.isClickable)
        // Turning loading off must bring back both the label and clicks.
        button.loading = false
        assertEquals(View.VISIBLE, label.visibility)
        assertTrue(button.isClickable)
    }
}
