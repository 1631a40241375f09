/*
 * Mutable record of six public int fields, with no defaults or behaviour.
 */
package com.LansaLix.plugins.MLView.MLViewGroup.drawmodel;

public class drawLine {
	public int x;
	public int y;
	public int x1;
	public int y1;
	public int color;
	public int lw;
}
