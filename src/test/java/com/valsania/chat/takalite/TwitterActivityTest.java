/*
 * Robolectric tests of the Twitter screen against the HTTPS server that TwitterStandIn.start runs
 * in the same JVM. It is started once and kept for later tests. Results arrive asynchronously, so
 * tests poll with waitFor, which idles the main looper between checks for up to 20 seconds, and
 * usually end a step by waiting for a given toast. Sign-in goes through the authorize dialog:
 * enterPin reads the PIN from the loaded page itself and hands it in through onJsAlert. The
 * server's STATUSES and IMAGES show what was posted.
 */
package com.valsania.chat.takalite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import standin.TwitterStandIn;
import twitter4j.auth.AccessToken;

/** Runs the Twitter screen against stubs/twitter/TwitterStandIn, which api.twitter.com and twitpic.com resolve to. */
@RunWith(RobolectricTestRunner.class)
public class TwitterActivityTest {
	private TwitterActivity a;

	@Before
	public void startStandIn() throws Exception {
		TwitterStandIn.start("stubs/twitter/standin.p12");
	}

	private void waitFor(BooleanSupplier done) throws InterruptedException {
		// It checks first, so a condition already true returns at once. Otherwise it sleeps 20 ms
		// and idles the looper each round, and the assertion fails once the 20 s deadline passes.
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private void waitForToast(int resId) throws InterruptedException {
		waitFor(() -> a.getString(resId).equals(ShadowToast.getTextOfLatestToast()));
		// Resetting after a match keeps the next wait from matching this same toast.
		ShadowToast.reset();
	}

	/** The intent that the editor's send dialog starts for its Twitter item. */
	private Intent fromEditor() {
		// Uses a real editor and its send dialog, so the intent's extras and the written JPEG are
		// the app's own.
		EditImageActivity editor = Robolectric.buildActivity(EditImageActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		editor.findViewById(R.id.button_send).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent intent;
		// Skips any other activity the editor started, such as at launch, until the
		// TwitterActivity intent.
		do {
			intent = shadowOf(editor).getNextStartedActivity();
		} while (!TwitterActivity.class.getName().equals(intent.getComponent().getClassName()));
		return intent;
	}

	private void open(Intent intent) {
		// Clearing the shown dialogs makes authorizeDialog find only this activity's dialog.
		ShadowDialog.reset();
		a = Robolectric.buildActivity(TwitterActivity.class, intent).setup().get();
	}

	private TwitterAuthorizeDialog authorizeDialog() throws InterruptedException {
		waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof TwitterAuthorizeDialog));
		return (TwitterAuthorizeDialog) ShadowDialog.getShownDialogs().stream()
				.filter(d -> d instanceof TwitterAuthorizeDialog).findFirst().get();
	}

	/** Hands a PIN to the dialog as the authorize page's script does: the page's own PIN when pin is null. */
	private void enterPin(String pin) throws Exception {
		TwitterAuthorizeDialog dialog = authorizeDialog();
		WebView web = dialog.findViewById(R.id.webView);
		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue(url, url.startsWith("https://api.twitter.com/oauth/authorize?oauth_token="));
		if (pin == null) {
			// The test fetches the authorize page over HTTPS itself and takes the digits inside
			// <code>.
			try (InputStream in = new URL(url).openStream()) {
				Matcher m = Pattern.compile("<code>(\\d+)</code>").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
				assertTrue(m.find());
				pin = m.group(1);
			}
		}
		// The dialog takes the PIN as the message of a JavaScript alert, and must close at once
		// whether the PIN is right or not.
		shadowOf(web).getWebChromeClient().onJsAlert(web, url, pin, new JsResult(result -> { }));
		assertFalse(dialog.isShowing());
	}

	private void signIn(Intent intent) throws Exception {
		open(intent);
		enterPin(null);
		waitForToast(R.string.auth_ok);
	}

	private String leftCount() {
		return ((TextView) a.findViewById(R.id.text_left_char_num)).getText().toString();
	}

	private void send(String text) {
		ShadowToast.reset();
		((EditText) a.findViewById(R.id.editText1)).setText(text);
		a.findViewById(R.id.button_send).performClick();
	}

	@Test
	public void opensWithImageMessageAndCharactersLeft() throws Exception {
		open(fromEditor());
		assertNotNull(((ImageView) a.findViewById(R.id.imageViewChara)).getDrawable());
		// Compares canonical paths against every descriptor open in this process; /proc/self/fd
		// exists only on Linux.
		File jpeg = new File(a.getExternalFilesDir(null), "image_takachat.jpg").getCanonicalFile();
		for (File fd : new File("/proc/self/fd").listFiles()) {
			assertNotEquals("the image file is left open", jpeg, fd.getCanonicalFile());
		}
		String message = ((EditText) a.findViewById(R.id.editText1)).getText().toString();
		assertTrue(message, message.contains("http://"));
		// With an image the limit is 110 characters, so the counter shows 110 minus the length;
		// after "abc" it shows 107.
		assertEquals("残り文字数：" + (110 - message.length()), leftCount());
		((EditText) a.findViewById(R.id.editText1)).setText("abc");
		assertEquals("残り文字数：107", leftCount());
		// With no saved sign-in, the screen opens the authorize dialog by itself.
		authorizeDialog();
	}

