/*
 * A custom View that paints the drawing commands held in its MYDrawCell: an optional background
 * image stretched over the whole view, then each entry of mDrawCell in list order as text, an
 * image, wrapped text in a box, a thick line or a rounded rectangle. Its size comes only from the
 * width and height fields, which onMeasure reports and onLayout applies, not from the parent's
 * measure specs. One shared Paint carries typeface, colour and text size from command to command,
 * and the text-measuring helpers read that same Paint. Each draw pass clears drawCell.isUpdate.
 */
package com.LansaLix.plugins.MLView.MLViewGroup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.LansaLix.plugins.MLView.MLViewGroup.drawmodel.drawImage;
import com.LansaLix.plugins.MLView.MLViewGroup.drawmodel.drawLine;
import com.LansaLix.plugins.MLView.MLViewGroup.drawmodel.drawRect;
import com.LansaLix.plugins.MLView.MLViewGroup.drawmodel.drawString;
import com.LansaLix.plugins.MLView.MLViewGroup.drawmodel.drawStringRect;
import com.LansaLix.utils.Utils;

public class MYView extends View {
	/**
	 * Shared by every command and by the width helpers, so font settings left by one text command
	 * still apply to the next measurement or draw.
	 */
	private Paint paint=new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Pixel size; it stays 0 until the constructor or setSize sets it, and a 0 size measures the
	 * view as empty.
	 */
	public int height=0; 
	public int width=0;
	public MYDrawCell drawCell=null;
	
	public MYView(Context context){
		super(context);
	}
	
	public MYView(Context context, int w, int h) {
		super(context);
		this.height = h;
		this.width = w;
	}
	
	public MYView(Context context, AttributeSet attrs){
		super(context, attrs);
	}
	
	public MYView(Context context, AttributeSet attrs, int i){
		super(context, attrs, i);
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed) {
			// Moves the view to the parent's origin at the stored size; on the follow-up pass the
			// bounds already match, so changed is false and this runs no further.
			layout(0, 0, width, height);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Replaces whatever super.onMeasure chose, so any wrap or match constraints from the
        // parent have no effect.
        setMeasuredDimension(this.width, this.height);
	}

