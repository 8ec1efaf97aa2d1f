/*
 * Checks WordDictionary against its bundled word data: the numeric type computed from a word's
 * letters, prefix search with spelling folding, and suffix or association search keyed by the
 * previous word. Each test builds a fresh dictionary from the Robolectric application context.
 */
package com.dorrorel.android.softkeyboard;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith( RobolectricTestRunner.class )
public class WordDictionaryTest
{
	static final String MONGGOL = "\u182e\u1823\u1829\u182d\u1823\u182f";

	@Test
	public void wordTypeIsLastVowelClassPlusFinalLetterClass()
	{
		WordDictionary dictionary = new WordDictionary( RuntimeEnvironment.getApplication() );
		// Empty input is expected to get the same type as a word whose only vowel is i.
		assertEquals( 30, dictionary.getWordType( "" ) );
		assertEquals( 30, dictionary.getWordType( "\u182a\u1822\u1834\u1822\u182d" ) ); // bičig: only i
		assertEquals( 11, dictionary.getWordType( "\u1820\u182c\u1820" ) ); // aqa
		assertEquals( 12, dictionary.getWordType( "\u1828\u1820\u1837\u1820\u1828" ) ); // naran
		assertEquals( 14, dictionary.getWordType( MONGGOL ) );
		assertEquals( 23, dictionary.getWordType( "\u182d\u1821\u1837" ) ); // ger
		// one trailing format mark is skipped
		assertEquals( 23, dictionary.getWordType( "\u182d\u1821\u1837\u180b" ) );
	}

	@Test
	public void prefixSearchUsesWordBaseForShortKeysAndFoldsSpelling()
	{
		WordDictionary dictionary = new WordDictionary( RuntimeEnvironment.getApplication() );
		// mal and malčin are in the word table only
		assertEquals( Collections.emptyList(), dictionary.searchWords( "", "\u182e\u1820" ) );
		assertEquals( Arrays.asList( "\u182e\u1820\u182f", "\u182e\u1820\u182f\u1834\u1822\u1828" ),
				dictionary.searchWords( "", "\u182e\u1820\u182f" ) );
		// u for o and n for ng still find mongγol through the folded key
		assertEquals( MONGGOL, dictionary.searchWords( "", "\u182e\u1824\u1828\u182d" ).get( 0 ) );
		// tariyalang: the letter after the typed prefix (y) encodes above '{'
		assertEquals( Arrays.asList( "\u1832\u1820\u1837\u1822\u1836\u1820\u182f\u1820\u1828\u182d" ),
				dictionary.searchWords( "", "\u1832\u1820\u1837\u1822" ) );
	}

	@Test
	public void suffixSearchKeepsTypedLettersAndAssociationsFollowThePreviousWord()
	{
		WordDictionary dictionary = new WordDictionary( RuntimeEnvironment.getApplication() );
		// The suffix typed so far comes back as the first candidate, followed by a longer suffix
		// that starts with the same letters.
		assertEquals( Arrays.asList( "\u202f\u1822", "\u202f\u1822\u1836\u1820\u1837" ), dictionary.searchWords( MONGGOL, "\u202f\u1822" ) );
		// front-vowel ger takes front suffixes only
		assertEquals( Arrays.asList( "\u202f\u1826\u1828", "\u202f\u1822", "\u202f\u1832\u1826", "\u202f\u1821\u1834\u1821",
				"\u202f\u1832\u1821\u1822", "\u202f\u1822\u1836\u1821\u1837" ), dictionary.searchWords( "\u182d\u1821\u1837", "\u202f" ) );
		// With only a zero width joiner typed after the previous word, the single candidate is a
		// whole word rather than a suffix, which is how associations come back here.
		assertEquals( Arrays.asList( "\u182a\u1820\u1822\u1828\u1820" ), dictionary.searchWords( "\u1830\u1820\u1822\u1828", "\u200d" ) );
	}
}
