/*
 * Declares one method that returns a pair of Navigation values for adjacent episodes.
 */
package app.detail;

import android.util.Pair;

import navigation.Navigation;

public interface AdjacentEpisodesProvider {

    Pair<Navigation, Navigation> getAdjacentEpisodes();

}