	@Override
	public void onDraw(Canvas canvas){
		super.onDraw(canvas);
		// Adds anti-aliasing and bitmap filtering to every paint drawn on this canvas, including
		// the text and line commands.
		DrawFilter df = new PaintFlagsDrawFilter(0,Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);  
		canvas.setDrawFilter(df);  
		if (drawCell != null) {
			drawCell.isUpdate = false;
			if (drawCell.mDrawBgImg != null) {
				Bitmap bmp = drawCell.mDrawBgImg.getSrc();
				if (bmp != null) {
					if (drawCell.mDrawBgImg.mIsNine) {
						byte[] chunk = bmp.getNinePatchChunk();
						NinePatch  patch =  new  NinePatch(bmp, chunk, null);   
						RectF dstRectF =  new  RectF(0, 0, width, height);
						 patch.draw(canvas, dstRectF);
					} else {
						RectF dstRectF = new RectF(0, 0, width, height);
						// The source rectangle uses the image object's width and height, not the
						// bitmap's, so those fields decide which part of the bitmap gets
						// stretched.
						Rect rect = new Rect(0, 0, drawCell.mDrawBgImg.width, drawCell.mDrawBgImg.height);
						paint.setAntiAlias(true);
						canvas.drawBitmap(bmp, rect, dstRectF, paint);
					}
				}
			}
			int length = drawCell.mDrawCell.size();
			for (int i = 0; i < length; i++) {
				Object drawObject = drawCell.mDrawCell.get(i);
				if (drawObject == null) {
					continue;
				}
				if (drawObject instanceof drawString) {
					drawString drawStr = (drawString)drawObject;
					// Only style 2 gives bold; any other value gives normal.
					if (drawStr.FontStyle == 2) {
						paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
					} else {
						paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
					}
					paint.setColor(Utils.color(drawStr.fontColor));
					paint.setTextSize(drawStr.fontHeight);
					// The paint was already changed before this skip, so those settings carry over
					// to later commands.
					if (drawStr.text == null) {
						continue;
					}
					Paint.FontMetrics fm = paint.getFontMetrics();
					// 判断高位字符串还是低位字符串
					if (drawStr.text.getBytes().length == drawStr.text.length()){
						canvas.drawText(drawStr.text, drawStr.x, drawStr.y - (fm.ascent + fm.descent / 2f), paint);
					} else {
						canvas.drawText(drawStr.text, drawStr.x, drawStr.y - fm.ascent, paint);
					}
				} else if (drawObject instanceof drawImage) {
					drawImage drawBmp = (drawImage)drawObject;
					if (drawBmp.image == null) {
						continue;
					}
					Bitmap bmp = drawBmp.image.getSrc();
					if (bmp != null) {
						if (drawBmp.image.mIsNine) {
							byte[] chunk = bmp.getNinePatchChunk();
							NinePatch  patch =  new  NinePatch(bmp, chunk, null);   
							RectF dstRectF =  new  RectF(drawBmp.x, drawBmp.y, drawBmp.x + drawBmp.width, drawBmp.y + drawBmp.height);
							 patch.draw(canvas, dstRectF);
						} else {
							Rect rect = new Rect(0, 0, drawBmp.image.width, drawBmp.image.height);
							Rect dstRect = new Rect(drawBmp.x, drawBmp.y, drawBmp.x + drawBmp.width, drawBmp.y + drawBmp.height);
							paint.setAntiAlias(true);
							canvas.drawBitmap(bmp, rect, dstRect, paint);
						}
					}
				} else if (drawObject instanceof drawStringRect) {
					drawStringRect drawStrRect = (drawStringRect)drawObject;
					paint.setColor(Utils.color(drawStrRect.fontColor));
					paint.setTextSize(drawStrRect.fontHeight);
					if (drawStrRect.FontStyle == 2) {
						paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
					} else {
						paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
					}
					if (drawStrRect.text == null) {
						continue;
					}
					// The colour argument is passed but not used; the paint colour set above is
					// what draws the text.
					drawMultiString(canvas, drawStrRect.text, drawStrRect.x, drawStrRect.y, drawStrRect.width, drawStrRect.height, drawStrRect.fontHeight, drawStrRect.fontColor, drawStrRect.lineSpac);
				} else if (drawObject instanceof drawLine) {
					drawLine drawLine = (drawLine)drawObject;
					paint.setColor(Utils.color(drawLine.color));
					if (Math.abs(drawLine.y - drawLine.y1) > Math.abs(drawLine.x - drawLine.x1)){
						// Unary minus binds before the shift, so for lw 5 j runs from -3 to 1,
						// giving five one-pixel lines; lw 1 gives only j = -1, and lw 0 draws
						// nothing.
						for (int j = -drawLine.lw >> 1; j < drawLine.lw >> 1; j++) {
							canvas.drawLine(drawLine.x, drawLine.y + j, drawLine.x1, drawLine.y1 + j, paint);
						}
					} else {
						for (int j = -drawLine.lw >> 1; j < drawLine.lw >> 1; j++) {
							canvas.drawLine(drawLine.x + j, drawLine.y, drawLine.x1 + j, drawLine.y1, paint);
						}
					}
				} else if (drawObject instanceof drawRect) {
					drawRect drawRectCell = (drawRect)drawObject;
					paint.setColor(Utils.color(drawRectCell.color));
					// Here width is the stroke width, while w and h give the box size; a stroke
					// width of 0 or less leaves the current stroke width unchanged.
					if (drawRectCell.width > 0)
					{
						paint.setStrokeWidth(drawRectCell.width);
					}
					if(drawRectCell.isFill)
					{
						paint.setStyle(Paint.Style.FILL);
					}
					else
					{
						paint.setStyle(Paint.Style.STROKE); 
					}
					
					RectF rectRoundF = new RectF(drawRectCell.x, drawRectCell.y, drawRectCell.x + drawRectCell.w, drawRectCell.y + drawRectCell.h);
					canvas.drawRoundRect(rectRoundF, drawRectCell.xr, drawRectCell.yr, paint);
					// Clears colour, style, stroke and text settings, including the anti-alias
					// flag set when the Paint was built.
					paint.reset();
				}
			}
		}
	}

