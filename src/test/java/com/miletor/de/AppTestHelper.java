/*
 * The static block starts a local HTTP server once per JVM, before any test uses the helper.
 * launch makes background tasks run inline and builds the activity up to the first language
 * dialog. chooseLanguage answers one dialog by code, so start answers native then learning and
 * leaves the tabs shown. The view and dialog helpers then let tests read the top screen of a tab
 * and press labelled buttons.
 */
package com.miletor.de;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.custom.tab.AbstractViewController;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Starts MainActivity with two chosen languages, runs background work inline, and serves
 * stubs/content on this machine as the content server (server.url points at it).
 */
public class AppTestHelper {
	/**
	 * Relative path, resolved against the working directory of the test run.
	 */
	public static final File CONTENT = new File("stubs/content");
	public static final HttpServer SERVER;

	static {
		try {
			// Port 0 lets the system pick a free port, bound to loopback only.
			SERVER = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			SERVER.createContext("/", new HttpHandler() {
				@Override
				public void handle(HttpExchange exchange) throws java.io.IOException {
					// The request path is appended to the content folder, so /de/x.zip maps to
					// stubs/content/de/x.zip.
					File file = new File(CONTENT, exchange.getRequestURI().getPath());
					byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
					// A missing file gets 404. A length of -1 means no body, which also applies to
					// an existing empty file.
					exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length > 0 ? body.length : -1);
					try (OutputStream out = exchange.getResponseBody()) {
						out.write(body);
					}
				}
			});
			SERVER.start();
			// Set after start, so the property always names the port the server really holds.
			System.setProperty("server.url", "http://127.0.0.1:" + SERVER.getAddress().getPort() + "/");
		} catch (java.io.IOException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public static MainActivity start(String nativeCode, String learningCode) {
		MainActivity activity = launch();
		chooseLanguage(activity, nativeCode);
		chooseLanguage(activity, learningCode);
		return activity;
	}

	/**
	 * Starts MainActivity with background work run inline, up to its first question.
	 */
	public static MainActivity launch() {
		// Must be set before the activity is built, so that tasks started in onCreate finish
		// inside execute.
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			@Override
			public void execute(Runnable command) {
				command.run();
			}
		});
		// setup runs create, start and resume, so the first language dialog is already open on
		// return.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	public static void chooseLanguage(MainActivity activity, String code) {
		List<String[]> languages = activity.getDatabaseAccessor().getLanguageList();
		for (int i = 0; i < languages.size(); i++) {
			// Clicks the row whose code matches; an unknown code clicks nothing, and the dialog
			// stays open.
			if (languages.get(i)[2].equals(code)) {
				shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
			}
		}
		// Runs the posted main-thread work, including the next dialog or the tab build.
		idle();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The screen at the top of the given tab's stack.
	 */
	public static AbstractViewController top(MainActivity activity, int tab) {
		return activity.tabRootManagers.get(tab).viewControllers.peek();
	}

	/**
	 * The first view under root that shows text, or null.
	 */
	public static TextView findText(View root, String text) {
		// The whole text must match exactly; partial matches do not count.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return (TextView) root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			TextView found = findText(((ViewGroup) root).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	public static Dialog latestDialog() {
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Clicks the button labelled text in the latest dialog.
	 */
	public static void clickInDialog(String text) {
		// No matching view gives null and this call throws, so the label must exist in the latest
		// dialog.
		findText(latestDialog().getWindow().getDecorView(), text).performClick();
		idle();
	}
}
