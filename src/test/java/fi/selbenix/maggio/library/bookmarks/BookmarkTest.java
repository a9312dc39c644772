package fi.selbenix.maggio.library.bookmarks;

import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;
import org.junit.Test;

public class BookmarkTest {
    /** A bookmark is its issue and page: a hashed set finds it whatever its description. */
    @Test
    public void hashedSetFindsBookmarkByIssueAndPage() {
        Set<Bookmark> bookmarks = new HashSet<>();
        bookmarks.add(new Bookmark("Page 3", "u", 3, null));
        assertTrue(bookmarks.contains(new Bookmark("", "u", 3, null)));
    }
}
