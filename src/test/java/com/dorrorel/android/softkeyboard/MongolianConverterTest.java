/*
 * Checks MongolianConverter on plain strings, with no Android runtime needed.
 */
package com.dorrorel.android.softkeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class MongolianConverterTest
{
	@Test
	public void punctuationPairsAndLoneLettersMapToSingleCodes()
	{
		// Five punctuation marks become three codes, so each two-mark pair is taken as one.
		assertEquals( "\ue81b\ue81a\ue81c", MongolianConverter.convert( "!??!!" ) );
		assertEquals( MongolianConverter.convert( "\u1804" ), MongolianConverter.convert( ":" ) );
		assertEquals( "\ue820 \ue828", MongolianConverter.convert( "\u1820 \u1821" ) );
	}

	@Test
	public void wordsAreConvertedUpToTheEndOfInput()
	{
		String converted = MongolianConverter.convert( "\u182e\u1823\u1829\u182d\u1823\u182f \u182e\u1823\u1829\u182d\u1823\u182f" );
		String last = converted.substring( converted.indexOf( ' ' ) + 1 );
		assertEquals( converted.substring( 0, converted.indexOf( ' ' ) ), last );
		// Both words convert alike and no code from U+1820 to U+1842 is left, so the letters just
		// before the end of input are converted too.
		assertFalse( last.isEmpty() || last.matches( ".*[\u1820-\u1842].*" ) );
	}
}
