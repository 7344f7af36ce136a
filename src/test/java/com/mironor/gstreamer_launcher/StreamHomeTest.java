/*
 * Drives StreamHome under Robolectric from its launcher intent, clicking its buttons and the
 * dialogs they open, then checks the list view's rows and the text files StreamHome keeps in its
 * files directory. Each step acts on the newest dialog, so the order of clicks must follow the
 * order in which the app opens them. A launch hands its intent to real Tutorial4 activities, whose
 * pipelines prove by the files they write that they ran; the helpers at the end wrap the clicks,
 * typing, key presses and file reads the tests share.
 */
package com.mironor.gstreamer_launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Each job of StreamHome from its start: clicks on its views and dialogs, as a user runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class StreamHomeTest {

	/**
	 * Fresh folders for each test's pipeline JPEG output, removed afterwards.
	 */
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private StreamHome home;

	@Before
	public void setUp() {
		// The manager is a static singleton, so entries from an earlier test's activities can
		// remain; exitFinishesEveryActivityOnYesOnly checks the list's exact contents.
		ActivityManager.getInstance().getActivityList().clear();
		home = start();
	}

	/** The start command of the README: opens the app and prints what its screen shows. */
	@Test
	public void opensApp() throws Exception {
		List<String> buttons = new ArrayList<String>();
		System.out.println("title: " + home.getTitle());
		// The tree is walked depth first in child order, so the buttons come out in layout order.
		show(home.getWindow().getDecorView(), buttons);
		assertEquals(Arrays.asList("New", "FaceCall", "SpyCam", "CCTV", "SPYREC", "Launch", "Clear", "1", "2", "3", "4"), buttons);
		assertEquals(View.VISIBLE, home.findViewById(R.id.adView).getVisibility());
		// GstreamerStreams.txt holds the script count, the chain position, then one script per
		// line; a fresh start writes an empty list at position 0.
		assertEquals("0\n0\n", read("GstreamerStreams.txt"));
		// The header gives line counts: 2 for module 1, 1 each for modules 2 and 3, and 28
		// repository rows (14 title and script pairs); module 1's first line follows.
		assertTrue(read("StreamModule.txt").startsWith("2\n1\n1\n28\nopenslessrc"));
		assertEquals("192.168.0.113\n5000\n192.168.0.100\n7000\n192.168.0.27\n5000\n", read("IPdata.txt"));
		assertEquals("FileExist", home.getSharedPreferences("pref", 0).getString("initial", ""));

		Files.write(file("GstreamerStreams.txt").toPath(), "1\n0\nvideotestsrc ! fakesink\n".getBytes());
		// A second start lists the edited file's one script, so the saved list is what gets read
		// back.
		assertEquals(Arrays.asList("videotestsrc ! fakesink"), rows(start()));
	}

	@Test
	public void writesNewScript() {
		addScript("videotestsrc ! fakesink");
		click(home, R.id.NewLaunch);
		type(R.id.streamedit, "not added");
		// Cancel drops the typed text and adds no row.
		click(latest(), R.id.cancel);
		assertEquals(Arrays.asList("videotestsrc ! fakesink"), rows(home));
	}

	@Test
	public void editsDeletesAndInsertsRows() throws Exception {
		addScript("a");
		addScript("b");
		// A tap on row 0 opens the editor holding that row's script; Done writes the edit back
		// over it.
		list().performItemClick(null, 0, 0);
		assertEquals("a", field(R.id.streamedit));
		type(R.id.streamedit, "a2");
		click(latest(), R.id.done);
		// A long press opens a menu whose Insert puts the new script before row 1, between a2 and
		// b.
		longPress(1);
		click(latest(), R.id.insert);
		type(R.id.streamedit, "c");
		click(latest(), R.id.done);
		assertEquals(Arrays.asList("a2", "c", "b"), rows(home));
		longPress(0);
		click(latest(), R.id.delete);
		assertEquals(Arrays.asList("c", "b"), rows(home));
		// The launch saves the script count with the list.
		click(home, R.id.launch);
		assertEquals("2\n0\nc\nb\n", read("GstreamerStreams.txt"));
	}

	@Test
	public void takesRepositoryScriptIntoEditor() {
		addScript("a");
		addScript("b");
		// New form: the pick reopens the editor holding it, Done appends it.
		click(home, R.id.NewLaunch);
		click(latest(), R.id.repo);
		// Repository rows alternate title and script: row 0 is entry 1's title, row 1 its script,
		// row 3 entry 2's script.
		String script1 = repoRow(1);
		String script2 = repoRow(3);
		// Tapping a title row yields the script under it, so row 0 gives script1.
		repoList().performItemClick(null, 0, 0);
		assertEquals(script1, field(R.id.streamedit));
		click(latest(), R.id.done);
		// Insert form: before the long-pressed row.
		longPress(1);
		click(latest(), R.id.insert);
		click(latest(), R.id.repo);
		repoList().performItemClick(null, 3, 3);
		click(latest(), R.id.done);
		// Edit form: replaces the tapped row.
		list().performItemClick(null, 0, 0);
		click(latest(), R.id.repo);
		repoList().performItemClick(null, 1, 1);
		click(latest(), R.id.done);
		// Trace: a, b; the New form appends script1; Insert before row 1 puts script2 ahead of b;
		// the Edit form replaces a with script1.
		assertEquals(Arrays.asList(script1, script2, "b", script1), rows(home));
	}

	@Test
	public void keepsRepository() throws Exception {
		click(home, R.id.custom4);
		// A tap on a title or on its script appends that script to the list.
		repoList().performItemClick(null, 0, 0);
		repoList().performItemClick(null, 3, 3);
		assertEquals(Arrays.asList(repoRow(1), repoRow(3)), rows(home));
		// Kept because the editor dialogs opened below become the newest dialog.
		Dialog repository = latest();
		click(repository, R.id.add);
		// The repository holds 14 entries, so a new one is numbered 15.
		assertEquals("[15] No title", field(R.id.streamtitle));
		type(R.id.streamedit, "videotestsrc ! fakesink");
		click(latest(), R.id.done);
		// A long press on row 1, entry 1's script, opens a menu whose Edit changes that entry's
		// title.
		repoList().getOnItemLongClickListener().onItemLongClick(repoList(), null, 1, 1);
		click(latest(), R.id.edit);
		type(R.id.streamtitle, "[1] Test title");
		click(latest(), R.id.done);
		click(repository, R.id.Save);
		answer(DialogInterface.BUTTON_POSITIVE);
		String saved = read("StreamModule.txt");
		// After a confirmed Save the repository count is 30 rows, 15 pairs, while the three module
		// counts stay 2, 1 and 1.
		assertTrue(saved.startsWith("2\n1\n1\n30\n"));
		assertTrue(saved.contains("\n[1] Test title\n"));
		assertTrue(saved.endsWith("\n[15] No title\nvideotestsrc ! fakesink\n"));
	}

	@Test
	public void renumbersRepositoryAfterInsertAndDelete() {
		click(home, R.id.custom4);
		// Inserting before entry 2's title gives the new entry number 2 and pushes every later
		// entry up by one, so the last becomes [15] at row 28.
		repoList().getOnItemLongClickListener().onItemLongClick(repoList(), null, 2, 2);
		click(latest(), R.id.insert);
		assertEquals("[2] No title", field(R.id.streamtitle));
		type(R.id.streamedit, "videotestsrc ! fakesink");
		click(latest(), R.id.done);
		assertEquals("[2] No title", repoRow(2));
		assertEquals("videotestsrc ! fakesink", repoRow(3));
		assertTrue(repoRow(4).startsWith("[3] Transmit Video by UDP"));
		assertTrue(repoRow(28).startsWith("[15] Playing video"));
		repoList().getOnItemLongClickListener().onItemLongClick(repoList(), null, 1, 1);
		// Deleting from entry 1's script row removes the whole pair and numbers the rest down.
		click(latest(), R.id.delete);
		assertTrue(repoRow(0).startsWith("[1] No title"));
		assertTrue(repoRow(2).startsWith("[2] Transmit Video by UDP"));
		assertTrue(repoRow(26).startsWith("[14] Playing video"));
		assertEquals(28, repoList().getAdapter().getCount());
		// A title without ']' keeps its whole text after the new number.
		repoList().getOnItemLongClickListener().onItemLongClick(repoList(), null, 4, 4);
		click(latest(), R.id.edit);
		type(R.id.streamtitle, "Camera");
		click(latest(), R.id.done);
		repoList().getOnItemLongClickListener().onItemLongClick(repoList(), null, 0, 0);
		click(latest(), R.id.delete);
		// Renumbering replaces the text up to and including ']' with the new number, which is why
		// "[3] Transmit" keeps its space; with no ']' nothing is cut, hence no space after [2].
		assertEquals("[2]Camera", repoRow(2));
	}

	@Test
	public void buildsRoomPresetsFromAddressDialog() throws Exception {
		click(home, R.id.FaceCall);
		// FaceCall's Make Room opens the address dialog with IP and port fields and numbered
		// slots.
		click(latest(), R.id.makeroom);
		// An empty port keeps the dialog open and the list as it was.
		click(latest(), R.id.load);
		assertTrue(latest().isShowing());
		assertEquals(0, rows(home).size());
		type(R.id.IPEdit, "127.0.0.1");
		type(R.id.PortEdit, "6000");
		// A long press stores the fields in slot 2 once Save is confirmed.
		Dialog address = latest();
		assertTrue(address.findViewById(R.id.num2).performLongClick());
		// IPdata.txt keeps three slots of address and port lines; only slot 2 changes.
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("192.168.0.113\n5000\n127.0.0.1\n6000\n192.168.0.27\n5000\n", read("IPdata.txt"));
		// With port 6000 the room gets four scripts: TCP servers on 6001 and 6000, then UDP
		// receivers on 6002 and 6003.
		click(address, R.id.load);
		List<String> rows = rows(home);
		assertEquals(4, rows.size());
		assertTrue(rows.get(0).endsWith("tcpserversink host=127.0.0.1 port=6001"));
		assertTrue(rows.get(1).endsWith("tcpserversink host=127.0.0.1 port=6000"));
		assertTrue(rows.get(2).startsWith("udpsrc port=6002 "));
		assertTrue(rows.get(3).startsWith("udpsrc port=6003 "));

		// SpyCam's Enter Room takes the port alone; slot 2 is read back from IPdata.txt.
		home = start();
		click(home, R.id.SpyCam);
		click(latest(), R.id.enterroom);
		click(latest(), R.id.num2);
		assertFalse(latest().findViewById(R.id.IPEdit).isEnabled());
		assertEquals("6000", field(R.id.PortEdit));
		click(latest(), R.id.load);
		rows = rows(home);
		assertEquals(2, rows.size());
		// SpyCam's room gets two UDP receivers, on the port and on the port plus one.
		assertTrue(rows.get(0).startsWith("udpsrc port=6000 "));
		assertTrue(rows.get(1).startsWith("udpsrc port=6001 "));

		click(home, R.id.CCTV);
		click(latest(), R.id.enterroom);
		click(latest(), R.id.num2);
		click(latest(), R.id.load);
		// CCTV's second row connects as a TCP client to the slot's address and port.
		assertTrue(rows(home).get(1).startsWith("tcpclientsrc host=127.0.0.1 port=6000 "));
	}

	@Test
	public void spyrecStandsAlone() {
		addScript("a");
		// SPYREC replaces the list rather than appending to it, leaving one recording script.
		click(home, R.id.photo);
		assertEquals(1, rows(home).size());
		assertTrue(rows(home).get(0).endsWith("filesink location=/sdcard/test.mp4"));
	}

	@Test
	public void launchWithoutScriptAsksForOne() {
		click(home, R.id.launch);
		// An empty list shows a dialog instead of starting the player, and StreamHome stays open.
		assertEquals("Stream Needed !", ((TextView) latest().findViewById(R.id.text)).getText().toString());
		assertFalse(home.isFinishing());
	}

	@Test
	public void launchPlaysOneScript() throws Exception {
		File dir = temp.newFolder();
		String script = "videotestsrc num-buffers=3 ! jpegenc ! multifilesink location=" + dir + "/f%d.jpg";
		addScript(script);
		click(home, R.id.launch);
		// A single script goes out at once in the final "*1&" form, StreamHome finishes itself,
		// and the saved list resets to empty.
		assertTrue(home.isFinishing());
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals("*1&" + script, intent.getStringExtra("script"));
		Robolectric.buildActivity(Tutorial4.class, intent).setup();
		// Three buffers make three JPEGs, showing the player ran the script.
		Tutorial4Test.waitForFiles(dir, 3);
		assertEquals("0\n0\n", read("GstreamerStreams.txt"));
	}

	/** The saved counters carry the chain across each new onCreate of StreamHome. */
	@Test
	public void launchChainsScriptsThroughThePlayer() throws Exception {
		File[] dirs = {temp.newFolder(), temp.newFolder(), temp.newFolder()};
		String[] scripts = new String[3];
		for(int i=0; i<3; i++) {
			scripts[i] = "videotestsrc num-buffers=3 ! jpegenc ! multifilesink location=" + dirs[i] + "/f%d.jpg";
			addScript(scripts[i]);
		}
		click(home, R.id.launch);
		Intent intent = shadowOf(home).getNextStartedActivity();
		// With more than one script the first goes out bare, and the file records count 3 at
		// position 0.
		assertEquals(scripts[0], intent.getStringExtra("script"));
		assertEquals("3\n0\n" + scripts[0] + "\n" + scripts[1] + "\n" + scripts[2] + "\n", read("GstreamerStreams.txt"));
		// Each step: the player starts StreamHome, which sends the next script and finishes. Step
		// 1 sends scripts[1] and saves position 1; step 2 sends the final "*3&" form and resets
		// the file.
		for(int step=1; step<3; step++) {
			Activity player = Robolectric.buildActivity(Tutorial4.class, intent).setup().get();
			intent = shadowOf(player).getNextStartedActivity();
			assertEquals(StreamHome.class.getName(), intent.getComponent().getClassName());
			StreamHome next = Robolectric.buildActivity(StreamHome.class, intent).setup().get();
			assertTrue(next.isFinishing());
			intent = shadowOf(next).getNextStartedActivity();
			assertTrue(read("GstreamerStreams.txt").startsWith(step == 1 ? "3\n1\n" : "0\n0\n"));
		}
		assertEquals("*3&" + scripts[0] + "&" + scripts[1] + "&" + scripts[2], intent.getStringExtra("script"));
		Activity last = Robolectric.buildActivity(Tutorial4.class, intent).setup().get();
		assertEquals(null, shadowOf(last).getNextStartedActivity());
		for(File dir : dirs) {
			Tutorial4Test.waitForFiles(dir, 3);
		}
	}

	@Test
	public void clearEmptiesAndSaves() throws Exception {
		addScript("a");
		addScript("b");
		// Clear writes the empty list to the file at once.
		click(home, R.id.clear);
		assertEquals(0, rows(home).size());
		assertEquals("0\n0\n", read("GstreamerStreams.txt"));
	}

	/** A module's lines, captured by a long press and saved, split back into the list on a tap. */
	@Test
	public void customModulesCaptureAndRestoreTheList() throws Exception {
		click(home, R.id.custom1);
		// A tap on module 1 loads its two default lines into the list.
		assertEquals(2, rows(home).size());
		assertTrue(rows(home).get(1).startsWith("ahcsrc device=1"));
		click(home, R.id.clear);
		addScript("a");
		addScript("b");
		addScript("c");
		assertTrue(home.findViewById(R.id.custom1).performLongClick());
		answer(DialogInterface.BUTTON_POSITIVE);
		// Either answer captures the list into module 3, but only the positive one writes
		// StreamModule.txt: module 3 still counts one line here and reaches the file with the next
		// positive answer.
		assertTrue(home.findViewById(R.id.custom3).performLongClick());
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(read("StreamModule.txt").startsWith("3\n1\n1\n28\na\nb\nc\nfill the scripts here\nfill the scripts here\n"));
		// An empty list captured into module 2 writes no line for it.
		click(home, R.id.clear);
		assertTrue(home.findViewById(R.id.custom2).performLongClick());
		answer(DialogInterface.BUTTON_POSITIVE);
		// The header is now 3, 0, 3: module 2 is empty and module 3 holds the a, b, c captured
		// with the negative answer.
		assertTrue(read("StreamModule.txt").startsWith("3\n0\n3\n28\na\nb\nc\na\nb\nc\n[1] "));
		// A fresh start reads the modules back from the file.
		home = start();
		click(home, R.id.custom1);
		assertEquals(Arrays.asList("a", "b", "c"), rows(home));
		click(home, R.id.custom3);
		assertEquals(Arrays.asList("a", "b", "c"), rows(home));
	}

	@Test
	public void helpMenuShowsItsDialogs() {
		assertTrue(shadowOf(home).clickMenuItem(R.id.Quick_start));
		TextView text = (TextView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		assertTrue(text.getText().toString().contains("1. Usage for default multi script"));
		URLSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class);
		assertEquals(2, links.length);
		assertEquals("http://blog.example/camera-voice-launcher", links[0].getURL());
		assertTrue(shadowOf(home).clickMenuItem(R.id.about));
		text = (TextView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		assertTrue(text.getText().toString().contains("Camera Voice Launcher 2.1"));
		assertEquals(2, ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class).length);
	}

	@Test
	public void exitFinishesEveryActivityOnYesOnly() {
		addScript("a");
		Intent play = new Intent(RuntimeEnvironment.getApplication(), Tutorial4.class).putExtra("script", "*1&videotestsrc num-buffers=1 ! fakesink");
		Activity player1 = Robolectric.buildActivity(Tutorial4.class, play).setup().get();
		Activity player2 = Robolectric.buildActivity(Tutorial4.class, play).setup().get();
		// The live list, so the size checks below see what the exit removed.
		List<Activity> registered = ActivityManager.getInstance().getActivityList();
		// Each onCreate registers through ParentActivity, in creation order.
		assertEquals(Arrays.asList(home, player1, player2), registered);

		pressBack();
		assertFalse(home.isFinishing());
		// The negative answer closes the dialog and leaves activities, registry and rows as they
		// were.
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(3, registered.size());
		assertEquals(1, rows(home).size());
		assertFalse(home.isFinishing() || player1.isFinishing() || player2.isFinishing());

		pressBack();
		// The positive answer finishes every registered activity, empties the registry and the
		// list, and kills the process, which ShadowProcess records.
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(home.isFinishing() && player1.isFinishing() && player2.isFinishing());
		assertEquals(0, registered.size());
		assertEquals(0, rows(home).size());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	private void pressBack() {
		// Down then up, as a real key press sends them.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	private StreamHome start() {
		// The launcher intent from the package manager, as the home screen starts the app.
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.mironor.gstreamer_launcher");
		return Robolectric.buildActivity(StreamHome.class, launcher).setup().get();
	}

	private void show(View view, List<String> buttons) {
		if(view instanceof Button) {
			buttons.add(((Button) view).getText().toString());
			System.out.println("button: " + ((Button) view).getText());
		}
		else if(view instanceof ListView) {
			System.out.println("list: " + rows(home));
		}
		else if(view instanceof AdView) {
			System.out.println("ad banner (stand-in), " + view.getWidth() + "x" + view.getHeight());
		}
		else if(view instanceof ViewGroup) {
			for(int i=0; i<((ViewGroup) view).getChildCount(); i++) {
				show(((ViewGroup) view).getChildAt(i), buttons);
			}
		}
	}

	private void addScript(String script) {
		click(home, R.id.NewLaunch);
		type(R.id.streamedit, script);
		click(latest(), R.id.done);
	}

	/** Alert dialogs hand their button clicks to the main looper. */
	private static void answer(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Dialog latest() {
		return ShadowDialog.getLatestDialog();
	}

	private static void click(Activity activity, int id) {
		assertTrue(activity.findViewById(id).performClick());
	}

	private static void click(Dialog dialog, int id) {
		assertTrue(dialog.findViewById(id).performClick());
	}

	/**
	 * Sets the text directly on the newest dialog's field; no key events are sent.
	 */
	private static void type(int id, String text) {
		((EditText) latest().findViewById(id)).setText(text);
	}

	private static String field(int id) {
		return ((EditText) latest().findViewById(id)).getText().toString();
	}

	private ListView list() {
		return (ListView) home.findViewById(R.id.listview1);
	}

	private void longPress(int position) {
		// Calls the long-click listener directly with no view, the position doubling as the id.
		list().getOnItemLongClickListener().onItemLongClick(list(), null, position, position);
	}

	private static List<String> rows(Activity activity) {
		ListView list = (ListView) activity.findViewById(R.id.listview1);
		List<String> rows = new ArrayList<String>();
		for(int i=0; i<list.getAdapter().getCount(); i++) {
			rows.add((String) list.getAdapter().getItem(i));
		}
		return rows;
	}

	/** The repository list of the dialog shown last that holds one. */
	private static ListView repoList() {
		// Searched newest first, since editor and menu dialogs opened from the repository are
		// newer and hold no repolist.
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for(int i=shown.size()-1; ; i--) {
			View list = shown.get(i).findViewById(R.id.repolist);
			if(list != null) {
				return (ListView) list;
			}
		}
	}

	private static String repoRow(int position) {
		return (String) repoList().getAdapter().getItem(position);
	}

	private File file(String name) {
		// StreamHome's files live in the app's internal files directory.
		return new File(home.getFilesDir(), name);
	}

	private String read(String name) throws Exception {
		return new String(Files.readAllBytes(file(name).toPath()));
	}
}
