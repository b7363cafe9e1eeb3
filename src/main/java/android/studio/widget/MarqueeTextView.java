/*
 * Draws text itself at a moving x offset so it scrolls from right to left. A one-time global
 * layout listener records the view width and a text baseline, then starts scrolling. Text given
 * earlier through setText or setMarqueeText is only stored until that measurement. Several strings
 * are joined with runs of spaces at least as wide as the view, so one string has left before the
 * next enters. onDraw advances the offset after an initial delay and keeps invalidating itself
 * while running. marqueeTextLock keeps the internal setText call from feeding the joined string
 * back into setMarqueeText.
 */
package android.studio.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

public class MarqueeTextView extends TextView {
    public static final String TAG = MarqueeTextView.class.getSimpleName();

    public boolean isStarting = false;
    /**
     * The x position is viewWidth - step, so a step of viewWidth puts the text at x 0.
     */
    private float step;// 文字的横向偏移
    private float textY;// 文字的纵坐标
    private float speed = 1.5f; // 文字的移动速度
    private int intervalMs = 500; //启动初始间隔时间毫秒

    private int textWidth; // 文字的长度
    private String[] textArray; // 文字内容数组

    /**
     * Set once by the layout listener. Later layouts return early, so viewWidth and textY keep
     * their first values.
     */
    private boolean isMeasureContentWidth = false;
    private int viewWidth;

    private long startTime;
    private TextPaint paint = getPaint();

    public MarqueeTextView(Context context) {
        super(context);
        initView(context);
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (isMeasureContentWidth || getVisibility() == View.GONE) {
                    return;
                }
                isMeasureContentWidth = true;
                viewWidth = getWidth();
                Paint.FontMetrics fm = getPaint().getFontMetrics();
                float textHeight = fm.bottom - fm.descent + fm.ascent - fm.top;
                float txtYOffset = getTextSize() - textHeight;
                // Centers the text in the height below txtYOffset. With text size 40, textHeight
                // 10 and height 100, the offset is 30 and textY is 30 + 70/2 = 65.
                textY = txtYOffset + (getHeight() - txtYOffset) / 2;
                startMarqueeText();
            }
        });
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        // Skipped while the view sets its own composed text. Otherwise the joined string would
        // replace textArray and start the marquee again, recursively.
        if (!marqueeTextLock) {
            setMarqueeText(text != null ? text.toString() : null);
        }
    }

    boolean marqueeTextLock = false;
    public void setMarqueeText(String... text) {
        textArray = text;
        // Before the first layout this only stores the strings; the layout listener starts them
        // later.
        if (isMeasureContentWidth) {
            startMarqueeText();
        }
    }

    public void setMarqueeSpeed(float speed) {
        // Clamps the step to at least 0.5 pixels per drawn frame so the text always moves.
        this.speed = speed < 0.5 ? 0.5f : speed;
    }

    public void setMarqueeFirstInterval(int intervalMs) {
        // A negative delay becomes 0, which lets movement begin on the first frame.
        this.intervalMs = intervalMs < 0 ? 0 : intervalMs;
    }

    private void startMarqueeText() {
        if (textArray == null || textArray.length == 0) {
            // With nothing to show, it stops scrolling and clears the displayed text through the
            // lock.
            stopScroll();
            setTextLock(null);
            return;
        }

        paint = getPaint();
        String text = getMarqueeText(paint);
        // textWidth decides in onDraw when the text has fully left the view.
        textWidth = text == null ? 0 : (int) paint.measureText(text);
        setTextLock(text);

        // Starting step at viewWidth draws the text flush left at x 0 until the delay passes.
        startScroll(viewWidth);
    }

    private void setTextLock(String text) {
        // The flag is raised around setText so the override does not treat the composed string as
        // new marquee input.
        marqueeTextLock = true;
        setText(text);
        marqueeTextLock = false;
    }

    private String getMarqueeText(Paint paint) {
        String text = null;
        if (textArray == null || textArray.length == 0) {
            return text;
        } else if (textArray.length == 1) {
            text = textArray[0];
            return text;
        }

        String space = " ";
        // If a space measures 10 and the view is 95 wide, the loop stops at 10 spaces (100 ≥ 95).
        while (paint.measureText(space) < viewWidth) {
            space += " ";
        }

        StringBuilder sb = new StringBuilder();
        int str_length = textArray.length;
        for (int i = 0; i < str_length; i++) {
            sb.append(textArray[i]);
            if (i < str_length - 1) {
                sb.append(space);
            }
        }
        text = sb.toString();
        return text;
    }

    public void startScroll(int step) {
        this.step = step;
        isStarting = true;
        invalidate();
        // The start time is taken from the thread's running-time clock, and onDraw compares
        // against the same clock.
        startTime = SystemClock.currentThreadTimeMillis();
    }

    public void stopScroll() {
        isStarting = false;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Uses the default color of the text color list, so state-specific colors are not applied.
        paint.setColor(getTextColors().getDefaultColor());
        // super.onDraw is not called, so this drawText is the only rendering of the text.
        canvas.drawText(getText().toString(), viewWidth - step, textY, paint);

        if (isStarting) {
            // The text holds still until intervalMs has passed since startScroll.
            if (SystemClock.currentThreadTimeMillis() - intervalMs >= startTime) {
                step += speed;
                // Resets once the text is fully off the left edge: viewWidth 300 and textWidth 200 reset
                // at step 500, x = -200, then re-enter from the right.
                if (step >= textWidth + viewWidth) {
                    step = 0;
                }
            }
            // Requesting another frame while scrolling drives the animation; stopScroll ends the
            // loop by clearing isStarting.
            invalidate();
        }
    }
}
