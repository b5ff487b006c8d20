package de.veldera.verwaltungsverlagmgwt.client;

/**
 * Interface to define an item to show in the location facility
 */
public interface LocationItem {
    String getType();

    String title();

    String mapTitle();

    String subtitle();

    double latitude();

    double longitude();

    boolean closeOthers();

    /**
     * Implementations decide how the given search words are matched.
     */
    boolean matchesSearchWords(String[] searchWords);
}
