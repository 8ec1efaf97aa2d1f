package com.dorrorel.android.softkeyboard;

import android.graphics.Typeface;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.InputType;
import android.text.method.MetaKeyKeyListener;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;

import java.util.ArrayList;
import java.util.List;

/**
 * SoftKeyboard - IME with word suggestions shown in a candidate view.
 */
public class SoftKeyboard extends InputMethodService implements KeyboardView.OnKeyboardActionListener {

	private LatinKeyboardView keyboardView;
	private CandidateView candidateView;
	private StringBuilder composingText = new StringBuilder();

	private CustomKeyboard currentKeyboard;
	private CustomKeyboard qwertyKeyboard;
	private CustomKeyboard qwertyShiftKeyboard;
	private CustomKeyboard symbolsKeyboard;
	private CustomKeyboard symbolsShiftKeyboard;

	
	private InputMethodManager inputMethodManager;
	private WordDictionary dictionary;
	
	private String previousText;
	private List suggestions;
	
	private boolean predicting;

	private String wordSeparators;

	private int lastMaxWidth;

	private long metaState;
	
	/**
	 * Word characters extend the composing text while predicting. Any other code first commits the
	 * pending word and then commits the character itself at the cursor.
	 */
	private void handleCharacter(int primaryCode, int[] keyCodes) {
		if (isInputViewShown() && keyboardView.isShifted()) {
			// Upper-casing applies only while the input view is shown and shifted.
			primaryCode = Character.toUpperCase(primaryCode);
		}
		if (isWordCharacter(primaryCode) && predicting) {
			if (composingText.length() > 0) {
				if (composingText.charAt(0) == '\u200d') {
					// a leading joiner only marks the end of the previous word, drop it
					composingText.setLength(0);
				}
			}
			composingText.append((char) primaryCode);
			
			updateShiftState(getCurrentInputEditorInfo());
			updateCandidates();
		} else {
			if (composingText.length() > 0) {
				getCurrentInputConnection().commitText(composingText, composingText.length());
				// Key press has committed a word.
				if (composingText.toString().startsWith("\u202f")){
					// A word led by U+202F continues the previous one, so it is appended to
					// previousText instead of replacing it; previousText is the context for
					// dictionary searches.
					previousText += composingText.toString();
				} else {
					previousText = composingText.toString();
					
				}
				composingText.setLength(0);
				if (candidateView != null) {
					candidateView.clearSuggestions();
				}
				updateShiftState(getCurrentInputEditorInfo());
				updateCandidates();
				
				//clean composing text anyway
				composingText.setLength(0);
			}
			// otherwise, just append character in the current cursor location
			getCurrentInputConnection().commitText(String.valueOf((char) primaryCode), 1);
		}
	}

	/**
	 * Acts only while the unshifted alphabet layout is on the view, and there it always clears
	 * shift. A null editor returns early.
	 */
	private void updateShiftState(EditorInfo editorInfo) {
		if (editorInfo == null) {
			return;
		}
		if (keyboardView != null && qwertyKeyboard == keyboardView.getKeyboard()) {			
			int caps = 0;
			EditorInfo ei = getCurrentInputEditorInfo();
			if (ei != null && ei.inputType != EditorInfo.TYPE_NULL) {
				caps = getCurrentInputConnection().getCursorCapsMode(editorInfo.inputType);
			}
			keyboardView.setShifted(false);
		}
	}
	
	/**
	 * Commits and clears the composing text, then refreshes the candidates; with nothing composed
	 * it does nothing.
	 */
	private void commitComposing(InputConnection ic) {
		if (composingText.length() > 0) {
			ic.commitText(composingText, composingText.length());
			composingText.setLength(0);
			updateCandidates();
		}
	}

