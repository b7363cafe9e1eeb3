/*
 * Checks MarqueeTextView and DigitalTextClock inside a real activity. Each view is placed in a
 * fixed 300 by 60 slot and laid out before the checks. The marquee must join several texts with
 * blank space at least as wide as the view and report that it is scrolling. It must also draw and
 * stop cleanly with no text. The clock must format the current time with the pattern given in its
 * tag attribute.
 */
package android.studio.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** MarqueeTextView and DigitalTextClock showing text. */
@RunWith(RobolectricTestRunner.class)
public class TextWidgetsTest {

	private Activity activity = Robolectric.setupActivity(Activity.class);

	/**
	 * Puts the view in a 300 by 60 slot of a 400 by 100 root, then idles the main looper so layout
	 * runs and the view has its width before any text is set.
	 */
	private <T extends android.view.View> T show(T view) {
		LinearLayout root = new LinearLayout(activity);
		root.addView(view, new LinearLayout.LayoutParams(300, 60));
		activity.setContentView(root, new ViewGroup.LayoutParams(400, 100));
		shadowOf(Looper.getMainLooper()).idle();
		return view;
	}

	@Test
	public void marqueeJoinsItsTextsAndScrolls() {
		MarqueeTextView marquee = show(new MarqueeTextView(activity));
		marquee.setMarqueeText("first", "second");
		String text = marquee.getText().toString();
		assertTrue(text, text.startsWith("first ") && text.endsWith(" second"));
		// Characters 5 up to length minus 6 are the blanks between "first" and "second". Their
		// width must be at least the 300-pixel view width, so the two texts never show together.
		assertTrue(marquee.getPaint().measureText(text.substring(5, text.length() - 6)) >= 300);
		assertTrue(marquee.isStarting);

		// A single text is shown as it is, with no padding.
		marquee.setMarqueeText("only");
		assertEquals("only", marquee.getText().toString());
		marquee.draw(new Canvas(Bitmap.createBitmap(300, 60, Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void marqueeWithoutTextDrawsNothingAndStops() {
		MarqueeTextView marquee = new MarqueeTextView(activity);
		// Drawing before the view has a size or text must not throw.
		marquee.draw(new Canvas(Bitmap.createBitmap(300, 60, Bitmap.Config.ARGB_8888)));
		show(marquee);
		marquee.setText(null);
		marquee.draw(new Canvas(Bitmap.createBitmap(300, 60, Bitmap.Config.ARGB_8888)));
		// With no texts, the marquee shows an empty string and turns its scrolling flag off.
		marquee.setMarqueeText();
		assertEquals("", marquee.getText().toString());
		assertTrue(!marquee.isStarting);
	}

	@Test
	public void digitalClockShowsTheTimeInTheTagFormat() {
		DigitalTextClock clock = new DigitalTextClock(activity,
				Robolectric.buildAttributeSet().addAttribute(android.R.attr.tag, "yyyy/MM").build());
		show(clock);
		// The expected text is built from the current time, so the test relies on the minute not
		// changing between the two reads.
		assertEquals(new SimpleDateFormat("yyyy/MM", Locale.getDefault()).format(new Date()), clock.getText().toString());

		DigitalTextClock plain = show(new DigitalTextClock(activity));
		// setText on the clock is ignored, and the default pattern of a four-digit year, two-digit
		// fields and seconds stays on screen.
		plain.setText("ignored");
		assertTrue(plain.getText().toString().matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
	}
}
