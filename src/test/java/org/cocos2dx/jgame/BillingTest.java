/*
 * Checks under Robolectric that GameActivity turns native-game requests into billing SDK calls and
 * replies to the native game. It reads both from the log: GameInterface logs what it is asked, and
 * AndroidNDKHelper logs what it sends back. Each test starts a fresh activity and clears the log.
 * calls() idles the main looper and then drains the log, so each assertion sees only the entries
 * made since the previous drain.
 */
package org.cocos2dx.jgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import cn.cmgame.billing.api.GameInterface;

import com.easyndk.classes.AndroidNDKHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {

	private static final String FAILED = "chargeCallback {\"result\":\"0\",\"msg\":\"支付失败\"}";
	private static final String PAID = "chargeCallback {\"result\":\"1\",\"msg\":\"支付成功\"}";

	private GameActivity mActivity;

	@Before
	public void startGame() {
		mActivity = Robolectric.buildActivity(GameActivity.class).setup().get();
		// Clearing after setup keeps the initializeApp entry logged at startup out of the first
		// calls() result.
		ShadowLog.clear();
	}

	@After
	public void restoreMusic() {
		// The music flag is static in GameInterface, so it is restored here; otherwise
		// soundFollowsTheMusicSetting would leave music off for later tests.
		GameInterface.setMusicEnabled(true);
	}

	/** What the billing SDK was asked and what the native game was sent, since the last call. */
	private static List<String> calls() {
		// Runs work posted to the main thread first, so callbacks posted there have logged before
		// the log is read.
		ShadowLooper.idleMainLooper();
		List<String> calls = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			if (item.tag.equals("GameInterface") || item.tag.equals("AndroidNDKHelper")) {
				calls.add(item.msg);
			}
		}
		// Entries under other tags are dropped with the rest, so the next read starts empty.
		ShadowLog.clear();
		return calls;
	}

	private static List<String> charge(String item) throws Exception {
		// Passes through the bridge as the native game does, which invokes the receiver's public
		// chargePay(JSONObject).
		AndroidNDKHelper.ReceiveCppMessage("chargePay", new JSONObject().put("chargeItem", item));
		return calls();
	}

	@Test
	public void chargePayBillsItsPayCodeAndReportsTheResult() throws Exception {
		// With no setNextResult, doBilling answers unpaid (code 2), so item "1002" bills pay code
		// "008" and the game is sent FAILED.
		assertEquals(Arrays.asList("doBilling 008", FAILED), charge("1002"));
		GameInterface.setNextResult(1, "0");
		assertEquals(Arrays.asList("doBilling 001", PAID), charge("200"));
		// With result code 1 and object "10", the test expects only the doBilling entry and no
		// chargeCallback at all.
		GameInterface.setNextResult(1, "10");
		assertEquals(Arrays.asList("doBilling 016"), charge("402"));
		// An item with no pay code bills nothing and is reported as failed straight away.
		assertEquals(Arrays.asList(FAILED), charge("999"));
	}

	private static List<String> answerExitPrompt(int button) {
		GameActivity.exitGame();
		ShadowLooper.idleMainLooper();
		// exit posts its dialog to the main looper, so the looper must be idled before a latest
		// dialog exists to click.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		return calls();
	}

	@Test
	public void exitPromptSendsTheChoice() {
		assertEquals(Arrays.asList("exitGame {\"result\":\"1\"}"), answerExitPrompt(DialogInterface.BUTTON_POSITIVE));
		assertEquals(Arrays.asList("exitGame {\"result\":\"0\"}"), answerExitPrompt(DialogInterface.BUTTON_NEGATIVE));
	}

	@Test
	public void moreGamesAsksTheSdk() {
		GameActivity.showMoreGame();
		assertEquals(Arrays.asList("viewMoreGames"), calls());
	}

	@Test
	public void soundFollowsTheMusicSetting() {
		assertTrue(GameActivity.playSound());
		GameInterface.setMusicEnabled(false);
		assertFalse(GameActivity.playSound());
		// isSoundOn is expected to stay true after music is disabled, so it does not follow the
		// SDK flag the way playSound does.
		assertTrue(mActivity.isSoundOn());
	}
}
