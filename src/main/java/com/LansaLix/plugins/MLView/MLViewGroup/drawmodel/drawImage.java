/*
 * Mutable record pairing an image with integer position and size, which start at zero.
 */
package com.LansaLix.plugins.MLView.MLViewGroup.drawmodel;

import com.LansaLix.plugins.MLView.MLImage.MYImage;

public class drawImage {

	public MYImage image;
	public int x = 0;
	public int y = 0;

	public int width = 0;
	public int height = 0;

}
