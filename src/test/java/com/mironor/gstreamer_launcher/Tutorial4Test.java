/*
 * Runs the player under Robolectric against the host's own GStreamer, judging playback by the JPEG
 * files its pipelines write into temporary folders and build failures by the text the player
 * shows. Every payload starts with "*1&", so the player never starts StreamHome.
 */
package com.mironor.gstreamer_launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

/**
 * The player on the machine's GStreamer.
 */
@RunWith(RobolectricTestRunner.class)
public class Tutorial4Test {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void playsUntilLeft() throws Exception {
		File dir = temp.newFolder();
		// A live source at 20 frames per second with 600 buffers runs about 30 seconds, so it is
		// still writing when the activity is destroyed.
		String script = "videotestsrc is-live=true num-buffers=600 ! video/x-raw,framerate=20/1 ! jpegenc ! multifilesink location=" + dir + "/f%d.jpg";
		ActivityController<Tutorial4> player = play("*1&" + script);
		assertEquals(script, text(player));
		waitForFiles(dir, 2);
		player.pause().stop().destroy();
		int written = dir.list().length;
		// Half a second is about 10 more frames at 20 per second; an unchanged count means the
		// stop took effect.
		Thread.sleep(500);
		assertEquals(written, dir.list().length);
	}

	/** An element this host lacks, and a script GStreamer cannot read at all. */
	@Test
	public void showsErrorOfScriptThatCannotBeBuilt() {
		assertEquals("no element \"ahcsrc\"", text(play("*1&ahcsrc device=0 ! fakesink")));
		assertTrue(text(play("*1&videotestsrc ! ! ! (")).contains("syntax error"));
	}

	private static ActivityController<Tutorial4> play(String script) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Tutorial4.class).putExtra("script", script);
		return Robolectric.buildActivity(Tutorial4.class, intent).setup();
	}

	private static String text(ActivityController<Tutorial4> player) {
		return ((TextView) player.get().findViewById(R.id.text)).getText().toString();
	}

	static void waitForFiles(File dir, int count) throws InterruptedException {
		// Polls every 100 ms up to 100 times, about 10 seconds; the failure message names the
		// folder and how many files it reached.
		for(int i=0; i<100 && dir.list().length < count; i++) {
			Thread.sleep(100);
		}
		assertTrue(dir + " holds " + dir.list().length + " files", dir.list().length >= count);
	}
}
