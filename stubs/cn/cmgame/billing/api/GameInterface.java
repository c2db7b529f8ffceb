/*
 * Stand-in for the carrier's billing SDK (billing is not rebuilt). Every purchase answers unpaid,
 * unless a test's own call to setNextResult sets the next answer. What it is asked for is written
 * to android.util.Log under the tag "GameInterface".
 */
package cn.cmgame.billing.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.Log;

public class GameInterface {

	private final static String TAG = "GameInterface";

	private static final int RESULT_UNPAID = 2;

	private static int sNextResultCode = RESULT_UNPAID;
	private static Object sNextResultObj = null;
	private static boolean sMusicEnabled = true;

	public interface IPayCallback {
		void onResult(int resultCode, String billingIndex, Object obj);
	}

	public interface GameExitCallback {
		void onConfirmExit();

		void onCancelExit();
	}

	public static void initializeApp(Activity activity) {
		Log.i(TAG, "initializeApp " + activity.getPackageName());
	}

	public static void doBilling(Context context, boolean useSms, boolean isRepeated,
			String billingIndex, String cpParam, IPayCallback callback) {
		Log.i(TAG, "doBilling " + billingIndex);
		int resultCode = sNextResultCode;
		Object obj = sNextResultObj;
		sNextResultCode = RESULT_UNPAID;
		sNextResultObj = null;
		callback.onResult(resultCode, billingIndex, obj);
	}

	/** For tests only: the answer of the next doBilling. */
	public static void setNextResult(int resultCode, Object obj) {
		sNextResultCode = resultCode;
		sNextResultObj = obj;
	}

	public static boolean isMusicEnabled() {
		return sMusicEnabled;
	}

	/** For tests only: the music setting. */
	public static void setMusicEnabled(boolean enabled) {
		sMusicEnabled = enabled;
	}

	public static void exit(final Context context, final GameExitCallback callback) {
		new Handler(context.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(context)
						.setTitle("退出游戏")
						.setMessage("确定要退出游戏吗？")
						.setCancelable(false)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								callback.onConfirmExit();
							}
						})
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								callback.onCancelExit();
							}
						})
						.show();
			}
		});
	}

	public static void viewMoreGames(Context context) {
		Log.i(TAG, "viewMoreGames");
	}
}
