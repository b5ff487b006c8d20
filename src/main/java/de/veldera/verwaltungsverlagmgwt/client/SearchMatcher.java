/*
 * Decides whether a title matches a search: every non-empty search word must be a prefix of at
 * least one word of the title. The title is split and lowercased once in the constructor. The same
 * split pattern is used by the search controller on the user's input.
 */
package de.veldera.verwaltungsverlagmgwt.client;

/**
 * Matches a title against search words: every non-empty search word must be the start of a word of the title.
 */
public class SearchMatcher {
	
	/**
	 * The class covers every character from space through period, including the hyphen, plus
	 * newline.
	 */
	public static final String WORD_SPLIT_PATTERN = "[ -.\n]";
	
	private String[] words;

	public SearchMatcher(String title)  {
        // Adjacent separators produce empty words, for example "a  b" gives a, empty, b; they are
        // skipped when matching.
        words = title.toLowerCase().split(WORD_SPLIT_PATTERN);
        for (int i = 0; i < words.length; i++) {
        	words[i] = words[i].trim();
        }
	}
	
	/**
	 * Example: title "Marktplatz Nord" matches ["mark", "no"] but not ["platz"]. An array that
	 * holds only empty words matches any title.
	 */
	public boolean matchesSearchWords(String[] searchWords) {
        if (searchWords.length == 0) {
        	return false;
        }
        for (String searchWord : searchWords) {
        	if (searchWord.length() == 0) {
        		continue;
        	}
        	boolean found = false;
            for (String titleWord : words) {
            	if (titleWord.length() == 0) {
            		continue;
            	}
                if (titleWord.startsWith(searchWord)) {
                	found = true;
                	break;
                }
            }
            if (!found) {
            	return false;
            }
        }
        return true;
	}
}
