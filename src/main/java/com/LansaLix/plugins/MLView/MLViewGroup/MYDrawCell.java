/*
 * A plain holder with public fields: isUpdate starts false, and mDrawCell starts as an empty list.
 */
package com.LansaLix.plugins.MLView.MLViewGroup;

import com.LansaLix.plugins.MLView.MLImage.MYImage;

import java.util.ArrayList;

/**
 * MYView 绘制的内容: 背景图和 drawmodel 下的绘制项, 按顺序绘制
 */
public class MYDrawCell {
	public boolean isUpdate = false;
	public MYImage mDrawBgImg = null;
	public ArrayList<Object> mDrawCell = new ArrayList<Object>();
}
