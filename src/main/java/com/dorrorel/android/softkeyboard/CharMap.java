package com.dorrorel.android.softkeyboard;

import java.util.HashMap;

/**
 * The map MongolianConverter keeps its whole-part replacements in, keyed by the part.
 */
class CharMap extends HashMap
{
}
