/*
 * Robolectric tests of the FlashWebView game activity, launched through the package's launcher
 * intent as a subclass that records key events. They check the window setup, the view stack, the
 * missing-plugin dialog, the multi-touch button bar, how touches on the web view are replayed, the
 * quit dialog, the options menu, and pause reaching the web view. start() must run first in each
 * test: it sets the controller that later lifecycle calls use.
 */
package com.syvadex.specialops;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;

import com.applovin.adview.AppLovinAdView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FlashWebViewTest {
	// the game as Android launches it, keeping the key events that its buttons dispatch
	public static class Game extends FlashWebView {
		public List<String> keys = new ArrayList<String>();

		@Override
		public boolean dispatchKeyEvent(KeyEvent event) {
			keys.add((event.getAction() == KeyEvent.ACTION_DOWN ? "down " : "up ") + event.getKeyCode());
			return super.dispatchKeyEvent(event);
		}
	}

	private ActivityController<Game> controller;

	private Game start() {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Confirms the manifest launches FlashWebView; the Game subclass then runs with that same
		// intent.
		assertEquals(FlashWebView.class.getName(), launch.getComponent().getClassName());
		// setup takes the activity through create, start, resume and visible.
		controller = Robolectric.buildActivity(Game.class, launch).setup();
		return controller.get();
	}

	/**
	 * Takes x and y pairs with one pointer per pair, whose id is its index: four values give two
	 * pointers, such as (50, 440) and (730, 440).
	 */
	private static MotionEvent touch(int action, float... xy) {
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// Zero times, meta and button states, a precision of 1 on both axes, and zero device, edge
		// flags, source and flags.
		return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	// the actions that reach the view's own touch listener
	private static List<Integer> recordTouches(View view) {
		// Keeps the activity's own listener and wraps it, so each action is recorded and then
		// still handled.
		final View.OnTouchListener listener = shadowOf(view).getOnTouchListener();
		final List<Integer> actions = new ArrayList<Integer>();
		view.setOnTouchListener((v, ev) -> {
			actions.add(ev.getActionMasked());
			return listener.onTouch(v, ev);
		});
		return actions;
	}

	private static int secondPointer(int action) {
		// Puts pointer index 1 into the action: ACTION_POINTER_DOWN, which is 5, becomes 5 | 1 <<
		// 8 = 261.
		return action | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
	}

	@Test
	public void startsTheGameFullscreenInLandscapeWithTheButtonBar() {
		Game game = start();
		assertTrue(game.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		assertNotEquals(0, game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, game.getRequestedOrientation());

		assertEquals("file:///android_asset/htmlstuff.html", shadowOf(game.webview).getLastLoadedUrl());
		WebSettings settings = game.webview.getSettings();
		assertTrue(settings.getJavaScriptEnabled() && settings.getPluginsEnabled() && settings.getAllowFileAccess());
		assertFalse(settings.supportZoom() || settings.getBuiltInZoomControls());

		ViewGroup content = game.findViewById(android.R.id.content);
		// The ad view sits inside the first child, beneath the loading view, the web view and the
		// button bar.
		assertTrue(((ViewGroup) content.getChildAt(0)).getChildAt(0) instanceof AppLovinAdView);
		assertTrue(content.getChildAt(1) instanceof FlashWebView.LoadingFlashGame);
		assertSame(game.webview, content.getChildAt(2));
		assertSame(game.buttonsView, content.getChildAt(3));

		assertEquals(3, game.numberOfButtons);
		int width = game.bitmap[0].getWidth();
		// The bar sits at the bottom of a 480-pixel-high test screen, one button-bitmap height
		// above the bottom edge.
		int top = 480 - game.bitmap[0].getHeight();
		// The first two buttons sit side by side at the left, and the third sits at the right
		// edge.
		int[][] places = {{0, top}, {width, top}, {game.screenWidth - width, top}};
		for (int i = 0; i < 3; i++) {
			assertEquals(String.valueOf(i + 1), game.button[i].buttonText);
			// Key codes 8 to 10 are KEYCODE_1 to KEYCODE_3, matching the labels "1" to "3".
			assertEquals(8 + i, game.button[i].keycode);
			assertArrayEquals(places[i], new int[] {game.button[i].getX(), game.button[i].getY()});
		}
	}

	@Test
	public void withoutTheFlashPluginOkOpensItsMarketPageAndCloses() {
		Game game = start();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("Adobe Flash 10.1 Plugin Not Found!"));
		// Not cancelable, so the player must answer it.
		assertFalse(shadowOf(dialog).isCancelable());

		// OK opens the plugin's market page and finishes the activity.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent market = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.adobe.flashplayer", market.getDataString());
		assertTrue(game.isFinishing());
	}

	@Test
	public void buttonsFollowEachFingerAndFingersAboveTheBarGoToTheGame() {
		Game game = start();
		List<Integer> webviewTouches = recordTouches(game.webview);
		View bar = game.buttonsView;

		// Finger 0 at x 50 presses button 0 and sends down 8.
		bar.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 50, 440));
		assertTrue(game.button[0].getPressed());
		// Finger 1 at x 730 presses button 2 (down 10); lifting only finger 1 releases only button
		// 2 (up 10).
		bar.dispatchTouchEvent(touch(secondPointer(MotionEvent.ACTION_POINTER_DOWN), 50, 440, 730, 440));
		assertTrue(game.button[2].getPressed());
		bar.dispatchTouchEvent(touch(secondPointer(MotionEvent.ACTION_POINTER_UP), 50, 440, 730, 440));
		assertFalse(game.button[2].getPressed());
		assertTrue(game.button[0].getPressed());

		// Sliding finger 0 to x 160 moves the press from button 0 to button 1: up 8, then down 9.
		bar.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 160, 440));
		assertFalse(game.button[0].getPressed());
		assertTrue(game.button[1].getPressed());

		// A second finger at y 200 is above the bar, so the web view gets it as ACTION_DOWN and
		// its pointer index is remembered.
		bar.dispatchTouchEvent(touch(secondPointer(MotionEvent.ACTION_POINTER_DOWN), 160, 440, 400, 200));
		assertEquals(MotionEvent.ACTION_DOWN, (int) webviewTouches.get(0));
		assertEquals(1, game.webviewPointer);

		// Lifting the last finger releases button 1 (up 9), completing the six keys in order.
		bar.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 160, 440));
		assertFalse(game.button[1].getPressed());
		assertEquals(Arrays.asList("down 8", "down 10", "up 10", "up 8", "down 9", "up 9"), game.keys);
	}

	@Test
	public void aTouchOnTheGameIsReplayedAsMoveUpDownUntilTheFingerLifts() {
		Game game = start();
		List<Integer> touches = recordTouches(game.webview);
		// A single down reaches the web view as down, move, up, down, and the game is left holding
		// a touch.
		List<Integer> replayed = Arrays.asList(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN);

		game.webview.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 400, 200));
		assertEquals(replayed, touches);
		assertTrue(game.touchDown);

		game.webview.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 400, 200));
		assertFalse(game.touchDown);
		touches.clear();
		// After the finger lifts, the next down is replayed the same way.
		game.webview.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 400, 200));
		assertEquals(replayed, touches);
	}

	@Test
	public void backAsksBeforeQuittingAndNoGoesOnWithTheGame() {
		Game game = start();
		// as View.dispatchKeyEvent does: Robolectric's web view hands keys to a provider that drops them
		Object listeners = ReflectionHelpers.getField(game.webview, "mListenerInfo");
		// The key listener is read from View's listener holder by reflection and called directly.
		View.OnKeyListener onKey = ReflectionHelpers.getField(listeners, "mOnKeyListener");
		onKey.onKey(game.webview, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog quit = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Are you sure you want to quit?", shadowOf(quit).getMessage().toString());
		assertEquals("Quit Game", shadowOf(quit).getTitle().toString());

		// No dismisses the dialog and leaves the activity and its web view in place.
		quit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(quit.isShowing());
		assertFalse(game.isFinishing());
		assertNotNull(game.webview);
	}

	@Test
	public void menuTogglesTheKeyboardAndHapticButtons() {
		Game game = start();
		game.openOptionsMenu();
		Menu menu = shadowOf(game).getOptionsMenu();
		assertEquals("Toggle Keyboard", menu.findItem(0).getTitle());
		assertEquals("Toggle Haptic", menu.findItem(1).getTitle());
		assertEquals("Quit Game", menu.findItem(2).getTitle());

		InputMethodManager keyboard = (InputMethodManager) game.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Item 0 toggles the soft keyboard: the first call shows it and the second hides it.
		menu.performIdentifierAction(0, 0);
		assertTrue(shadowOf(keyboard).isSoftInputVisible());
		menu.performIdentifierAction(0, 0);
		assertFalse(shadowOf(keyboard).isSoftInputVisible());

		Vibrator vibrator = (Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE);
		// Item 1 turns haptics on, so a press vibrates for 25 ms.
		menu.performIdentifierAction(1, 0);
		game.buttonsView.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 50, 440));
		assertTrue(shadowOf(vibrator).isVibrating());
		assertEquals(25, shadowOf(vibrator).getMilliseconds());
		game.buttonsView.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 50, 440));
		// Runs the clock past the 25 ms so that vibration has ended before the next check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));

		// The second toggle turns haptics off, so the press below does not vibrate.
		menu.performIdentifierAction(1, 0);
		game.buttonsView.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 50, 440));
		assertFalse(shadowOf(vibrator).isVibrating());
	}

	@Test
	public void pauseAndResumeReachTheWebView() {
		Game game = start();
		// setup resumed the activity, which resumed the web view but has not paused it.
		assertTrue(shadowOf(game.webview).wasOnResumeCalled());
		assertFalse(shadowOf(game.webview).wasOnPauseCalled());
		controller.pause();
		assertTrue(shadowOf(game.webview).wasOnPauseCalled());
	}
}
