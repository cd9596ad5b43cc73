/*
 * Robolectric tests of buying a stamp pack from the editor. Before each test, the storage
 * permission is granted, the editor is set up, the locked chara_08 is clicked and the dialog's
 * positive button is pressed; the intent started for a result is kept. After each test, AppStore
 * is set back to answering unpaid. buySangokushi runs the product list from that intent, taps its
 * first row and restarts the editor, as returning from the list would.
 */
package com.valsania.chat.takalite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import appstore.AppStore;

@RunWith(RobolectricTestRunner.class)
public class ProductListActivityTest {
	private ActivityController<EditImageActivity> editor;
	private ShadowActivity.IntentForResult purchase;

	@Before
	public void tapYesOnLockedStamp() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		editor = Robolectric.buildActivity(EditImageActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		editor.get().findViewById(R.id.button_chara_08).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		purchase = shadowOf(editor.get()).getNextStartedActivityForResult();
	}

	@After
	public void storeAnswersUnpaid() {
		AppStore.answerPaidForTest(false);
	}

	/** Buys the first row (the pack of page 2) and comes back to the editor; true when the stamp is then unlocked. */
	private boolean buySangokushi(boolean paid) {
		AppStore.answerPaidForTest(paid);
		// The editor stops before the list is built and restarts after, because the flag check on
		// returning runs on that path.
		editor.pause().stop();
		Activity list = Robolectric.buildActivity(ProductListActivity.class, purchase.intent).setup().get();
		// ProductListActivity sets a bare ListView as its content, so the list is the content
		// view's only child.
		ListView rows = (ListView) ((android.view.ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(4, rows.getCount());
		assertEquals("三国志スタンプ", rows.getItemAtPosition(0));
		shadowOf(rows).performItemClick(0);
		// Paid means the list finishes with RESULT_OK; unpaid means it stays open and the result
		// is still RESULT_CANCELED.
		assertEquals(paid, list.isFinishing());
		assertEquals(paid ? Activity.RESULT_OK : Activity.RESULT_CANCELED, shadowOf(list).getResultCode());
		editor.restart().start().resume();
		ShadowAlertDialog.reset();
		editor.get().findViewById(R.id.button_chara_08).performClick();
		// No dialog after clicking chara_08 means the pack is now unlocked.
		return ShadowAlertDialog.getLatestAlertDialog() == null;
	}

	@Test
	public void yesOnLockedStampOpensTheProductList() {
		assertEquals(ProductListActivity.class.getName(), purchase.intent.getComponent().getClassName());
		// 5 is the request code the editor uses for the product list.
		assertEquals(5, purchase.requestCode);
	}

	@Test
	public void unpaidPurchaseLeavesThePackLocked() {
		assertFalse(buySangokushi(false));
		// An unpaid answer shows a toast and stores no flag for the pack.
		assertNotNull(ShadowToast.getTextOfLatestToast());
		assertFalse(PreferencesSub.getBooleanPreference(editor.get(), "com.valsania.chat.takalite.sangokushi2014", false));
	}

	@Test
	public void paidPurchaseUnlocksThePageInTheEditor() {
		assertTrue(buySangokushi(true));
		// A paid answer shows no toast.
		assertNull(ShadowToast.getTextOfLatestToast());
	}
}
