/*
 * Mutable record of a boolean flag plus integer geometry, colour and width fields, with no
 * behaviour of its own.
 */
package com.LansaLix.plugins.MLView.MLViewGroup.drawmodel;

public class drawRect {
	// 坐标，宽，高，色
	public boolean isFill;
	public int x;
	public int y;
	public int w;
	public int h;

	public int xr;// 圆角的弧所在的矩形的左上角x
	public int yr;// 圆角的弧所在的矩形的左上角y

	public int color;
	public int width;// 宽度

}
