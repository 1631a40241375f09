/*
 * Mutable record of text plus integer position and font fields; only the position starts at zero.
 */
package com.LansaLix.plugins.MLView.MLViewGroup.drawmodel;

public class drawString {

	public int x = 0;
	public int y = 0;

	public String text;
	public int fontHeight;
	public int fontColor;
	public int FontStyle;

}
