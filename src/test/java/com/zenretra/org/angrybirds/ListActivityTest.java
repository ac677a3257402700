package com.zenretra.org.angrybirds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ListActivityTest {
	private static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=com.zenretra.org.angrybirds";

	private static ListActivity start() {
		return Robolectric.buildActivity(ListActivity.class).setup().get();
	}

	private static View row(ListActivity activity, int position) {
		ListView list = activity.findViewById(R.id.list);
		return list.getAdapter().getView(position, null, list);
	}

	private static int icon(View row) {
		return shadowOf(((ImageView) row.findViewById(R.id.imgIco)).getDrawable()).getCreatedFromResId();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Taps a row; a dialog that it shows is answered with the given button once it is up. */
	private static AlertDialog[] tap(ListActivity activity, int position, int button) {
		final AlertDialog[] asked = new AlertDialog[1];
		new Handler(Looper.getMainLooper()).post(() -> {
			asked[0] = ShadowAlertDialog.getLatestAlertDialog();
			asked[0].getButton(button).performClick();
		});
		ListView list = activity.findViewById(R.id.list);
		list.performItemClick(row(activity, position), position, position);
		return asked;
	}

	@Test
	public void listShowsEveryLessonAndLocksRowsWhileLocked() {
		ListActivity activity = start();
		assertEquals("How to Draw: Birds", activity.getTitle().toString());
		ListView list = activity.findViewById(R.id.list);
		assertEquals(4, list.getAdapter().getCount());
		View owl = row(activity, 1);
		assertEquals("Owl", text(owl, R.id.txtTitle));
		assertEquals("4 steps", text(owl, R.id.txtDescr));
		assertEquals("Medium", text(owl, R.id.txtRate));
		assertEquals(R.drawable.icon02, icon(owl));
		assertEquals(R.drawable.rate3, shadowOf(((ImageView) owl.findViewById(R.id.imgRate)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.icon03_lock, icon(row(activity, 2)));
	}

	@Test
	public void lockedLessonAsksAndYesUnlocksWithoutOpeningIt() {
		ListActivity activity = start();
		AlertDialog[] asked = tap(activity, 2, DialogInterface.BUTTON_POSITIVE);
		assertEquals("Locked lesson", shadowOf(asked[0]).getTitle().toString());
		assertEquals(STORE_PAGE, shadowOf(activity).getNextStartedActivity().getDataString());
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(activity.getPreferences(0).getBoolean("ItemsLock", true));
		assertEquals(R.drawable.icon03, icon(row(activity, 2)));
	}

	@Test
	public void lockedLessonAnsweredNoOpensNothing() {
		ListActivity activity = start();
		tap(activity, 3, DialogInterface.BUTTON_NEGATIVE);
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(R.drawable.icon04_lock, icon(row(activity, 3)));
	}
}