	/**
	 * Turns a hardware key into a character using the tracked meta state, folding a dead-key
	 * accent into the next character. Returns false when no character maps or there is no
	 * connection, so the caller falls back to default handling.
	 */
	private boolean handleUnicodeKey(int keyCode, KeyEvent event) {
        // Convert key to unicode character using a hack
    	metaState = MetaKeyKeyListener.handleKeyDown(metaState, keyCode, event);
    	int c = event.getUnicodeChar(
    			MetaKeyKeyListener.getMetaState(metaState));
    	// Clears one-shot meta keys once they have applied to this press.
    	metaState = MetaKeyKeyListener.adjustMetaAfterKeypress(metaState);

    	InputConnection ic = getCurrentInputConnection();
    	if (c == 0 || ic == null) {
    		return false;
    	}

    	// A dead key reports its accent with the COMBINING_ACCENT flag set; the mask keeps only
    	// the accent code point.
    	if ((c & KeyCharacterMap.COMBINING_ACCENT) != 0) {
    		c = c & KeyCharacterMap.COMBINING_ACCENT_MASK;
    	}

    	// If the last composed character combines with c, the pair is replaced by the single
    	// composed character.
    	if (composingText.length() > 0) {
    		char accent = composingText.charAt(composingText.length() -1 );
    		int composed = KeyEvent.getDeadChar(accent, c);

    		if (composed != 0) {
    			c = composed;
    			composingText.setLength(composingText.length()-1);
    		}
    	}

    	// Routed through onKey so hardware input follows the same word and separator rules as soft
    	// keys.
    	onKey(c, null);

    	return true;
    }
	
	
	/**
	 * Refreshes the candidate list from the composing text.
	 */
	private void updateCandidates() {
		if (composingText.length() > 0) {
			// clean list of suggestions
			suggestions.clear();
			// where search magic happens :)
			suggestions = dictionary.searchWords(previousText, composingText.toString());
			// update words for candidate view
			suggestions.add(0, composingText.toString());
			// Only the displayed copies go through MongolianConverter. suggestions keeps the
			// unconverted words at the same indexes, and those are what pickSuggestionAt commits.
			List list = new ArrayList();
			for(int i=0;i<suggestions.size();i++){
				list.add(MongolianConverter.convert((String) suggestions.get(i)));
			}
			setSuggestions(list, true, true);
		} else {
			// A null list empties the candidate view without hiding the strip.
			setSuggestions(null, false, false);
		}
	}
	
	/**
	 * Removes the last composed character, or sends a delete key when
	 * nothing is being composed.
	 */
	private void handleBackspace() {
		final int length = composingText.length();
		// Composed characters are not in the editor until a word ends, so backspace edits only the
		// buffer. A delete key reaches the editor only when nothing is composed.
		if (length > 1) {
			composingText.delete(length - 1, length);
			updateCandidates();
		} else if (length > 0) {
			composingText.setLength(0);
			getCurrentInputConnection().commitText("", 0);
			updateCandidates();
		} else {
			sendKeyDownUp(KeyEvent.KEYCODE_DEL);
		}
		updateShiftState(getCurrentInputEditorInfo());
	}
	
	/**
	 * Characters that continue a word: the Mongolian block range plus the zero-width non-joiner,
	 * the zero-width joiner and the narrow no-break space.
	 */
	private boolean isWordCharacter(int primaryCode) {
		if (primaryCode >= 0x180A && primaryCode <= 0x1842) {
			// Mongolian block
			return true;
		} 
		if (primaryCode == 0x200C) { // zero width non-joiner
			return true;
		}
		if (primaryCode == 0x200D) { // zero width joiner
			return true;
		}
		if (primaryCode == 0x202F) { // narrow no-break space
			return true;
		}
		return false;
	}

	/**
	 * Index 0 is always the typed text, so this commits the word as typed.
	 */
	public void pickDefaultCandidate() {
		pickSuggestionAt(0);
	}

	/**
	 * Shows the candidate strip when there is something to show or when the extract view is up; it
	 * never hides the strip.
	 */
	public void setSuggestions(List suggestions, boolean completions,
			boolean typedWordValid) {
		if (suggestions != null && suggestions.size() > 0) {
			setCandidatesViewShown(true);
		} else if (isExtractViewShown()) {
			setCandidatesViewShown(true);
		}
		if (candidateView != null) {
			candidateView.setSuggestions(suggestions, completions, typedWordValid);
		}
	}
	