	@Test
	public void pinSignInSavesTheTokenAndWrongPinFails() throws Exception {
		Intent intent = fromEditor();
		signIn(intent);
		// A successful sign-in saves the token to twitterOAuthAccessToken.dat in the external
		// files folder.
		assertTrue(new File(a.getExternalFilesDir(null), "twitterOAuthAccessToken.dat").length() > 0);

		open(intent);
		// A wrong PIN is refused by the server and gives auth_error.
		enterPin("1234567x");
		waitForToast(R.string.auth_error);

		open(intent);
		TwitterAuthorizeDialog dialog = authorizeDialog();
		// button_00 closes the dialog without a PIN.
		dialog.findViewById(R.id.button_00).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void postUploadsTheImageThenTheMessageWithItsUrl() throws Exception {
		open(fromEditor());
		String message = ((EditText) a.findViewById(R.id.editText1)).getText().toString();
		authorizeDialog();
		// The server's lists live for the whole JVM, so counting from their size before lets the
		// checks ignore earlier tests' posts.
		int before = TwitterStandIn.STATUSES.size();
		send(message);
		// Sending before sign-in fails with error_send.
		waitForToast(R.string.error_send);

		enterPin(null);
		waitForToast(R.string.auth_ok);
		// 111 characters is one over the limit, and the screen refuses it at once with a toast.
		send(message + "x".repeat(111 - message.length()));
		assertEquals("文字数が長すぎます", ShadowToast.getTextOfLatestToast());

		send(message);
		waitForToast(R.string.send_message);
		waitFor(() -> TwitterStandIn.STATUSES.size() > before);
		assertEquals(before + 1, TwitterStandIn.STATUSES.size());
		String status = TwitterStandIn.STATUSES.get(before);
		// The post is the message, a space and the upload's URL; the id after the last slash finds
		// the uploaded bytes, which must equal the JPEG file.
		assertTrue(status, status.startsWith(message + " https://twitpic.com/"));
		byte[] image = TwitterStandIn.IMAGES.get(status.substring(status.lastIndexOf('/') + 1));
		assertArrayEquals(Files.readAllBytes(new File(a.getExternalFilesDir(null), "image_takachat.jpg").toPath()), image);
	}

	@Test
	public void textTweetWithSavedSignInPostsTheTextAlone() throws Exception {
		signIn(fromEditor());
		// TWEET_TYPE 0 with no image: the saved token signs in without the dialog.
		open(new Intent().putExtra("TWEET_TYPE", 0));
		waitForToast(R.string.auth_ok);
		assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof TwitterAuthorizeDialog));
		// A text tweet allows 140 characters.
		assertEquals("残り文字数：" + (140 - ((EditText) a.findViewById(R.id.editText1)).length()), leftCount());

		int before = TwitterStandIn.STATUSES.size();
		// nanoTime makes the text unique, so contains() can't match an earlier post.
		send("text tweet " + System.nanoTime());
		String text = ((EditText) a.findViewById(R.id.editText1)).getText().toString();
		waitForToast(R.string.send_message);
		waitFor(() -> TwitterStandIn.STATUSES.contains(text));
		assertEquals(before + 1, TwitterStandIn.STATUSES.size());

		// A saved sign-in that the service no longer accepts (e.g. the user revoked the app).
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(
				new File(a.getExternalFilesDir(null), "twitterOAuthAccessToken.dat")))) {
			// The token file holds a serialized AccessToken. One the server never issued still
			// gives auth_ok locally, but the post is refused.
			out.writeObject(new AccessToken("1-revoked", "secret"));
		}
		open(new Intent().putExtra("TWEET_TYPE", 0));
		waitForToast(R.string.auth_ok);
		send("refused tweet");
		waitForToast(R.string.error_send);
		assertFalse(TwitterStandIn.STATUSES.contains("refused tweet"));
	}

	@Test
	public void tapOutsideTheMessageClosesTheKeyboard() throws Exception {
		// Touch mode is set before the activity starts, so focus at start follows touch-mode
		// rules.
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		open(fromEditor());
		View focused = a.getWindow().getCurrentFocus();
		assertNotNull("the view Android focuses at start", focused);
		shadowOf(a).setCurrentFocus(focused);
		InputMethodManager imm = (InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(focused, 0);
		assertTrue(shadowOf(imm).isSoftInputVisible());
		// The outside tap closes the keyboard but must not finish the screen.
		EditImageActivityTest.tapOutside(a);
		assertFalse(shadowOf(imm).isSoftInputVisible());
		assertFalse(a.isFinishing());
	}
}
