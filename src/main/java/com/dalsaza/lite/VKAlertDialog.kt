/*
 * Two thin subclasses of the platform AlertDialog.Builder, differing only in whether the context
 * parameter may be null.
 */
package com.dalsaza.lite

import android.app.AlertDialog
import android.content.Context

/** The app's alert dialogs: a builder of the platform dialog, themed by the context it is given. */
class VKAlertDialog {
    class Builder(context: Context) : AlertDialog.Builder(context)

    class AlertDialogBuilder(context: Context?) : AlertDialog.Builder(context)
}