	/**
	 * Sends a separator or other special character to the editor
	 * @param primaryCode key code of the character
	 */
	private void handleSpecialKey(int primaryCode) {
		switch (primaryCode) {
		
		case '\n':
			sendKeyDownUp(KeyEvent.KEYCODE_ENTER);
			break;
		default:
			// Digits go out as key events, e.g. '7' (0x37) becomes KEYCODE_0 + 7.
			if (primaryCode >= 0x30 && primaryCode <= 0x39) {
				// Care about non-unicode characters
				sendKeyDownUp(primaryCode - 0x30 + KeyEvent.KEYCODE_0);
			} else {
				// cares about unicode characters
				getCurrentInputConnection().commitText(String.valueOf((char) primaryCode),1);
			}
			break;
		}
	}
	
	/**
	 * Swaps a layout with its shifted twin; any other layout is left unchanged.
	 */
	private void toggleShiftKeyboard() {
		if (keyboardView != null) {
			Keyboard currentKeyboard = keyboardView.getKeyboard();
			if (qwertyKeyboard == currentKeyboard) {
				// Alphabet keyboard
				qwertyShiftKeyboard.setShifted(true);
				keyboardView.setKeyboard(qwertyShiftKeyboard);
				qwertyKeyboard.setShifted(false);
			} else if (qwertyShiftKeyboard == currentKeyboard) {
				qwertyKeyboard.setShifted(false);
				keyboardView.setKeyboard(qwertyKeyboard);
				qwertyShiftKeyboard.setShifted(true);
			} else if (currentKeyboard == symbolsKeyboard) {
				symbolsKeyboard.setShifted(true);
				keyboardView.setKeyboard(symbolsShiftKeyboard);
				symbolsShiftKeyboard.setShifted(true);
			} else if (currentKeyboard == symbolsShiftKeyboard) {
				symbolsShiftKeyboard.setShifted(false);
				keyboardView.setKeyboard(symbolsKeyboard);
				symbolsKeyboard.setShifted(false);
			}
		}
	}

	/**
	 * A full press, down then up, sent to the current connection.
	 */
	private void sendKeyDownUp(int keyEventCode) {
		getCurrentInputConnection().sendKeyEvent(
				new KeyEvent(KeyEvent.ACTION_DOWN, keyEventCode));
		getCurrentInputConnection().sendKeyEvent(
				new KeyEvent(KeyEvent.ACTION_UP, keyEventCode));
	}

	private String getWordSeparators() {
		return wordSeparators;
	}

	/**
	 * Commits any text being composed and hides the keyboard.
	 */
	private void handleClose() {
		commitComposing(getCurrentInputConnection());
		requestHideSelf(0);
		keyboardView.closing();
	}

	/**
	 * Tests membership in the word_separators resource after narrowing the code to a char.
	 */
	public boolean isWordSeparator(int primaryCode) {
		// Based on character that we are typing
		String separators = getWordSeparators();
		return separators.contains(String.valueOf((char) primaryCode));
	}

	/**
	 * Helper function to commit any text being composed in to the editor
	 * based on index
	 */
	public void pickSuggestionAt(int index) {
		if (composingText.length() > 0) {
			// Out-of-range indexes, and taps while nothing is composed, are ignored.
			if (index >= 0 && index < suggestions.size()){
				
				String word = (String) suggestions.get(index);
				// A candidate that is only one of these format characters is not committed, but it
				// still updates previousText and resets the composition.
				if (!word.equals("\u180b") && 
					!word.equals("\u180c") && 
					!word.equals("\u180d") && 
					!word.equals("\u180e") && 
					!word.equals("\u200c") && 
					!word.equals("\u200d") && 
					!word.equals("\u202f")
					){
						getCurrentInputConnection().commitText(word, word.length());
				}
				
				if (word.startsWith("\u202f")){
					previousText = previousText + word;
				} else {
					previousText = word;
				}
				composingText.setLength(0);
				if (candidateView != null) {
					candidateView.clearSuggestions();
				}
				
				// Composition restarts with U+202F, so the next word typed is committed as a
				// continuation and appended to previousText.
				composingText.append("\u202f");
				updateShiftState(getCurrentInputEditorInfo());
				updateCandidates();
			}
		}
	}
	
