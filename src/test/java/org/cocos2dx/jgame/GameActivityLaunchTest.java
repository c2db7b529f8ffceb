/*
 * Launches GameActivity the way the launcher would, then checks the wiring set up on create. That
 * covers the application class, the GL view as content, the static engine context, the GL view's
 * EGL config sizes, SDK initialization, and the bridge receiver. A second test subclasses the
 * activity to record that Android's lifecycle callbacks reach its resume, pause and activityResult
 * hooks, in order.
 */
package org.cocos2dx.jgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.easyndk.classes.AndroidNDKHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameActivityLaunchTest {

	@Test
	public void startsFromManifestWithGlViewBridgeAndBilling() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Holds only if the manifest names PTApplication as the application class.
		assertTrue(app instanceof PTApplication);
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(GameActivity.class.getName(), launch.getComponent().getClassName());

		// setup() drives create, start and resume, so Cocos2dxActivity.onCreate has already set
		// the static context and the content view when get() returns.
		GameActivity activity = Robolectric.buildActivity(GameActivity.class, launch).setup().get();

		View content = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(content instanceof Cocos2dxGLSurfaceView);
		assertEquals(activity, Cocos2dxActivity.getContext());
		// The chooser sits in a private framework field and its sizes in private fields of its own
		// class, so all are read by reflection. Any name that does not match throws
		// NoSuchFieldException and fails the test.
		Field chooserField = GLSurfaceView.class.getDeclaredField("mEGLConfigChooser");
		chooserField.setAccessible(true);
		Object chooser = chooserField.get(content);
		List<Integer> sizes = new ArrayList<Integer>();
		for (String name : new String[] { "mRedSize", "mGreenSize", "mBlueSize", "mAlphaSize",
				"mDepthSize", "mStencilSize" }) {
			Field size = chooser.getClass().getDeclaredField(name);
			size.setAccessible(true);
			sizes.add(size.getInt(chooser));
		}
		// Matches the name order above: red 5, green 6, blue 5, alpha 0, depth 16, stencil 8.
		assertEquals(Arrays.asList(5, 6, 5, 0, 16, 8), sizes);

		// Index 0 means initializeApp must be the first GameInterface entry, logged with the
		// package name.
		assertEquals("initializeApp com.sysato.game.maliao",
				ShadowLog.getLogsForTag("GameInterface").get(0).msg);
		// A toast appearing proves the activity registered itself as the bridge receiver. Idling
		// runs any work posted to the main thread before the toast is read.
		AndroidNDKHelper.ReceiveCppMessage("showTip", new JSONObject().put("tip", "收到"));
		ShadowLooper.idleMainLooper();
		assertEquals("收到", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Records each hook call in order instead of doing its work. It is public and static so
	 * Robolectric can create it without an outer instance.
	 */
	public static class HookedActivity extends GameActivity {
		final List<String> calls = new ArrayList<String>();

		@Override
		public void resume() {
			calls.add("resume");
		}

		@Override
		public void pause() {
			calls.add("pause");
		}

		@Override
		public void activityResult(int requestCode, int resultCode, Intent data) {
			calls.add("activityResult " + requestCode + " " + resultCode);
		}
	}

	@Test
	public void lifecycleReachesHooks() {
		// setup() resumes the activity once, which gives the first "resume".
		ActivityController<HookedActivity> controller = Robolectric.buildActivity(HookedActivity.class).setup();
		HookedActivity activity = controller.get();
		controller.pause();
		Intent request = new Intent("pick");
		activity.startActivityForResult(request, 7);
		// Delivers the result for the request started above, so activityResult sees request code 7
		// and RESULT_OK, whose value is -1.
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent());

		// The list must hold exactly these three entries, in this order.
		assertEquals(Arrays.asList("resume", "pause", "activityResult 7 -1"), activity.calls);
	}
}
