/*
 * Keeps one tab's screens in a stack and one FrameLayout that always holds exactly the top
 * screen's view. Screens are added through their controller's pushViewController and leave through
 * finish, which pops them.
 */
package com.custom.tab;

import android.widget.FrameLayout;

import com.miletor.de.MainActivity;

import java.util.Stack;

/**
 * The stack of screens of one tab. Its container shows the view of the top screen.
 */
public abstract class AbstractTabRootManager {
	private final MainActivity activity;
	private final FrameLayout container;
	public final Stack<AbstractViewController> viewControllers = new Stack<AbstractViewController>();

	public AbstractTabRootManager(MainActivity activity) {
		this.activity = activity;
		container = new FrameLayout(activity);
	}

	/**
	 * Creates the screen at the bottom of this tab's stack.
	 */
	public abstract AbstractViewController createRootViewController();

	public MainActivity getActivity() {
		return activity;
	}

	public FrameLayout getContainer() {
		return container;
	}

	public void pushViewController(AbstractViewController viewController) {
		viewControllers.push(viewController);
		// Without clearing, the FrameLayout would draw the new view over the old one; the covered
		// screen gets no call of its own.
		container.removeAllViews();
		container.addView(viewController.getView());
	}

	/**
	 * Pops the top screen, calling its onDestroy, and resumes the one below it. The root stays.
	 */
	public boolean popViewController() {
		// Returns false, changing nothing, when only the root or nothing is left.
		if (viewControllers.size() <= 1) {
			return false;
		}
		viewControllers.pop().onDestroy();
		container.removeAllViews();
		container.addView(viewControllers.peek().getView());
		// The uncovered screen's onResume runs after its view is back in the container.
		viewControllers.peek().onResume();
		return true;
	}
}
