/*
 * Stand-in for ShareSDK (a share and third-party sign-in service with its own servers and
 * platform apps), which cannot be had here. It holds only the members MYShare calls.
 */
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Hands the content to Android's own share sheet: an ACTION_SEND chooser with the title, the
 * text and links, and the image file. Comment, site and site URL only show on QZone; the sheet
 * has no place for them.
 */
public class OnekeyShare {

	private String mTitle;
	private String mTitleUrl;
	private String mText;
	private String mImagePath;
	private String mUrl;

	public void disableSSOWhenAuthorize() {
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public void setTitleUrl(String titleUrl) {
		mTitleUrl = titleUrl;
	}

	public void setText(String text) {
		mText = text;
	}

	public void setImagePath(String imagePath) {
		mImagePath = imagePath;
	}

	public void setUrl(String url) {
		mUrl = url;
	}

	public void setComment(String comment) {
	}

	public void setSite(String site) {
	}

	public void setSiteUrl(String siteUrl) {
	}

	public void show(Context context) {
		StringBuilder body = new StringBuilder(mText == null ? "" : mText);
		for (String link : new String[] { mTitleUrl, mUrl }) {
			if (link != null && link.length() > 0 && body.indexOf(link) < 0) {
				body.append('\n').append(link);
			}
		}
		Intent send = new Intent(Intent.ACTION_SEND);
		send.putExtra(Intent.EXTRA_SUBJECT, mTitle);
		send.putExtra(Intent.EXTRA_TEXT, body.toString());
		if (mImagePath != null && mImagePath.length() > 0) {
			send.setType("image/*");
			send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(mImagePath)));
		} else {
			send.setType("text/plain");
		}
		Intent chooser = Intent.createChooser(send, mTitle);
		if (!(context instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(chooser);
	}
}