	/** 
	 * Launching the application
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		dictionary = new WordDictionary(this);
		suggestions = new ArrayList();
		// Starts empty; it is passed as context to every dictionary search.
		previousText = "";
		inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		wordSeparators = getResources().getString(R.string.word_separators);
		// Called directly so candidateView is non-null early; each later call replaces it with a
		// new instance.
		onCreateCandidatesView();
	}
	/**
	 * Create view for candidates. Its typeface is loaded from the bundled
	 * Mongolian font asset.
	 */
	@Override
	public View onCreateCandidatesView() {
		candidateView = new CandidateView(this);
		candidateView.setService(this);
		candidateView.typeface = Typeface.createFromAsset(getAssets(), "MongolianWhitePua.ttf");
		return candidateView;
	}
	
	/**
	 * Our main keyboard-view
	 */
	@Override
	public View onCreateInputView() {
		keyboardView = (LatinKeyboardView) getLayoutInflater().inflate(
				R.layout.input, null);
		keyboardView.setOnKeyboardActionListener(this);
		// qwertyKeyboard is built in onInitializeInterface, which the service runs before creating
		// views.
		keyboardView.setKeyboard(qwertyKeyboard);
		keyboardView.iconTypeface = Typeface.createFromAsset(getAssets(), "MongolianWhitePua.ttf"); //set unicode font for icons :)
		keyboardView.textTypeface = Typeface.createFromAsset(getAssets(), "ControlChar.ttf"); //set font for control characters
		keyboardView.setPreviewEnabled(false);
		return keyboardView;
	}
	
	@Override
	public void onCurrentInputMethodSubtypeChanged(InputMethodSubtype s) {
		keyboardView.setSubtypeOnSpaceKey(s);
	}
	
	/**
	 * Paranoid cleanup
	 */
	@Override
	public void onFinishInput() {
		super.onFinishInput();
		//clean composingText
		composingText.setLength(0);
		updateCandidates();
		setCandidatesViewShown(false);
		// restore to Alphabet keyboard
		currentKeyboard = qwertyKeyboard;
		if (keyboardView != null) {
			keyboardView.closing();
		}
	}
	
	
	/**
	 * Initialize UI, keyboard and buttons
	 */
	@Override
	public void onInitializeInterface() {
		// After the first call, the layouts are rebuilt only when getMaxWidth() differs from the
		// width seen last.
		if (qwertyKeyboard != null) {
			// do we have a new keyboard
			int displayWidth = getMaxWidth();
			if (displayWidth == lastMaxWidth) {
				return;
			}
			lastMaxWidth = displayWidth;
		}
		
		
		qwertyKeyboard = new CustomKeyboard(this,R.xml.qwerty);
		qwertyShiftKeyboard = new CustomKeyboard(this, R.xml.qwerty2);
		symbolsKeyboard = new CustomKeyboard(this,R.xml.symbols);
		symbolsShiftKeyboard = new CustomKeyboard(this,R.xml.symbols_shift);
	}
	
