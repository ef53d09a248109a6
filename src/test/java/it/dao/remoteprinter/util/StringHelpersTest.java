/*
 * Unit tests that pin by example the behaviour of the DaoString string helpers and of
 * MainFrame.toSlug.
 */
package it.dao.remoteprinter.util;

import static org.junit.jupiter.api.Assertions.*;

import it.dao.remoteprinter.gui.MainFrame;

import org.junit.jupiter.api.Test;

class StringHelpersTest {

    @Test
    void padAndRepeat() {
        assertEquals("abc**", DaoString.padr("abc", 5, '*'));
        // padr cuts a longer input to the length instead of padding; padl likewise keeps the last
        // characters, "123456" giving "456".
        assertEquals("abc", DaoString.padr("abcdef", 3, ' '));
        assertEquals("00042", DaoString.padl("42", 5, '0'));
        assertEquals("456", DaoString.padl("123456", 3, '0'));
        assertEquals("ab   ", DaoString.toMaxLenght("ab", 5));
        assertEquals("---", DaoString.string(3, '-'));
        assertEquals("ababab", DaoString.string(3, "ab"));
    }

    @Test
    void replaceAndTrim() {
        // Matches run left to right without overlap: "aa" is found once at the start, leaving "b"
        // plus the last "a".
        assertEquals("ba", DaoString.replace("aaa", "aa", "b"));
        assertEquals("abc", DaoString.subtractEachChar("a-b.c", "-."));
        assertEquals("x", DaoString.rTrim("x..", "."));
        // Only leading dots go; the trailing one stays.
        assertEquals("x.", DaoString.lTrim("..x.", "."));
    }

    @Test
    void arrayLookUpAndNotNull() {
        String[] array = {"a", null, "B", "b"};
        // Lookup ignores case and passes over the null entry, so "b" first matches "B" at index 2.
        assertEquals(2, DaoString.stringInArrayIndex(array, "b"));
        assertEquals(3, DaoString.stringInArrayIndex(array, "b", 2));
        assertEquals(-1, DaoString.stringInArrayIndex(array, "b", 0));
        assertTrue(DaoString.stringInArray(array, "A"));
        // A null array gives false rather than throwing.
        assertFalse(DaoString.stringInArray(null, "a"));
        assertEquals("", DaoString.getNotNullString((Object) null));
        assertEquals("5", DaoString.getNotNullString((Object) 5));
        // Only the prefix, hashCode then a dash, is checked.
        assertTrue(DaoString.getUID("x").startsWith("x".hashCode() + "-"));
    }

    @Test
    void toSlug() {
        // Accents are folded and case lowered; outer spaces are dropped, each inner space becomes
        // its own dash, punctuation goes and underscores stay.
        assertEquals("citta-laser-2", MainFrame.toSlug("Città Laser 2"));
        assertEquals("a--b", MainFrame.toSlug("a  b"));
        assertEquals("office_laser", MainFrame.toSlug(" Office_Laser!"));
    }
}
