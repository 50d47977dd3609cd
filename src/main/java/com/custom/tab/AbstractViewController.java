/*
 * Binds a screen to its tab manager: the view is inflated once in the constructor, and the helpers
 * route resources, strings and preferences through the manager's activity and Utils. Of the empty
 * hooks at the end, the manager calls onResume when the screen is uncovered again and onDestroy
 * when it is popped.
 */
package com.custom.tab;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;

import com.android.utils.Utils;
import com.miletor.de.MainActivity;

/**
 * One screen of a tab: the view inflated from its layout, shown while it is on top of its tab's
 * stack.
 */
public abstract class AbstractViewController {
	private final AbstractTabRootManager manager;
	private final View view;

	public AbstractViewController(AbstractTabRootManager manager, int layoutId) {
		this.manager = manager;
		// With a null parent, the layout's root element ignores its own layout parameters.
		view = LayoutInflater.from(manager.getActivity()).inflate(layoutId, null);
	}

	public MainActivity getActivity() {
		return manager.getActivity();
	}

	public View getView() {
		return view;
	}

	public View findViewById(int id) {
		return view.findViewById(id);
	}

	public Resources getResources() {
		return getActivity().getResources();
	}

	public String getString(int resId) {
		return getActivity().getString(resId);
	}

	public SharedPreferences getSharedPreferences() {
		// The app's default preferences from Utils, shared by every screen.
		return Utils.getPreferences();
	}

	public AbstractTabRootManager getTabRootManager() {
		return manager;
	}

	public void pushViewController(AbstractViewController viewController) {
		manager.pushViewController(viewController);
	}

	/**
	 * Closes this screen: it is popped from its tab's stack.
	 */
	public void finish() {
		// Pops whatever screen is on top, so only the top screen should call it; on the root it
		// does nothing.
		manager.popViewController();
	}

	public void onConfigurationChanged(Configuration newConfig) {
	}

	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
	}

	public void onResume() {
	}

	public void onDestroy() {
	}
}
