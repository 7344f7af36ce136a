/*
 * Builds and plays one GStreamer pipeline from the intent's "script" extra, writes what it played
 * or why it failed into the text view, and keeps the pipeline in a field until onDestroy stops it.
 * GStreamer is initialized once per process, before the first parse.
 */
package com.mironor.gstreamer_launcher;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import org.freedesktop.gstreamer.Element;
import org.freedesktop.gstreamer.Gst;
import org.freedesktop.gstreamer.GstException;
import org.freedesktop.gstreamer.glib.GError;

import java.util.ArrayList;
import java.util.List;

/**
 * The player that StreamHome starts with the extra "script". It plays one GStreamer pipeline and
 * shows the script or scripts of its payload, or GStreamer's error text when the script cannot
 * be built.
 */
public class Tutorial4 extends ParentActivity{

	/**
	 * Set only when the script parsed with no errors, so onDestroy stops only a pipeline that was
	 * played.
	 */
	private Element		pipeline ;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.tutorial4);
		TextView text = (TextView) findViewById(R.id.text);

		// "*N&s0&...&sN-1" ends a chain and plays sN-1, the one script not sent alone before. Any
		// other payload is one step of the chain.
		String script = getIntent().getStringExtra("script");
		String play = script;
		String shown = script;
		if(script.startsWith("*")) {
			// For "*3&a&b&c" the text after the first '&' gives shown "a\nb\nc" and the text after
			// the last '&' gives play "c"; the count itself is never read.
			shown = script.substring(script.indexOf("&")+1).replace("&", "\n");
			play = script.substring(script.lastIndexOf("&")+1);
		}

		if( !Gst.isInitialized() ) {
			Gst.init("Tutorial4");
		}
		// parseLaunch puts an element it cannot make into errors and still returns what it could
		// build, so such a pipeline is not played. A script it cannot read at all throws.
		List<GError> errors = new ArrayList<GError>();
		try {
			Element element = Gst.parseLaunch(play, errors);
			if(errors.isEmpty()) {
				pipeline = element;
				pipeline.play();
			}
			else {
				// Only the first error reaches the screen.
				shown = errors.get(0).getMessage();
			}
		}
		catch (GstException e) {
			shown = e.getMessage();
		}
		text.setText(shown);

		// A chain step starts StreamHome again, whose onCreate sends the next script through
		// ModuleExecute. This player stays in the background with its pipeline playing.
		if( !script.startsWith("*") ) {
			Intent intent = new Intent(getApplicationContext(), StreamHome.class);
			startActivity(intent);
		}
	}

	@Override
	protected void onDestroy() {
		if(pipeline != null) {
			pipeline.stop();
		}
		super.onDestroy();
	}
}
