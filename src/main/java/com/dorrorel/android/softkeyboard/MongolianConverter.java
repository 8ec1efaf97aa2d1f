/*
 * Turns text into presentation codes: runs of Mongolian letters are shaped into codes picked by
 * each letter's place in its word and by the character after it, then neighbouring codes are
 * switched or merged into ligature codes, while 0x1800–0x1805, 0x1810–0x1819 and a few ASCII marks
 * are looked up in a fixed switch. Each run goes from convert to convertWord, convertLetters and
 * applyLigatures, and convert itself handles the characters between runs. Only the static
 * specialWords map outlives a call; the word cache lasts one call. The vowel predicates accept raw
 * letters and derived codes alike, so both passes can use them.
 */
package com.dorrorel.android.softkeyboard;

import java.util.HashMap;
import java.util.Map;

/**
 * All members are static and convert is the only public one, so callers need no instance and no
 * setup order.
 */
public class MongolianConverter {
	
	/**
	 * Whole-segment replacements read by convertWord: a segment found here is emitted as the
	 * stored value, cast to String, without going through convertLetters or applyLigatures. Being
	 * static, it is shared by all convert calls.
	 */
	private static final Map specialWords = new HashMap();
	
	/**
	 * Reads the input once, buffering characters accepted by isMongolianChar and flushing the
	 * buffer through convertWord when a character outside that set arrives or the input ends; the
	 * flushed word is written before the character that ended it. Example: 0x1820 then ',' buffers
	 * 0x1820, flushes it as 0xe820 at the comma, then appends 0xe81f. An empty input returns an
	 * empty string; a null input throws NullPointerException at input.length().
	 */
	public static String convert(String input) {
		// Maps a raw word to its converted text for this call only, so a word repeated in one
		// input is converted once; convertWord depends only on its argument and specialWords, so a
		// stored result matches a fresh one.
		Map cache = new HashMap();
		int len = 0;
		char ch = ' '; 
		char lch = ' ';
		StringBuffer output = new StringBuffer();
		StringBuffer bf_word = new StringBuffer();
		len = input.length();
		for (int i=0; i<len; i++)
		{
			ch = input.charAt(i);
			// Lookahead for pairs such as '!?' and 0x1800 with a selector; past the end it is ' ',
			// which matches none of the characters tested against it.
			lch = (i < len-1) ? input.charAt(i+1) : ' ';
			// Mongolian letters are buffered into a word and converted together
			if (isMongolianChar(ch)) {
				bf_word.append(ch);
			} else {
				// Flushing before the switch keeps order: the word that ended at ch is output
				// ahead of ch's own code.
				if (bf_word.length() > 0) {
					String keyword = bf_word.toString();
					if (cache.containsKey(keyword)) {
						output.append((String)cache.get(keyword));
					} else {
						String converted_word = convertWord(bf_word.toString());
						output.append(converted_word);
						cache.put(keyword, converted_word);
					}
					// A new buffer starts the next word, so letters on either side of ch are never
					// joined into one word.
					bf_word = new StringBuffer("");					
				}
				switch (ch)
				{
					// 0x1800 before 0x180b, 0x180c, 0x180d or 0x200d gets one of four codes,
					// otherwise it stays as is. The following character is not skipped: being a
					// Mongolian character, it is buffered as the start of the next word.
					case '\u1800':
						if (lch == 0x180b)
							output.append((char) 0xea24);
						else if (lch == 0x180c)
							output.append((char) 0xea25);
						else if (lch == 0x180d)
							output.append((char) 0xea26);
						else if (lch == 0x200d)
							output.append((char) 0xea27);
						else 
							output.append((char) 0x1800);
						break;
					// 0x1801–0x1805 each map to one fixed code; ':' below shares the code of
					// 0x1804.
					case '\u1801':
						output.append((char) 0xe801);
						break;
					case '\u1802':
						output.append((char) 0xe802);
						break;
					case '\u1803':
						output.append((char) 0xe803);
						break;
					case '\u1804':
						output.append((char) 0xe804);
						break;
					case '\u1805':
						output.append((char) 0xe805);
						break;
					// '!' straight before '?' becomes one code and ++i skips the '?'; a lone '!'
					// gets its own code.
					case '!':
						if (lch == '?') {
							output.append((char) 0xe81b);
							++i;
						} else
							output.append((char) 0xe81c);
						break;
					// Mirror of the '!' case. Pairs are taken left to right, so !?! gives the '!?'
					// code followed by the lone '!' code.
					case '?':
						if (lch == '!') {
							output.append((char) 0xe81a);
							++i;
						} else
							output.append((char) 0xe81d);
						break;
					// Among the remaining ASCII marks only ',', ':' and ';' are mapped; the rest
					// reach default.
					case ',':
						output.append((char) 0xe81f);
						break;
					case ':':
						output.append((char) 0xe804);
						break;
					case ';':
						output.append((char) 0xe81e);
						break;
					// 0x1810–0x1819 map in order to 0xe810–0xe819.
					case '\u1810':
						output.append((char) 0xe810);
						break;
					case '\u1811':
						output.append((char) 0xe811);
						break;
					case '\u1812':
						output.append((char) 0xe812);
						break;
					case '\u1813':
						output.append((char) 0xe813);
						break;
					case '\u1814':
						output.append((char) 0xe814);
						break;
					case '\u1815':
						output.append((char) 0xe815);
						break;
					case '\u1816':
						output.append((char) 0xe816);
						break;
					case '\u1817':
						output.append((char) 0xe817);
						break;
					case '\u1818':
						output.append((char) 0xe818);
						break;
					case '\u1819':
						output.append((char) 0xe819);
						break;
					// Everything else outside the buffered set, such as spaces, Latin letters or
					// 0x1806–0x1809, is copied unchanged.
					default:
						output.append(ch);
				}
			}
		}
		// Input ending inside a word has no terminating character, so the last word is flushed
		// here with the same cache lookup.
		if (bf_word.length() > 0) {
			String keyword = bf_word.toString();
			if (cache.containsKey(keyword)) {
				output.append((String)cache.get(keyword));
			} else {
				String converted_word = convertWord(bf_word.toString());
				output.append(converted_word);
				cache.put(keyword, converted_word);
			}
			bf_word = new StringBuffer("");	
		}		
		return output.toString();
	}		
	
	/**
	 * Used only by convertLetters: a selector at the end of a segment makes the letter before it
	 * isolated or final, and any selector picks that letter's variant code through lch, while
	 * emitting nothing itself.
	 */
	private static boolean isVariationSelector(char ch) 
	{
		return (ch == 0x180b || ch == 0x180c || ch == 0x180d);
	}
	
	/**
	 * Splits a buffered run at 0x202f and converts each non-empty segment on its own, through
	 * specialWords or convertLetters, rejoining them with single 0x202f characters; 0x200d stays
	 * inside its segment.
	 */
	private static String convertWord(String word)
	{
		// A run that is exactly 0x1820 or 0x1821 gets its isolated code straight away;
		// convertLetters would give these same codes.
		if (word.equals(Character.toString((char) 0x1820))) {
			word = Character.toString((char) 0xe820);
		} else if (word.equals(Character.toString((char) 0x1821))) {
			word = Character.toString((char) 0xe828);
		} else {
			
			StringBuffer buf = new StringBuffer();
			// split takes a regular expression, but 0x202f is no metacharacter, so this splits on
			// that exact character. split drops trailing empty strings, so a run ending in 0x202f
			// yields no segment, and no separator, for its end.
			String[] words = word.split(Character.toString((char) 0x202f));
			// Only a run made of nothing but 0x202f splits into no strings at all; it is returned
			// unchanged.
			if (words.length == 0) return word;
			for (int nk=0; nk < words.length; nk++) {
				// Empty strings come from a leading or doubled 0x202f and add nothing. Because the
				// separator is tied to nk > 0 rather than to the text, a leading 0x202f is kept
				// once and a doubled one collapses to one: segments a, empty, b rejoin as a,
				// 0x202f, b.
				if (words[nk].length() > 0) {
					// A specialWords hit is always preceded by 0x202f, even as the first segment,
					// whereas a converted segment gets one only when nk > 0.
					if (specialWords.containsKey(words[nk])) {
						buf.append(Character.toString((char) 0x202f));
						buf.append((String)specialWords.get(words[nk]));
					} else {
						if (nk > 0) buf.append(Character.toString((char)0x202f));
						buf.append(convertLetters(words[nk]));
					}
				}
			}
			word = buf.toString();
		}
		return word;
	}
	
	/**
	 * Decides what convert buffers as word text: 0x180a–0x180e, the letters 0x1820–0x1842, 0x202f
	 * and 0x200d. Since 0x202f counts, segments joined by it stay in one run and convertWord
	 * splits them later.
	 */
	private static boolean isMongolianChar(char ch) 
	{
		return 
			((ch >= 0x180a && ch <= 0x180e)
			|| (ch >= 0x1820 && ch <= 0x1842)
			|| (ch == 0x202f)
			|| (ch == 0x200d));
			
	}
	