	/**
	 * Handles a key press from the soft keyboard.
	 */
	@Override
	public void onKey(int primaryCode, int[] keyCodes) {
	
		if (isWordSeparator(primaryCode)) {
			// Handle separator
			if (primaryCode == ' ') {
				// Space after a picked word (composing is a lone U+202F) commits a plain space and
				// leaves a lone U+200D, which the next word character drops.
				if (composingText.length() == 1 && composingText.charAt(0) == '\u202f') {
					getCurrentInputConnection().commitText(" ", 1);
					composingText = new StringBuilder("\u200d");
					updateShiftState(getCurrentInputEditorInfo());
					updateCandidates();
				} else if (composingText.length() == 1 && composingText.charAt(0) == '\u200d') {
					getCurrentInputConnection().commitText(" ", 1);
					composingText.setLength(0);
					if (candidateView != null) {
						candidateView.clearSuggestions();
					}
					updateShiftState(getCurrentInputEditorInfo());
					updateCandidates();
				}else if (composingText.length() > 0) {
					getCurrentInputConnection().commitText(composingText, composingText.length());
					// Key press has committed a word.
					if (composingText.toString().startsWith("\u202f")){
						previousText += composingText.toString();
					} else {
						previousText = composingText.toString();
						
					}
					composingText.setLength(0);
					if (candidateView != null) {
						candidateView.clearSuggestions();
					}
					composingText.append((char)0x202F);
					updateShiftState(getCurrentInputEditorInfo());
					updateCandidates();
				} else {
					handleSpecialKey(primaryCode);
					updateShiftState(getCurrentInputEditorInfo());
					//clean state
					composingText.setLength(0);
					updateCandidates();
				}
			} else {
				commitComposing(getCurrentInputConnection());
				handleSpecialKey(primaryCode);
				updateShiftState(getCurrentInputEditorInfo());
				//clean state
				composingText.setLength(0);
				updateCandidates();
			}
		} else if (primaryCode == Keyboard.KEYCODE_DELETE) {
			handleBackspace();
		} else if (primaryCode == Keyboard.KEYCODE_SHIFT) {
			toggleShiftKeyboard();
		} else if (primaryCode == Keyboard.KEYCODE_CANCEL) {
			// Hide keyboard
			handleClose();
		} else if (primaryCode == LatinKeyboardView.KEYCODE_OPTIONS) {
			// Options key shows the input method picker
			inputMethodManager.showInputMethodPicker();
		} else if (primaryCode == Keyboard.KEYCODE_MODE_CHANGE
				&& keyboardView != null) {
			Keyboard current = keyboardView.getKeyboard();
			// From symbols, shifted symbols or shifted letters this returns to letters; from
			// anything else it goes to symbols.
			Keyboard newKeyboard = (current == symbolsKeyboard
					|| current == symbolsShiftKeyboard || current == qwertyShiftKeyboard) ? qwertyKeyboard
					: symbolsKeyboard;
			keyboardView.setKeyboard(newKeyboard);
			
			if (newKeyboard == symbolsKeyboard) {
				newKeyboard.setShifted(false);
			}
		} else {
			handleCharacter(primaryCode, keyCodes);
		}
	}
	
	/**
	 * Handle hard-keys
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_ENTER:
			// Don't let enter key override
			return false;
		case KeyEvent.KEYCODE_BACK:
			// if we have unclosed keyboard, then close
			if (event.getRepeatCount() == 0 && keyboardView != null) {
				if (keyboardView.handleBack()) {
					return true;
				}
			}
			break;
		case KeyEvent.KEYCODE_DEL:
			// DEL is taken over only while something is composed, because that text is not in the
			// editor yet.
			if(composingText.length() > 0) {
				onKey(Keyboard.KEYCODE_DELETE, null);
				return true;
			}
			break;
			
		case KeyEvent.KEYCODE_SPACE:
			// Alt + Space sends a fixed key sequence
				if ((event.getMetaState() & KeyEvent.META_ALT_ON) != 0) {
					InputConnection ic = getCurrentInputConnection();
					if (ic != null) {
						ic.clearMetaKeyStates(KeyEvent.META_ALT_ON);
						sendKeyDownUp(KeyEvent.KEYCODE_A);
						sendKeyDownUp(KeyEvent.KEYCODE_N);
						sendKeyDownUp(KeyEvent.KEYCODE_D);
						sendKeyDownUp(KeyEvent.KEYCODE_R);
						sendKeyDownUp(KeyEvent.KEYCODE_O);
						sendKeyDownUp(KeyEvent.KEYCODE_I);
						sendKeyDownUp(KeyEvent.KEYCODE_D);
						return true;
					}
				}
			// falls through
		default:
			// if hard keys on hardware keyboard
			if (predicting) {
				if (handleUnicodeKey(keyCode, event)) {
					return true;
				}
			}
			break;
		}
		
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Reset key metaState
	 */
	@Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Meta state is tracked only while predicting, matching onKeyDown.
        if (predicting) {
        	metaState = MetaKeyKeyListener.handleKeyUp(metaState, keyCode, event);
        }
        
