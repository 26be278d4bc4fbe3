/*
 * Retries a Fresco load by detaching and attaching its controller again; a controller of any other
 * type is left untouched.
 */
package com.vk.imageloader.view;

import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.interfaces.DraweeController;

/** Starts a failed Fresco controller's request again. */
public final class ControllerRetrier {

    /**
     * Private, so the class is used only through its static method.
     */
    private ControllerRetrier() {
    }

    /** A detach and attach makes the controller submit its request afresh. */
    public static void retry(DraweeController controller) {
        if (controller instanceof AbstractDraweeController) {
            controller.onDetach();
            controller.onAttach();
        }
    }
}
