package app.callbacks

import app.ui.edit.CardState

/** Receives the clicks of a card row (defect cards): the card itself and its side button. */
interface CardHandler {
    fun onCardClicked(card: CardState)

    fun onFavoriteClicked(card: CardState)
}
