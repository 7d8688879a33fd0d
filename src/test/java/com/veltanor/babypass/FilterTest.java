/*
 * Drives FilterActivity's distance, category and range-bar choices and its day spinner, then
 * checks the extras returned when sure is pressed. It then reopens the screen to check that the
 * choices were stored and come back unchanged.
 */
package com.veltanor.babypass;

import static com.veltanor.babypass.MainActivityTest.extras;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.veltanor.babypass.activity.FilterActivity;

import org.junit.Test;

import java.time.LocalDate;

/** FilterActivity's choices, their ids and bar arithmetic, stored and shown again. */
public class FilterTest extends AppTest {
	/** Drags a thumb of bar id from progress from to progress to (0..100). */
	private static void drag(FilterActivity f, int id, double from, double to) {
		View bar = f.findViewById(id);
		float r = 10 * bar.getResources().getDisplayMetrics().density;
		for (int action : new int[] {0, 2, 1}) { // down, move, up
			double p = action == 0 ? from : to;
			// x uses SeekBarPressure's mapping with no padding: inset by the 10 dp radius, then
			// the rest of the width times p/100. Actions 0, 2 and 1 are DOWN, MOVE and UP, and the
			// down point picks the nearer thumb.
			bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, (float) (r + (bar.getWidth() - 2 * r) * p / 100), 30, 0));
		}
	}

	/** Chooses day entry i (if not negative), presses sure; returns the result's extras. */
	private static String sure(FilterActivity f, int i) {
		if (i >= 0) {
			((Spinner) f.findViewById(R.id.data_spinner)).setSelection(i);
		}
		// One idle round of the main looper, so the spinner's selection reaches its listener
		// before sure is pressed.
		await(() -> true);
		click(f, R.string.sure);
		// The activity sets result code 2 when sure is pressed.
		assertEquals(2, shadowOf(f).getResultCode());
		return extras(shadowOf(f).getResultIntent(), "distance categoryIds ageLow ageHigh timeStart timeEnd selDate");
	}

	/** Which buttons of the row holding id are marked, e.g. "01000". */
	private static String row(FilterActivity f, int id) {
		ViewGroup row = (ViewGroup) f.findViewById(id).getParent();
		String s = "";
		for (int i = 0; i < row.getChildCount(); i++) {
			// One digit per child in order, 1 for a selected child.
			s += row.getChildAt(i).isSelected() ? 1 : 0;
		}
		return s;
	}

	@Test
	public void choicesAreReturnedStoredAndShownAgain() {
		FilterActivity f = start(FilterActivity.class, new Intent());
		assertEquals("01000", row(f, R.id.btn_dis1));
		f.findViewById(R.id.btn_dis1).performClick();
		f.findViewById(R.id.btn_dis4).performClick();
		assertEquals("00010", row(f, R.id.btn_dis1));
		// buttons 2 and 5 off: the rest are ids 1,3,7,5,6,8 in button order
		f.findViewById(R.id.btn_category2).performClick();
		f.findViewById(R.id.btn_category5).performClick();
		// Touching down at 0 and then at 100 picks whichever thumb is nearer each end.
		drag(f, R.id.seekBar_tg2, 0, 36);
		drag(f, R.id.seekBar_tg2, 100, 62);
		drag(f, R.id.seekBar_start_time, 8, 30);
		drag(f, R.id.seekBar_start_time, 93, 55);
		String chosen = "20 1,3,7,5,6,8 2 4 12:00:00 15:30:00 " + LocalDate.now().plusDays(2) + " ";
		// Entry 3 is expected to be the day two days ahead, which appears as the last field.
		assertEquals(chosen, sure(f, 3));

		// reopened: the stored choices, returned again untouched
		f = start(FilterActivity.class, new Intent());
		assertEquals("00010", row(f, R.id.btn_dis1));
		assertEquals("10110111", row(f, R.id.btn_category1) + row(f, R.id.btn_category5));
		// -1 leaves the spinner as it was restored, so the stored day is returned as well.
		assertEquals(chosen, sure(f, -1));
		// the first entry is the whole week: no single day
		assertEquals(chosen.replaceAll("\\S+ $", " "), sure(start(FilterActivity.class, new Intent()), 0));
	}
}
