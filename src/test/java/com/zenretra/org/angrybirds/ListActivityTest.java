/*
 * Drives ListActivity under Robolectric: it builds the list, reads rows straight from the adapter,
 * taps them, answers the lock dialog and relaunches the activity to count app starts, then
 * inspects started intents, preferences, dialogs, toasts and log lines. The tests rely on
 * preferences outliving a relaunch within one test, which lets the launch count drive the rate
 * dialog and the SmartWall; start, tap, image, relaunch and logs are shared with
 * CanvasActivityTest.
 */
package com.zenretra.org.angrybirds;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ListActivityTest {
	private static final String STORE_PAGE = "https://play.google.com/store/apps/details?id=com.zenretra.org.angrybirds";

	static ListActivity start() {
		return relaunch(null).get();
	}

	private static View row(ListActivity activity, int position) {
		ListView list = activity.findViewById(R.id.list);
		// A null convertView asks the adapter for a fresh row, so it shows the data as of this
		// call, such as after an unlock.
		return list.getAdapter().getView(position, null, list);
	}

	private static int icon(View row) {
		return image(row, R.id.imgIco);
	}

	static int image(View view, int id) {
		// getCreatedFromResId gives the resource the drawable was loaded from, so pictures compare
		// as R ids.
		return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Answers the dialog that comes up next with the given button, once it is up. */
	private static AlertDialog[] answer(int button) {
		final AlertDialog[] asked = new AlertDialog[1];
		// The click is posted rather than made now because the dialog exists only once the tap has
		// shown it; a dialog that waits by pumping the main queue, as mTools does, runs this
		// message while the tap is still under way. So call this before the tap; the array carries
		// the dialog out for later checks.
		new Handler(Looper.getMainLooper()).post(() -> {
			asked[0] = ShadowAlertDialog.getLatestAlertDialog();
			asked[0].getButton(button).performClick();
		});
		return asked;
	}

	static void tap(ListActivity activity, int position) {
		ListView list = activity.findViewById(R.id.list);
		// The position doubles as the item id given to the click listener.
		list.performItemClick(row(activity, position), position, position);
	}

	/** Stops the running launch, if any, and launches the app again. */
	static ActivityController<ListActivity> relaunch(ActivityController<ListActivity> running) {
		// The old activity is destroyed first so only one launch is alive; null makes this the
		// first launch.
		if (running != null) running.pause().stop().destroy();
		return Robolectric.buildActivity(ListActivity.class).setup();
	}

	static List<String> logs(String tag) {
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) messages.add(item.msg);
		return messages;
	}

	private static Button rateDialogButton(Dialog dialog, int index) {
		ViewGroup content = dialog.findViewById(android.R.id.content);
		// The buttons sit in the content view's first child; the tests use index 1 as Rate, 2 as
		// remind later and 3 as "No, thanks".
		return (Button) ((ViewGroup) content.getChildAt(0)).getChildAt(index);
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
		assertEquals(R.drawable.rate3, image(owl, R.id.imgRate));
		assertEquals(R.drawable.icon03_lock, icon(row(activity, 2)));
	}

	@Test
	public void lockedLessonAsksAndYesUnlocksWithoutOpeningIt() {
		ListActivity activity = start();
		AlertDialog[] asked = answer(DialogInterface.BUTTON_POSITIVE);
		tap(activity, 2);
		assertEquals("Locked lesson", shadowOf(asked[0]).getTitle().toString());
		assertEquals(STORE_PAGE, shadowOf(activity).getNextStartedActivity().getDataString());
		// Each call removes what it returns, so null here means the store page was the tap's only
		// start.
		assertNull(shadowOf(activity).getNextStartedActivity());
		// The default is true, so this passes only if false was actually stored.
		assertFalse(activity.getPreferences(0).getBoolean("ItemsLock", true));
		assertEquals(R.drawable.icon03, icon(row(activity, 2)));
	}

	@Test
	public void lockedLessonAnsweredNoOpensNothing() {
		ListActivity activity = start();
		answer(DialogInterface.BUTTON_NEGATIVE);
		tap(activity, 3);
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(R.drawable.icon04_lock, icon(row(activity, 3)));
	}

	@Test
	public void rateDialogShowsOnTheThirdLaunchAndAgainAfterRemindMeLater() {
		// Two launches and no rate dialog yet; the relaunch below is launch three, which shows it.
		ActivityController<ListActivity> list = relaunch(relaunch(null));
		assertNull(ShadowDialog.getLatestDialog());
		list = relaunch(list);
		Dialog rate = ShadowDialog.getLatestDialog();
		assertEquals("Rate How to Draw Birds", shadowOf(rate).getTitle());
		// Button 2 puts it off: launch four asks again with a new dialog.
		rateDialogButton(rate, 2).performClick();
		list = relaunch(list);
		Dialog again = ShadowDialog.getLatestDialog();
		assertNotSame(rate, again);
		assertEquals("No, thanks", rateDialogButton(again, 3).getText());
		// "No, thanks" dismisses it for good: launch five shows none, so the latest is still
		// launch four's.
		rateDialogButton(again, 3).performClick();
		assertFalse(again.isShowing());
		relaunch(list);
		assertSame(again, ShadowDialog.getLatestDialog());
	}

	@Test
	public void rateInTheRateDialogOpensTheStorePageAndUnlocks() {
		ListActivity activity = relaunch(relaunch(relaunch(null))).get();
		rateDialogButton(ShadowDialog.getLatestDialog(), 1).performClick();
		assertEquals(STORE_PAGE, shadowOf(activity).getNextStartedActivity().getDataString());
		assertFalse(activity.getPreferences(0).getBoolean("ItemsLock", true));
	}

	@Test
	public void smartWallStartsOnEvenLaunchesAfterTheThird() {
		ActivityController<ListActivity> list = null;
		int[] walls = new int[6];
		for (int launch = 0; launch < 6; launch++) {
			list = relaunch(list);
			// Counts are cumulative Airpush lines after each launch: none through launch three,
			// one at four, another at six, so even launches from four start the SmartWall.
			walls[launch] = logs("Airpush").size();
		}
		assertArrayEquals(new int[] {0, 0, 0, 1, 1, 2}, walls);
	}

	@Test
	public void tappingAnUnlockedRowOpensItsLesson() {
		ListActivity activity = start();
		tap(activity, 1);
		Intent lesson = shadowOf(activity).getNextStartedActivity();
		assertEquals(CanvasActivity.class.getName(), lesson.getComponent().getClassName());
		assertEquals("Owl", lesson.getStringExtra("title"));
		assertEquals(2, lesson.getIntExtra("lesson", 0));
		assertEquals(4, lesson.getIntExtra("steps", 0));
		// Opening a lesson also starts the SmartWall once; the lesson extra is the row position
		// plus one, so row 1 sends 2.
		assertEquals(1, logs("Airpush").size());
	}

	@Test
	public void menuRateUnlocksForGoodAndMoreAppsSearchesThePublisher() {
		ActivityController<ListActivity> list = relaunch(null);
		ListActivity activity = list.get();
		shadowOf(activity).clickMenuItem(R.id.menu_rate_app);
		assertEquals(STORE_PAGE, shadowOf(activity).getNextStartedActivity().getDataString());
		tap(activity, 3);
		// Rating from the menu unlocked row 3 at once, so the tap opens lesson 4 without asking,
		// and launch three below shows no rate dialog.
		assertEquals(4, shadowOf(activity).getNextStartedActivity().getIntExtra("lesson", 0));
		activity = relaunch(relaunch(list)).get();
		assertNull(ShadowDialog.getLatestDialog());

		shadowOf(activity).clickMenuItem(R.id.menu_more_apps);
		assertEquals("https://play.google.com/store/search?q=pub:\"Drawing Lessons Studio\"",
				shadowOf(activity).getNextStartedActivity().getDataString());
		ResolveInfo store = new ResolveInfo();
		store.activityInfo = new ActivityInfo();
		store.activityInfo.packageName = "store";
		store.activityInfo.name = "Store";
		// Once a handler resolves the market: intent, rating uses that URI instead of the web
		// store page.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.zenretra.org.angrybirds")), store);
		shadowOf(activity).clickMenuItem(R.id.menu_rate_app);
		assertEquals("market://details?id=com.zenretra.org.angrybirds",
				shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void backTwiceWithinTwoSecondsLeaves() {
		ListActivity activity = start();
		pressBack(activity, 100_000);
		assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
		// This press is 2.5 s after the first, past the two-second window, so it counts as a new
		// first press.
		pressBack(activity, 102_500);
		assertFalse(activity.isFinishing());
		assertEquals(0, logs("Airpush").size());
		// This press is 1.5 s after the previous one: the activity finishes and starts the
		// SmartWall on the way out.
		pressBack(activity, 104_000);
		assertTrue(activity.isFinishing());
		assertEquals(1, logs("Airpush").size());
	}

	private static void pressBack(ListActivity activity, long time) {
		// A full press, down then up 50 ms later, carrying the given time so the gap between
		// presses is set by the test.
		activity.dispatchKeyEvent(new KeyEvent(time, time, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
		activity.dispatchKeyEvent(new KeyEvent(time, time + 50, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
	}
}
