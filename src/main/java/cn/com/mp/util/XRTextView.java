/*
 * TextView subclass that draws its own text one character at a time, wrapping by measured width.
 * Size, color, padding and margins come from custom layout attributes, with defaults. The wrap
 * width is the screen width minus those paddings and margins. Each draw counts the lines and sets
 * the view height to fit them.
 */
package cn.com.mp.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class XRTextView extends TextView {
	
	private String text;
	
	private final String namespace = "http://www.angellecho.com/";
	
	//textSize - 字体大小
	private float textSize;
	
	//textColor - 字体颜色
	private int textColor;
	
	private Paint paint = new Paint();
	
	private float paddingLeft;
	
	private float paddingRight;
	
	private float marginLeft;
	
	private float marginRight;
	
	private float marginTop;
	
	private float textShowWidth;
	
	
	public XRTextView(Context context,AttributeSet attrs) {
		super(context,attrs);
		text = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "text");
		// Attributes are read as integers and used directly as Paint pixel sizes.
		textSize = attrs.getAttributeIntValue(namespace, "textSize", 38);
		textColor = attrs.getAttributeIntValue(namespace, "textColor", 0xff555555);
		paddingLeft = attrs.getAttributeIntValue(namespace, "paddingLeft", 30);
		paddingRight = attrs.getAttributeIntValue(namespace, "paddingRight", 0);
		marginLeft = attrs.getAttributeIntValue(namespace, "marginLeft", 30);
		marginRight = attrs.getAttributeIntValue(namespace, "marginRight", 0);
		marginTop = attrs.getAttributeIntValue(namespace, "marginTop", 20);
		paint.setTextSize(textSize);
		paint.setColor(textColor);
		paint.setAntiAlias(true);
		
		// Uses the full display width, not the view's own width. A non-Activity context throws
		// ClassCastException.
		textShowWidth = ((Activity)context).getWindowManager().getDefaultDisplay().getWidth()-paddingLeft-paddingRight-marginLeft-marginRight;
		
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		int lineCount = 0;
		float drawnWidth = 0;
		text = getText().toString();
		if (text != null) {
			char[] textCharArray = text.toCharArray();
			for (int i = 0;i < textCharArray.length; i ++){
				float charWidth = paint.measureText(textCharArray, i, 1);
				// A newline starts a new line and draws nothing.
				if (textCharArray[i]=='\n'){
					lineCount++;
					drawnWidth = 0;
				}else{
					// 剩余宽度不足以绘制当前字符时换行
					if (textShowWidth-drawnWidth<charWidth){
						lineCount++;
						drawnWidth = 0;
					}
					
					// Baseline for line n is (textSize + 15) × (n + 1). With the default 38 this
					// gives 53 for the first line and 106 for the second.
					canvas.drawText(textCharArray, i, 1, paddingLeft+drawnWidth,(textSize+15)*(lineCount+1), paint);
					drawnWidth+=charWidth;
				}
			}
			// Leaves room for one extra line. Example: three lines (lineCount 2) at size 38 give 4
			// × 53 + 5 = 217 pixels.
			setHeight((lineCount+2)*((int)(textSize+15))+5);
		}
	}
}
