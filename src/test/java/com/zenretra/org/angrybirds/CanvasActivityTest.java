/*
 * Tests the lesson screen as the list opens it: each lesson is built from the intent that tapping
 * a list row started, so the extras under test are those the list really sends. Checks cover
 * paging by title, picture and Next visibility, steps running past the frames, and the order of
 * calls logged under the FlurryAgent and AdController tags.
 */
package com.zenretra.org.angrybirds;

import static com.zenretra.org.angrybirds.ListActivityTest.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CanvasActivityTest {
	/** Opens the lesson of a row the way the list does. */
	private static Intent lessonOf(ListActivity list, int position) {
		ListActivityTest.tap(list, position);
		// getNextStartedActivity removes the intent it returns, so each call sees a given start
		// only once.
		return shadowOf(list).getNextStartedActivity();
	}

	private static int frame(CanvasActivity lesson) {
		return ListActivityTest.image(lesson.getWindow().getDecorView(), R.id.imgMain);
	}

	private static void click(CanvasActivity lesson, int id) {
		lesson.findViewById(id).performClick();
	}

	@Test
	public void nextAndPrevPageThroughTheFrames() {
		CanvasActivity lesson = Robolectric.buildActivity(CanvasActivity.class, lessonOf(ListActivityTest.start(), 0)).setup().get();
		// The title reads name, current frame, then last frame: Sparrow has frames 0 to 3, so
		// three Nexts reach the end and hide Next.
		assertEquals("Sparrow 0 / 3", lesson.getTitle().toString());
		assertEquals(R.raw.lesson01_00, frame(lesson));
		click(lesson, R.id.btnNext);
		click(lesson, R.id.btnNext);
		assertEquals(View.VISIBLE, lesson.findViewById(R.id.btnNext).getVisibility());
		click(lesson, R.id.btnNext);
		assertEquals("Sparrow 3 / 3", lesson.getTitle().toString());
		assertEquals(R.raw.lesson01_03, frame(lesson));
		assertEquals(View.GONE, lesson.findViewById(R.id.btnNext).getVisibility());
		click(lesson, R.id.btnPrev);
		assertEquals("Sparrow 2 / 3", lesson.getTitle().toString());
		assertEquals(R.raw.lesson01_02, frame(lesson));
		assertEquals(View.VISIBLE, lesson.findViewById(R.id.btnNext).getVisibility());
		click(lesson, R.id.btnPrev);
		click(lesson, R.id.btnPrev);
		assertFalse(lesson.isFinishing());
		// Prev on frame 0 finishes the lesson instead of paging.
		click(lesson, R.id.btnPrev);
		assertTrue(lesson.isFinishing());
	}

	@Test
	public void aMissingFrameKeepsTheLastPictureAndTitle() {
		// Steps is raised to 5 while the pictures end at lesson01_03; the fourth Next asks for
		// frame 4, and the screen is expected to stay on 3 / 5 with that last picture.
		Intent intent = lessonOf(ListActivityTest.start(), 0).putExtra("steps", 5);
		CanvasActivity lesson = Robolectric.buildActivity(CanvasActivity.class, intent).setup().get();
		for (int i = 0; i < 4; i++) click(lesson, R.id.btnNext);
		assertEquals("Sparrow 3 / 5", lesson.getTitle().toString());
		assertEquals(R.raw.lesson01_03, frame(lesson));
	}

	@Test
	public void eachScreenRunsAnAnalyticsSessionAndTheLessonItsBanner() {
		ActivityController<ListActivity> list = ListActivityTest.relaunch(null);
		Robolectric.buildActivity(CanvasActivity.class, lessonOf(list.get(), 1)).setup().pause().stop().destroy();
		// The list is stopped only after the lesson is destroyed, so its session end comes last
		// and wraps the lesson's; the banner calls come from the lesson alone.
		list.pause().stop();
		assertEquals(Arrays.asList("onStartSession ListActivity FLURRY_KEY", "onStartSession CanvasActivity FLURRY_KEY",
				"onEndSession CanvasActivity", "onEndSession ListActivity"), logs("FlurryAgent"));
		assertEquals(Arrays.asList("created LEADBOLT_BANNER_KEY", "loadAd LEADBOLT_BANNER_KEY", "destroyAd LEADBOLT_BANNER_KEY"),
				logs("AdController"));
	}
}
