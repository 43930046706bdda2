package app.listener;

import app.cards.ResourceListListener;

/**
 * A listener handed to a card row to take its card events and its list changes in place of the
 * default click dispatcher.
 */
public interface ChangeListener extends ResourceListListener {
}
