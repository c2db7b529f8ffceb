/*
 * Sends the native-game messages for the wait dialog and tips through the bridge, then checks what
 * the activity shows. send() idles the main looper after each message, so any UI work posted by
 * the handlers is done before the assertions run. The tests expect one ProgressDialog to be reused
 * across showWaiting and stopWaiting.
 */
package org.cocos2dx.jgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;

import com.easyndk.classes.AndroidNDKHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NativeMessagesTest {

	private static void send(String method, JSONObject params) {
		AndroidNDKHelper.ReceiveCppMessage(method, params);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void waitDialogShowsTextIsReusedAndStops() throws Exception {
		Robolectric.buildActivity(GameActivity.class).setup();
		send("showWaiting", new JSONObject().put("msg", "正在加载"));
		// The dialog is taken as the latest one shown, so it must be a ProgressDialog or the cast
		// fails.
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("正在加载", shadowOf(dialog).getMessage().toString());

		send("stopWaiting", new JSONObject());
		assertFalse(dialog.isShowing());
		send("showWaiting", new JSONObject().put("msg", "再等等"));
		// A showWaiting after stopWaiting must show the same dialog object again, not create a new
		// one.
		assertSame(dialog, ShadowDialog.getLatestDialog());
		assertTrue(dialog.isShowing());

		// A missing "msg" key and an empty "msg" must both fall back to the default text. Each
		// case starts from a fresh activity.
		for (JSONObject noMessage : new JSONObject[] { new JSONObject(), new JSONObject().put("msg", "") }) {
			Robolectric.buildActivity(GameActivity.class).setup();
			send("showWaiting", noMessage);
			assertEquals("请稍候...", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		}
	}

	@Test
	public void tipShowsToastOnlyWithTip() throws Exception {
		Robolectric.buildActivity(GameActivity.class).setup();
		send("showTip", new JSONObject().put("tip", "金币不足"));
		assertEquals("金币不足", ShadowToast.getTextOfLatestToast());

		send("showTip", new JSONObject());
		// A message with no "tip" key shows nothing, so the count stays at the one toast from the
		// first message.
		assertEquals(1, ShadowToast.shownToastCount());
	}
}
