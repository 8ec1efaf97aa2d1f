/*
 * Looks up candidate words in a SQLite dictionary shipped as an asset, whose columns hold text in
 * a shifted encoding. encodeKey converts the typed key into that form, searchWords runs one of
 * three queries, and decodeKey turns each result back. A key starting with U+202F matches words by
 * the type getWordType gives the previous word. A key of U+200D asks for words that follow the
 * previous word. Any other key runs a prefix search that also tries the expandCodes variant. Each
 * search opens the readable database and closes it before returning.
 */
package com.dorrorel.android.softkeyboard;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 词库类
 */
public class WordDictionary extends SQLiteAssetHelper {

    /**
     * Opens the asset database databases/D0100001.dat through SQLiteAssetHelper with version 3; an
     * installed copy below version 2 is replaced by the asset. Every query below goes through this
     * helper's getReadableDatabase.
     */
    public WordDictionary(Context context) {
        super(context, "D0100001.dat", null, 3);
        setForcedUpgrade(2);
    }

    /*
     * 将真实的单词按一定的规则编码：先把字母换成拉丁字母或数字，再把每个字符加4
     */
    private String encodeKey(String key) {
        // First pass: each listed code point becomes one or two ASCII characters, and any other
        // character is copied unchanged, so the mapped string can be longer than the key; for
        // example, 0x1827 becomes "e5".
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < key.length(); i++) {
            char c = key.charAt(i);
            if (c == 0x180A) {
                builder.append("0");
            } else if (c == 0x180B) {
                builder.append("1");
            } else if (c == 0x180C) {
                builder.append("2");
            } else if (c == 0x180D) {
                builder.append("3");
            } else if (c == 0x180E) {
                builder.append("4");
            } else if (c == 0x1820) {
                builder.append("a");
            } else if (c == 0x1821) {
                builder.append("e");
            } else if (c == 0x1822) {
                builder.append("i");
            } else if (c == 0x1823) {
                builder.append("q");
            } else if (c == 0x1824) {
                builder.append("v");
            } else if (c == 0x1825) {
                builder.append("o");
            } else if (c == 0x1826) {
                builder.append("u");
            } else if (c == 0x1827) {
                builder.append("e5");
            } else if (c == 0x1828) {
                builder.append("n");
            } else if (c == 0x1829) {
                builder.append("n5");
            } else if (c == 0x182A) {
                builder.append("b");
            } else if (c == 0x182B) {
                builder.append("p");
            } else if (c == 0x182C) {
                builder.append("h");
            } else if (c == 0x182D) {
                builder.append("g");
            } else if (c == 0x182E) {
                builder.append("m");
            } else if (c == 0x182F) {
                builder.append("l");
            } else if (c == 0x1830) {
                builder.append("s");
            } else if (c == 0x1831) {
                builder.append("x");
            } else if (c == 0x1832) {
                builder.append("t");
            } else if (c == 0x1833) {
                builder.append("d");
            } else if (c == 0x1834) {
                builder.append("c");
            } else if (c == 0x1835) {
                builder.append("j");
            } else if (c == 0x1836) {
                builder.append("y");
            } else if (c == 0x1837) {
                builder.append("r");
            } else if (c == 0x1838) {
                builder.append("w");
            } else if (c == 0x1839) {
                builder.append("f");
            } else if (c == 0x183A) {
                builder.append("k");
            } else if (c == 0x183B) {
                builder.append("k5");
            } else if (c == 0x183C) {
                builder.append("c5");
            } else if (c == 0x183D) {
                builder.append("z");
            } else if (c == 0x183E) {
                builder.append("h5");
            } else if (c == 0x183F) {
                builder.append("r5");
            } else if (c == 0x1840) {
                builder.append("l5");
            } else if (c == 0x1841) {
                builder.append("z5");
            } else if (c == 0x1842) {
                builder.append("q5");
            } else if (c == 0x202F) {
                builder.append("6");
            } else {
                builder.append(c);
            }

        }
        // Second pass adds 4 to every char, mapped or copied: "a" becomes "e", "e5" becomes "i9",
        // "0" becomes "4" and a space (0x20) becomes "$" (0x24). Stored values must use the same
        // shift for the BETWEEN and LIKE comparisons to match.
        StringBuilder shifted = new StringBuilder();
        for (int i = 0; i < builder.length(); i++) {
            int asc = builder.charAt(i);
            asc = asc + 4;
            shifted.append((char) asc);
        }
        return shifted.toString();
    }

    /*
     * 将词库中的key解码为真实的单词
     */
    private String decodeKey(String key) {
        // Reverses encodeKey: each char is shifted back by 4 and mapped to its code point. For
        // letters that encodeKey can emit with a trailing 5, the next char decides between the two
        // forms.
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < key.length(); i++) {
            char c = (char) (key.charAt(i) - 4);
            // At the last char, c2 stays a space, so a final e, q, n, h, l, c, r, k or z always
            // takes its single-letter form.
            char c2 = ' ';
            if (i < key.length() - 1)
                c2 = (char) (key.charAt(i + 1) - 4);
            if (c == '0') {
                builder.append((char) 0x180A);
            } else if (c == '1') {
                builder.append((char) 0x180B);
            } else if (c == '2') {
                builder.append((char) 0x180C);
            } else if (c == '3') {
                builder.append((char) 0x180D);
            } else if (c == '4') {
                builder.append((char) 0x180E);
            } else if (c == 'a') {
                builder.append((char) 0x1820);
            } else if (c == 'e') {
                // Example: stored "i9" shifts back to 'e' then '5', so 0x1827 is appended and i++
                // skips the '5'; a stored "i" alone gives 0x1821.
                if (c2 == '5') {
                    builder.append((char) 0x1827);
                    i++;
                } else {
                    builder.append((char) 0x1821);
                }
            } else if (c == 'i') {
                builder.append((char) 0x1822);
            } else if (c == 'q') {
                if (c2 == '5') {
                    builder.append((char) 0x1842);
                    i++;
                } else {
                    builder.append((char) 0x1823);
                }
            } else if (c == 'v') {
                builder.append((char) 0x1824);
            } else if (c == 'o') {
                builder.append((char) 0x1825);
            } else if (c == 'u') {
                builder.append((char) 0x1826);
            } else if (c == 'n') {
                if (c2 == '5') {
                    builder.append((char) 0x1829);
                    i++;
                } else {
                    builder.append((char) 0x1828);
                }
            } else if (c == 'b') {
                builder.append((char) 0x182A);
            } else if (c == 'p') {
                builder.append((char) 0x182B);
            } else if (c == 'h') {
                if (c2 == '5') {
                    builder.append((char) 0x183E);
                    i++;
                } else {
                    builder.append((char) 0x182C);
                }
            } else if (c == 'g') {
                builder.append((char) 0x182D);
            } else if (c == 'm') {
                builder.append((char) 0x182E);
            } else if (c == 'l') {
                if (c2 == '5') {
                    builder.append((char) 0x1840);
                    i++;
                } else {
                    builder.append((char) 0x182F);
                }
            } else if (c == 's') {
                builder.append((char) 0x1830);
            } else if (c == 'x') {
                builder.append((char) 0x1831);
            } else if (c == 't') {
                builder.append((char) 0x1832);
            } else if (c == 'd') {
                builder.append((char) 0x1833);
            } else if (c == 'c') {
                if (c2 == '5') {
                    builder.append((char) 0x183C);
                    i++;
                } else {
                    builder.append((char) 0x1834);
                }
            } else if (c == 'j') {
                builder.append((char) 0x1835);
            } else if (c == 'y') {
                builder.append((char) 0x1836);
            } else if (c == 'r') {
                if (c2 == '5') {
                    builder.append((char) 0x183F);
                    i++;
                } else {
                    builder.append((char) 0x1837);
                }
            } else if (c == 'w') {
                builder.append((char) 0x1838);
            } else if (c == 'f') {
                builder.append((char) 0x1839);
            } else if (c == 'k') {
                if (c2 == '5') {
                    builder.append((char) 0x183B);
                    i++;
                } else {
                    builder.append((char) 0x183A);
                }
            } else if (c == 'z') {
                if (c2 == '5') {
                    builder.append((char) 0x1841);
                    i++;
                } else {
                    builder.append((char) 0x183D);
                }
            } else if (c == '6') {
                builder.append((char) 0x202F);
            } else {
                // Any char outside the table, including one that encodeKey copied through
                // unchanged, comes back as a space, so such characters do not survive a round
                // trip.
                builder.append(" ");
            }

        }
        return builder.toString();
    }

    /*
     * 去掉 0-4 的字符，并把部分字母替换为同形的字母
     */
    private String expandCodes(String code) {
        // Builds a looser form of the raw key for the fourth key range in searchWords. It works on
        // code points, so its result still has to go through encodeKey.
        StringBuilder builder = new StringBuilder();
        int len = code.length();
        for (int i = 0; i < len; i++) {
            char c = code.charAt(i);
            char c2 = ' ';
            // The lookahead reads the original next char, not its folded form: 0x182C followed by
            // 0x1825 becomes 0x182D then 0x1826, and a final 0x182C is kept because c2 stays a
            // space.
            if (i < len - 1) {
                c2 = code.charAt(i + 1);
            }

            if (c == 0x180A || c == 0x180B || c == 0x180C || c == 0x180D
                    || c == 0x180E) { // 0-4
                continue;
            } else if (c == 0x1823) { // q->v
                builder.append((char) 0x1824);
            } else if (c == 0x1825) { // o->u
                builder.append((char) 0x1826);
            } else if (c == 0x1829) { // n5->n
                builder.append((char) 0x1828);
            } else if (c == 0x182C) { // h->g（后面是 e、i、o、u、e5 时）
                if (c2 == 0x1821 || c2 == 0x1822 || c2 == 0x1825
                        || c2 == 0x1826 || c2 == 0x1827) {
                    builder.append((char) 0x182D);
                } else {
                    builder.append((char) 0x182C);
                }
            } else if (c == 0x1832) { // t->d
                builder.append((char) 0x1833);
            } else {
                builder.append(c);
            }
        }
        return builder.toString();
    }

    /*
     * 此方法返回单词的分类：11-14、21-24 或 30
     */
    int getWordType(String word) {
        // The result is a tens value from the vowel group found last in the word (10 or 20) plus a
        // units digit from the final letter (1 to 4). It is 30 when no grouped vowel is found,
        // including for null or empty input.
        int wordType = 30;

        if (word == null || word.length() <= 0)
            return 30;

        int len = word.length();

        // Scanning backwards, the first char in {0x1820, 0x1823, 0x1824} gives 10 and the first in
        // {0x1821, 0x1825, 0x1826, 0x1827} gives 20. 0x1822 and all other chars are skipped, so a
        // word whose only vowel is 0x1822 stays 30.
        for (int i = len - 1; i >= 0; i--) {
            char c = word.charAt(i);
            if (c == 0x1820 || c == 0x1823 || c == 0x1824) {
                wordType = 10;
                break;
            } else if (c == 0x1821 || c == 0x1825 || c == 0x1826
                    || c == 0x1827) {
                wordType = 20;
                break;
            }
        }
        if (wordType != 30) {
            char c = word.charAt(len - 1);
            // One trailing separator is stepped over to reach the letter before it. When wordType
            // is not 30, a grouped vowel lies before any trailing separator, so len is at least 2
            // here and charAt(len - 2) is in range.
            if (c == ' ' || c == 0x180A || c == 0x180B || c == 0x180C
                    || c == 0x180D || c == 0x180E || c == 0x200C
                    || c == 0x200D || c == 0x202F) {
                c = word.charAt(len - 2);
            }
            // Units digit: a vowel, including 0x1822, adds 1; 0x1828 adds 2; one of 0x182A,
            // 0x182D, 0x1830, 0x1833 or 0x1837 adds 3; anything else adds 4. Example: 0x1821 then
            // 0x1828 gives 20 + 2 = 22, and 0x1820 then 0x1832 gives 10 + 4 = 14.
            if (!(c == 0x1820 /* a */
                    || c == 0x1821 /* e */|| c == 0x1822 /* i */
                    || c == 0x1823 /* q */|| c == 0x1824 /* v */
                    || c == 0x1825 /* o */|| c == 0x1826 /* u */
                    || c == 0x1827 /* e5 */)) {
                if (c == 0x1828) { // n
                    wordType += 2;
                } else {
                    if (!(c == 0x182A /* b */
                            || c == 0x182D /* g */
                            || c == 0x1830 /* s */|| c == 0x1833 /* d */
                            || c == 0x1837 /* r */)) {
                        wordType += 4;
                    } else {
                        wordType += 3;
                    }
                }
            } else {
                wordType += 1;
            }
        }
        return wordType;
    }

    /*
     * 根据链接键和单词键来查询词库，返回单词列表，继词查询为链接键以特殊字符，单词查询时为用户输入的单词前缀
     * 注意：此处的links代表上一个输入的词，而key代表用户当前输入
     */
    public List searchWords(String links, String key) {

        // A readable database is fetched on every call and closed at the end, after the cursor.
        SQLiteDatabase database = getReadableDatabase();
        StringBuilder query = new StringBuilder();
        List<String> args = new ArrayList<String>();
        String encodedKey = encodeKey(key);
        // Suffix mode handles keys of at most 3 chars that begin with U+202F. linkType, an int
        // from getWordType, is concatenated into the SQL, and a row matches when any of its nine
        // word_type columns equals it; for a previous word of type 22, only rows with some
        // word_typeNN = 22 qualify.
        if (key.startsWith("\u202F") && key.length() <= 3) {
            int linkType = getWordType(links);
            query.append("SELECT word FROM dagabvri WHERE ( ");
            query.append("    word_type11 = " + linkType);
            query.append(" OR word_type12 = " + linkType);
            query.append(" OR word_type13 = " + linkType);
            query.append(" OR word_type14 = " + linkType);
            query.append(" OR word_type21 = " + linkType);
            query.append(" OR word_type22 = " + linkType);
            query.append(" OR word_type23 = " + linkType);
            query.append(" OR word_type24 = " + linkType);
            query.append(" OR word_type30 = " + linkType);
            query.append(" ) ");
            query.append(" AND word LIKE ?");
            // encodedKey still holds the encoded U+202F, so the LIKE prefix keeps it.
            args.add(encodedKey + "%");
            // Like the other two modes, the most frequent come first.
            query.append(" ORDER BY frequency_user desc, frequency desc, word LIMIT ");
            query.append(100);
        } else if (key.equals("\u200D")) {
            query
                    .append("SELECT wordnext AS word FROM association ");
            query.append("WHERE word = ?");
            args.add(encodeKey(links));
            query.append(" ORDER BY frequency_user desc, frequency desc, wordnext ");
            query.append("LIMIT ");
            query.append(100);
        } else {

            query.append("SELECT word ");
            query.append("FROM ");
            // Key length counts raw chars: keys of 1 or 2 chars search the word_base table, and
            // longer keys search the word table.
            if (key.length() > 2) {
                query.append("word");
            } else {
                query.append("word_base");
            }
            // Each pair bounds an inclusive range from encodedKey to encodedKey followed by U+FFFF,
            // which sorts above every encoded character. The ranges are tested against word, key and
            // key_short.
            query.append(" WHERE ( word BETWEEN ? AND ? ");
            args.add(encodedKey);
            args.add(encodedKey + "\uFFFF");
            query.append("OR key BETWEEN ? AND ? ");
            args.add(encodedKey);
            args.add(encodedKey + "\uFFFF");
            query.append("OR key_short BETWEEN ? AND ? ");
            args.add(encodedKey);
            args.add(encodedKey + "\uFFFF");
            // The fourth range matches key against the expandCodes form, so input that uses the
            // variant letters expandCodes folds, or that carries 0x180A to 0x180E, still reaches
            // rows whose key starts with the folded form.
            query.append("OR key BETWEEN ? AND ? ");
            args.add(encodeKey(expandCodes(key)));
            args.add(encodeKey(expandCodes(key)) + "\uFFFF");
            query.append(") ");
            query.append(" ORDER BY ");
            query
                    .append("frequency_user desc, frequency desc, word LIMIT ");
            query.append(100);
        }
        List words = new ArrayList();

        // Arguments are bound in the order they were added, which matches the order of the ?
        // placeholders in each mode.
        Cursor cursor = database.rawQuery(query.toString(), args.toArray(new String[args.size()]));
        try {
            while (cursor.moveToNext()) {
                String word = cursor.getString(cursor.getColumnIndex("word"));
                // Each stored word is decoded before it is returned, so callers get code points
                // rather than the shifted form.
                words.add(decodeKey(word));
            }
        } finally {
            cursor.close();
        }
        database.close();
        return words;
    }
}
