/*
 * Wraps a Genre in a class chosen by its type string, so callers can tell TV-show groups from
 * movie groups by class and still read the same Genre through getGenre.
 */
package com.torvonex.videoplayer.tv.setting.model;

public class GenreWrappers {


    /**
     * Any type other than exactly "tvshow" or "movie", including null, gives null; a null genre
     * throws NullPointerException.
     */
    public static GenreWrapper buildGenreWrapper(Genre genre) {
        if ("tvshow".equals(genre.type)) {
            return new TvShowGenre(genre);
        } else if ("movie".equals(genre.type)) {
            return new MovieGenre(genre);

        }
        return null;
    }

    public interface GenreWrapper {
        Genre getGenre();
    }

    public final static class TvShowGenre implements GenreWrapper {
        final private Genre genre;


        public TvShowGenre(Genre genre) {
            this.genre = genre;
        }

        @Override
        public Genre getGenre() {
            return genre;
        }
    }

    public final static class MovieGenre implements GenreWrapper {
        final private Genre genre;


        public MovieGenre(Genre genre) {
            this.genre = genre;
        }

        @Override
        public Genre getGenre() {
            return genre;
        }
    }
}