	/**
	 * The result depends on the text size and typeface the shared paint holds now, and it is
	 * truncated to an int.
	 */
	public int getStringWidth(String text) {
		return (int) getFontW(text);
	}
	
	/**
	 * The view is not re-laid out here; the new size takes effect on the next measure and layout.
	 */
	public void setSize(int w, int h) {
		width = w;
		height = h;
	}
	
	/*
	 * 将文本写入指定的
	 * x: X位
	 * y: Y位
	 * textWidth: 显示长度
	 * maxHeight: 最大高度
	 * fontHeight: 字体大小
	 * color：字体颜色
	 */
	public void drawMultiString(Canvas canvas, String str, int x, int y, int textWidth, int maxHeight, int fontHeight, int color, float fay) {
		int row = 0;
		StringBuffer sb = new StringBuffer();
		// Maximum number of rows: maxHeight 50, fontHeight 16, fay 4 gives ceil(2.5) = 3. With
		// fontHeight 0 it is 0, which row never equals at the checks, so no row limit applies.
		int maxC=(int)(fontHeight == 0 ? 0.0 : Math.ceil(maxHeight/(fontHeight+fay)));
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			sb.append(c);
			if (c == '\n'){ // 找到换行
                row +=1;
                // 去掉字符串中多余的换行字符
                sb.deleteCharAt(sb.length() - 1);
                // Row n has its baseline at y + n × (fontHeight + fay), so the first row sits one
                // line step below y.
                canvas.drawText(sb.toString(), x, y + row*(fontHeight + fay), paint);
                sb = new StringBuffer();
                System.out.println("canvas.drawText1");
                if (row == maxC) { // 行数已满
                    break;
                }
            }
			else{
				float x0 = this.getFontW(sb.toString());
				// Measures the next character, or the current one at the end, to test whether the
				// line has room for it.
				float x1 = this.getFontW(str.charAt(i == str.length() - 1 ? i: i + 1));
				float x2 = x0 + x1;
				// If the box is 100 wide, the line already measures 92 and the next character
				// measures 9, then 101 ≥ 100 and the line wraps, keeping the current character on
				// it.
				if (x2 >= textWidth){
					row++;
					// On the last allowed row with more text left, the last three characters are
					// swapped for an ellipsis and drawing stops.
					if ((row == maxC)&&(i != str.length() - 1))
	                {
	                    if (sb.length() > 3)
	                    {
	                        sb.replace(sb.length() - 3, sb.length(), "...");
	                    }
	                    canvas.drawText(sb.toString(), x, y + row*(fontHeight + fay), paint);
	                    break;
	                }
	                else
	                {
	                	canvas.drawText(sb.toString(), x, y + row*(fontHeight + fay), paint);
	                	sb = new StringBuffer();
	                	System.out.println("canvas.drawText2");
	                }
				}
				else if(i == str.length() - 1){
					// Only reached on the final character when it needs no wrap, so a line that is
					// still pending gets drawn one row below the rows already drawn.
					canvas.drawText(sb.toString(), x, y + (row + 1)*(fontHeight + fay), paint);	
					System.out.println("canvas.drawText3");
				}	
			}	
		}
	}
	
	
	private float getFontW(char c)//得到字符宽度
    {
        float[] widths = new float[1];

        this.paint.getTextWidths(String.valueOf(c), widths);

        return widths[0];
    }

	private float getFontW(String s)//得到字符串宽度
	{
		// One width per character, added up; an empty string gives 0.
		float[] widths = new float[s.length()];
		paint.getTextWidths(s, widths);
		float res = 0;
		for(int i=0; i<widths.length; i++){
			res=res+widths[i];
		}

		return res;
	}
	
	/*
	 * 获取View 对象HashCode
	 */
	public int hashcode() {
		// Returns the same value as hashCode() under a differently cased name.
		return this.hashCode();
	}
}
