package com.syvito.mjsg;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.syvito.AppManager;
import com.syvito.purchase.GoogleStorePurchase;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

/**
 * Activity hosting the Cocos2d-x game. AppManager carries the helpers that native code calls.
 */
public class Sanguo extends Cocos2dxActivity {

	static {
		// Loaded when the class is first used, so the native methods that onCreate reaches through
		// AppManager are bound before any of them is called.
		System.loadLibrary("sanguo");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// AppManager is given this activity before fillWindow and initGoogleService, which work on
		// the same singleton.
		AppManager.GetInstance().init(this, getApplicationContext());
		AppManager.GetInstance().fillWindow(R.drawable.top_fill, R.drawable.down_fill);
		AppManager.GetInstance().initGoogleService();
	}

	@Override
	protected void onDestroy() {
		// AppManager is released while the activity is still alive, before super tears it down.
		AppManager.GetInstance().onDestroy();
		super.onDestroy();
	}

	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		// Colour is 5-6-5 bits with no alpha, depth 16 bits, stencil 8 bits.
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
		// Sanguo should create stencil buffer
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
		return glSurfaceView;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Native code gets the first, non-repeated Back press; returning true consumes it.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (AppManager.OnNativeBackHandle()) {
				return true;
			}
		}
		// Repeats, other keys and a Back press that native code declines get the default handling,
		// which for Back finishes the activity.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The purchase helper gets the result first; super sees it only when the helper declines.
		if (!GoogleStorePurchase.GetInstance().handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
