/*
 * Mutable record of text, box size, font settings and a float line spacing; only the position
 * starts at zero.
 */
package com.LansaLix.plugins.MLView.MLViewGroup.drawmodel;

public class drawStringRect {

	public int x = 0;
	public int y = 0;

	public int width;
	public int height;

	public String text;
	public int fontHeight;
	public int fontColor;
	public float lineSpac;
	public int FontStyle;
}
