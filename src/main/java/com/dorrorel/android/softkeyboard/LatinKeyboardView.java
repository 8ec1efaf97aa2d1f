/*
 * Keyboard view that draws custom glyphs on top of the default key rendering. onDraw first lets
 * KeyboardView paint the keys, then walks every key and, for keys matching its label or code test,
 * draws an icon from iconTypeface or a rotated character plus a small gray hint. Long-pressing the
 * cancel key is turned into an options key event, and setSubtypeOnSpaceKey forces a full redraw.
 * Both typefaces are public fields set by the code that creates the view; drawing uses whatever
 * they hold at that time.
 */
package com.dorrorel.android.softkeyboard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Typeface;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.Keyboard.Key;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.inputmethod.InputMethodSubtype;

import java.util.List;

public class LatinKeyboardView extends KeyboardView {
	public Typeface iconTypeface;
	public Typeface textTypeface;
	/**
	 * Text sizes are given in sp and converted to pixels with the current display metrics, 20 sp
	 * for main glyphs and 12 sp for hints.
	 */
	private int largeTextSize = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, getResources().getDisplayMetrics());
	private int smallTextSize = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());
	
	/**
	 * Negative code sent to the action listener instead of a character when the cancel key is
	 * long-pressed.
	 */
	static final int KEYCODE_OPTIONS = -100;
    
	public LatinKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LatinKeyboardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        largeTextSize = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, getResources().getDisplayMetrics());
		smallTextSize = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());
    }
    
    /**
     * Centers the glyph horizontally and puts its baseline three quarters down the key; height/4
     * uses integer division, so a 50 px key gives 12*3 = 36.
     */
    private void drawIcon(Canvas canvas, Paint labelPaint, Key currentKey, String iconName){
		labelPaint.setTypeface(iconTypeface);
		canvas.drawText(iconName, currentKey.x + currentKey.width/2, currentKey.y + (currentKey.height/4) * 3, labelPaint);
    }
    
    /**
     * Changes the shared paint to gray at the small size; the large size and white color are set
     * again for each matching key before it is drawn, so these changes do not carry over.
     */
    private void drawSmallLabel(Canvas canvas, Paint labelPaint, Key currentKey, String labelName){
		labelPaint.setTypeface(textTypeface);
		labelPaint.setColor(Color.GRAY);
		labelPaint.setTextSize(smallTextSize);
		canvas.drawText(labelName, currentKey.x + (currentKey.width/4) * 3, currentKey.y + (currentKey.height/4) * 3, labelPaint);
    }

    @SuppressLint("NewApi")
	@Override
    public void onDraw(Canvas canvas) {
        // The default key drawing comes first so that the glyphs below are painted over it.
        super.onDraw(canvas);
        
        Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setTextAlign(Align.CENTER);

        List<Key> keys = getKeyboard().getKeys();
        
        for(Key currentKey: keys){
	        if(currentKey.label != null && (currentKey.label.equals("\u202f") || currentKey.codes[0]==0x1827)){
				labelPaint.setTextSize(largeTextSize);
				labelPaint.setColor(Color.WHITE);
				labelPaint.setTypeface(iconTypeface);
				if(currentKey.codes[0]==0x180b){	//FVS1
					drawIcon(canvas, labelPaint, currentKey, "\ue800");
				}else if(currentKey.codes[0]==0x180c){	//FVS2
					drawIcon(canvas, labelPaint, currentKey, "\ue801");
				}else if(currentKey.codes[0]==0x180d){	//FVS3
					drawIcon(canvas, labelPaint, currentKey, "\ue802");
				}else if(currentKey.codes[0]==0x180e){	//MVS
					drawIcon(canvas, labelPaint, currentKey, "\ue803");
				}else if(currentKey.codes[0]==0x200c){	//ZWNJ
					drawIcon(canvas, labelPaint, currentKey, "\ue804");
				}else if(currentKey.codes[0]==0x200d){	//ZWJ
					drawIcon(canvas, labelPaint, currentKey, "\ue805");
				}else if(currentKey.codes[0]==0x202F){	//NNBSP
					drawIcon(canvas, labelPaint, currentKey, "\ue806");
				}else{
					// After a 90-degree rotation a point (a, b) lands on screen at (-b, a).
					// Passing (key.y + height/2, -key.x - width/4) therefore centers the text
					// vertically on the key with its baseline a quarter of the width from the left
					// edge, because the x expression simplifies to -key.x. For a key at x=100,
					// width=80, y=200, height=120, the call draws at (260, -120), which lands on
					// screen at (120, 260).
					canvas.rotate(90);
					if(currentKey.codes[0]==0x1824 || currentKey.codes[0]==0x1826){
						canvas.drawText(Character.toString((char)(currentKey.codes[0]))+ "\u180A", 
								currentKey.y + currentKey.height/2, 
								-(canvas.getWidth() + (currentKey.x-canvas.getWidth())) - currentKey.width/4, 
								labelPaint);
					}else{
						canvas.drawText(Character.toString((char)(currentKey.codes[0])), 
								currentKey.y + currentKey.height/2, 
								-(canvas.getWidth() + (currentKey.x-canvas.getWidth())) - currentKey.width/4, 
								labelPaint);
					}
					// Undoes the rotation so the next key and the small label are drawn in normal
					// coordinates.
					canvas.rotate(-90);
					
					//draw small label
					if(currentKey.codes[0]==0x1823)			drawSmallLabel(canvas, labelPaint, currentKey, "4");
					else if(currentKey.codes[0]==0x1824)	drawSmallLabel(canvas, labelPaint, currentKey, "5");
					else if(currentKey.codes[0]==0x1825)	drawSmallLabel(canvas, labelPaint, currentKey, "6");
					else if(currentKey.codes[0]==0x1826)	drawSmallLabel(canvas, labelPaint, currentKey, "7");
				}
        	}
        }
        
    }

    @Override
	protected boolean onLongPress(Key popupKey) {
    	boolean mini = false;
        if (popupKey.codes[0] == Keyboard.KEYCODE_CANCEL) {
        	getOnKeyboardActionListener().onKey(KEYCODE_OPTIONS, null);
        	mini = true;
        } else {
            mini = super.onLongPress(popupKey);
        }
        return mini;
    }

    @SuppressLint("NewApi")
	void setSubtypeOnSpaceKey(final InputMethodSubtype subtype) {
        final CustomKeyboard keyboard = (CustomKeyboard)getKeyboard();
        // Marks every key for redraw so onDraw runs again over the whole keyboard.
        invalidateAllKeys();
    }
}