        return super.onKeyUp(keyCode, event);
    }
	
	@Override
	public void onPress(int primaryCode) {
	}
	@Override
	public void onRelease(int primaryCode) {
	}
	
	/**
	 * Handle code when input starts. Chooses the keyboard and prediction
	 * mode from the editor's input type.
	 */
	@Override
	public void onStartInput(EditorInfo attribute, boolean restarting) {
		super.onStartInput(attribute, restarting);

		// Reset state
		composingText.setLength(0);
		updateCandidates();

		// A restart within the same field keeps any held meta state.
		if (!restarting) {
			metaState = 0;
		}
		
		// Prediction stays off unless a text field turns it on below. Password, email, URI, filter
		// and auto-complete fields turn it off again.
		predicting = false;
		
		// Based on keyboard type, show correct keyboard
		switch (attribute.inputType & InputType.TYPE_MASK_CLASS) {
		case InputType.TYPE_CLASS_TEXT:
			currentKeyboard = qwertyKeyboard;
			// We now look for a few special variations of text that will
			// modify our behavior.
			predicting = true;
			
			int variation = attribute.inputType & InputType.TYPE_MASK_VARIATION;
			if (variation == InputType.TYPE_TEXT_VARIATION_PASSWORD
					|| variation == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
				// Do not display predictions / what the user is typing
				// when they are entering a password
				predicting = false;
			}

			if (variation == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
					|| variation == InputType.TYPE_TEXT_VARIATION_URI
					|| variation == InputType.TYPE_TEXT_VARIATION_FILTER) {
				predicting = false;
			}

			if ((attribute.inputType & InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE) != 0) {
				predicting = false;
			}
			
			updateShiftState(attribute);
			break;
			
		case InputType.TYPE_CLASS_NUMBER:
			currentKeyboard = symbolsKeyboard;
			break;
		case InputType.TYPE_CLASS_DATETIME:
			currentKeyboard = symbolsKeyboard;
			break;
		case InputType.TYPE_CLASS_PHONE: // Phone, use symbols for now
			currentKeyboard = symbolsKeyboard;
			break;
			
		default: // for now it shows alphabet keyboard
				currentKeyboard = qwertyKeyboard;
				updateShiftState(attribute);
		}

		// Runs for every input class, so every case must set currentKeyboard.
		currentKeyboard.updateEnterIcon(
				getResources(),
				attribute.imeOptions);
	}

	/**
	 * Shows the keyboard chosen in onStartInput.
	 */
	@Override
	public void onStartInputView(EditorInfo attribute, boolean restarting) {
		super.onStartInputView(attribute, restarting);

		// Return our initial keyboard
		keyboardView.setKeyboard(currentKeyboard);
		keyboardView.closing();
		// Set initial subtype on the space key
		final InputMethodSubtype subtype = inputMethodManager.getCurrentInputMethodSubtype();
		keyboardView.setSubtypeOnSpaceKey(subtype);
	}
	
	@Override
	public void onText(CharSequence text) {
		// Handle all characters (i.e word suggestions)
		InputConnection ic = getCurrentInputConnection();
		if (ic == null) {
			return;
		}
		// The batch makes the pending commit and the new text arrive in the editor as one change.
		ic.beginBatchEdit();
		
		if (composingText.length() > 0) {
			commitComposing(ic);
		}
		
		// A cursor position of 0 leaves the cursor at the start of the inserted text.
		ic.commitText(text, 0);
		ic.endBatchEdit();
		updateShiftState(getCurrentInputEditorInfo());
	}

	@Override
	public void onUpdateSelection(int oldSelStart, int oldSelEnd,
			int newSelStart, int newSelEnd, int candidatesStart,
			int candidatesEnd) {
		super.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd,
				candidatesStart, candidatesEnd);

		
	}

	@Override
	public void swipeDown() {
		handleClose();
	}

	@Override
	public void swipeLeft() {
		handleBackspace();
	}

	@Override
	public void swipeRight() {
		// Commits the typed word at index 0.
		pickDefaultCandidate();
	}

	@Override
	public void swipeUp() {
		
	}
}