	/**
	 * Shapes one segment. For each character a form is chosen from its position and the next
	 * character, then a switch on the character picks a code from that form and, for many letters,
	 * from the next character (a selector, 0x180e or a vowel). Each character yields at most one
	 * code, as selectors yield none, and the whole string then goes through applyLigatures.
	 */
	private static String convertLetters(String word)
	{
		char ch;
		char lch;
		int len = word.length();
		// 0 = isolated, 1 = initial, 2 = medial, 3 = final
		int form = 0;
		String result = null;
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < len; i++)
		{
			ch = word.charAt(i);
			// At the last character lch is ' ', which matches no selector or vowel, so the plain
			// code of the form is used.
			if (i < len-1) { lch = word.charAt(i+1); } else { lch = ' '; }
			
			// Order matters: the isolated tests run before i == 0, so a letter followed only by a
			// selector is isolated, not initial; i == 0 runs before the 0x180e test, so a first
			// letter before 0x180e stays initial. Example 0x1820 0x1821 0x180c: i = 0 is initial
			// (0xe822); at i = 1 the selector ends the segment, so the form is final and lch
			// 0x180c gives 0xe82f.
			if (len == 1) form = 0;
			else if (len == 2 && isVariationSelector(word.charAt(1))) 
				form = 0;
			else if (i == 0) form = 1;
			else if (i == len-2 && isVariationSelector(word.charAt(len-1)))
				form = 3;
			else if (i == len-1) form = 3;
			else if (lch == 0x180E) form = 3;
			else form = 2;
			
			switch (ch) {
				// 0x180a and 0x180e get one fixed code whatever their form.
				case '\u180A':
					buf.append((char) 0xe80a);
					break;
				// Selectors emit nothing; the letter before them has already read them through
				// lch.
				case '\u180B':
				case '\u180C':
				case '\u180D':
					break;
				// applyLigatures tests for 0xe80e as the previous code to switch the plain final
				// codes of 0x1820 and 0x1821.
				case '\u180E':
					buf.append((char) 0xe80e);
					break;
				// Vowels pick a code by form and then by the selector that follows; 0x1820 without
				// a selector gives 0xe820, 0xe822, 0xe823 or 0xe825 for isolated, initial, medial
				// and final.
				case '\u1820':
					if (form == 0)
						buf.append(lch == 0x180b?(char) 0xe821:(char) 0xe820);
					else if (form == 1)
						buf.append(lch == 0x180b?(char) 0xea21:(char) 0xe822);
					else if (form == 3)
					{
						if (lch == 0x180b)
							buf.append((char) 0xe826);				
						else if (lch == 0x180c)
							buf.append((char) 0xe827);
						else
							buf.append((char) 0xe825);
					}
					else
					{
						if (lch == 0x180b)
							buf.append((char) 0xe824);
						else
							buf.append((char) 0xe823);
					}
					break;
				// Same shape as 0x1820; a final 0x1821 before 0x180c gives 0xe82f, the code
				// applyLigatures also uses for a plain final after 0xe80e.
				case '\u1821':
					if (form == 0)
						buf.append(lch == 0x180b?(char) 0xe829:(char) 0xe828);
					else if (form == 1)
						buf.append(lch == 0x180b?(char) 0xe82b:(char) 0xe82a);
					else if (form == 3)
					{
						if (lch == 0x180b)
							buf.append((char) 0xe82e);				
						else if (lch == 0x180c)
							buf.append((char) 0xe82f);
						else
							buf.append((char) 0xe82d);
					}
					else
					{
						if (lch == 0x180b)
							buf.append((char) 0xe82c);
						else
							buf.append((char) 0xe82c);
					}
					break;
				// A final 0x1822 gives 0xe837 in every case. Its plain medial 0xe834 may become
				// 0xe836, the 0x180c medial code here, in applyLigatures after certain vowel
				// codes.
				case '\u1822':
					if (form == 0)
						buf.append(lch == 0x180b?(char) 0xe831:(char) 0xe830);
					else if (form == 1)
						buf.append(lch == 0x180b?(char) 0xe833:(char) 0xe832);
					else if (form == 3)
					{
						if (lch == 0x180b)
							buf.append((char) 0xe837);				
						else
							buf.append((char) 0xe837);
					}
					else
					{
						if (lch == 0x180b)
							buf.append((char) 0xe835);
						else if (lch == 0x180c)
							buf.append((char) 0xe836);
						else
							buf.append((char) 0xe834);
					}
					break;
				// 0x1823 and 0x1824 have a plain code and a 0x180b code for each form and read no
				// other selector.
				case '\u1823':
					if (form == 0)
						buf.append(lch == 0x180b?(char) 0xe839:(char) 0xe838);
					else if (form == 1)
						buf.append(lch == 0x180b?(char) 0xe83b:(char) 0xe83a);
					else if (form == 3)
						buf.append(lch == 0x180b?(char) 0xe83f:(char) 0xe83e);
					else
						buf.append(lch == 0x180b?(char) 0xe83d:(char) 0xe83c);
					break;
				case '\u1824':
					if (form == 0)
						buf.append(lch == 0x180b?(char) 0xe841:(char) 0xe840);
					else if (form == 1)
						buf.append(lch == 0x180b?(char) 0xe843:(char) 0xe842);
					else if (form == 3)
						buf.append(lch == 0x180b?(char) 0xe847:(char) 0xe846);
					else
						buf.append(lch == 0x180b?(char) 0xe845:(char) 0xe844);
					break;
				// The plain medial 0xe84b may be turned into 0xe84c, the 0x180b medial code here,
				// by applyLigatures after the initial code of a letter from 0x1828 up.
				case '\u1825':
					if (form == 0)
						buf.append(lch == 0x180b?(char) 0xe849:(char) 0xe848);
					else if (form == 1)
						buf.append(lch == 0x180b?(char) 0xea20:(char) 0xe84a);
					else if (form == 3)
					{
						if (lch == 0x180b)
							buf.append((char) 0xe84f);				
						else
							buf.append((char) 0xe84e);
					}
					else
					{
						if (lch == 0x180b)
							buf.append((char) 0xe84c);
						else if (lch == 0x180c)
							buf.append((char) 0xe84d);
						else
							buf.append((char) 0xe84b);
					}
					break;
				// 0x1826 is the only vowel whose isolated form has separate codes for 0x180b and
				// 0x180c.
				case '\u1826':
					if (form == 0)
					{
						if (lch == 0x180b)
							buf.append((char) 0xe85f);
						else if (lch == 0x180c) 
							buf.append((char) 0xe851);
						else						
							buf.append((char) 0xe850);
					}
					else if (form == 1)
						buf.append(lch == 0x180b?(char) 0xe85e:(char) 0xe852);
					else if (form == 3)
					{
						if (lch == 0x180b)
							buf.append((char) 0xe857);				
						else
							buf.append((char) 0xe856);
					}
					else
					{
						if (lch == 0x180b)
							buf.append((char) 0xe854);
						else if (lch == 0x180c)
							buf.append((char) 0xe855);
						else
							buf.append((char) 0xe853);
					}
					break;
				// In medial and final forms 0x1827 reads no selector.
				case '\u1827':
					if (form == 0)
						buf.append(lch == 0x180b?(char) 0xe859:(char) 0xe858);
					else if (form == 1)
						buf.append(lch == 0x180b?(char) 0xe85b:(char) 0xe85a);
					else if (form == 3)
					{
						buf.append((char) 0xe85d);				
					}
					else
					{
						buf.append((char) 0xe85c);
					}
					break;
				// A final 0x1828 before 0x180e takes the same code as before 0x180b; without a
				// selector the medial code depends on whether the next raw letter is a vowel.
				case '\u1828':
					if (form == 0)
						buf.append(lch == 0x180b?(char) 0xe861:(char) 0xe860);
					else if (form == 1)
						buf.append(lch == 0x180b?(char) 0xe863:(char) 0xe862);
					else if (form == 3)
					{
						if (lch == 0x180b || lch == 0x180e) 
							buf.append((char) 0xe867);
						else if (lch == 0x180c) 
							buf.append((char) 0xea23);
						else
							buf.append((char) 0xe866);				
					}
					else
					{
						if (lch == 0x180b)
						{
							buf.append((char) 0xe865);
						} else {
							// lch is still an input char here, so isVowel can only match the raw
							// letters 0x1820–0x1827; presentation codes never occur in word.
							if (isVowel(lch))
								buf.append((char) 0xe865);
							else 
								buf.append((char) 0xe864);
						}						
					}
					break;
				// 0x1829 reads no selector; its medial code 0xe86a is the one applyLigatures
				// merges with a following consonant code.
				case '\u1829':
					if (form == 0)
						buf.append((char) 0xe868);
					else if (form == 1)
						buf.append((char) 0xe869);
					else if (form == 3)
						buf.append((char) 0xe86b);				
					else
						buf.append((char) 0xe86a);
					break;
				// Only the final form reads lch here; the initial 0xe871 and medial 0xe872 are
				// merged with a following code in applyLigatures.
				case '\u182A':
					if (form == 0)
						buf.append((char) 0xe870);
					else if (form == 1)
						buf.append((char) 0xe871);
					else if (form == 3)
					{
						if (lch == 0x180b)
							buf.append((char) 0xe9CE);
						else
							buf.append((char) 0xe873);				
					}
					else
						buf.append((char) 0xe872);
					break;
				// 0x182B reads no selector; its initial 0xe899 and medial 0xe89a are merge
				// candidates in applyLigatures.
				case '\u182B':
					if (form == 0)
						buf.append((char) 0xe898);
					else if (form == 1)
						buf.append((char) 0xe899);
					else if (form == 3)
						buf.append((char) 0xe89b);				
					else
						buf.append((char) 0xe89a);
					break;
				// Isolated and initial forms have a code for each of the three selectors; the
				// medial form also looks at the next raw letter.
				case '\u182C':
					if (form == 0)
					{
						if (lch == 0x180b)
							buf.append((char) 0xe8c1);
						else if (lch == 0x180c) 
							buf.append((char) 0xea00);
						else if (lch == 0x180d)
							buf.append((char) 0xea02);
						else 
							buf.append((char) 0xe8c0);
					}
					else if (form == 1)
					{
						if (lch == 0x180b)
							buf.append((char) 0xe8c3);
						else if (lch == 0x180c) 
							buf.append((char) 0xea01);
						else if (lch == 0x180d)
							buf.append((char) 0xea03);
						else 
							buf.append((char) 0xe8c2);
					}
					else if (form == 3)
					{
						if (lch == 0x180b)
						{
							buf.append((char) 0xe8c8);				
						} else if (lch == 0x180c) {
							buf.append((char) 0xe8c9);				
						} else {
							buf.append((char) 0xe8c7);	
						}
					}				
					else
					{
						if (lch == 0x180b)
						{
							buf.append((char) 0xe8c5);
						} else if (lch == 0x180c) {
							buf.append((char) 0xe8c6);
						} else if (lch == 0x180d) {
							buf.append((char) 0xea04);
						} else {
							// With no selector the next raw letter decides: 0x1821, 0x1825–0x1827
							// or 0x1822 give 0xea04, anything else, 0x1820 included, gives 0xe8c4.
							// Example 0x1820 0x182C 0x1822: the middle letter is medial with lch
							// 0x1822, so it gives 0xea04.
							if ((isFeminineVowel(lch) || isNeutralVowel(lch))) {
								buf.append((char) 0xea04);
							}
							else {
								buf.append((char) 0xe8c4);
							}
						}
					}
					break;
				// Built like 0x182C, except that in the final form 0x180e is treated as 0x180b.
				case '\u182D':
					if (form == 0)
					{
						if (lch == 0x180b)
							buf.append((char) 0xe8e1);
						else if (lch == 0x180c) 
							buf.append((char) 0xea1b);
						else if (lch == 0x180d) 
							buf.append((char) 0xea1c);
						else 
							buf.append((char) 0xe8e0);
					}
					else if (form == 1)
					{
						if (lch == 0x180b)
							buf.append((char) 0xe8e3);
						else if (lch == 0x180c) 
							buf.append((char) 0xea1d);
						else if (lch == 0x180d) 
							buf.append((char) 0xea1e);
						else 
							buf.append((char) 0xe8e2);
					}
					else if (form == 3)
					{
						if (lch == 0x180b || lch == 0x180e)
						{
							buf.append((char) 0xe8e8);				
						} else if (lch == 0x180c) {
							buf.append((char) 0xe8e9);				
						} else {
							buf.append((char) 0xe8e7);	
						}
					}				
					else
					{
						if (lch == 0x180b)
						{
							buf.append((char) 0xe8e5);
						} else if (lch == 0x180c) {
							buf.append((char) 0xe8e6);
						} else if (lch == 0x180d) {
							buf.append((char) 0xea1f);
						} else {
							// Without a selector the next raw letter chooses among three medial
							// codes: 0x1820, 0x1823 or 0x1824 give 0xe8e5, a vowel matched by
							// isFeminineVowel or isNeutralVowel gives 0xea1f (as 0x180d does),
							// anything else 0xe8e4. applyLigatures revisits all three.
							if (lch == 0x1820 || lch == 0x1823 || lch == 0x1824) {
								buf.append((char) 0xe8e5);	
							} else if (isFeminineVowel(lch) || isNeutralVowel(lch)) {
								buf.append((char) 0xea1f);
							} else {
								buf.append((char) 0xe8e4);
							}
						}
					}
					break;
				// 0x182E and 0x182F read no selector; a doubled medial code is merged into one
				// code in applyLigatures.
				case '\u182E':
					if (form == 0)
						buf.append((char) 0xe902);
					else if (form == 1)
						buf.append((char) 0xe903);
					else if (form == 3)
						buf.append((char) 0xe905);				
					else
						buf.append((char) 0xe904);
					break;
				case '\u182F':
					if (form == 0)
						buf.append((char) 0xe906);
					else if (form == 1)
						buf.append((char) 0xe907);
					else if (form == 3)
						buf.append((char) 0xe909);				
					else
						buf.append((char) 0xe908);
					break;
				// 0x1830 reads selectors only in the final form; its plain medial 0xe90c changes a
				// following 0xe8e5 in applyLigatures.
				case '\u1830':
					if (form == 0)
						buf.append((char) 0xe90a);
					else if (form == 1)
						buf.append((char) 0xe90b);
					else if (form == 3)
					{
						if (lch == 0x180b)
							buf.append((char) 0xe9cc);	
						else if (lch == 0x180c)
							buf.append((char) 0xe9cd);	
						else
							buf.append((char) 0xe90d);
					} else {					
						buf.append((char) 0xe90c);
					}
					break;
				case '\u1831':
					if (form == 0)
						buf.append((char) 0xe90e);
					else if (form == 1)
						buf.append((char) 0xe90f);
					else if (form == 3)
						buf.append((char) 0xe911);				
					else
						buf.append((char) 0xe910);
					break;
				// 0x1832 has a 0x180b code only when isolated, plus two selector codes in the
				// medial form.
				case '\u1832':
					if (form == 0)
						buf.append(lch == 0x180b?(char) 0xe913:(char) 0xe912);
					else if (form == 1)
						buf.append((char) 0xe914);
					else if (form == 3)
						buf.append((char) 0xe918);				
					else
					{
						if (lch == 0x180b)
							buf.append((char) 0xe916);
						else if (lch == 0x180c)
							buf.append((char) 0xe917);
						else
							buf.append((char) 0xe915);
					}
					break;
				// The plain medial 0xe91c may become 0xe91d, the 0x180b medial code here, in
				// applyLigatures when a plain medial or final vowel code follows.
				case '\u1833':
					if (form == 0)
						buf.append((char) 0xe919);
					else if (form == 1)
						buf.append(lch == 0x180b?(char) 0xe91b:(char) 0xe91a);
					else if (form == 3)
					{
						if (lch == 0x180b)
							buf.append((char) 0xe91f);				
						else
							buf.append((char) 0xe91e);
					}
					else
					{
						if (lch == 0x180b)
							buf.append((char) 0xe91d);
						else
							buf.append((char) 0xe91c);
					}						
					break;
				case '\u1834':
					if (form == 0)
						buf.append((char) 0xe920);
					else if (form == 1)
						buf.append((char) 0xe921);
					else if (form == 3)
						buf.append((char) 0xe923);				
					else
						buf.append((char) 0xe922);
					break;
				case '\u1835':
					if (form == 0)
						buf.append(lch == 0x180b?(char) 0xe925:(char) 0xe924);
					else if (form == 1)
						buf.append((char) 0xe926);
					else if (form == 3)
						buf.append((char) 0xe928);				
					else
						buf.append((char) 0xe927);
					break;
				case '\u1836':
					if (form == 0)
						buf.append((char) 0xe929);
					else if (form == 1)
						buf.append(lch == 0x180b?(char) 0xe92b:(char) 0xe92a);
					else if (form == 3)
					{
						buf.append((char) 0xe92d);				
					} 
					else
						buf.append(lch == 0x180b?(char) 0xea22:(char) 0xe92c);
					break;
				case '\u1837':
					if (form == 0)
						buf.append((char) 0xe92e);
					else if (form == 1)
						buf.append((char) 0xe92f);
					else if (form == 3)
						buf.append((char) 0xe931);				
					else
						buf.append((char) 0xe930);
					break;
				case '\u1838':
					if (form == 0)
						buf.append((char) 0xe932);
					else if (form == 1)
						buf.append(lch == 0x180b?(char) 0xe934:(char) 0xe933);
					else if (form == 3)
					{
						if (lch == 0x180b)
							buf.append((char) 0xe937);
						else
							buf.append((char) 0xe936);				
					}
					else
					{
						buf.append((char) 0xe935);
					}
					break;
				// 0x1839, 0x183A and 0x183B read no selector; their initial and medial codes are
				// merge candidates in applyLigatures.
				case '\u1839':
					if (form == 0)
						buf.append((char) 0xe938);
					else if (form == 1)
						buf.append((char) 0xe939);
					else if (form == 3)
						buf.append((char) 0xe93b);				
					else
						buf.append((char) 0xe93a);
					break;
				case '\u183A':
					if (form == 0)
						buf.append((char) 0xe960);
					else if (form == 1)
						buf.append((char) 0xe961);
					else if (form == 3)
						buf.append((char) 0xe963);				
					else
						buf.append((char) 0xe962);
					break;
				case '\u183B':
					if (form == 0)
						buf.append((char) 0xe988);
					else if (form == 1)
						buf.append((char) 0xe989);
					else if (form == 3)
						buf.append((char) 0xe98b);				
					else
						buf.append((char) 0xe98a);
					break;
				// 0x183C through 0x1842 give one code per form and never read lch.
				case '\u183C':
					if (form == 0)
						buf.append((char) 0xe9b0);
					else if (form == 1)
						buf.append((char) 0xe9b1);
					else if (form == 3)
						buf.append((char) 0xe9b3);				
					else
						buf.append((char) 0xe9b2);
					break;
				case '\u183D':
					if (form == 0)
						buf.append((char) 0xe9b4);
					else if (form == 1)
						buf.append((char) 0xe9b5);
					else if (form == 3)
						buf.append((char) 0xe9b7);				
					else
						buf.append((char) 0xe9b6);
					break;
				case '\u183E':
					if (form == 0)
						buf.append((char) 0xe9b8);
					else if (form == 1)
						buf.append((char) 0xe9b9);
					else if (form == 3)
						buf.append((char) 0xe9bb);				
					else
						buf.append((char) 0xe9ba);
					break;
				case '\u183F':
					if (form == 0)
						buf.append((char) 0xe9bc);
					else if (form == 1)
						buf.append((char) 0xe9bd);
					else if (form == 3)
						buf.append((char) 0xe9bf);				
					else
						buf.append((char) 0xe9be);
					break;
				case '\u1840':
					if (form == 0)
						buf.append((char) 0xe9c0);
					else if (form == 1)
						buf.append((char) 0xe9c1);
					else if (form == 3)
						buf.append((char) 0xe9c3);				
					else
						buf.append((char) 0xe9c2);
					break;
				case '\u1841':
					if (form == 0)
						buf.append((char) 0xe9c4);
					else if (form == 1)
						buf.append((char) 0xe9c5);
					else if (form == 3)
						buf.append((char) 0xe9c7);				
					else
						buf.append((char) 0xe9c6);
					break;
				case '\u1842':
					if (form == 0)
						buf.append((char) 0xe9c8);
					else if (form == 1)
						buf.append((char) 0xe9c9);
					else if (form == 3)
						buf.append((char) 0xe9cb);				
					else
						buf.append((char) 0xe9ca);
					break;
				// Only 0x200d can reach here, since every other buffered character has a case and
				// 0x202f was split off; it passes through but still takes a position, so a letter
				// before a trailing 0x200d is medial rather than final.
				default:
					buf.append(ch);
			}
		}
		result = buf.toString();		
		// Ligatures run after the whole segment is shaped because they test neighbouring codes,
		// not raw letters.
		return applyLigatures(result);
	}

	/**
	 * True for the raw vowels 0x1820–0x1827 and any of their codes. Consonant codes, 0xe80e and
	 * the ' ' used past either end of the string are not vowels.
	 */
	private static boolean isVowel(char ch) {
		return (isMasculineVowel(ch) || isFeminineVowel(ch) || isNeutralVowel(ch)); 
	}
	
	/**
	 * Rewrites the shaped codes in one left-to-right pass. ch is the current code, lch the one
	 * before and nch the one after, all read from input, with ' ' past either end. Some cases only
	 * swap ch for a variant chosen by a neighbour; others merge ch with nch into one ligature
	 * code, and i++ skips nch. Because lch comes from input, a code swallowed into a ligature on
	 * the previous step still counts as lch.
	 */
	private static String applyLigatures(String input) 
	{
		int len = input.length();
		char ch;
		char lch = ' ';
		char nch = ' ';
		StringBuffer buf = new StringBuffer();
		for (int i=0; i < len; i++) {
			ch = input.charAt(i);
			lch = ' ';
			if (i > 0) {				
				lch = input.charAt(i-1);
			}
			nch = ' ';
			if (i < len-1) {				
				nch = input.charAt(i+1);
			} 			
			switch (ch) { 
				// A plain final 0x1820 code right after 0xe80e becomes 0xe827, the code
				// convertLetters gives a final 0x1820 before 0x180c; 0xe82d below does the same
				// for 0x1821.
				case 0xe825:
					if (lch == 0xe80e)
						buf.append((char) 0xe827);
					else
						buf.append((char) 0xe825);
					break;
				case 0xe82d:
					if (lch == 0xe80e)
						buf.append((char) 0xe82f);
					else
						buf.append((char) 0xe82d);
					break;
				// 0xe834 is the plain medial code of 0x1822. After the initial or plain medial
				// code of 0x1820, 0x1821, 0x1823, 0x1824 or 0x1827 it becomes 0xe836, the code
				// convertLetters uses for a medial 0x1822 before 0x180c.
				case 0xe834:
					if (lch == 0xe822 || lch == 0xe823 || lch == 0xe82a || lch == 0xe82c || lch == 0xe85a || lch == 0xe85c)
						buf.append((char) 0xe836);
					else if (lch == 0xe83a || lch == 0xe83c || lch == 0xe842 || lch == 0xe844)
						buf.append((char) 0xe836);
					else if (lch == 0xe84b || lch == 0xe853) {
						// After the plain medial code of 0x1825 or 0x1826 the switch also needs i
						// > 2, that is, at least three codes before this one. Example: codes
						// 0xe84a 0xe84b 0xe834 put it at i = 2, so it stays 0xe834; one more code
						// in front gives 0xe836.
						if (i>2) {
							buf.append((char) 0xe836);
						} else {
							buf.append((char) 0xe834);	
						}
					}
					else
						buf.append((char) 0xe834);
					break;
				// The plain medial codes of 0x1825 and 0x1826 change to their 0x180b medial codes,
				// 0xe84c and 0xe854, when the previous code is one of those listed, each an
				// initial code convertLetters emits for a letter from 0x1828 to 0x1840; otherwise
				// they stay.
				case 0xe84b: case 0xe853:
					if (lch == 0xe862 || lch == 0xe903 || lch == 0xe907 || lch == 0xe90b || lch == 0xe90f)
						buf.append(ch == 0xe84b ? (char) 0xe84c : (char) 0xe854);
					else if (lch == 0xe91a || lch == 0xe91b || lch == 0xe914 || lch == 0xe921 || lch == 0xe926 || lch == 0xe92a)
						buf.append(ch == 0xe84b ? (char) 0xe84c : (char) 0xe854);
					else if (lch == 0xe9b1 || lch == 0xe9b5 || lch == 0xe8c2)
						buf.append(ch == 0xe84b ? (char) 0xe84c : (char) 0xe854);
					else if (lch == 0xe9bd || lch == 0xe9c1 || lch == 0xe92f || lch == 0xe933)
						buf.append(ch == 0xe84b ? (char) 0xe84c : (char) 0xe854);
					else
						buf.append(ch == 0xe84b ? (char) 0xe84b : (char) 0xe853);
					break;
				// 0xe86a, the medial code of 0x1829, merges with a following medial 0x1828, 0x182E
				// or 0x182F code or a listed medial or final 0x182C or 0x182D code; the pair
				// becomes one code and i++ skips the second. Example: 0xe86a 0xe904 gives 0xe86e.
				case 0xe86a:
					if (nch == 0xe865) {
						buf.append((char) 0xe9e3);
						i++;
					} else if (nch == 0xe904) {
						buf.append((char) 0xe86e);
						i++;
					} else if (nch == 0xe908) {
						buf.append((char) 0xe86f);
						i++;
					} else if (nch == 0xe8c4) {
						buf.append((char) 0xe86c);
						i++;
					} else if (nch == 0xe8c7) {
						buf.append((char) 0xe9e4);
						i++;
					} else if (nch == 0xe8e5) {
						buf.append((char) 0xe86d);
						i++;
					} else if (nch == 0xe8e8) {
						buf.append((char) 0xe9e5);
						i++;
					} else
						buf.append((char) 0xe86a);
					break;
				// The initial code of 0x182A absorbs a following vowel code: the plain medial code
				// of any vowel 0x1820–0x1827, the 0x180b medial codes of 0x1825 and 0x1826, and
				// the plain finals plus the 0x180b finals of 0x1825 and 0x1826. Example: 0x182A
				// 0x1820 shapes to 0xe871 0xe825 and becomes the single code 0xe874. The initial
				// codes of 0x182B, 0x1839, 0x183A and 0x183B use the same set.
				case 0xe871:
					if (nch == 0xe823) {
						buf.append((char) 0xe875);
						i++;
					} else if (nch == 0xe82c) {
						buf.append((char) 0xe879);
						i++;
					} else if (nch == 0xe85c) {
						buf.append((char) 0xe893);
						i++;
					} else if (nch == 0xe834) {
						buf.append((char) 0xe87d);
						i++;
					} else if (nch == 0xe83c) {
						buf.append((char) 0xe881);
						i++;
					} else if (nch == 0xe844) {
						buf.append((char) 0xe885);
						i++;
					} else if (nch == 0xe84b) {
						buf.append((char) 0xe889);
						i++;
					} else if (nch == 0xe84c) {
						buf.append((char) 0xea52);
						i++;
					} else if (nch == 0xe853) {
						buf.append((char) 0xe88e);
						i++;
					} else if (nch == 0xe854) {
						buf.append((char) 0xea53);
						i++;
					} else if (nch == 0xe825) {
						buf.append((char) 0xe874);
						i++;
					} else if (nch == 0xe82d) {
						buf.append((char) 0xe878);
						i++;
					} else if (nch == 0xe85d) {
						buf.append((char) 0xe892);
						i++;
					} else if (nch == 0xe837) {
						buf.append((char) 0xe87c);
						i++;
					} else if (nch == 0xe83e) {
						buf.append((char) 0xe880);
						i++;
					} else if (nch == 0xe846) {
						buf.append((char) 0xe884);
						i++;
					} else if (nch == 0xe84e) {
						buf.append((char) 0xe888);
						i++;
					} else if (nch == 0xe84f) {
						buf.append((char) 0xea50);
						i++;
					} else if (nch == 0xe856) {
						buf.append((char) 0xe88d);
						i++;
					} else if (nch == 0xe857) {
						buf.append((char) 0xea51);
						i++;
					} else
						buf.append(ch);
					break;
				// Medial code of 0x182A: the same vowel merges as 0xe871, plus the medial codes
				// 0xe904, 0xe864, 0xe908, 0xe8c4 and 0xe8e5 of 0x182E, 0x1828, 0x182F, 0x182C and
				// 0x182D. The medial codes 0xe89a, 0xe93a, 0xe962 and 0xe98a take this full set
				// too.
				case 0xe872:
					if (nch == 0xe823) {
						buf.append((char) 0xe876);
						i++;
					} else if (nch == 0xe82c) {
						buf.append((char) 0xe87a);
						i++;
					} else if (nch == 0xe85c) {
						buf.append((char) 0xe894);
						i++;
					} else if (nch == 0xe834) {
						buf.append((char) 0xe87e);
						i++;
					} else if (nch == 0xe83c) {
						buf.append((char) 0xe882);
						i++;
					} else if (nch == 0xe844) {
						buf.append((char) 0xe886);
						i++;
					} else if (nch == 0xe84b) {
						buf.append((char) 0xe88a);
						i++;
					} else if (nch == 0xe84c) {
						buf.append((char) 0xe9d1);
						i++;
					} else if (nch == 0xe853) {
						buf.append((char) 0xe88f);
						i++;
					} else if (nch == 0xe854) {
						buf.append((char) 0xe9d2);
						i++;
					} else if (nch == 0xe825) {
						buf.append((char) 0xe877);
						i++;
					} else if (nch == 0xe82d) {
						buf.append((char) 0xe87b);
						i++;
					} else if (nch == 0xe85d) {
						buf.append((char) 0xe895);
						i++;
					} else if (nch == 0xe837) {
						buf.append((char) 0xe87f);
						i++;
					} else if (nch == 0xe83e) {
						buf.append((char) 0xe883);
						i++;
					} else if (nch == 0xe846) {
						buf.append((char) 0xe887);
						i++;
					} else if (nch == 0xe84e) {
						buf.append((char) 0xe88b);
						i++;
					} else if (nch == 0xe84f) {
						buf.append((char) 0xe88c);
						i++;
					} else if (nch == 0xe856) {
						buf.append((char) 0xe890);
						i++;
					} else if (nch == 0xe857) {
						buf.append((char) 0xe891);
						i++;
					} else if (nch == 0xe904) {
						buf.append((char) 0xe896);
						i++;
					} else if (nch == 0xe864) {
						buf.append((char) 0xe9f0);
						i++;
					} else if (nch == 0xe908) {
						buf.append((char) 0xe897);
						i++;
					} else if (nch == 0xe8c4) {
						buf.append((char) 0xe9e6);
						i++;
					} else if (nch == 0xe8e5) {
						buf.append((char) 0xe9e7);
						i++;
					} else
						buf.append(ch);
					break;
				// Initial code of 0x182B: the same vowel set as 0xe871, each mapped to its own
				// result.
				case 0xe899:
					if (nch == 0xe823) {
						buf.append((char) 0xe89d);
						i++;
					} else if (nch == 0xe82c) {
						buf.append((char) 0xe8a1);
						i++;
					} else if (nch == 0xe85c) {
						buf.append((char) 0xe8bb);
						i++;
					} else if (nch == 0xe834) {
						buf.append((char) 0xe8a5);
						i++;
					} else if (nch == 0xe83c) {
						buf.append((char) 0xe8a9);
						i++;
					} else if (nch == 0xe844) {
						buf.append((char) 0xe8ad);
						i++;
					} else if (nch == 0xe84b) {
						buf.append((char) 0xe8b1);
						i++;
					} else if (nch == 0xe84c) {
						buf.append((char) 0xea56);
						i++;
					} else if (nch == 0xe853) {
						buf.append((char) 0xe8b6);
						i++;
					} else if (nch == 0xe854) {
						buf.append((char) 0xea57);
						i++;
					} else if (nch == 0xe825) {
						buf.append((char) 0xe89c);
						i++;
					} else if (nch == 0xe82d) {
						buf.append((char) 0xe8a0);
						i++;
					} else if (nch == 0xe85d) {
						buf.append((char) 0xe8ba);
						i++;
					} else if (nch == 0xe837) {
						buf.append((char) 0xe8a4);
						i++;
					} else if (nch == 0xe83e) {
						buf.append((char) 0xe8a8);
						i++;
					} else if (nch == 0xe846) {
						buf.append((char) 0xe8ac);
						i++;
					} else if (nch == 0xe84e) {
						buf.append((char) 0xe8b0);
						i++;
					} else if (nch == 0xe84f) {
						buf.append((char) 0xea54);
						i++;
					} else if (nch == 0xe856) {
						buf.append((char) 0xe8b5);
						i++;
					} else if (nch == 0xe857) {
						buf.append((char) 0xea55);
						i++;
					} else
						buf.append(ch);
					break;
				// Medial code of 0x182B: the same set as 0xe872, consonant codes included.
				case 0xe89a:
					if (nch == 0xe823) {
						buf.append((char) 0xe89e);
						i++;
					} else if (nch == 0xe82c) {
						buf.append((char) 0xe8a2);
						i++;
					} else if (nch == 0xe85c) {
						buf.append((char) 0xe8bc);
						i++;
					} else if (nch == 0xe834) {
						buf.append((char) 0xe8a6);
						i++;
					} else if (nch == 0xe83c) {
						buf.append((char) 0xe8aa);
						i++;
					} else if (nch == 0xe844) {
						buf.append((char) 0xe8ae);
						i++;
					} else if (nch == 0xe84b) {
						buf.append((char) 0xe8b2);
						i++;
					} else if (nch == 0xe84c) {
						buf.append((char) 0xe9d3);
						i++;
					} else if (nch == 0xe853) {
						buf.append((char) 0xe8b7);
						i++;
					} else if (nch == 0xe854) {
						buf.append((char) 0xe9d4);
						i++;
					} else if (nch == 0xe825) {
						buf.append((char) 0xe89f);
						i++;
					} else if (nch == 0xe82d) {
						buf.append((char) 0xe8a3);
						i++;
					} else if (nch == 0xe85d) {
						buf.append((char) 0xe8bd);
						i++;
					} else if (nch == 0xe837) {
						buf.append((char) 0xe8a7);
						i++;
					} else if (nch == 0xe83e) {
						buf.append((char) 0xe8ab);
						i++;
					} else if (nch == 0xe846) {
						buf.append((char) 0xe8af);
						i++;
					} else if (nch == 0xe84e) {
						buf.append((char) 0xe8b3);
						i++;
					} else if (nch == 0xe84f) {
						buf.append((char) 0xe8b4);
						i++;
					} else if (nch == 0xe856) {
						buf.append((char) 0xe8b8);
						i++;
					} else if (nch == 0xe857) {
						buf.append((char) 0xe8b9);
						i++;
					} else if (nch == 0xe864) {
						buf.append((char) 0xe9f1);
						i++;
					} else if (nch == 0xe904) {
						buf.append((char) 0xe8be);
						i++;
					} else if (nch == 0xe908) {
						buf.append((char) 0xe8bf);
						i++;
					} else if (nch == 0xe8c4) {
						buf.append((char) 0xe9e8);
						i++;
					} else if (nch == 0xe8e5) {
						buf.append((char) 0xe9e9);
						i++;
					} else
						buf.append(ch);
					break;
				// The initial code of 0x182C merges only with medial and final codes of the vowels
				// 0x1821, 0x1822 and 0x1825–0x1827; a masculine vowel code after it is left alone.
				// Several results, such as 0xea0e for 0xe84c, are shared with the 0xe8e2 case.
				case 0xe8c2:
					if (nch == 0xe82c) {
						buf.append((char) 0xe8cb);
						i++;
					} else if (nch == 0xe834) {
						buf.append((char) 0xe8cf);
						i++;
					} else if (nch == 0xe85c) {
						buf.append((char) 0xe8dd);
						i++;
					} else if (nch == 0xe84b) {
						buf.append((char) 0xe8d3);
						i++;
					} else if (nch == 0xe84c) {
						buf.append((char) 0xea0e);
						i++;
					} else if (nch == 0xe853) {
						buf.append((char) 0xe8d8);
						i++;
					} else if (nch == 0xe854) {
						buf.append((char) 0xea13);
						i++;
					} else if (nch == 0xe82d) {
						buf.append((char) 0xe8ca);
						i++;
					} else if (nch == 0xe85d) {
						buf.append((char) 0xe8dc);
						i++;
					} else if (nch == 0xe837) {
						buf.append((char) 0xe8ce);
						i++;
					} else if (nch == 0xe84e) {
						buf.append((char) 0xe8d2);
						i++;
					} else if (nch == 0xe84f) {
						buf.append((char) 0xea0d);
						i++;
					} else if (nch == 0xe856) {
						buf.append((char) 0xe8d7);
						i++;
					} else if (nch == 0xe857) {
						buf.append((char) 0xea12);
						i++;
					} else
						buf.append(ch);
					break;
				// 0xe8c4 and 0xea04, the two medial codes of 0x182C, merge alike with the listed
				// feminine and neutral vowel codes. Unmerged, both come out as 0xe8c4, so 0xea04
				// followed by 0xe904 gives 0xe8c4 0xe904.
				case 0xe8c4: case 0xea04:
					if (nch == 0xe82c) {
						buf.append((char) 0xe8cc);
						i++;
					} else if (nch == 0xe85c) {
						buf.append((char) 0xe8de);
						i++;
					} else if (nch == 0xe834) {
						buf.append((char) 0xe8d0);
						i++;
					} else if (nch == 0xe84b) {
						buf.append((char) 0xe8d4);
						i++;
					} else if (nch == 0xe84c) {
						buf.append((char) 0xe9d5);
						i++;
					} else if (nch == 0xe853) {
						buf.append((char) 0xe8d9);
						i++;
					} else if (nch == 0xe854) {
						buf.append((char) 0xe9d6);
						i++;
					} else if (nch == 0xe82d) {
						buf.append((char) 0xe8cd);
						i++;
					} else if (nch == 0xe85d) {
						buf.append((char) 0xe8df);
						i++;
					} else if (nch == 0xe837) {
						buf.append((char) 0xe8d1);
						i++;
					} else if (nch == 0xe84e) {
						buf.append((char) 0xe8d5);
						i++;
					} else if (nch == 0xe84f) {
						buf.append((char) 0xe8d6);
						i++;
					} else if (nch == 0xe856) {
						buf.append((char) 0xe8da);
						i++;
					} else if (nch == 0xe857) {
						buf.append((char) 0xe8db);
						i++;
					} else
						buf.append((char) 0xe8c4);
					break;
				// 0xe8e2 is the initial code of 0x182D. If the next code is not a vowel, including
				// the ' ' past the end, it becomes 0xea03. If the next code is a vowel but merges
				// with nothing, 0xe8e2 stays as it is.
				case 0xe8e2:
					if (nch == 0xe82c) {
						buf.append((char) 0xe8eb);
						i++;
					} else if (nch == 0xe85c) {
						buf.append((char) 0xe8fd);
						i++;
					} else if (nch == 0xe834) {
						buf.append((char) 0xe8ef);
						i++;
					} else if (nch == 0xe84b) {
						buf.append((char) 0xe8f3);
						i++;
					} else if (nch == 0xe84c) {
						buf.append((char) 0xea0e);
						i++;
					} else if (nch == 0xe853) {
						buf.append((char) 0xe8f8);
						i++;
					} else if (nch == 0xe854) {
						buf.append((char) 0xea13);
						i++;
					} else if (nch == 0xe82d) {
						buf.append((char) 0xe8ea);
						i++;
					} else if (nch == 0xe85d) {
						buf.append((char) 0xe8fc);
						i++;
					} else if (nch == 0xe837) {
						buf.append((char) 0xe8ee);
						i++;
					} else if (nch == 0xe84e) {
						buf.append((char) 0xe8f2);
						i++;
					} else if (nch == 0xe84f) {
						buf.append((char) 0xea0d);
						i++;
					} else if (nch == 0xe856) {
						buf.append((char) 0xe8f7);
						i++;
					} else if (nch == 0xe857) {
						buf.append((char) 0xea12);
						i++;
					} else if (!isVowel(nch))
						buf.append((char) 0xea03);
					else
						buf.append(ch);
					break;
				// These are the medial codes of 0x182D. A following 0xe80e gives 0xe8e8 without
				// consuming it. When the next code is not a vowel, the two scans together cover
				// the whole segment, because the code at i is not in isFeminineVowel itself. Only a
				// segment holding some code of 0x1821 or 0x1825–0x1827 allows a merge with 0xe904,
				// 0xe864 or 0xe908; those three are in no vowel set, so they can reach this branch.
				// Without such a code, or when the next code is a vowel, the result is 0xe8e4 even
				// for 0xea1f.
				case 0xe8e4: case 0xea1f:
					if (nch == 0xe82c) {
						buf.append((char) 0xe8ec);
						i++;
					} else if (nch == 0xe834) {
						buf.append((char) 0xe8f0);
						i++;
					} else if (nch == 0xe85c) {
						buf.append((char) 0xe8fe);
						i++;
					} else if (nch == 0xe84b) {
						buf.append((char) 0xe8f4);
						i++;
					} else if (nch == 0xe84c) {
						buf.append((char) 0xe9d7);
						i++;
					} else if (nch == 0xe853) {
						buf.append((char) 0xe8f9);
						i++;
					} else if (nch == 0xe854) {
						buf.append((char) 0xe9d8);
						i++;
					} else if (nch == 0xe82d) {
						buf.append((char) 0xe8ed);
						i++;
					} else if (nch == 0xe85d) {
						buf.append((char) 0xe8ff);
						i++;
					} else if (nch == 0xe837) {
						buf.append((char) 0xe8f1);
						i++;
					} else if (nch == 0xe84e) {
						buf.append((char) 0xe8f5);
						i++;
					} else if (nch == 0xe84f) {
						buf.append((char) 0xe8f6);
						i++;
					} else if (nch == 0xe856) {
						buf.append((char) 0xe8fa);
						i++;
					} else if (nch == 0xe857) {
						buf.append((char) 0xe8fb);
						i++;
					} else if (nch == 0xe80e)
						buf.append((char) 0xe8e8);
					else if (!isVowel(nch)) {
						// Example: 0x1821 0x182D 0x182E shapes to 0xe82a 0xe8e4 0xe905; the
						// backward scan finds 0xe82a, and since 0xe905 is none of the three merge
						// codes the result is 0xe82a 0xea1f 0xe905. With a fourth letter 0x1820,
						// 0x182E is medial 0xe904 and the pair becomes 0xe900.
						boolean hasFeminineVowel = false;
						for (int p = i; p >= 0; p--) {
							if (isFeminineVowel(input.charAt(p))) {
								hasFeminineVowel = true;
								break;
							}
						}
						if (!hasFeminineVowel) {
							for (int p = i; p < len; p++) {
								if (isFeminineVowel(input.charAt(p))) {
									hasFeminineVowel = true;
									break;
								}
							}
						}
						// In this branch a next code that does not merge gives 0xea1f even when ch
						// was 0xe8e4, as with 0xe905 in the example above.
						if (hasFeminineVowel) {
							if (nch == 0xe904) {
								buf.append((char) 0xe900);
								i++;
							} else if (nch == 0xe864) {
								buf.append((char) 0xe9f2);
								i++;
							} else if (nch == 0xe908) {
								buf.append((char) 0xe901);
								i++;
							} else
								buf.append((char) 0xea1f);
						} else {
							buf.append((char) 0xe8e4);
						}
					} else {						
						buf.append((char) 0xe8e4);
					}
					break;
				// Plain final code of 0x182D. Unlike the medial case only codes up to this one are
				// scanned, so a feminine vowel code before it gives 0xe8e9, the code
				// convertLetters uses for a final 0x182D before 0x180c; e.g. 0xe82a 0xe8e7 becomes
				// 0xe82a 0xe8e9.
				case 0xe8e7:
					// The scan starts at i, whose code 0xe8e7 is not feminine, so only earlier
					// codes can set the flag.
					boolean hasEarlierFeminineVowel = false;
					for (int p = i; p >= 0; p--) {
						if (isFeminineVowel(input.charAt(p))) {
							hasEarlierFeminineVowel = true;
							break;
						}
					}
					if (hasEarlierFeminineVowel) {
						buf.append((char) 0xe8e9);
					} else {
						buf.append((char) 0xe8e7);
					}
					break;
				// 0xe8e5, the medial code of 0x182D before a masculine vowel, reverts to 0xe8e4
				// right after the plain medial codes of 0x1833 or 0x1830. This case never merges
				// 0xe8e5; after a medial code of 0x1829, 0x182A, 0x182B, 0x1839, 0x183A or 0x183B,
				// that case has already merged it and it is skipped.
				case 0xe8e5:
					if (lch == 0xe91c || lch == 0xe90c)
						buf.append((char) 0xe8e4);
					else
						buf.append((char) 0xe8e5);
					break;
				// A medial 0x182E followed by a medial 0x182E or 0x182F becomes one code. Pairs
				// are taken from the left: 0xe904 0xe904 0xe904 gives 0xe9e0 and then 0xe904, the
				// third code being handled alone.
				case 0xe904:
					if (nch == 0xe904) {
						buf.append((char) 0xe9e0);
						i++;
					} else if (nch == 0xe908) {
						buf.append((char) 0xe9e1);
						i++;
					} else
						buf.append((char) 0xe904);
					break;
				// Only a doubled medial 0x182F merges here; 0xe908 then 0xe904 stays as two codes.
				case 0xe908:
					if (nch == 0xe908) {
						buf.append((char) 0xe9e2);
						i++;
					} else
						buf.append((char) 0xe908);
					break;
				// The plain medial code of 0x1833 switches to 0xe91d, its 0x180b medial code, when
				// the next code is the plain medial or plain final code of any vowel
				// 0x1820–0x1827; nothing is consumed, so that vowel code is handled on the next
				// step.
				case 0xe91c:
					if (nch == 0xe823 || nch == 0xe825 || nch == 0xe82c || nch == 0xe82d
					    || nch == 0xe85c || nch == 0xe85d || nch == 0xe834 || nch == 0xe837
					    || nch == 0xe83c || nch == 0xe83e || nch == 0xe844 || nch == 0xe846
					    || nch == 0xe84b || nch == 0xe84e || nch == 0xe853 || nch == 0xe856)
						buf.append((char) 0xe91d);
					else
						buf.append((char) 0xe91c);
					break;
				// Initial code of 0x1839; same vowel set as 0xe871.
				case 0xe939:
					if (nch == 0xe823) {
						buf.append((char) 0xe93d);
						i++;
					} else if (nch == 0xe82c) {
						buf.append((char) 0xe941);
						i++;
					} else if (nch == 0xe85c) {
						buf.append((char) 0xe95b);
						i++;
					} else if (nch == 0xe834) {
						buf.append((char) 0xe945);
						i++;
					} else if (nch == 0xe83c) {
						buf.append((char) 0xe949);
						i++;
					} else if (nch == 0xe844) {
						buf.append((char) 0xe94d);
						i++;
					} else if (nch == 0xe84b) {
						buf.append((char) 0xe951);
						i++;
					} else if (nch == 0xe84c) {
						buf.append((char) 0xea62);
						i++;
					} else if (nch == 0xe853) {
						buf.append((char) 0xe956);
						i++;
					} else if (nch == 0xe854) {
						buf.append((char) 0xea63);
						i++;
					} else if (nch == 0xe825) {
						buf.append((char) 0xe93c);
						i++;
					} else if (nch == 0xe82d) {
						buf.append((char) 0xe940);
						i++;
					} else if (nch == 0xe85d) {
						buf.append((char) 0xe95a);
						i++;
					} else if (nch == 0xe837) {
						buf.append((char) 0xe944);
						i++;
					} else if (nch == 0xe83e) {
						buf.append((char) 0xe948);
						i++;
					} else if (nch == 0xe846) {
						buf.append((char) 0xe94c);
						i++;
					} else if (nch == 0xe84e) {
						buf.append((char) 0xe950);
						i++;
					} else if (nch == 0xe84f) {
						buf.append((char) 0xea60);
						i++;
					} else if (nch == 0xe856) {
						buf.append((char) 0xe955);
						i++;
					} else if (nch == 0xe857) {
						buf.append((char) 0xea61);
						i++;
					} else
						buf.append((char) 0xe939);
					break;
				// Medial code of 0x1839; same set as 0xe872, consonant codes included.
				case 0xe93a:
					if (nch == 0xe823) {
						buf.append((char) 0xe93e);
						i++;
					} else if (nch == 0xe82c) {
						buf.append((char) 0xe942);
						i++;
					} else if (nch == 0xe85c) {
						buf.append((char) 0xe95c);
						i++;
					} else if (nch == 0xe834) {
						buf.append((char) 0xe946);
						i++;
					} else if (nch == 0xe83c) {
						buf.append((char) 0xe94a);
						i++;
					} else if (nch == 0xe844) {
						buf.append((char) 0xe94e);
						i++;
					} else if (nch == 0xe84b) {
						buf.append((char) 0xe952);
						i++;
					} else if (nch == 0xe84c) {
						buf.append((char) 0xe9d9);
						i++;
					} else if (nch == 0xe853) {
						buf.append((char) 0xe957);
						i++;
					} else if (nch == 0xe854) {
						buf.append((char) 0xe9da);
						i++;
					} else if (nch == 0xe825) {
						buf.append((char) 0xe93f);
						i++;
					} else if (nch == 0xe82d) {
						buf.append((char) 0xe943);
						i++;
					} else if (nch == 0xe85d) {
						buf.append((char) 0xe95d);
						i++;
					} else if (nch == 0xe837) {
						buf.append((char) 0xe947);
						i++;
					} else if (nch == 0xe83e) {
						buf.append((char) 0xe94b);
						i++;
					} else if (nch == 0xe846) {
						buf.append((char) 0xe94f);
						i++;
					} else if (nch == 0xe84e) {
						buf.append((char) 0xe953);
						i++;
					} else if (nch == 0xe84f) {
						buf.append((char) 0xe954);
						i++;
					} else if (nch == 0xe856) {
						buf.append((char) 0xe958);
						i++;
					} else if (nch == 0xe857) {
						buf.append((char) 0xe959);
						i++;
					} else if (nch == 0xe864) {
						buf.append((char) 0xe9f3);
						i++;
					} else if (nch == 0xe904) {
						buf.append((char) 0xe95e);
						i++;
					} else if (nch == 0xe908) {
						buf.append((char) 0xe95f);
						i++;
					} else if (nch == 0xe8c4) {
						buf.append((char) 0xe9ea);
						i++;
					} else if (nch == 0xe8e5) {
						buf.append((char) 0xe9eb);
						i++;
					} else
						buf.append((char) 0xe93a);
					break;
				// Initial code of 0x183A; same vowel set as 0xe871.
				case 0xe961:
					if (nch == 0xe823) {
						buf.append((char) 0xe965);
						i++;
					} else if (nch == 0xe82c) {
						buf.append((char) 0xe969);
						i++;
					} else if (nch == 0xe85c) {
						buf.append((char) 0xe983);
						i++;
					} else if (nch == 0xe834) {
						buf.append((char) 0xe96d);
						i++;
					} else if (nch == 0xe83c) {
						buf.append((char) 0xe971);
						i++;
					} else if (nch == 0xe844) {
						buf.append((char) 0xe975);
						i++;
					} else if (nch == 0xe84b) {
						buf.append((char) 0xe979);
						i++;
					} else if (nch == 0xe84c) {
						buf.append((char) 0xea66);
						i++;
					} else if (nch == 0xe853) {
						buf.append((char) 0xe97e);
						i++;
					} else if (nch == 0xe854) {
						buf.append((char) 0xea67);
						i++;
					} else if (nch == 0xe825) {
						buf.append((char) 0xe964);
						i++;
					} else if (nch == 0xe82d) {
						buf.append((char) 0xe968);
						i++;
					} else if (nch == 0xe85d) {
						buf.append((char) 0xe982);
						i++;
					} else if (nch == 0xe837) {
						buf.append((char) 0xe96c);
						i++;
					} else if (nch == 0xe83e) {
						buf.append((char) 0xe970);
						i++;
					} else if (nch == 0xe846) {
						buf.append((char) 0xe974);
						i++;
					} else if (nch == 0xe84e) {
						buf.append((char) 0xe978);
						i++;
					} else if (nch == 0xe84f) {
						buf.append((char) 0xea64);
						i++;
					} else if (nch == 0xe856) {
						buf.append((char) 0xe97d);
						i++;
					} else if (nch == 0xe857) {
						buf.append((char) 0xea65);
						i++;
					} else
						buf.append((char) 0xe961);
					break;
				// Medial code of 0x183A; same set as 0xe872, consonant codes included.
				case 0xe962:
					if (nch == 0xe823) {
						buf.append((char) 0xe966);
						i++;
					} else if (nch == 0xe82c) {
						buf.append((char) 0xe96a);
						i++;
					} else if (nch == 0xe85c) {
						buf.append((char) 0xe984);
						i++;
					} else if (nch == 0xe834) {
						buf.append((char) 0xe96e);
						i++;
					} else if (nch == 0xe83c) {
						buf.append((char) 0xe972);
						i++;
					} else if (nch == 0xe844) {
						buf.append((char) 0xe976);
						i++;
					} else if (nch == 0xe84b) {
						buf.append((char) 0xe97a);
						i++;
					} else if (nch == 0xe84c) {
						buf.append((char) 0xe9db);
						i++;
					} else if (nch == 0xe853) {
						buf.append((char) 0xe97f);
						i++;
					} else if (nch == 0xe854) {
						buf.append((char) 0xe9dc);
						i++;
					} else if (nch == 0xe825) {
						buf.append((char) 0xe967);
						i++;
					} else if (nch == 0xe82d) {
						buf.append((char) 0xe96b);
						i++;
					} else if (nch == 0xe85d) {
						buf.append((char) 0xe985);
						i++;
					} else if (nch == 0xe837) {
						buf.append((char) 0xe96f);
						i++;
					} else if (nch == 0xe83e) {
						buf.append((char) 0xe973);
						i++;
					} else if (nch == 0xe846) {
						buf.append((char) 0xe977);
						i++;
					} else if (nch == 0xe84e) {
						buf.append((char) 0xe97b);
						i++;
					} else if (nch == 0xe84f) {
						buf.append((char) 0xe97c);
						i++;
					} else if (nch == 0xe856) {
						buf.append((char) 0xe980);
						i++;
					} else if (nch == 0xe857) {
						buf.append((char) 0xe981);
						i++;
					} else if (nch == 0xe864) {
						buf.append((char) 0xe9f4);
						i++;
					} else if (nch == 0xe904) {
						buf.append((char) 0xe986);
						i++;
					} else if (nch == 0xe908) {
						buf.append((char) 0xe987);
						i++;
					} else if (nch == 0xe8c4) {
						buf.append((char) 0xe9ec);
						i++;
					} else if (nch == 0xe8e5) {
						buf.append((char) 0xe9ed);
						i++;
					} else
						buf.append((char) 0xe962);
					break;
				// Initial code of 0x183B; same vowel set as 0xe871.
				case 0xe989:
					if (nch == 0xe823) {
						buf.append((char) 0xe98d);
						i++;
					} else if (nch == 0xe82c) {
						buf.append((char) 0xe991);
						i++;
					} else if (nch == 0xe85c) {
						buf.append((char) 0xe9ab);
						i++;
					} else if (nch == 0xe834) {
						buf.append((char) 0xe995);
						i++;
					} else if (nch == 0xe83c) {
						buf.append((char) 0xe999);
						i++;
					} else if (nch == 0xe844) {
						buf.append((char) 0xe99d);
						i++;
					} else if (nch == 0xe84b) {
						buf.append((char) 0xe9a1);
						i++;
					} else if (nch == 0xe84c) {
						buf.append((char) 0xea6a);
						i++;
					} else if (nch == 0xe853) {
						buf.append((char) 0xe9a6);
						i++;
					} else if (nch == 0xe854) {
						buf.append((char) 0xea6b);
						i++;
					} else if (nch == 0xe825) {
						buf.append((char) 0xe98c);
						i++;
					} else if (nch == 0xe82d) {
						buf.append((char) 0xe990);
						i++;
					} else if (nch == 0xe85d) {
						buf.append((char) 0xe9aa);
						i++;
					} else if (nch == 0xe837) {
						buf.append((char) 0xe994);
						i++;
					} else if (nch == 0xe83e) {
						buf.append((char) 0xe998);
						i++;
					} else if (nch == 0xe846) {
						buf.append((char) 0xe99c);
						i++;
					} else if (nch == 0xe84e) {
						buf.append((char) 0xe9a0);
						i++;
					} else if (nch == 0xe84f) {
						buf.append((char) 0xea68);
						i++;
					} else if (nch == 0xe856) {
						buf.append((char) 0xe9a5);
						i++;
					} else if (nch == 0xe857) {
						buf.append((char) 0xea69);
						i++;
					} else
						buf.append((char) 0xe989);
					break;
				// Medial code of 0x183B; same set as 0xe872, consonant codes included.
				case 0xe98a:
					if (nch == 0xe823) {
						buf.append((char) 0xe98e);
						i++;
					} else if (nch == 0xe82c) {
						buf.append((char) 0xe992);
						i++;
					} else if (nch == 0xe85c) {
						buf.append((char) 0xe9ac);
						i++;
					} else if (nch == 0xe834) {
						buf.append((char) 0xe996);
						i++;
					} else if (nch == 0xe83c) {
						buf.append((char) 0xe99a);
						i++;
					} else if (nch == 0xe844) {
						buf.append((char) 0xe99e);
						i++;
					} else if (nch == 0xe84b) {
						buf.append((char) 0xe9a2);
						i++;
					} else if (nch == 0xe84c) {
						buf.append((char) 0xe9dd);
						i++;
					} else if (nch == 0xe853) {
						buf.append((char) 0xe9a7);
						i++;
					} else if (nch == 0xe854) {
						buf.append((char) 0xe9de);
						i++;
					} else if (nch == 0xe825) {
						buf.append((char) 0xe98f);
						i++;
					} else if (nch == 0xe82d) {
						buf.append((char) 0xe993);
						i++;
					} else if (nch == 0xe85d) {
						buf.append((char) 0xe9ad);
						i++;
					} else if (nch == 0xe837) {
						buf.append((char) 0xe997);
						i++;
					} else if (nch == 0xe83e) {
						buf.append((char) 0xe99b);
						i++;
					} else if (nch == 0xe846) {
						buf.append((char) 0xe99f);
						i++;
					} else if (nch == 0xe84e) {
						buf.append((char) 0xe9a3);
						i++;
					} else if (nch == 0xe84f) {
						buf.append((char) 0xe9a4);
						i++;
					} else if (nch == 0xe856) {
						buf.append((char) 0xe9a8);
						i++;
					} else if (nch == 0xe857) {
						buf.append((char) 0xe9a9);
						i++;
					} else if (nch == 0xe864) {
						buf.append((char) 0xe9f5);
						i++;
					} else if (nch == 0xe904) {
						buf.append((char) 0xe9ae);
						i++;
					} else if (nch == 0xe908) {
						buf.append((char) 0xe9af);
						i++;
					} else if (nch == 0xe8c4) {
						buf.append((char) 0xe9ee);
						i++;
					} else if (nch == 0xe8e5) {
						buf.append((char) 0xe9ef);
						i++;
					} else
						buf.append((char) 0xe98a);
					break;
				// Other codes, including 0x200d and every code without a case above, are copied
				// unchanged.
				default:
					buf.append(ch);
			}			
		}
		return buf.toString();
	}
	/**
	 * The masculine vowels: the raw letters 0x1820, 0x1823 and 0x1824 plus every code
	 * convertLetters emits for them in any form. Raw letters are included because isVowel is
	 * called on input chars in convertLetters and on output codes in applyLigatures.
	 */
	private static boolean isMasculineVowel(char ch) 
	{
		return 
			(ch == 0x1820 || ch == 0x1823 || ch == 0x1824) ||
			(ch == 0xe820 || ch == 0xe821 || ch == 0xe822 || ch == 0xea21
			  || ch == 0xe823
			  || ch == 0xe824 || ch == 0xe825
			  || ch == 0xe826 || ch == 0xe827
			  || ch == 0xe840 || ch == 0xe841
			  || ch == 0xe842 || ch == 0xe843
			  || ch == 0xe844 || ch == 0xe845
			  || ch == 0xe846 || ch == 0xe847
			  || ch == 0xe838 || ch == 0xe839
			  || ch == 0xe83a || ch == 0xe83b
			  || ch == 0xe83c || ch == 0xe83d
			  || ch == 0xe83e || ch == 0xe83f);
	}

	/**
	 * The feminine vowels: the raw letters 0x1821 and 0x1825–0x1827 plus every code convertLetters
	 * emits for them in any form. So the scans in applyLigatures that use it ask whether one of those letters
	 * appears anywhere in the segment.
	 */
	private static boolean isFeminineVowel(char ch) 
	{
		return 
			(ch == 0x1821 || ch == 0x1825 || ch == 0x1826 || ch == 0x1827) ||			
			(ch == 0xe828 || ch == 0xe829 || ch == 0xe82a || ch == 0xe82b
			|| ch == 0xe82c
			|| ch == 0xe82d || ch == 0xe82e || ch == 0xe82f
			|| ch == 0xe848 || ch == 0xe849 
			|| ch == 0xe84a || ch == 0xea20 || ch == 0xe84b
			|| ch == 0xe84c || ch == 0xe84d 
			|| ch == 0xe84e || ch == 0xe84f
			|| ch == 0xe850 || ch == 0xe85f
			|| ch == 0xe851 || ch == 0xe852
			|| ch == 0xe85e || ch == 0xe853
			|| ch == 0xe854 || ch == 0xe855
			|| ch == 0xe856 || ch == 0xe857
			|| ch == 0xe858 || ch == 0xe859
			|| ch == 0xe85a || ch == 0xe85b
			|| ch == 0xe85c || ch == 0xe85d);
	}

	/**
	 * The neutral vowel: 0x1822 and all eight codes convertLetters emits for it, whatever the
	 * position.
	 */
	private static boolean isNeutralVowel(char ch) 
	{
		return 
			(ch == 0x1822) ||			
			(ch == 0xe830 || ch == 0xe831 || ch == 0xe832 || ch == 0xe833 
			|| ch == 0xe834 || ch == 0xe835 || ch == 0xe836 || ch == 0xe837);
	}
}
