/*
 * Turns drag gestures on a CandidateView into scrolling. It flags the view as scrolling, clamps
 * the new offsets to the content size that the view measured while drawing, and sets the scroll
 * targets equal to those offsets so the view's own animation does not pull the row back.
 */
package com.dorrorel.android.softkeyboard;

import android.view.GestureDetector;
import android.view.MotionEvent;

class CandidateScrollListener extends GestureDetector.SimpleOnGestureListener {
	final CandidateView candidateView;

	CandidateScrollListener(CandidateView candidateView) {
		this.candidateView = candidateView;
	}
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		candidateView.scrolling = true;
		int scrollX = (int) (candidateView.getScrollX() + distanceX); 
		if (scrollX < 0) scrollX = 0;
		int w = candidateView.getWidth();
		// Past the far edge the offset stays where it was rather than snapping to the edge:
		// scrollX 100, distance 30, width 200 and contentWidth 310 give 330 > 310, so it stays
		// 100.
		if (scrollX + w > candidateView.contentWidth) {
			scrollX = candidateView.getScrollX();
		}
		candidateView.targetScrollX = scrollX;

		int scrollY = (int) (candidateView.getScrollY() + distanceY);
		if (scrollY < 0) scrollY = 0;
		int h = candidateView.getHeight();
		if (scrollY + h > candidateView.contentHeight) {
			scrollY = candidateView.getScrollY();
		}
		candidateView.targetScrollY = scrollY;
		candidateView.scrollTo(scrollX, scrollY);
		candidateView.invalidate();
		
		return true;
	}
}
