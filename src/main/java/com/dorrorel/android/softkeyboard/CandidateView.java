/*
 * Draws word suggestions as a row of equal-width columns, with the text rotated to run downward,
 * and reports the tapped column back to SoftKeyboard. setSuggestions copies the list and sizes
 * contentHeight. Each onDraw lays out the columns, records contentWidth, turns the stored touch
 * position into highlightedIndex and steps the scroll towards its target. On release, onTouchEvent
 * picks highlightedIndex unless CandidateScrollListener flagged a drag, so setService must have
 * been called first.
 */
package com.dorrorel.android.softkeyboard;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class CandidateView extends View {
	/**
	 * Set by CandidateScrollListener during a drag and cleared on the next ACTION_DOWN; while it
	 * is set, onDraw highlights nothing and a release picks nothing.
	 */
	boolean scrolling;

	private int[] itemWidths;
	private int[] itemStarts;

	private SoftKeyboard softKeyboard;
	private boolean firstIsTyped;
	/**
	 * Last touch x in view coordinates, reset to -1 after a release or a clear.
	 */
	private int touchX;
	/**
	 * Set by the hit test in onDraw and reset to -1 on clear and release; onTouchEvent hands it to
	 * pickSuggestionAt.
	 */
	private int highlightedIndex;
	private Drawable selector;
	private int normalColor;
	private int recommendedColor;
	private int otherColor;
	
	private int verticalPadding;
	
	private Paint paint;
	private Rect padding;
	private List suggestions;
	
	public Typeface typeface;

	private static final List emptySuggestions = new ArrayList();	

	private GestureDetector gestureDetector;

	/**
	 * Row width and the longest word's extent, used as the scroll ranges and as the limits in
	 * CandidateScrollListener.
	 */
	int contentWidth;
	int contentHeight;

	int targetScrollX;
	int targetScrollY;

	public CandidateView(Context context) {
		super(context);
		touchX = -1;
		itemWidths = new int[101];
		itemStarts = new int[101];

		selector = context.getResources().getDrawable(
				android.R.drawable.list_selector_background);
		selector.setState(new int[] { android.R.attr.state_enabled,
				android.R.attr.state_focused, android.R.attr.state_window_focused,
				android.R.attr.state_pressed });

		Resources resources = context.getResources();
		setBackgroundColor(resources.getColor(R.color.candidate_background));

		normalColor = resources.getColor(R.color.candidate_normal);
		recommendedColor = resources.getColor(R.color.candidate_recommended);
		otherColor = resources.getColor(R.color.candidate_other);
		
		verticalPadding = resources
				.getDimensionPixelSize(R.dimen.candidate_vertical_padding);

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(normalColor);
		paint.setAntiAlias(true);
		paint.setTextSize(resources.getDimensionPixelSize(R.dimen.candidate_font_height));
		paint.setStrokeWidth(0);

		gestureDetector = new GestureDetector(new CandidateScrollListener(this));
		setHorizontalFadingEdgeEnabled(true);
		setVerticalFadingEdgeEnabled(true);
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		setVerticalScrollBarEnabled(false);
	}

	/**
	 * Moves the scroll position step by step towards the target position
	 */
	private void scrollTowardsTarget() {
		// Each call moves an axis by at most 20 pixels, and onDraw calls this again until the
		// target is reached, so the scroll animates across frames: from 0 towards a target of 50
		// the offset goes 20, 40, 50.
		int x = getScrollX();
		if (targetScrollX > x) {
			x += 20;
			if (x >= targetScrollX) {
				x = targetScrollX;
				requestLayout();
			}
		} else {
			x -= 20;
			if (x <= targetScrollX) {
				x = targetScrollX;
				requestLayout();
			}
		}

		int y = getScrollY();
		if (targetScrollY > y) {
			y += 20;
			if (y >= targetScrollY) {
				y = targetScrollY;
				requestLayout();
			}
		} else {
			y -= 20;
			if (y <= targetScrollY) {
				y = targetScrollY;
				requestLayout();
			}
		}

		scrollTo(x, y);
		invalidate();
	}

	/**
	 * Clears the touch position and redraws
	 */
	private void resetTouch() {
		touchX = -1;
		invalidate();
	}
	/**
	 * Method called to clear current suggestions
	 */
	public void clearSuggestions() {
		// This call triggers onDraw() to clear suggestions list
		suggestions = emptySuggestions;
		touchX = -1;
		highlightedIndex = -1;
		invalidate();
	}

	/**
	 * Called to update suggestions
	 */
	public void setSuggestions(List suggestions,
			boolean completions,
			boolean typedWordValid) {
		// First we clear previous suggestions
		clearSuggestions();
		// Now we create a new set of suggestions
		if (suggestions != null) {
			// A copy is kept, so later changes to the caller's list are not seen; on null the
			// empty list set by clearSuggestions stays.
			this.suggestions = new ArrayList(suggestions);
		}
		
		int max = 0;
		int nSuggestions = this.suggestions.size();
		
		for (int i = 0;i < nSuggestions; i++) {
			Rect bounds = new Rect();
			String suggestion = (String)this.suggestions.get(i);

			paint.getTextBounds(suggestion, 0, suggestion.length(), bounds);
			
			if (bounds.width() > max) {
				max = bounds.width();
			}
		}
		
		// Text is drawn rotated, so the widest word's pixel width becomes the content's vertical
		// extent, plus 2 pixels.
		contentHeight = max + 2;
		this.firstIsTyped = typedWordValid;
		// Zeroing the targets as well keeps onDraw from animating back to the old position.
		scrollTo(0, 0);
		targetScrollX = 0;
		targetScrollY = 0;
		
		invalidate(); // we force a view to redraw itself
		requestLayout();
	}
	
	@Override
	public int computeHorizontalScrollRange() {
		return contentWidth;
	}

	@Override
	public int computeVerticalScrollRange() {
		return contentHeight;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (canvas != null) {
			super.onDraw(canvas);
		}
		
		contentWidth = 0;
		
		if (suggestions == null) return;
		
		// Background padding is read once and cached; without a background, all sides are 0.
		if (padding == null) {
			padding = new Rect(0, 0, 0, 0);
			if (getBackground() != null) {
			getBackground().getPadding(padding);
			}
		}

		final int count = suggestions.size();
		final int height = getHeight();
		final Rect bgPadding = padding;
		final Paint paint = this.paint;
		final int touchX = this.touchX;
		final int scrollX = getScrollX();
		final boolean scrolled = this.scrolling;
		final boolean typedWordValid = firstIsTyped;
		
		paint.setTypeface(typeface);
		
		Rect bounds = new Rect();
		paint.getTextBounds("\u1820\u1821\u1822\u1823\u1824\u1825\u1826", 0, 7, bounds);
		int sampleHeight = bounds.height();
		
		// and scaling for different resolutions
		float density = getContext().getResources().getDisplayMetrics().density;
		// Example: a sample height of 20 at density 1.5 gives 30, so every column is 40 pixels
		// wide and the first one starts at x = 5.
		int textHeight = (int)(sampleHeight * density + 0.5f);
		
		int x = 5;
		for (int i = 0; i < count; i++) {
			String suggestion = (String) suggestions.get(i);

			// every item gets the same width, based on the text height
			final int wordWidth = textHeight + 10;
			itemStarts[i] = x;
			itemWidths[i] = wordWidth;

			paint.setColor(normalColor);
			// touchX + scrollX turns a view position into a content position: a touch at 30 with
			// scroll 100 gives 130, which falls in the column from 125 to 165, index 3. The hit
			// test runs even without a canvas.
			if (touchX + scrollX >= x && touchX + scrollX < x + wordWidth && !scrolled) {
				if (canvas != null) {
					canvas.translate(x, 0);
					selector.setBounds(0, bgPadding.top, wordWidth, height);
					selector.draw(canvas);
					canvas.translate(-x, 0);
				}
				highlightedIndex = i;
			}

			if (canvas != null) {
				// The recommended word is index 0 when typedWordValid is set, otherwise index 1.
				// Index 0 without the flag keeps normalColor, and every other item uses
				// otherColor.
				if ((i == 1 && !typedWordValid) || (i == 0 && typedWordValid)) {
					paint.setFakeBoldText(true);
					paint.setColor(recommendedColor);
				} else if (i != 0) {
					paint.setColor(otherColor);
				}
				
				// text is drawn vertically
				canvas.rotate(90);
				// After rotate(90), the point (2, -x - 5 - textHeight/4) lands at screen position
				// (x + 5 + textHeight/4, 2), so the text runs down the column from the top.
				canvas.drawText(suggestion, 2, -x - 5 - textHeight/4, paint); // magic adjust to draw text better			
				canvas.rotate(-90);
				paint.setColor(otherColor);
				canvas.drawLine(x + wordWidth, bgPadding.top, x + wordWidth, 301, paint);
				paint.setFakeBoldText(false);
			}
			x += wordWidth;
		}
		contentWidth = x;
		if (targetScrollX != getScrollX() || targetScrollY != getScrollY()) {
			scrollTowardsTarget();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int measuredWidth = resolveSize(50, widthMeasureSpec);
		int measuredHeight;
		Rect padding = new Rect();
		selector.getPadding(padding);
		
	measuredHeight = resolveSize(220, heightMeasureSpec);
		
		setMeasuredDimension(measuredWidth, measuredHeight);
	}

	@Override
	public boolean onTouchEvent(MotionEvent me) {
		// Events that the detector consumes, such as drags, stop here without updating touchX.
		if (gestureDetector.onTouchEvent(me)) {
			return true;
		}
		int action = me.getAction();
		int x = (int) me.getX();
		int y = (int) me.getY();
		touchX = x;

		switch (action) {
		
		case MotionEvent.ACTION_DOWN:
			scrolling = false;
			invalidate();
			break;
			
		case MotionEvent.ACTION_MOVE:
			invalidate();
			break;
			
		case MotionEvent.ACTION_UP:
			// A release after a drag picks nothing, and highlightedIndex is reset either way.
			if (!scrolling) {
				if (highlightedIndex >= 0) {
					softKeyboard.pickSuggestionAt(highlightedIndex);
				}
			}
			highlightedIndex = -1;
			resetTouch();
			requestLayout();
			break;
		}

		return true;
	}

	public void setService(SoftKeyboard listener) {
		softKeyboard = listener;
	}
}
