/*
 * Robolectric tests of the editor screen, run with native graphics so that pixel colours of
 * backgrounds, button icons and the written JPEG can be checked. Most tests call start() to set up
 * the activity, drain the main looper and drop any activity already started, then drive views by
 * id and check texts, visibility, dialogs and started intents. Colour checks go through
 * assertColor, which allows a small difference per channel so JPEG and resampled pixels still
 * match. The send tests read back image_takachat.jpg from the app's external files folder after
 * choosing an item of the send dialog.
 */
package com.valsania.chat.takalite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditImageActivityTest {
	/**
	 * Prefix of the pack flag keys: prefix plus pack name gives the product ids that
	 * ProductListActivity stores.
	 */
	private static final String KEY = "com.valsania.chat.takalite.";
	/**
	 * ARGB colours at the sampled points. OFF and ON are a balloon button's icon corner when
	 * unselected and selected. BALLOON_00 and BALLOON_01 are the centres of the two balloon
	 * backgrounds.
	 */
	private static final int OFF = 0xFFCCCCCC, ON = 0xFFD2691E, BALLOON_00 = 0xFFCDE8FF, BALLOON_01 = 0xFFFFF8B0;

	private final Context app = RuntimeEnvironment.getApplication();
	private ActivityController<EditImageActivity> controller;
	private EditImageActivity a;

	/**
	 * Runs create, start and resume, then runs work posted to the main looper. It then pops any
	 * activity started at launch, so later getNextStartedActivity calls see only what the test
	 * causes.
	 */
	private void start() {
		controller = Robolectric.buildActivity(EditImageActivity.class).setup();
		a = controller.get();
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(a).getNextStartedActivity();
	}

	private <T extends View> T view(int id) {
		return a.findViewById(id);
	}

	/**
	 * For example, this is pixel (160, 195) in a 320 by 390 bitmap.
	 */
	private static int center(Bitmap bmp) {
		return bmp.getPixel(bmp.getWidth() / 2, bmp.getHeight() / 2);
	}

	/**
	 * The background must be a BitmapDrawable; any other drawable type throws ClassCastException
	 * here.
	 */
	private static int background(View v) {
		return center(((BitmapDrawable) v.getBackground()).getBitmap());
	}

	/**
	 * Samples pixel (2, 2) of the image button's icon, where the tests expect ON or OFF depending
	 * on the selection.
	 */
	private static int corner(View button) {
		return ((BitmapDrawable) ((ImageButton) button).getDrawable()).getBitmap().getPixel(2, 2);
	}

	/**
	 * Reference colour of a character: the drawable decoded from resources and sampled at its
	 * centre, to compare with the preview or the JPEG.
	 */
	private int charaColor(int resId) {
		return center(BitmapFactory.decodeResource(app.getResources(), resId));
	}

	private static void assertColor(int expected, int actual) {
		// Checks blue, green and red in turn (shifts 0, 8 and 16) and ignores alpha; each channel
		// may differ by at most 11. For example, 0xFFCDE8FF against 0xFFC8E4FF passes: blue
		// differs by 0, green by 4 and red by 5.
		for (int shift = 0; shift < 24; shift += 8) {
			assertTrue(Integer.toHexString(actual) + " is not " + Integer.toHexString(expected),
					Math.abs(((expected >> shift) & 0xFF) - ((actual >> shift) & 0xFF)) < 12);
		}
	}

	private void touch(View v, int action) {
		// A single-pointer event at (1, 1) in the view's own coordinates. The balloon tests send
		// only ACTION_DOWN, so those buttons must switch on touch down.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
	}

	/** A tap on the screen's empty bottom-left, outside every view that takes touches. */
	static void tapOutside(Activity activity) {
		// The events go to the activity, not to a view, so the activity's dispatchTouchEvent sees
		// the tap first. TwitterActivityTest reuses this, which is why the method is static and
		// package-visible.
		activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 840, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 840, 0));
	}

	/**
	 * With smoothScroll false the pager jumps at once; idling then delivers the page-change
	 * callback before the caller reads the counter.
	 */
	private void page(int position) {
		((ViewPager) view(R.id.viewpager)).setCurrentItem(position, false);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The dialog record is reset first, so null means the click opened no dialog, and anything
	 * else is the dialog it opened.
	 */
	private AlertDialog clickChara(int buttonId) {
		ShadowAlertDialog.reset();
		view(buttonId).performClick();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Decodes from a byte array read whole; the options, when given, also receive results such as
	 * outMimeType.
	 */
	private static Bitmap decode(File file, BitmapFactory.Options options) throws Exception {
		byte[] data = Files.readAllBytes(file.toPath());
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	/**
	 * Opens the send dialog, checks its title and three items, and clicks item 0 (Twitter), 1
	 * (LINE) or 2 (another app). It returns the file the editor is expected to write, without
	 * checking that it exists.
	 */
	private File send(int item) {
		view(R.id.button_send).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("送信", shadowOf(dialog).getTitle());
		assertArrayEquals(new CharSequence[] {"Twitter", "LINE", "別のアプリ"}, shadowOf(dialog).getItems());
		shadowOf(dialog).clickOnItem(item);
		return new File(a.getExternalFilesDir(null), "image_takachat.jpg");
	}

	@Test
	public void launcherOpensTheEditor() {
		// Resolving the launcher intent from the manifest proves the editor is the launch
		// activity; the activity is then started with that same intent.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(EditImageActivity.class.getName(), launch.getComponent().getClassName());
		a = Robolectric.buildActivity(EditImageActivity.class, launch).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(view(R.id.imageView_image_01).isShown());
		assertColor(BALLOON_00, background(view(R.id.imageView_image_01)));
		assertEquals("タップしてテキストを入れてください！", ((TextView) view(R.id.textViewBg)).getText().toString());
		// The counter is 1-based: page index 0 shows "1 / 6".
		assertEquals("1 / 6", ((TextView) view(R.id.textView_pager)).getText().toString());
		View pager = view(R.id.viewpager);
		int[] buttons = {R.id.button_chara_00, R.id.button_chara_01, R.id.button_chara_02, R.id.button_chara_03,
				R.id.button_chara_04, R.id.button_chara_05, R.id.button_chara_06, R.id.button_chara_07};
		for (int id : buttons) {
			assertTrue(pager.findViewById(id).isShown());
		}
	}

	@Test
	public void textHidesHintIsCutAndTapOutsideEndsEditing() {
		start();
		EditText edit = view(R.id.edit_text_00);
		View hint = view(R.id.textViewBg);
		InputMethodManager imm = (InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE);

		// A click on the field hides the hint and shows the cursor.
		edit.performClick();
		assertEquals(View.GONE, hint.getVisibility());
		assertTrue(edit.isCursorVisible());
		// Thirty characters are cut to the first 24, so the field enforces a 24-character limit.
		edit.setText("abcdefghijklmnopqrstuvwxyz0123");
		assertEquals("abcdefghijklmnopqrstuvwx", edit.getText().toString());

		imm.showSoftInput(edit, 0);
		// With text present, the outside tap hides the cursor and the keyboard but keeps the hint
		// gone. Only an empty field brings the hint back, as the last step shows.
		tapOutside(a);
		assertEquals(View.GONE, hint.getVisibility());
		assertFalse(edit.isCursorVisible());
		assertFalse(shadowOf(imm).isSoftInputVisible());

		edit.setText("");
		tapOutside(a);
		assertEquals(View.VISIBLE, hint.getVisibility());
	}

	@Test
	public void balloonButtonsSwitchTheBalloon() {
		start();
		View b0 = view(R.id.button_balloon_00), b1 = view(R.id.button_balloon_01), b2 = view(R.id.button_balloon_02);
		View balloon = view(R.id.imageView_image_01);

		// The second balloon changes the balloon's colour and moves the ON icon to b1.
		touch(b1, MotionEvent.ACTION_DOWN);
		assertColor(BALLOON_01, background(balloon));
		assertColor(OFF, corner(b0));
		assertColor(ON, corner(b1));
		assertColor(OFF, corner(b2));

		// The third button means no balloon: the balloon, the text field and the hint are all
		// hidden.
		touch(b2, MotionEvent.ACTION_DOWN);
		assertEquals(View.GONE, balloon.getVisibility());
		assertEquals(View.GONE, view(R.id.edit_text_00).getVisibility());
		assertEquals(View.GONE, view(R.id.textViewBg).getVisibility());
		assertColor(OFF, corner(b1));
		assertColor(ON, corner(b2));

		// Going back to the first balloon restores what b2 hid, including the hint, since nothing
		// was typed.
		touch(b0, MotionEvent.ACTION_DOWN);
		assertTrue(balloon.isShown());
		assertTrue(view(R.id.textViewBg).isShown());
		assertColor(BALLOON_00, background(balloon));
		assertColor(ON, corner(b0));
		assertColor(OFF, corner(b2));
	}

	@Test
	public void pageChangeUpdatesTheCounter() {
		start();
		page(2);
		assertEquals("3 / 6", ((TextView) view(R.id.textView_pager)).getText().toString());
		page(5);
		assertEquals("6 / 6", ((TextView) view(R.id.textView_pager)).getText().toString());

		page(2);
		// recreate() destroys and rebuilds the activity, so the field must point to the new
		// instance.
		a = controller.recreate().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, ((ViewPager) view(R.id.viewpager)).getCurrentItem());
		// chara_16 is a free character on page index 2, so no dialog opens and its frame gets a
		// background.
		assertNull(clickChara(R.id.button_chara_16));
		assertNotNull(view(R.id.layout_chara_16).getBackground());
	}

	@Test
	public void freeCharacterIsChosenAndLockedOneAsksForPurchase() {
		start();
		View preview = view(R.id.imageView_image_02), frame03 = view(R.id.layout_chara_03);
		// A free character: no dialog, the preview shows image51 and the selection frame moves
		// from chara_00 to chara_03.
		assertNull(clickChara(R.id.button_chara_03));
		assertColor(charaColor(R.drawable.image51), background(preview));
		assertNull(view(R.id.layout_chara_00).getBackground());
		assertNotNull(frame03.getBackground());

		// chara_08 is locked while no pack flag is read, so a purchase dialog opens and the
		// preview and the selection stay as they were.
		AlertDialog dialog = clickChara(R.id.button_chara_08);
		assertEquals("課金が必要です", shadowOf(dialog).getTitle());
		assertColor(charaColor(R.drawable.image51), background(preview));
		assertNotNull(frame03.getBackground());
		// Cancelling closes the dialog and starts no activity.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(a).getNextStartedActivity());

		page(2);
		// Choosing on another page clears chara_03's frame, so only one frame is marked at a time.
		assertNull(clickChara(R.id.button_chara_16));
		assertColor(charaColor(R.drawable.image01), background(preview));
		assertNull(frame03.getBackground());
		assertNotNull(view(R.id.layout_chara_16).getBackground());
	}

	@Test
	public void storedPackFlagsUnlockTheirPagesOnStart() {
		start();
		for (String pack : new String[] {"sangokushi2014", "christmas2012", "newyear2013", "valentine_birthday2013"}) {
			PreferencesSub.setBooleanPreference(a, KEY + pack, true);
		}
		// Flags written while the editor runs are not read yet: chara_08 still asks for a purchase
		// until the activity goes through stop and restart.
		assertNotNull(clickChara(R.id.button_chara_08));
		controller.pause().stop().restart().start().resume();

		// Each row gives a page index, a character button on that page, and the drawable that
		// choosing it must show in the preview.
		int[][] pages = {{1, R.id.button_chara_08, R.drawable.image_sangokushi_lite_01},
				{3, R.id.button_chara_31, R.drawable.image_christmas_08},
				{4, R.id.button_chara_32, R.drawable.image_newyear_01},
				{5, R.id.button_chara_47, R.drawable.image_valentine_birthday_08}};
		for (int[] p : pages) {
			page(p[0]);
			assertNull(clickChara(p[1]));
			assertColor(charaColor(p[2]), background(view(R.id.imageView_image_02)));
		}
	}

	@Test
	public void twitterGetsTheComposedImageWithBalloonAndText() throws Exception {
		start();
		// Balloon 01 and the text "MMMMMM" give a balloon of known colour and dark glyph pixels to
		// look for.
		touch(view(R.id.button_balloon_01), MotionEvent.ACTION_DOWN);
		((EditText) view(R.id.edit_text_00)).setText("MMMMMM");
		File file = send(0);

		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(TwitterActivity.class.getName(), intent.getComponent().getClassName());
		// TwitterActivityTest uses TWEET_TYPE 0 for a text-only tweet; 1 goes with the image here,
		// and IMAGE_WIDTH equals the JPEG's width.
		assertEquals(1, intent.getIntExtra("TWEET_TYPE", 0));
		assertEquals("", intent.getStringExtra("SENTENCE"));
		assertEquals(320, intent.getIntExtra("IMAGE_WIDTH", 0));

		BitmapFactory.Options options = new BitmapFactory.Options();
		Bitmap jpeg = decode(file, options);
		assertEquals("image/jpeg", options.outMimeType);
		// The composed image is 320 by 390, with white at the bottom-left corner and the balloon
		// colour at (12, 80). The character sits at x 160, 112 pixels above the bottom edge, which
		// is y 278.
		assertEquals(320, jpeg.getWidth());
		assertEquals(390, jpeg.getHeight());
		assertColor(Color.WHITE, jpeg.getPixel(2, 388));
		assertColor(BALLOON_01, jpeg.getPixel(12, 80));
		assertColor(charaColor(R.drawable.image48), jpeg.getPixel(160, 390 - 112));
		// Scans x 40 to 279 and y 8 to 129 for a pixel whose blue byte is below 80; both loops
		// stop at the first one found.
		boolean dark = false;
		for (int x = 40; x < 280 && !dark; x++) {
			for (int y = 8; y < 130 && !dark; y++) {
				dark = (jpeg.getPixel(x, y) & 0xFF) < 80;
			}
		}
		assertTrue("the typed text is in the image", dark);
	}

	@Test
	public void lineOpensTheImageOrWarnsWhenNotInstalled() {
		start();
		File file = send(1);
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.parse("line://msg/image/" + file.getAbsolutePath()), intent.getData());
		assertTrue(file.length() > 0);

		// With checkActivities(true), Robolectric throws ActivityNotFoundException for an intent
		// that no activity handles. The LINE intent then fails, and the editor shows its warning
		// instead.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		send(1);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("注意", shadowOf(alert).getTitle());
		assertEquals("アプリをインストールしてください。", shadowOf(alert).getMessage());
	}

	@Test
	public void anotherAppGetsTheImageWithoutBalloon() throws Exception {
		start();
		// Without a balloon, the JPEG holds only the character: 240 by 224, with its centre at
		// (120, 112).
		touch(view(R.id.button_balloon_02), MotionEvent.ACTION_DOWN);
		File file = send(2);

		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("image/jpeg", share.getType());
		Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
		// The share uses a content URI with read permission granted. Reading it through the
		// content resolver must give exactly the bytes of the written file.
		assertEquals("content", stream.getScheme());
		assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		try (InputStream in = app.getContentResolver().openInputStream(stream)) {
			assertArrayEquals(Files.readAllBytes(file.toPath()), in.readAllBytes());
		}

		Bitmap jpeg = decode(file, new BitmapFactory.Options());
		assertEquals(240, jpeg.getWidth());
		assertEquals(224, jpeg.getHeight());
		assertColor(Color.WHITE, jpeg.getPixel(2, 2));
		assertColor(charaColor(R.drawable.image48), jpeg.getPixel(120, 112));
	}

	@Test
	public void storagePermissionIsRequestedOnlyWhenMissing() {
		start();
		// Without the storage permission, start() ends with a request for exactly
		// WRITE_EXTERNAL_STORAGE.
		assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
				shadowOf(a).getLastRequestedPermission().requestedPermissions);

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// Once the permission is granted, a fresh activity requests nothing.
		start();
		assertNull(shadowOf(a).getLastRequestedPermission());
	}

	@Test
	public void infoButtonOpensUsage() {
		start();
		// On the editor, button_back is the info button and starts UsageActivity.
		view(R.id.button_back).performClick();
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(UsageActivity.class.getName(), intent.getComponent().getClassName());

		Activity usage = Robolectric.buildActivity(UsageActivity.class, intent).setup().get();
		int[] texts = {R.id.textView_01, R.id.textView_02, R.id.textView_03, R.id.textView_04,
				R.id.textView_05, R.id.textView_06, R.id.textView_07, R.id.textView_08};
		for (int id : texts) {
			TextView text = usage.findViewById(id);
			assertTrue(text.isShown());
			assertTrue(text.getText().toString().trim().length() > 0);
		}
		assertEquals("Ver.1.0", ((TextView) usage.findViewById(R.id.textView_version)).getText().toString());

		// The usage screen's back button finishes it with RESULT_OK.
		usage.findViewById(R.id.button_back).performClick();
		assertTrue(usage.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(usage).getResultCode());
	}
}
