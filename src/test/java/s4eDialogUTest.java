/*
 * Checks the terms dialog s4eDialogU shows for a price. show creates LoaderActivity, resets the
 * shadow dialog tracker, calls s4eDialogUShow and idles the main looper until an AlertDialog
 * appears, then returns its view as a TextView. The test expects the price sentence, exactly one
 * bold span covering "The Crusade", one link span, and LinkMovementMethod so the link responds to
 * taps.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.ideaworks3d.marmalade.LoaderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class s4eDialogUTest {
	private TextView show(boolean isRus, boolean isXla) throws Exception {
		Robolectric.buildActivity(LoaderActivity.class).create();
		// Reset so a dialog from an earlier call cannot be taken for this one.
		ShadowAlertDialog.reset();
		new s4eDialogU().s4eDialogUShow("99 RUB", isRus, isXla);
		// Up to 200 passes of 10 ms, about 2 s, idling the looper each time so the dialog can be
		// posted.
		for (int i = 0; i < 200 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		return (TextView) shadowOf(dialog).getView();
	}

	@Test
	public void termsShowThePriceWithOnlyTheNameBoldAndLiveLinks() throws Exception {
		TextView tv = show(false, false);
		String text = tv.getText().toString();
		assertTrue(text, text.contains("Weekly subscription is 99 RUB."));
		Spanned html = (Spanned) tv.getText();
		StyleSpan[] bold = html.getSpans(0, html.length(), StyleSpan.class);
		assertEquals(1, bold.length);
		assertEquals("The Crusade", text.substring(html.getSpanStart(bold[0]), html.getSpanEnd(bold[0])));
		assertEquals(1, html.getSpans(0, html.length(), URLSpan.class).length);
		assertTrue(tv.getMovementMethod() instanceof LinkMovementMethod);
	}
}
