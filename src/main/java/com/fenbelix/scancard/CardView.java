/*
 * An overlay drawn above the camera preview. Once card holds a bitmap, it draws that bitmap scaled
 * to the view width. Otherwise, while state is 0 or 1, it blackens bands above and below a
 * card-shaped window and draws a prompt and green corner brackets there. The x0, x1, y0 and y1
 * flags of the shared ScanCard add full sides to the frame, so each invalidate shows the latest
 * scan result. ScanManager writes state and card.
 */
package com.fenbelix.scancard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

public class CardView extends View
{
    public Bitmap card = null;
    public ScanCard scanCard = null;
    public int state = 0;
    private Rect srcRect = null, dstRect = null;
    private Paint paint = null;

    public CardView(Context context, ScanCard scanCard1)
    {
        super(context);

        scanCard = scanCard1;
        srcRect = new Rect();
        dstRect = new Rect();
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        int w = getWidth();
        // Text size scales with width: 24 px at 720 px wide.
        int tsize = 24 * w / 720;

        if (card != null)
        {
            int orgWidth = card.getWidth();
            int orgHeight = card.getHeight();
            // Keeps the card's aspect ratio: a 720x450 card in a 1080-wide view is drawn 675 high.
            int cardHeight = w * orgHeight / orgWidth;
            srcRect.set(0, 0, orgWidth, orgHeight);
            dstRect.set(0, 0, w, cardHeight);
            canvas.drawBitmap(card, srcRect, dstRect, null);
        }
        else if (state < 2)
        {
            // Reached only with no card and state 0 or 1; at state 2 or above, nothing is drawn
            // until a card arrives.
            int h = getHeight();
            int margin = 20 * w / 640;
            int edge = 40 * w / 640;
            // The window is 10/16 as tall as its inner width, plus two margins, and is centred
            // vertically: w=640, h=1136 gives margin 20, 600*10/16 = 375, 415 in all, top 360 and
            // botton 776.
            int top = (h - (w - margin * 2) * 10 / 16 - margin * 2) / 2;
            int botton = h - top;
            int left = margin, right = w - margin;
            paint.setARGB(0xff, 0, 0, 0);
            paint.setStyle(Paint.Style.FILL);
            // Blacken everything above and below the window.
            dstRect.set(0, 0, w, top);
            canvas.drawRect(dstRect, paint);
            dstRect.set(0, botton, w, h);
            canvas.drawRect(dstRect, paint);
            // Brackets and text sit one margin inside the window, at 380 and 756 in the example
            // above.
            top += margin;
            botton -= margin;

            paint.setTextSize(tsize);
            paint.setStyle(Paint.Style.FILL);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setARGB(0xff, 0xff, 0xff, 0xff);
            // The first prompt shows at state 0 and the second at state 1.
            canvas.drawText((state == 0) ? "请对齐卡片四角" : "请等待聚焦...", (left + right) / 2, (top + botton) / 2, paint);

            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(3);
            paint.setARGB(0xff, 0, 0xff, 0);
            // Eight short strokes form the four corner brackets, with the horizontal ones reaching
            // one pixel past the side lines.
            canvas.drawLine(left - 1, top, left + edge, top, paint);
            canvas.drawLine(right - edge, top, right + 1, top, paint);
            canvas.drawLine(left - 1, botton, left + edge, botton, paint);
            canvas.drawLine(right - edge, botton, right + 1, botton, paint);
            canvas.drawLine(left, top, left, top + edge, paint);
            canvas.drawLine(left, botton - edge, left, botton, paint);
            canvas.drawLine(right, top, right, top + edge, paint);
            canvas.drawLine(right, botton - edge, right, botton, paint);
            // Each flag fills the gap between two brackets: x0 the top, x1 the bottom, y0 the left
            // side and y1 the right side.
            if (scanCard.x0)
                canvas.drawLine(left + edge, top, right - edge, top, paint);
            if (scanCard.x1)
                canvas.drawLine(left + edge, botton, right - edge, botton, paint);
            if (scanCard.y0)
                canvas.drawLine(left, top + edge, left, botton - edge, paint);
            if (scanCard.y1)
                canvas.drawLine(right, top + edge, right, botton - edge, paint);

        }
    }
}
