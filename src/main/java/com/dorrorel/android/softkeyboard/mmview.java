/*
 * Draws text as vertical columns. layoutText breaks the text into lines that fit the height and
 * sets the width from the line count. onMeasure forces that size, onDraw paints each line rotated
 * 90 degrees, and getBitmap renders the view onto white. Text, size and typeface must be set
 * before layoutText, which measures with the current paint; lines stays null until it runs.
 */
package com.dorrorel.android.softkeyboard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public class mmview extends View
{
	public int defaultSize = 48;

	private int width;

	private int height;

	private String text;

	public Paint paint;

	private ArrayList lines;

	public mmview( Context context )
	{
		super( context );
		paint = new Paint( Paint.ANTI_ALIAS_FLAG );
		paint.setTypeface( FontUtils.getDefaultTypeface( context ) );
	}

	public mmview( Context context, AttributeSet attrs )
	{
		super( context, attrs );
		paint = new Paint( Paint.ANTI_ALIAS_FLAG );
		paint.setTypeface( FontUtils.getDefaultTypeface( context ) );
	}

	/**
	 * Returns x,y pairs, one pair per char measured by getTextWidths: x is the running sum of the
	 * preceding widths, and y is the given value for every pair.
	 */
	private float[] getCharPositions( String text, float height )
	{
		float widths[] = new float[text.length()];
		int l = paint.getTextWidths( text, widths );

		float x = 0.0f;
		float position[] = new float[l * 2];
		for( int i = 0; i < l; i++ ) {
			position[i * 2 + 0] = x;
			position[i * 2 + 1] = height;
			x += widths[i];
		}
		return position;
	}

	public void layoutText( int height )
	{
		this.height = height;

		// Width budget for one column: for a height of 200 and a space 10 pixels wide, this gives
		// 200 - 5 - 10 - 10 = 175.
		int lineWidth = height - 5 - 10 - (int)paint.measureText( " " );
		String text = this.text + " ";
		String m = FontUtils.convertText( text );

		ArrayList line_list = new ArrayList();
		float stringWidth = 0, width_w;
		String strs[];
		String words[];
		StringBuffer sBuffer;
		float size = paint.measureText( " " );

		strs = m.split( "\r?\n" );
		for( int i = 0; i < strs.length; i++ ) {
			stringWidth = 0;
			words = strs[i].split( " " );
			sBuffer = new StringBuffer();
			for( int k = 0; k < words.length; k++ ) {
				if( words[k].length() > 0 ) {
					String str2[] = words[k].split( "" );
					width_w = 0;
					for( int j = 0; j < str2.length; j++ ) {
						float t = paint.measureText( str2[j] );
						width_w += t;
						stringWidth += t;
					}
					// A word that overflows starts a new line. A word wider than the budget still
					// stays whole on its own line, with no empty line before it.
					if( stringWidth > lineWidth && sBuffer.length() > 0 ) {
						line_list.add( sBuffer.toString() );
						sBuffer = new StringBuffer( words[k] + " " );
						stringWidth = width_w;
					} else {
						sBuffer.append( words[k] + " " );
					}

				} else {
					sBuffer.append( " " );
				}
				// Every word, empty or not, also adds one space width to the running line width.
				stringWidth += size;
			}
			if( sBuffer.length() > 0 ) {
				line_list.add( sBuffer.toString() );
			}

		}
		this.lines = line_list;
		// Each line takes one font spacing plus 1 pixel of width: 3 lines at spacing 20 give 63,
		// and no lines falls back to defaultSize.
		this.width = (int)( lines.size() * ( paint.getFontSpacing() + 1 ) );
		if( width == 0 ) {
			width = defaultSize;
		}
		postInvalidate();

	}

	public Bitmap getBitmap()
	{
		Bitmap b = Bitmap.createBitmap( width, height, Bitmap.Config.ARGB_8888 );
		Canvas c = new Canvas( b );
		c.drawColor( Color.WHITE );
		draw( c );
		return b;
	}

	public String getText()
	{
		return text;
	}

	@Override
	public void onDraw( Canvas canvas )
	{

		// Each line is drawn rotated about its own start point, so the text runs down from y = 5.
		// The first column starts at x = 3, and each next column starts one font spacing to the
		// right.
		float x = 3, y = 5;
		float spacing = paint.getFontSpacing();
		float position[];
		for( String str : (ArrayList<String>)lines ) {
			position = getCharPositions( str, y );
			canvas.save();
			canvas.rotate( 90, x, y ); //旋转画布  
			canvas.drawText( str, x, y, paint );
			canvas.restore();
			x += spacing;
		}

	}

	@Override
	protected void onMeasure( int widthMeasureSpec, int heightMeasureSpec )
	{
		int w = MeasureSpec.makeMeasureSpec( width, MeasureSpec.EXACTLY );
		int h = MeasureSpec.makeMeasureSpec( height, MeasureSpec.EXACTLY );
		super.onMeasure( w, h );
	}

	public void setFontColor( int color )
	{
		paint.setColor( color );
	}

	public void setFontName( String name )
	{
		paint.setTypeface( FontUtils.loadTypeface( getContext(), name ) );
	}

	public void setText( String text )
	{
		this.text = text;
	}

	public void setTextSize( int size )
	{
		paint.setTextSize( size );
	}

}
