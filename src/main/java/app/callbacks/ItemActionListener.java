/*
 * Contract for reacting to a click or a long click on a media entry at a list position.
 */
package app.callbacks;

import app.data.MediaEntry;

public interface ItemActionListener {

    void onItemClick(MediaEntry mediaEntry, int position);

    void onItemLongClick(MediaEntry mediaEntry, int position);
}
