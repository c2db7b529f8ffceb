/*
 * Hosts the Cocos2d-x game on Android and connects its native code to the billing SDK and to
 * simple UI helpers. Native code reaches the methods that take a JSONObject through
 * AndroidNDKHelper, which this activity registers with in onCreate, and results go back as named
 * messages such as "chargeCallback" and "exitGame". Billing calls depend on GameInterface having
 * been initialized in onCreate. Dialog and toast work is posted to the main looper, and the
 * progress dialog field is only touched from those posted runnables.
 */
package org.cocos2dx.jgame;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import cn.cmgame.billing.api.GameInterface;

import com.easyndk.classes.AndroidNDKHelper;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class GameActivity extends Cocos2dxActivity {

	private final static String TAG = "GameActivity";
	private static final String CHANNEL_FILE = "mmiap.xml";

	/**
	 * Created lazily on the first showWaiting call and reused afterwards; only read and written on
	 * the main thread.
	 */
	private ProgressDialog mProgressDialog = null;

	private String mChargeType = null;

	static {
		 // Loads the native game library once, when the class is loaded, before any activity
		 // method can run.
		 System.loadLibrary("game");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Registers this activity as the AndroidNDKHelper receiver, then initializes the billing
		// SDK that chargePay, exitGame and showMoreGame rely on.
		AndroidNDKHelper.SetNDKReciever(this);
		GameInterface.initializeApp(this);
	}
	
	public boolean isSoundOn() {
		return true;
	}
	
	public void exitGame(JSONObject prms) {
		// finish alone would only close the activity; System.exit then also ends the process and
		// the native game state with it.
		finish();
        System.exit(0);
	}
	
	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
		
        // Requests an RGB565 surface with no alpha, a 16-bit depth buffer and an 8-bit stencil
        // buffer.
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        
        return glSurfaceView;
	}
	
	/**
	 * Reads a resource bundled on the class path into one string, joining lines without line
	 * breaks, which the XML parsed here tolerates; returns null when the resource is missing or a
	 * read fails.
	 */
	private static String getResFileContent(Context context, String filename) {
		String result = null;
		InputStream is = context.getClass().getClassLoader().getResourceAsStream(filename);
		if (is != null) {
			StringBuilder builder = new StringBuilder();
			BufferedReader bufferedReader = new BufferedReader(
					new InputStreamReader(is));
			try {
				while (bufferedReader.ready()) {
					builder.append(bufferedReader.readLine());
				}
				bufferedReader.close();
			} catch (IOException e) {
				return result;
			}
			result = builder.toString();
		}
		return result;
	}

	/**
	 * Returns the text of the last "channel" element in mmiap.xml, since each match overwrites the
	 * previous one; returns null if the file is absent or cannot be parsed.
	 */
	private static String loadChannelID(Context context) {
		String result = null;

		String channelID = null;
		String channelStr = getResFileContent(context, CHANNEL_FILE);
		if (channelStr != null) {
			XmlPullParserFactory pullParserFactory;
			try {
				pullParserFactory = XmlPullParserFactory.newInstance();
				XmlPullParser parser = pullParserFactory.newPullParser();

				InputStream is = new ByteArrayInputStream(channelStr.getBytes());
				parser.setInput(is, "utf-8");

				int event = parser.getEventType();
				while (event != XmlPullParser.END_DOCUMENT) {
					switch (event) {
					case XmlPullParser.START_TAG:
						String tag = parser.getName();
						if ("channel".equals(tag)) {
							channelID = parser.nextText();
						}
						break;
					}
					event = parser.next();
				}
				result = channelID;
			} catch (XmlPullParserException e) {
			} catch (IOException e) {
			}
		}
		return result;
	}

	
	/**
	 * Returns the string stored under metaKey in the application's manifest meta-data, or null
	 * when either argument is null, the package is not found or the key is absent.
	 */
	private static String getMetaValue(Context context, String metaKey) {
		String apiKey = null;
		if (context == null || metaKey == null) {
			return null;
		}
		try {
			ApplicationInfo ai = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			Bundle bundle = null;
			if (null != ai) {
				bundle = ai.metaData;
			}
			if (null != bundle) {
				apiKey = bundle.getString(metaKey);
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		return apiKey;
	}
	
	/**
	 * Sends "chargeCallback" to native code with result "1" for success or "0" for failure, plus a
	 * message text.
	 */
	private void reportCharge(boolean success, String msg) {
		JSONObject params = new JSONObject();

		try {
			params.put("result", success ? "1" : "0");
			params.put("msg", msg);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		AndroidNDKHelper.SendMessageWithParameters("chargeCallback",
				params);
	}

	/**
	 * Turns the "chargeItem" parameter into a billing pay code; the first test that passes wins,
	 * so a chargeItem of "600" fails the "200" and "400" tests and yields "003". If no test
	 * passes, failure is reported and no billing starts.
	 */
	public void chargePay(JSONObject prms) {
		try {
			String chargeID = prms.getString("chargeItem");
			String payCode = null;
			if ("200".endsWith(chargeID)) {
				payCode = "001";
			} else if ("400".endsWith(chargeID)) {
				payCode = "002";
			} else if ("600".endsWith(chargeID)) {
				payCode = "003";
			} else if ("601".endsWith(chargeID)) {
				payCode = "004";
			} else if ("1201".endsWith(chargeID)) {
				payCode = "005";
			} else if ("1001".endsWith(chargeID)) {
				payCode = "006";
			} else if ("602".endsWith(chargeID)) {
				payCode = "007";
			} else if ("1002".endsWith(chargeID)) {
				payCode = "008";
			} else if ("1202".endsWith(chargeID)) {
				payCode = "009";
			} else if ("801".endsWith(chargeID)) {
				payCode = "010";
			} else if ("603".endsWith(chargeID)) {
				payCode = "011";
			} else if ("1203".endsWith(chargeID)) {
				payCode = "012";
			} else if ("604".endsWith(chargeID)) {
				payCode = "013";
			} else if ("605".endsWith(chargeID)) {
				payCode = "014";
			} else if ("401".endsWith(chargeID)) {
				payCode = "015";
			} else if ("402".endsWith(chargeID)) {
				payCode = "016";
			} else {
				reportCharge(false, "支付失败");
				return ;
			}
			
			// Starts billing for the chosen pay code; the callback reports success only for result
			// code 1 and failure for every other code.
			GameInterface.doBilling(GameActivity.this, true, true,
					payCode, null, new GameInterface.IPayCallback() {

						@Override
						public void onResult(int resultCode,
								String billingIndex, Object obj) {
							switch (resultCode) {

							case 1: // billing succeeded
								// For result code 1, a result object whose text is "10" produces
								// no callback to native code at all.
								if (!"10".equals(obj.toString())) {
									reportCharge(true, "支付成功");
								}
								break;
							case 2: // billing failed
								reportCharge(false, "支付失败");
								break;
							default:
								reportCharge(false, "支付失败");
								break;
							}
						}

					});
		} catch (Exception e) {
			// Any exception, including a missing "chargeItem", is only printed, so native code
			// gets no callback.
			e.printStackTrace();
		}
	}
	
	/**
	 * Asks the billing SDK whether music is enabled; isSoundOn does not consult it and always
	 * returns true.
	 */
	public static boolean playSound() {
		return GameInterface.isMusicEnabled();
	}
	
	public static void exitGame() {
		// Shows the SDK exit dialog and passes the choice to native code as an "exitGame" message:
		// result "1" on confirm, "0" on cancel. The process is not ended here.
		GameInterface.exit(getContext(), new GameInterface.GameExitCallback() {
            @Override
            public void onConfirmExit() {
            	JSONObject paras = new JSONObject();
    			 
        		try {
        			paras.put("result", "1");
        		} catch (JSONException e) {
        			e.printStackTrace();
        		}
                
        		AndroidNDKHelper.SendMessageWithParameters("exitGame" , paras);
            }

            @Override
            public void onCancelExit() {
            	JSONObject paras = new JSONObject();

        		try {
					paras.put("result", "0");
				} catch (JSONException e) {
					e.printStackTrace();
				}
        		
        		AndroidNDKHelper.SendMessageWithParameters("exitGame" , paras);
            }
        });
	}
	
	public static void showMoreGame() {
		GameInterface.viewMoreGames(getContext());
	}
	
	/**
	 * Shows an indeterminate progress dialog, using a default text when "msg" is missing or empty.
	 * The text is set only when the dialog is first created, so later calls keep the first
	 * message.
	 */
	public void showWaiting(JSONObject prms) {
		String msg = null;
		try {
			msg = prms.getString("msg");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		if (null == msg || "".equals(msg)) {
			msg = "请稍候...";
		}
		
		final String msgFinal = msg;
		// Posted to the main looper because dialogs must be created and shown on the UI thread;
		// the isShowing check stops repeated calls from showing it twice.
		new Handler(GameActivity.this.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				if (mProgressDialog == null) {
					mProgressDialog = new ProgressDialog(GameActivity.this);
					mProgressDialog.setIndeterminate(true);
					mProgressDialog.setMessage(msgFinal);
				}
				if (!mProgressDialog.isShowing()) {
					mProgressDialog.show();
				}

			}

		});
	}

	/**
	 * Hides the dialog if it is showing but keeps the instance for showWaiting to reuse.
	 */
	public void stopWaiting(JSONObject prms) {
		new Handler(GameActivity.this.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
			}
		});
	}

	/**
	 * Shows "tip" as a short toast on the main thread; if "tip" is missing the exception is
	 * printed and nothing is shown.
	 */
	public void showTip(JSONObject prms) {
		try {
			final String tip = prms.getString("tip");

			new Handler(GameActivity.this.getMainLooper())
					.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(GameActivity.this, tip,
									Toast.LENGTH_SHORT).show();
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the app's version name, or an empty string when it is null or the lookup fails.
	 */
	private static String getAppVersionName(Context context) {
		String versionName = "";
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
			if (versionName == null) {
				versionName = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}
	
	/**
	 * Empty hooks, called from onResume and onPause after the superclass has run.
	 */
	public void resume() {
	}
	
	public void pause() {
	}
	
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        
        pause();
    }
	
	/**
	 * Empty hook, called from onActivityResult after the superclass handling.
	 */
	public void activityResult(int requestCode, int resultCode, Intent data) {
		
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {   
        super.onActivityResult(requestCode, resultCode, data);
        
        activityResult(requestCode, resultCode, data);
    }  
    
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
