/*
 * Holds a list of money cards and the id of the selected card, and looks up card names from them.
 * It writes to a Serializer stream, and CREATOR reads the fields back in the same order: card
 * list, then selected id.
 */
package com.vk.dto.money

import com.vk.core.serialize.Serializer

data class MoneyGetCardsResult(
    val cards: List<MoneyCard>,
    val selectedCard: String
) : Serializer.StreamParcelableAdapter() {

    /**
     * Linear scan that returns the name of the first card whose id equals selectedCard, or null
     * when no card matches or the list is empty.
     */
    val selectedCardName: String?
        get() {
            for (card in cards) {
                if (card.id == this.selectedCard) {
                    return card.name
                }
            }
            return null
        }

    val isCardsEmpty: Boolean
        get() = cards.isEmpty()

    val firstCardName: String?
        get() = if (cards.isEmpty()) null else cards[0].name

    override fun serializeTo(serializer: Serializer) {
        with(serializer) {
            writeList(cards)
            writeString(selectedCard)
        }
    }

    companion object {
        @JvmField
        val CREATOR =
            object : Serializer.Creator<MoneyGetCardsResult>() {
                override fun createFromSerializer(serializer: Serializer) =
                    MoneyGetCardsResult(
                        cards = serializer.readList(MoneyCard.CREATOR)!!,
                        selectedCard = serializer.readString()!!
                    )

                override fun newArray(size: Int) = arrayOfNulls<MoneyGetCardsResult>(size)
            }
    }
}
