/*
 * Builds the item lists that identity screens show in recycler views, maps the type names phone,
 * email and address to localized strings, and sends analytics events. The list builders read
 * either IdentityCardData or an IdentityContext and add StationaryRecyclerItem subclasses in a
 * fixed order, so anything that depends on row positions depends on that order. Each string mapper
 * throws IllegalStateException for any other type name, and buildFormItems reaches that path
 * through getRemoveActionText in edit mode.
 */
package com.vk.identity

import android.content.Context
import android.support.v4.app.FragmentManager
import android.support.v4.content.ContextCompat
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import com.vk.dto.identity.IdentityCardData
import com.vk.identity.adapter.ClickableRecyclerItem
import com.vk.identity.adapter.IdentityHeaderRecyclerItem
import com.vk.identity.adapter.InputRecyclerItem
import com.vk.identity.adapter.RequiredRecyclerItem
import com.vk.identity.adapter.SelectedRecyclerItem
import com.vk.identity.adapter.SpaceRecyclerItem
import com.vk.identity.adapter.StationaryRecyclerItem
import com.vk.identity.adapter.TextIdentityRecyclerItem
import com.vk.identity.adapter.TitleRecyclerItem
import com.dalsaza.lite.R
import com.dalsaza.lite.data.Analytics

object IdentityHelper {
    /**
     * Appends the hint after a middle dot and colors only the appended part. For example, title
     * "Phone" with hint "Home" gives "Phone · Home", with indexes 5 to 12 spanned in
     * text_secondary_dark. A null or empty hint returns the title unstyled.
     */
    fun buildTitle(context: Context, title: String, nameHint: String?): SpannableString {
        if (nameHint.isNullOrEmpty()) return SpannableString(title)

        val spannableString = SpannableString("$title · $nameHint")
        val color = ContextCompat.getColor(context, R.color.text_secondary_dark)
        spannableString.setSpan(ForegroundColorSpan(color), title.length, spannableString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        return spannableString
    }

    /**
     * Localized text of "add [type]" button
     */
    fun getAddActionText(context: Context, type: String): String {
        return when (type) {
            "phone" -> context.getString(R.string.identity_add_phone)
            "email" -> context.getString(R.string.identity_add_email)
            "address" -> context.getString(R.string.identity_add_address)
            else -> throw IllegalStateException("$type not supported")
        }
    }

    /**
     * Adds a checkbox row and a spacer. Then, for each of phone, email and address, it adds a
     * title, one text row per existing card and a tail row, with blank StationaryRecyclerItem rows
     * between the sections.
     */
    fun buildOverviewItems(context: Context, cardData: IdentityCardData): List<StationaryRecyclerItem> {
        val items = mutableListOf<StationaryRecyclerItem>()

        items.add(StationaryRecyclerItem(R.layout.identity_item_checkbox))
        items.add(StationaryRecyclerItem())
        //phone
        items.add(TitleRecyclerItem(getTypeTitle(context, "phone")))
        for (phone in cardData.getPhones())
            items.add(TextIdentityRecyclerItem(phone))

        // The tail is a clickable add action tagged with the type while the type is under its
        // limit, and a SpaceRecyclerItem once the limit is reached, so each section ends with
        // exactly one tail row.
        items.add(if (!cardData.isLimitReached("phone"))
            ClickableRecyclerItem("phone", R.layout.identity_item_action_add)
        else
            SpaceRecyclerItem("phone"))

        //email
        items.add(StationaryRecyclerItem())
        items.add(TitleRecyclerItem(getTypeTitle(context, "email")))
        for (email in cardData.getEmails())
            items.add(TextIdentityRecyclerItem(email))

        items.add(if (!cardData.isLimitReached("email"))
            ClickableRecyclerItem("email", R.layout.identity_item_action_add)
        else
            SpaceRecyclerItem("email"))

        //address
        items.add(StationaryRecyclerItem())
        items.add(TitleRecyclerItem(getTypeTitle(context, "address")))
        for (address in cardData.getAddresses())
            items.add(TextIdentityRecyclerItem(address))

        items.add(if (!cardData.isLimitReached("address"))
            ClickableRecyclerItem("address", R.layout.identity_item_action_add)
        else
            SpaceRecyclerItem("address"))

        return items
    }

    /**
     * Starts with the label input and ends with a closing spacer; the first argument of each
     * InputRecyclerItem is its field key, such as phone_number, or country, city, address and
     * postcode for an address.
     */
    fun buildFormItems(context: Context, type: String, editMode: Boolean): List<StationaryRecyclerItem> {
        val items = mutableListOf<StationaryRecyclerItem>()

        items.add(StationaryRecyclerItem(2))
        items.add(InputRecyclerItem("label", context.getString(R.string.identity_label), R.layout.vkim_input_field_hint))

        // This when has no else branch, so an unknown type yields only the label field instead of
        // throwing.
        when (type) {
            "phone" -> items.add(InputRecyclerItem("phone_number", context.getString(R.string.vkim_contact_phone), R.layout.identity_item_input))
            "email" -> items.add(InputRecyclerItem("email", context.getString(2131821940), R.layout.identity_item_input))
            "address" -> {
                items.add(InputRecyclerItem("country", context.getString(R.string.discover_search_country), R.layout.vkim_input_field_hint))
                items.add(InputRecyclerItem("city", context.getString(R.string.profile_city), R.layout.vkim_input_field_hint))
                items.add(InputRecyclerItem("address", context.getString(R.string.address), R.layout.identity_item_input))
                items.add(InputRecyclerItem("postcode", context.getString(R.string.identity_post_index), R.layout.identity_item_input))
            }
        }

        items.add(StationaryRecyclerItem(2))

        // In edit mode a remove action follows a blank row; its text comes from
        // getRemoveActionText, which throws for an unknown type.
        if (editMode) {
            items.add(StationaryRecyclerItem())
            items.add(ClickableRecyclerItem(getRemoveActionText(context, type), R.layout.identity_item_action_remove))
        }

        return items
    }

    /**
     * Adds one header row for the requesting app plus one row per requested type, so the list has
     * requestTypes.size + 1 items; a type with no selected card becomes a RequiredRecyclerItem.
     */
    fun buildIdentityItems(identityContext: IdentityContext): List<StationaryRecyclerItem> {
        val items = mutableListOf<StationaryRecyclerItem>()

        items.add(IdentityHeaderRecyclerItem(identityContext.getApp()))
        for (type in identityContext.requestTypes) {
            val card = identityContext.getCard(type)
            items.add(if (card == null) RequiredRecyclerItem(type) else SelectedRecyclerItem(card))
        }

        return items
    }

    fun buildCardItems(identityContext: IdentityContext, type: String): List<StationaryRecyclerItem> {
        val items = mutableListOf<StationaryRecyclerItem>()

        for (card in identityContext.getCards(type))
            items.add(TextIdentityRecyclerItem(card))

        // Unlike in the overview list, the add row here is a plain StationaryRecyclerItem that
        // carries no type, and it is left out once the type's limit is reached.
        if (!identityContext.identityCard.isLimitReached(type))
            items.add(StationaryRecyclerItem(R.layout.identity_item_action_add))

        return items
    }

    /**
     * Does nothing when the manager is null, no fragment has the tag, or the tagged fragment is
     * not a DialogFragment.
     */
    fun dismissDialog(fm: FragmentManager?, dialogTag: String) {
        val f = fm?.findFragmentByTag(dialogTag)
        (f as? android.support.v4.app.DialogFragment)?.dismiss()
    }

    /**
     * Each track method builds an event with chained parameters and sends it only when commit() is
     * called.
     */
    fun trackEditFormShown(source: String) {
        Analytics.track("identity_card_show_edit_form")
                .addParam("source", source).commit()
    }

    fun trackCancel(type: String, editMode: Boolean) {
        // The card type goes under the "name" parameter, while "type" holds edit or add depending
        // on editMode.
        Analytics.track("identity_card_cancel")
                .addParam("name", type)
                .addParam("type", if (editMode) "edit" else "add").commit()
    }

    fun trackAccessList(isAllowed: Boolean, accessList: List<String>, appId: Int) {
        // The allowed or denied type names are sent as one comma-joined string along with the app
        // id.
        Analytics.track("vk_apps_identity_card_access")
                .addParam("app_id", appId)
                .addParam("action", if (isAllowed) "allow" else "deny")
                .addParam("access_list", accessList.joinToString(",")).commit()
    }

    /**
     * Localized title of [type]
     */
    fun getTypeTitle(context: Context, type: String): String {
        return when (type) {
            "phone" -> context.getString(R.string.identity_phone)
            "email" -> context.getString(R.string.identity_email)
            "address" -> context.getString(R.string.identity_address)
            else -> throw IllegalStateException("$type not supported")
        }
    }

    /**
     * Uses the same three-way mapping as getTypeTitle, onto the _dat string resources; other types
     * throw.
     */
    fun getDataLabel(context: Context, type: String): String {
        return when (type) {
            "phone" -> context.getString(R.string.identity_phone_dat)
            "email" -> context.getString(R.string.identity_email_dat)
            "address" -> context.getString(R.string.identity_address_dat)
            else -> throw IllegalStateException("$type not supported")
        }
    }

    /**
     * Called by buildFormItems in edit mode; other types throw here.
     */
    fun getRemoveActionText(context: Context, type: String): String {
        return when (type) {
            "phone" -> context.getString(R.string.identity_remove_phone)
            "email" -> context.getString(R.string.identity_remove_email)
            "address" -> context.getString(R.string.identity_remove_address)
            else -> throw IllegalStateException("$type not supported")
        }
    }
}
