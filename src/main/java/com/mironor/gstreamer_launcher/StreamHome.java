/*
 * Runs the home screen, which keeps an ordered list of GStreamer pipeline strings and passes them
 * to Tutorial4 as the intent extra "script". Dialogs build and edit the list: preset rooms built
 * from an IP and port, free text, and a repository of title/script pairs. The list and its
 * counters Number_script and current_script are saved to text files in the app's files directory,
 * as are four module slots (MS and ModuleStreams) and three IP presets. Each later onCreate
 * reloads them. With several streams, launch sends the first one, and each later onCreate calls
 * ModuleExecute to send the next, until the last step sends them all joined.
 */
package com.mironor.gstreamer_launcher;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;

public class StreamHome extends ParentActivity{

	private Button	NewStream ;
	private Button	FaceCallButton ; 
	private Button	SpyCamButton ; 
	private Button	CCTVButton ; 
	private Button	PhotoButton ; 
	private Button	launch ;
	private Button	clear ;
	/**
	 * custom1 to custom3 load module slots 0 to 2 into the list on click and store the list into
	 * them on long press; custom4 opens the repository, which is slot 3.
	 */
	private Button	custom1 ;
	private Button	custom2 ;
	private Button	custom3 ;
	private Button	custom4 ;


	/**
	 * Modes of repoDialog saying which edit dialog to reopen after a pick; STREAM (0) means append
	 * directly. Values repeat across these groups, so compare a mode only against its own group.
	 */
	static final int FROMNEWDIALOG = 1;
	static final int FROMEDIT = 3;
	static final int FROMINSERT = 2;

	/**
	 * STREAM is also repoDialog's direct-append mode; REPO is SelectDialog's mode for repository
	 * entries, while EDIT (0) selects the stream list there.
	 */
	static final int STREAM = 0;
	static final int REPO = 1;
	/**
	 * Room kinds passed through MakeRoomDialog and IPDialog to pick the pipeline builder.
	 */
	static final int FACECALL = 0;
	static final int SPYCAM = 1;
	static final int CCTV = 2;
	/**
	 * Values of WhatFunction, set by MakeRoomDialog and read by IPDialog.
	 */
	static final int MAKEROOM = 0;
	static final int ENTERROOM = 1;

	/**
	 * Modes of SetStream, RepoSetStream and the edit dialogs.
	 */
	static final int EDIT = 0;
	static final int NEW = 1;
	static final int DELETE = 2;
	static final int INSERT = 4;
	static final int REPONEW = 5;
	static final int REPOINSERT = 6;
	static final int REPOEDIT = 7;
	/**
	 * Values for SaveDialog choosing which file is written: StreamModule.txt or IPdata.txt.
	 */
	static final int MODULESAVE = 0;
	static final int IPSAVE = 1;


	/**
	 * Extra passed to Tutorial4; built by launch, while ModuleExecute uses a local of the same
	 * name.
	 */
	private String		script = " ";
	/**
	 * Index of the stream last handed off in a multi-stream run; saved as the second line of
	 * GstreamerStreams.txt.
	 */
	private int			current_script = 0 ;
	/**
	 * Number of entries in streams; each editing path changes it along with the list, and it is
	 * saved as the first line of the stream file.
	 */
	private int			Number_script = 0 ;
	/**
	 * Set before IPDialog opens, because IPDialog uses it to word its prompt and pick the builder.
	 */
	private int         WhatFunction;
	private ActivityManager am = ActivityManager.getInstance(); 
	private ArrayList<Activity> activityList;
	/**
	 * Address used by every room builder, taken from IPDialog's fields; port must parse as an int
	 * because the builders add offsets to it.
	 */
	private String		IP = "192.168.0.113";
	private String		port = "5000"; 
	/**
	 * Three preset address slots, saved to IPdata.txt in the order IP1, port1, IP2, port2, IP3,
	 * port3.
	 */
	private	String		IP1 = "192.168.0.113";
	private	String		IP2 = "192.168.0.100";
	private	String		IP3 = "192.168.0.27";
	private	String		port1 = "5000";
	private	String		port2 = "7000";
	private	String		port3 = "5000";
	/**
	 * Text carried from a click or dialog into SetStream or RepoSetStream, trimmed there.
	 */
	private	String		streamEdit;
	private	String		streamTitle = "[*] No title";
	/**
	 * Index in streams of the last clicked or long-pressed item; SetStream edits, deletes or
	 * inserts at it.
	 */
	private int			stream_pos;
	/**
	 * In the repository list, titles sit at even indices and scripts at the odd index that
	 * follows, so title_pos is even and repo_pos is title_pos+1.
	 */
	private int			title_pos;
	private int			repo_pos;
	
	/**
	 * Backing list of adapter, so every change must be followed by notifyDataSetChanged for the
	 * ListView to update.
	 */
	private ArrayList<String> 	streams;
	private ArrayList<String> 	module_streams;
	private ArrayAdapter<String> adapter;
	/**
	 * Repository lines as title, script, title, script…; rebuilt from ModuleStreams[3] each time
	 * repoDialog opens.
	 */
	private ArrayList<String> 	repolist;
	private ArrayAdapter<String> repoadapter;

	/**
	 * Line counts of the four module slots: the text of ModuleStreams[i] is split into exactly
	 * MS[i] lines. The defaults give slot 0 two lines, slots 1 and 2 one line each, and slot 3 28
	 * lines, that is 14 title/script pairs.
	 */
	private int[] MS = {2, 1, 1, 28};
	/**
	 * Each slot's lines are joined by "\n", and the number of lines has to match MS at the same
	 * index for the splitting loops to work.
	 */
	private String[] ModuleStreams = {
			"openslessrc ! autoaudiosink sync=false\nahcsrc device=1  ! video/x-raw,  width=320, height=240 ! videobalance contrast=1.0 brightness=0.1 saturation=1.5 hue=0.1 ! videoflip method=counterclockwise ! autovideosink sync=false",
			"fill the scripts here", 
			"fill the scripts here", 
			"[1] Transmit Audio by UDP "+
			"\nopenslessrc  ! audioconvert ! audio/x-raw, channels=1, rate=16000  ! rtpL16pay ! udpsink host=192.168.0.100 port=5001"+
			"\n[2] Transmit Video by UDP "+
			"\nahcsrc device=1  ! video/x-raw,  width=320, height=240 ! videobalance contrast=1.0 brightness=0.1 saturation=1.5 hue=0.1 ! videoconvert ! x264enc tune=zerolatency ! rtph264pay ! udpsink host=192.168.0.100 port=5000"+
			"\n[3] Receiving Audio by UDP "+
			"\nudpsrc port=5001 ! application/x-rtp, media=(string)audio, clock-rate=(int)16000, channels=(int)1, payload=(int)96 ! rtpL16depay ! audioconvert ! autoaudiosink sync=false"+
			"\n[4] Receiving Video by UDP "+
			"\nudpsrc port=5000 ! application/x-rtp !  rtph264depay ! h264parse ! avdec_h264 ! videoconvert ! videoflip method=counterclockwise ! autovideosink sync=false"+
			"\n[5] Transmit Audio by TCP "+
			"\nopenslessrc ! audioconvert ! audio/x-raw, channels=1, rate=16000 ! rtpL16pay ! gdppay ! tcpserversink host=192.168.0.100 port=5001"+
			"\n[6] Transmit Video by TCP "+
			"\nahcsrc device=1  ! video/x-raw,  width=320, height=240 ! videobalance contrast=1.0 brightness=0.1 saturation=1.5 hue=0.1 ! videoconvert ! x264enc tune=zerolatency ! tcpserversink host=192.168.0.100 port=5000"+
			"\n[7] Receiving Audio by TCP "+
			"\ntcpclientsrc host=192.168.0.100 port=5001 ! gdpdepay !  application/x-rtp, media=(string)audio, clock-rate=(int)16000, channels=(int)1, payload=(int)96 ! rtpL16depay ! audioconvert ! autoaudiosink sync=false"+
			"\n[8] Receiving Video by TCP "+
			"\ntcpclientsrc host=192.168.0.100 port=5000 ! h264parse ! avdec_h264 ! videoflip method=counterclockwise ! autovideosink sync=false"+
			"\n[9] Receiving Video by TCP with gdppay "+
			"\ntcpclientsrc host=192.168.0.100 port=5000 ! gdpdepay ! rtph264depay !  avdec_h264 !  videoconvert ! autovideosink sync=false"+
			"\n[10] Video View and Transmit by UDP "+
			"\nahcsrc device=1  ! video/x-raw,  width=320, height=240 ! videobalance contrast=1.0 brightness=0.1 saturation=1.5 hue=0.1 !  tee name=t "+
			"t. ! queue ! videoflip method=counterclockwise ! autovideosink sync=false   "+
			"t. ! queue ! videoconvert ! x264enc tune=zerolatency  ! rtph264pay ! udpsink host=192.168.0.100 port=5000"+
			"\n[11] Video View and saving it to test.jpg "+
			"\nahcsrc device=0 num-buffers=50 ! video/x-raw,  width=640, height=480, framerate=30/1 !  videoflip method=clockwise ! tee name=t "+
			"t. ! queue ! jpegenc ! filesink location=/sdcard/test.jpg "+
			"t. ! queue  ! autovideosink sync=false"+
			"\n[12] Receiving video and saving it to remote.mp4 "+
			"\nudpsrc port=5000 ! application/x-rtp !  rtph264depay ! h264parse ! tee name=t "+
			"t. ! queue ! avdec_h264  ! videoflip method=counterclockwise ! autovideosink sync=false "+
			"t. ! queue  !  mp4mux fragment-duration=10 ! filesink location=/sdcard/remote.mp4"+
			"\n[13] Saving it to test.mp4 "+
			"\nahcsrc device=0 ! video/x-raw,  width=320, height=240 ! videobalance contrast=1.0 brightness=0.1 saturation=1.5 hue=0.1 ! videoflip method=clockwise ! "+
			"queue ! x264enc tune=zerolatency ! mp4mux fragment-duration=10 ! filesink location=/sdcard/test.mp4"+
			"\n[14] Playing video and saving it to test.mp4 "+
			"\nahcsrc device=0 ! video/x-raw,  width=320, height=240 ! videobalance contrast=1.0 brightness=0.1 saturation=1.5 hue=0.1 ! videoflip method=clockwise ! "+
			"tee name=t t. ! queue ! autovideosink sync=false "+
			"t. ! queue ! x264enc tune=zerolatency ! mp4mux fragment-duration=10 ! filesink location=/sdcard/test.mp4"};
	
	/**
	 * dirPath is the app's internal files directory; savefile is pointed at a different file by
	 * each save method.
	 */
	File file ;
	String dirPath ;
	File savefile;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		// The views below are looked up in this layout, so it must be set first.
		setContentView(R.layout.streamhome);


		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		
		// The list is kept in a field so the exit handler in onKeyDown can finish every activity
		// in it.
		activityList = am.getActivityList();
		

		NewStream = (Button) findViewById(R.id.NewLaunch);
		FaceCallButton = (Button) findViewById(R.id.FaceCall);
		SpyCamButton = (Button) findViewById(R.id.SpyCam);
		CCTVButton = (Button) findViewById(R.id.CCTV);
		PhotoButton = (Button) findViewById(R.id.photo);
		launch = (Button) findViewById(R.id.launch);
		clear = (Button) findViewById(R.id.clear);
		custom1 = (Button) findViewById(R.id.custom1);
		custom2 = (Button) findViewById(R.id.custom2);
		custom3 = (Button) findViewById(R.id.custom3);
		custom4 = (Button) findViewById(R.id.custom4);

		// Every save and load path builds its file name from dirPath.
		dirPath = getFilesDir().getAbsolutePath();
		file = new File(dirPath);
		if( !file.exists() )
		{
			file.mkdirs();
		}
		
		// The lists exist before loading because LoadData appends to streams.
		streams = new ArrayList<String>();
		module_streams = new ArrayList<String>();
		repolist = new ArrayList<String>();
		// The adapter wraps streams itself, not a copy.
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, streams);
		ListView listview = (ListView) findViewById(R.id.listview1);
		listview.setAdapter(adapter);
		
		
		// The first run finds no "initial" flag and writes the default list, modules and IP slots
		// to disk. Later runs read those files back.
		SharedPreferences sf = getSharedPreferences("pref", MODE_PRIVATE);
		if(	sf.getString("initial", "").equals("FileExist") ){
			LoadData();
			ModuleLoad();
			IPLoad();
		}
		else {
			SaveData();
			ModuleSave();
			IPSave();
		}

		// Written on every start; commit writes it synchronously before continuing.
		SharedPreferences.Editor editor = sf.edit(); //open Editor mode
		editor.putString("initial", "FileExist");
		editor.commit();

		// Continues a multi-stream run after a launch. Example: with four saved streams and
		// current_script 0, 0 < 3 holds, so ModuleExecute sends the second stream; a later start
		// sends the third, and the next sends the joined set.
		if(current_script < Number_script -1){
			ModuleExecute();
		}

		// A plain tap opens the editor on that entry right away.
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

				stream_pos = position;
				streamEdit = streams.get(position);
				StreamEditDialog(EDIT);
			}
		});
		// Returning true consumes the long press, so the tap handler does not also run.
		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
				stream_pos = position;
				streamEdit = streams.get(position);
				SelectDialog(EDIT);
				return true;
			}
		});
		NewStream.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StreamEditDialog(NEW);
			}
		});
		FaceCallButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MakeRoomDialog(FACECALL);
			}
		});
		SpyCamButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MakeRoomDialog(SPYCAM);
			}
		});
		CCTVButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MakeRoomDialog(CCTV);
			}
		});
		PhotoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				photo();
			}
		});
		launch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty list has nothing to launch, so only a message is shown.
				if(Number_script == 0) {
					MessageDialog("Stream Needed !");
				}
				else {
					// A single stream is sent already in the joined form, for example "*1&"
					// followed by the pipeline. The list and counters are cleared so the next
					// onCreate does not continue a run.
					if(Number_script == 1) {
						String final_script = "*" + Integer.toString(Number_script) + "&" +streams.get(0);

						streams.clear();
						adapter.notifyDataSetChanged();
						Number_script = 0;
						current_script = 0;

						script = final_script;
					}
					else {
						// With several streams only the first is sent; the list and counters stay
						// and are saved, so the next onCreate continues through ModuleExecute.
						script = streams.get(0);
					}

					// The saved file is what the next onCreate reads, so it must be written before
					// the activity finishes.
					SaveData();
					rmActivity();

					finish();
					Toast.makeText(getApplicationContext(), "launch", Toast.LENGTH_LONG).show();
					Intent intent = new Intent(getApplicationContext(), Tutorial4.class);
					intent.putExtra("script",script);
					startActivity(intent);
				}
			}
		});
		clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The count is read once because each removal shrinks the list; removing at 0 that
				// many times empties it.
				int count = adapter.getCount();

				for(int i=0; i<count; i++) {
					streams.remove(0);
				}
				adapter.notifyDataSetChanged();
				module_streams.clear();
				Number_script = 0;
				current_script = 0;
				// Saves the zero counters so a restart does not resume an old run.
				SaveData();
			}
		});
		custom1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reloads the modules from file first, so slot 0 comes from the last saved state,
				// not from an unsaved long press.
				streams.clear();
				adapter.notifyDataSetChanged();
				ModuleLoad();
				int t;
				String rest = ModuleStreams[0];
				// Splits the slot at newlines into MS[0] entries, and the last entry takes the
				// remainder. Example: "A\nB" with MS[0]=2 gives "A" (t=1, rest "B"), then "B".
				for(int i=0; i<MS[0]; i++) {
					t = rest.indexOf("\n");
					String substream;
					if(i < MS[0]-1 ) {
						substream = rest.substring(0,t);
						rest = rest.substring(t+1);
					}
					else {
						substream = rest;
					}
					streams.add(substream);
					module_streams.add(substream);
				}
				adapter.notifyDataSetChanged();
				// The list now holds MS[0] entries, so the counters match it and a launch starts
				// from the first.
				Number_script = MS[0];
				current_script = 0;
			}	
		});
		custom1.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Stores the current list as slot 0 joined with newlines. With an empty list MS[0]
				// becomes 0, the loop does nothing, the old text stays, and ModuleSave skips the
				// slot.
				MS[0] = adapter.getCount();
				for(int i=0; i<MS[0]; i++) {
					if(i==0) {
						ModuleStreams[0] = streams.get(0);}
					else {
						ModuleStreams[0] += "\n" + streams.get(i);
					}
				}		
				// The slot is already changed in memory; the dialog only decides whether
				// StreamModule.txt is rewritten.
				SaveDialog(MODULESAVE);
				return true;
			}	
		});
		custom2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses slot 1 as it is in memory, with the same newline split as custom1.
				streams.clear();
				int t;
				String rest = ModuleStreams[1];
				for(int i=0; i<MS[1]; i++) {
					t = rest.indexOf("\n");
					String substream;
					if(i < MS[1]-1 ) {
						substream = rest.substring(0,t);
						rest = rest.substring(t+1);
					}
					else {
						substream = rest;
					}
					streams.add(substream);
					module_streams.add(substream);
				}
				adapter.notifyDataSetChanged();
				Number_script = MS[1];
				current_script = 0;
			}
		});
		custom2.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Same joining as custom1's long press, for slot 1.
				MS[1] = adapter.getCount();
				for(int i=0; i<MS[1]; i++) {
					if(i==0) {
						ModuleStreams[1] = streams.get(0);}
					else {
						ModuleStreams[1] += "\n" + streams.get(i);
					}
				}		
				SaveDialog(MODULESAVE);
				return true;
			}	
		});
		custom3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses slot 2 as it is in memory, with the same newline split.
				streams.clear();
				int t;
				String rest = ModuleStreams[2];
				for(int i=0; i<MS[2]; i++) {
					t = rest.indexOf("\n");
					String substream;
					if(i < MS[2]-1 ) {
						substream = rest.substring(0,t);
						rest = rest.substring(t+1);
					}
					else {
						substream = rest;
					}
					streams.add(substream);
					module_streams.add(substream);
				}
				adapter.notifyDataSetChanged();
				Number_script = MS[2];
				current_script = 0;
			}
		});
		custom3.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Same joining as custom1's long press, for slot 2.
				MS[2] = adapter.getCount();
				for(int i=0; i<MS[2]; i++) {
					if(i==0) {
						ModuleStreams[2] = streams.get(0);}
					else {
						ModuleStreams[2] += "\n" + streams.get(i);
					}
				}		
				SaveDialog(MODULESAVE);
				return true;
			}	
		});
		custom4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// STREAM mode makes each repository pick append to the list while the dialog stays
				// open.
				repoDialog(STREAM);
			}	
		});
	}
	/**
	 * Rebuilds repolist from slot 3, using the same split as the custom buttons. repoadapter must
	 * already exist, so this is called only after repoDialog creates it. With the default 28 lines
	 * it yields 14 pairs.
	 */
	void RepoListSet() {
		repolist.clear();
		int t;
		String rest = ModuleStreams[3];
		String substream;
		for(int i=0; i<MS[3]; i++) {
			t = rest.indexOf("\n");
			if(i < MS[3]-1 ) {
				substream = rest.substring(0,t);
				rest = rest.substring(t+1);
			}
			else {
				substream = rest;
			}
			repolist.add(substream);
		}
		repoadapter.notifyDataSetChanged();
	}
	void rmActivity() {
		am.removeActivity(StreamHome.this);
	}
	/**
	 * Builds the joined form "*N&s0&s1&…", for example "*3&a&b&c" for three streams. It then
	 * advances current_script and sends that stream. When the new index is the last one, it clears
	 * the list and counters and sends the joined form instead.
	 */
	private void ModuleExecute() {
		String final_script = streams.get(0);
		for(int i=1; i<Number_script; i++) {
			final_script +="&" + streams.get(i);
		}
		final_script = "*" + Integer.toString(Number_script) + "&" + final_script;
		current_script++;

		String script = streams.get(current_script);

		if(current_script == Number_script -1) {
			streams.clear();
			adapter.notifyDataSetChanged();
			Number_script = 0;
			current_script = 0;
			script = final_script;
		}

		// Saves the advanced index for the next onCreate; on the final step it saves zeros, which
		// ends the run.
		SaveData();
		am.removeActivity(StreamHome.this);
		finish();
		Intent intent = new Intent(getApplicationContext(), Tutorial4.class);
		intent.putExtra("script",script);
		startActivity(intent);
	}
	@Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch(keyCode){
        // The back key is consumed and replaced by an exit confirmation.
        case KeyEvent.KEYCODE_BACK:
        	
        	new AlertDialog.Builder(this)
        	.setTitle("Camera Voice Launcher Exit")
        	.setMessage("Exit the Program ?")
        	.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
        		public void onClick(DialogInterface dialog, int id) {

        			// Clears and saves an empty state before exiting, so the next start does not
        			// resume a run.
        			int count = adapter.getCount();
        			for(int i=0; i<count; i++) {
        				streams.remove(0);
        			}
        			
        			adapter.notifyDataSetChanged();
        			Number_script = 0;
        			current_script = 0;
        			SaveData();
        			
    				moveTaskToBack(true);
    				
    				// The loop count is fixed up front. Each pass finishes the first activity of the
    				// list, relying on removeActivity to shrink it.
    				int Num = activityList.size();
    				
    				for(int i=0; i<Num; i++) {
    					Activity activity = activityList.get(0);
    					am.removeActivity(activity);
    					activity.finish();
    				}
    				
    				// After the activities are finished, the process is ended as well.
    				android.os.Process.killProcess(android.os.Process.myPid());
    			}		  		
        	})
        	.setNegativeButton("No",null)
        	.show();  
        	return true;
        }
        // Other keys keep the default handling.
        return super.onKeyDown(keyCode, event); 
    }

	/**
	 * Builds four pipelines from IP and port, for example port 5000. This side serves audio over
	 * TCP on 5001 and video over TCP on 5000, and receives audio over UDP on 5002 and video over
	 * UDP on 5003. The local port2 to port4 hide the preset fields of the same name, which stay
	 * unchanged.
	 */
	public void FaceCall_makeRoom() {	//saveData is not involved
		streams.clear();

		String port2 = Integer.toString(Integer.parseInt(port)+1);
		String port3 = Integer.toString(Integer.parseInt(port)+2);
		String port4 = Integer.toString(Integer.parseInt(port)+3);


		streams.add("openslessrc ! audioconvert ! audio/x-raw, channels=1, rate=16000 ! rtpL16pay ! gdppay ! tcpserversink host=" + IP + " port=" + port2); 
		streams.add("ahcsrc device=1  ! video/x-raw,  width=320, height=240 ! videobalance contrast=1.0 brightness=0.1 saturation=1.5 hue=0.1 ! videoconvert ! x264enc tune=zerolatency ! tcpserversink host=" + IP + " port=" + port);
		streams.add("udpsrc port=" + port3 + " ! application/x-rtp, media=(string)audio, clock-rate=(int)16000, channels=(int)1, payload=(int)96 ! rtpL16depay ! audioconvert ! autoaudiosink sync=false");
		streams.add("udpsrc port=" + port4 + " ! application/x-rtp !  rtph264depay ! h264parse ! avdec_h264 ! videoconvert ! videoflip method=counterclockwise ! autovideosink sync=false");
		adapter.notifyDataSetChanged();
		Number_script = 4;
		current_script = 0;
	}
	/**
	 * Matches FaceCall_makeRoom: it sends UDP audio to port+2 and UDP video to port+3 at IP, and
	 * reads TCP audio from port+1 and TCP video from port. The list order differs from the make
	 * side.
	 */
	public void FaceCall_enterRoom() {

		streams.clear();
		String port2 = Integer.toString(Integer.parseInt(port)+1);
		String port3 = Integer.toString(Integer.parseInt(port)+2);
		String port4 = Integer.toString(Integer.parseInt(port)+3);

		streams.add("openslessrc  ! audioconvert ! audio/x-raw, channels=1, rate=16000  ! rtpL16pay ! udpsink host=" + IP + " port=" + port3);
		streams.add("tcpclientsrc host=" + IP + " port=" + port2 + " ! gdpdepay !  application/x-rtp, media=(string)audio, clock-rate=(int)16000, channels=(int)1, payload=(int)96 ! rtpL16depay ! audioconvert ! autoaudiosink sync=false");
		streams.add("ahcsrc device=1  ! video/x-raw,  width=320, height=240 ! videobalance contrast=1.0 brightness=0.1 saturation=1.5 hue=0.1 ! videoconvert ! x264enc tune=zerolatency ! rtph264pay ! udpsink host=" + IP + " port=" + port4);
		streams.add("tcpclientsrc host=" + IP + " port="+ port +" ! h264parse ! avdec_h264 ! videoflip method=counterclockwise ! autovideosink sync=false");

		adapter.notifyDataSetChanged();
		Number_script = 4;
		current_script = 0;		
	}

	/**
	 * Sends UDP audio to port and UDP video to port+1 at IP, for example 5000 and 5001.
	 */
	public void SpyCam_makeRoom() {	//saveData is not involved
		streams.clear();
		String port2 = Integer.toString(Integer.parseInt(port)+1);

		streams.add("openslessrc  ! audioconvert ! audio/x-raw, channels=1, rate=16000  ! rtpL16pay ! udpsink host=" + IP + " port=" + port);
		streams.add("ahcsrc device=1  ! video/x-raw,  width=320, height=240 ! videobalance contrast=1.0 brightness=0.1 saturation=1.5 hue=0.1 ! videoconvert ! x264enc tune=zerolatency ! rtph264pay ! udpsink host=" + IP + " port=" + port2);
		adapter.notifyDataSetChanged();
		Number_script = 2;
		current_script = 0;
	}
	/**
	 * Listens on the same two UDP ports as SpyCam_makeRoom; IP is not used, which matches IPDialog
	 * disabling the IP field in this case.
	 */
	public void SpyCam_enterRoom() {	//saveData is not involved
		streams.clear();
		String port2 = Integer.toString(Integer.parseInt(port)+1);

		streams.add("udpsrc port=" + port + " ! application/x-rtp, media=(string)audio, clock-rate=(int)16000, channels=(int)1, payload=(int)96 ! rtpL16depay ! audioconvert ! autoaudiosink sync=false");
		streams.add("udpsrc port=" + port2 + " ! application/x-rtp !  rtph264depay ! h264parse ! avdec_h264 ! videoconvert ! videoflip method=counterclockwise ! autovideosink sync=false");
		adapter.notifyDataSetChanged();
		Number_script = 2;
		current_script = 0;
	}

	/**
	 * Serves audio over TCP on port+1 and video over TCP on port, like the serving half of
	 * FaceCall_makeRoom.
	 */
	public void CCTV_makeRoom() {	//saveData is not involved
		streams.clear();
		String port2 = Integer.toString(Integer.parseInt(port)+1);

		streams.add("openslessrc ! audioconvert ! audio/x-raw, channels=1, rate=16000 ! rtpL16pay ! gdppay ! tcpserversink host=" + IP + " port=" + port2); 
		streams.add("ahcsrc device=1  ! video/x-raw,  width=320, height=240 ! videobalance contrast=1.0 brightness=0.1 saturation=1.5 hue=0.1 ! videoconvert ! x264enc tune=zerolatency ! tcpserversink host=" + IP + " port=" + port);
		adapter.notifyDataSetChanged();
		Number_script = 2;
		current_script = 0;
	}
	/**
	 * Connects to a CCTV_makeRoom side at IP, reading audio from port+1 and video from port.
	 */
	public void CCTV_enterRoom() {
		streams.clear();
		String port2 = Integer.toString(Integer.parseInt(port)+1);

		streams.add("tcpclientsrc host=" + IP + " port=" + port2 + " ! gdpdepay !  application/x-rtp, media=(string)audio, clock-rate=(int)16000, channels=(int)1, payload=(int)96 ! rtpL16depay ! audioconvert ! autoaudiosink sync=false");
		streams.add("tcpclientsrc host=" + IP + " port="+ port +" ! h264parse ! avdec_h264 ! videoflip method=counterclockwise ! autovideosink sync=false");

		adapter.notifyDataSetChanged();
		Number_script = 2;
		current_script = 0;		
	}


	/**
	 * One recording pipeline; with Number_script 1, launch sends it with the "*1&" prefix.
	 */
	public void photo() {	// SaveData is not involved

		streams.clear();

		streams.add("ahcsrc device=0 ! video/x-raw,  width=320, height=240 ! videobalance contrast=1.0 brightness=0.1 saturation=1.5 hue=0.1 ! videoflip method=clockwise ! "+
				"queue ! x264enc tune=zerolatency ! mp4mux fragment-duration=10 ! filesink location=/sdcard/test.mp4");

		adapter.notifyDataSetChanged();
		Number_script = 1;
		current_script = 0;	
	}

	/**
	 * File layout: line one holds Number_script, line two current_script, then one line per list
	 * entry; the file is overwritten each time. Each stream must be a single line for LoadData to
	 * read it back as one entry.
	 */
	public void SaveData() {

		savefile = new File(dirPath+"/GstreamerStreams.txt");
		int count = adapter.getCount();

		String StreamRack = Integer.toString(Number_script)  + "\n" + Integer.toString(current_script);
		for(int i=0; i<count; i++) {
			StreamRack = StreamRack + "\n" + adapter.getItem(i);
		}

		try
		{
			FileWriter wr = new FileWriter(savefile, false);
			PrintWriter writer = new PrintWriter(wr);
			writer.println(StreamRack);
			writer.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Reads the two counters, then appends every remaining line to streams. Any exception, such as
	 * a missing file or a bad number, is swallowed and leaves whatever was read so far.
	 */
	public void LoadData() {	//	used only once : first
		String loadPath = dirPath + "/"+ "GstreamerStreams.txt";
		String temp;

		try {
			FileInputStream fis = new FileInputStream(loadPath);
			BufferedReader bufferReader = new BufferedReader(new InputStreamReader(fis));


			temp = bufferReader.readLine();
			// Number_script comes from the file, not from counting the lines that follow.
			Number_script = Integer.parseInt(temp); // current number_script
			temp = bufferReader.readLine();
			current_script = Integer.parseInt(temp); // current script

			while(true){
				temp = bufferReader.readLine();

				if(temp == null)
					break;

				streams.add(temp);
			}
			bufferReader.close();

		}
		catch (Exception e) {
		}
	}
	/**
	 * Layout: four counts, then the lines of each slot whose count is above zero. The defaults
	 * give 4 + 2 + 1 + 1 + 28 = 36 lines.
	 */
	public void ModuleSave() {

		savefile = new File(dirPath+"/StreamModule.txt");

		String ModuleRack = Integer.toString(MS[0]);
		ModuleRack += "\n" + Integer.toString(MS[1]);
		ModuleRack += "\n" + Integer.toString(MS[2]);
		ModuleRack += "\n" + Integer.toString(MS[3]);
		for(int i=0; i<4; i++) {
			if(MS[i] > 0)
				ModuleRack += "\n" + ModuleStreams[i];
		}

		try
		{
			FileWriter wr = new FileWriter(savefile, false);
			PrintWriter writer = new PrintWriter(wr);
			writer.println(ModuleRack);
			writer.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Reads the four counts, then exactly MS[i] lines for each slot, rejoined with "\n" between
	 * lines and none after the last, so a slot with count 0 becomes "". It has to read in the same
	 * order ModuleSave writes.
	 */
	public void ModuleLoad() {
		String loadPath = dirPath + "/"+ "StreamModule.txt";

		try {
			FileInputStream fis = new FileInputStream(loadPath);
			BufferedReader bufferReader = new BufferedReader(new InputStreamReader(fis));

			for(int i=0; i<4; i++) {
				MS[i] = Integer.parseInt(bufferReader.readLine()); 
			}
			for(int i=0; i<4; i++) {
				// Each slot is reset before its lines are added, because += would otherwise append
				// to old text.
				ModuleStreams[i] = "";
				for(int j=0; j<MS[i]; j++) {
					ModuleStreams[i] += bufferReader.readLine();
					if(j<MS[i]-1)
						ModuleStreams[i] += "\n";
				}
			}	
			bufferReader.close();
		}
		catch (Exception e) {
		}
	}
	/**
	 * Saves the three preset slots as six lines, in the order IPLoad reads them.
	 */
	public void IPSave() {
		savefile = new File(dirPath+"/IPdata.txt");

		String IPRack = IP1  +"\n"+ port1 +"\n"+ IP2 +"\n"+ port2 +"\n"+ IP3 +"\n"+ port3;

		try
		{
			FileWriter wr = new FileWriter(savefile, false);
			PrintWriter writer = new PrintWriter(wr);
			writer.println(IPRack);
			writer.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Reads six lines into the preset slots in file order; exceptions are swallowed, leaving the
	 * defaults.
	 */
	public void IPLoad() {	//	used only once : first
		String loadPath = dirPath + "/"+ "IPdata.txt";

		try {
			FileInputStream fis = new FileInputStream(loadPath);
			BufferedReader bufferReader = new BufferedReader(new InputStreamReader(fis));

			IP1 = bufferReader.readLine();
			port1 = bufferReader.readLine();
			IP2 = bufferReader.readLine();
			port2 = bufferReader.readLine();
			IP3 = bufferReader.readLine();
			port3 = bufferReader.readLine();
			bufferReader.close();
		}
		catch (Exception e) {
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.gr_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Stays true for the two items handled here; other items go to the superclass.
		boolean result = true;
		
		switch (item.getItemId()) {
		
		case R.id.Quick_start:
			
			// The help text is shown in a TextView with link movement, so its web links can be
			// tapped.
			TextView message1 = new TextView(this);

			SpannableString link = new SpannableString(getText(R.string.dialog_QS1));
            // Links are found on the resource text here as well as on the full text below.
            Linkify.addLinks(link, Linkify.WEB_URLS);
            message1.setMovementMethod(LinkMovementMethod.getInstance());

			// Concatenation keeps only the characters of link, so links are found again on the
			// full text below.
			SpannableString howTo = new SpannableString("\nFor detail description about below contents, you can " +
							"reefer to \n\n" + link 
							+"\n\n0. Preparation for use \n\n"+ 
							" (1) Press button [1] and check operation"+
							"\n     If there is no Image or Voice,"+
							"\n     Check the permission(Camera, Mic, Save)"+
							"\n     at Setting>App>Camera Voice Launcher"+
							"\n     and turn on the permissions."+
							"\n (2) At least, one phone must be in WiFi "+ 
							"\n (3) When using in remote circumstance, "+ 
							"\n     WiFi zone must be in Port forwarding "+ 
							"\n (4) When audio streaming, howling can happen"+
							"\n     in this case, use your earphone "+
							"\n\n1. Usage for default multi script "+ 
							"\n\n (1) FaceCall  "+ 
							"\n  - user1 and user2 can do Video Calling "+ 
							"\n  user1 (a) Press the [FaceCall] Button "+ 
							"\n  user1 (b) Make a room with IP and port"+
							"\n  user1 (c) Press the [launch] button and wait"+
							"\n  user2 (a) Press the [FaceCall] Button "+ 
							"\n  user2 (b) Enter the room user 1 made"+
							"\n  user2 (c) Press the [launch] button and wait"+
							"\n  user1 & user2 do Face calling each other"+
							"\n\n (2) SpyCam  "+
							"\n\t - Anywhere your phone is,"+
							"\n\t   \t\tyou can see the view of it"+
							"\n\t phone (a) Locate phone where you want to see "+
							"\n\t phone (b) Press the [SpyCam] Button "+
							"\n\t phone (c) MakeRoom with viewer's IP,port"+
							"\n\t phone (d) Press the [launch] button and wait"+
							"\n\t Viewer (a) Press the [SpyCam] Button "+
							"\n\t Viewer (b) EnterRoom with port "+
							"\n\t Viewer (c) Press the [launch] button and wait"+
							"\n\n\t(3) CCTV  "+
							"\n\t - Anywhere you are, "+
							"\n\t \t\tyou can see the home view "+
							"\n\t phone (a) Locate phone where you want to see "+
							"\n\t phone (b) Press the [CCTV] Button "+
							"\n\t phone (c) MakeRoom with IP,port at that point"+
							"\n\t phone (d) Press the [launch] button and wait"+
							"\n\t Viewer (a) Press the [CCTV] Button "+
							"\n\t Viewer (b) EnterRoom with CCTV's IP,port"+
							"\n\t Viewer (c) Press the [launch] button and wait"+
							"\n\n\t(4) SPYREC  "+
							"\n\t - You can record the view "+
							"\n\t (a) Press the [SPYREC] Button and wait"+
							"\n\t (b) View is saved in /sdcard/test.mp4"+
							"\n\n2. Your own Gstreamer multi Script Launch "+
							"\n\t\ta. Press the [New] Button  "+
							"\n\t\tb. Write down Gstreamer Script in the Box "+
							"\n\t\tc. Wanna other streaming, iterate process (a,b)"+
							"\n\t\td. Press the [Launch] Button to play "+
							"\n\n3. You can edit, delete and insert in the list"+
							"\n\t\ta. Long Press the list in screen  "+
							"\n\t\tb. choose edit or delete or insert "+
							"\n\t\tc. Press the [Launch] Button to play "+
							"\n\n  * You can pick sample scripts in Repository"+
							"\n\n4. Saving your own multi scripts "+
							"\n\t\ta. After writing down the scrpts "+
							"\n\t\tb. Long Press the button[1~4] "+
							"\n\n\nFor more detail Information and example scripts, Refer to \n\n" +
							 link+"\n\n");

            Linkify.addLinks(howTo, Linkify.WEB_URLS);
            message1.setText(howTo);
			AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
			builder2.setTitle("How to use");
			builder2.setCancelable(true);
			builder2.setIcon(android.R.drawable.ic_dialog_info);
			builder2.setPositiveButton(R.string.dialog_action_dismiss, null);
			builder2.setView(message1);
			builder2.create();
			builder2.show(); 
			break;
			
		case R.id.about: 
			// Shows the app information with its web addresses made into tappable links.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Camera Voice Launcher");

			TextView message2 = new TextView(this);

			SpannableString about = new SpannableString("\n Camera Voice Launcher 2.1 \n" +
					"using Gstreamer \n\nby appmaker \nappmaker@mail.example \n\n\n\n" +
					"This application uses gstreamer-1.x libraries. "+
		            "Please find documentation here : " +
		            "https://gstreamer.freedesktop.org \n\n" + 
		            "And for Privacy Policy, refer here please: " +
		            "http://blog.example/privacy \n\n");
            Linkify.addLinks(about, Linkify.WEB_URLS);
            message2.setMovementMethod(LinkMovementMethod.getInstance());
            message2.setGravity(Gravity.CENTER);
            message2.setText(about);
		
			builder.setView(message2);
			builder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which){
					dialog.dismiss();
				}
			});
			builder.setIcon(R.drawable.gstreamer_launcher_mdpi);
			builder.create();
			builder.show(); 


			break;
		
		default:
			result = super.onOptionsItemSelected(item);
		
		}
		
		return result;
	}




	/**
	 * mode picks the room kind and WhatFunction picks the prompt text. WhatFunction must already
	 * be set by MakeRoomDialog, because it is read here and again when load is pressed.
	 */
	public void IPDialog( int mode ) {

		final Dialog ipdialog = new Dialog(StreamHome.this);
		final int fmode = mode;
		ipdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ipdialog.setContentView(R.layout.ipdialog);

		TextView addresstext = (TextView)ipdialog.findViewById(R.id.address);
		final EditText editIP = (EditText)ipdialog.findViewById(R.id.IPEdit);
		final EditText editPort = (EditText)ipdialog.findViewById(R.id.PortEdit);
		Button loadbutton = (Button)ipdialog.findViewById(R.id.load);
		Button cancelbutton = (Button)ipdialog.findViewById(R.id.loadcancel);
		Button num1 = (Button)ipdialog.findViewById(R.id.num1);
		Button num2 = (Button)ipdialog.findViewById(R.id.num2);
		Button num3 = (Button)ipdialog.findViewById(R.id.num3);

		if(mode == FACECALL) {
			if(WhatFunction == MAKEROOM) {
				addresstext.setText("Enter your address");
			}
			else if(WhatFunction == ENTERROOM) {
				addresstext.setText("Enter the address you wanna go");
			}
		}
		else if(mode == SPYCAM){
			if(WhatFunction == MAKEROOM) {
				addresstext.setText("Enter SpyCam address");
			}
			else if(WhatFunction == ENTERROOM) {
				addresstext.setText("Enter SpyCam port");
				// A SpyCam viewer only listens on ports, so the IP field is blanked and disabled,
				// and load then stores an empty IP.
				editIP.setText("");
				editIP.setEnabled(false);
			}
		}
		else if(mode == CCTV){
			if(WhatFunction == MAKEROOM) {
				addresstext.setText("Enter your CCTV address");
			}
			else if(WhatFunction == ENTERROOM) {
				addresstext.setText("Enter the address you wanna see");
			}
		}
		// A tap copies preset slot 1 into the fields; a long press copies the fields into the
		// slot, without checks, and asks whether to save the file.
		num1.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editIP.setText(IP1);
				editPort.setText(port1);
			}
		});
		num1.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				IP1 = editIP.getText().toString();
				port1 = editPort.getText().toString();
				SaveDialog(IPSAVE);
				return true;
			}	
		});
		num2.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editIP.setText(IP2);
				editPort.setText(port2);
			}
		});
		num2.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				IP2 = editIP.getText().toString();
				port2 = editPort.getText().toString();

				SaveDialog(IPSAVE);


				return true;
			}	
		});
		num3.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editIP.setText(IP3);
				editPort.setText(port3);
			}
		});
		num3.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				IP3 = editIP.getText().toString();
				port3 = editPort.getText().toString();
				SaveDialog(IPSAVE);
				return true;
			}	
		});
		loadbutton.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// IP and port are stored before the check, so a bad port still replaces the field
				// even though no room is built.
				IP = editIP.getText().toString();
				port = editPort.getText().toString();
				// Every room adds to the port, so one that is not a number keeps the dialog open.
				try {
					Integer.parseInt(port);
				}
				catch (NumberFormatException e) {
					Toast.makeText(getApplicationContext(), "Enter a port number", Toast.LENGTH_LONG).show();
					return;
				}

				// The chosen builder replaces the whole stream list; nothing is saved until
				// launch, clear or exit.
				switch (WhatFunction) {
				case MAKEROOM:
					if(fmode==FACECALL) FaceCall_makeRoom();
					else if(fmode==SPYCAM) SpyCam_makeRoom();
					else if(fmode==CCTV) CCTV_makeRoom();
					break;
				case ENTERROOM:
					if(fmode==FACECALL) FaceCall_enterRoom();
					else if(fmode==SPYCAM) SpyCam_enterRoom();
					else if(fmode==CCTV) CCTV_enterRoom();
					break;
				}
				ipdialog.dismiss();
			}
		});
		cancelbutton.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ipdialog.dismiss();
			}
		});
		ipdialog.show();
	}
	/**
	 * Asks whether to make or enter a room. Each button sets WhatFunction before opening IPDialog,
	 * which reads it, and passes the same room kind along.
	 */
	public void MakeRoomDialog(int mode) {

		final Dialog fcdialog = new Dialog(StreamHome.this);
		fcdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		fcdialog.setContentView(R.layout.makeroom);

		TextView text = (TextView)fcdialog.findViewById(R.id.text);
		Button makeRoombutton = (Button)fcdialog.findViewById(R.id.makeroom);
		Button enterRoombutton = (Button)fcdialog.findViewById(R.id.enterroom);
		final int fmode = mode;

		if(mode==FACECALL) text.setText("Face Call");
		else if(mode==SPYCAM) text.setText("Spy Cam");
		else if(mode==CCTV) text.setText("CCTV");

		makeRoombutton.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WhatFunction = MAKEROOM;
				fcdialog.dismiss();
				IPDialog(fmode);	
			}
		});
		enterRoombutton.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WhatFunction = ENTERROOM;
				fcdialog.dismiss();
				IPDialog(fmode);
			}
		});
		fcdialog.show();
	}
	/**
	 * EDIT and the three repository modes prefill the box from streamEdit; NEW and INSERT start
	 * empty. Done passes the same mode to SetStream.
	 */
	public void StreamEditDialog(int mode) {

		final Dialog sedialog = new Dialog(StreamHome.this);
		final int Mode = mode;
		sedialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		sedialog.setContentView(R.layout.streamedit);

		final EditText StreamEdit = (EditText)sedialog.findViewById(R.id.streamedit);

		if(mode == EDIT || mode == REPONEW || mode == REPOINSERT || mode == REPOEDIT)  {
			StreamEdit.setText(streamEdit);
		}
		Button done = (Button)sedialog.findViewById(R.id.done);
		Button repo = (Button)sedialog.findViewById(R.id.repo);
		Button cancel = (Button)sedialog.findViewById(R.id.cancel);
		done.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				streamEdit = StreamEdit.getText().toString();
				sedialog.dismiss();
				SetStream(Mode);
			}
		});
		repo.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sedialog.dismiss();
				// Maps the form to a repository origin, so a picked script reopens this dialog in
				// the matching repository mode with the script filled in.
				if(Mode==NEW || Mode==REPONEW)	{	// new form
					repoDialog(FROMNEWDIALOG);							// to repo
				}
				else if(Mode==INSERT || Mode==REPOINSERT)	{	// insert form
					repoDialog(FROMINSERT);								// to repo
				}
				else if(Mode==EDIT || Mode==REPOEDIT) {	// edit form
					repoDialog(FROMEDIT);								// to repo
				}
			}
		});
		cancel.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sedialog.dismiss();
			}
		});
		sedialog.show();		
	}

	/**
	 * EDIT and REPOEDIT replace the entry at stream_pos. NEW and REPONEW append. INSERT and
	 * REPOINSERT put the text before stream_pos, so inserting at 1 into [a, b] gives [a, new, b].
	 * DELETE removes the entry. Number_script changes by one on each add or remove, so it stays
	 * equal to the list size.
	 */
	void SetStream(int mode) { 

		// Surrounding whitespace from the box is dropped before the text is stored.
		streamEdit = streamEdit.trim();

		if(mode==EDIT)	
			streams.set(stream_pos, streamEdit);
		else if(mode==NEW)	{
			streams.add(streamEdit);
			Number_script++;
		}
		else if(mode==DELETE) {
			streams.remove(stream_pos);
			Number_script--;
		}
		else if(mode==INSERT) {
			streams.add(stream_pos, streamEdit);
			Number_script++;
		}
		else if(mode==REPONEW) {
			streams.add(streamEdit);
			Number_script++;
		}
		else if(mode==REPOINSERT) {
			streams.add(stream_pos, streamEdit);
			Number_script++;
		}
		else if(mode==REPOEDIT) {
			streams.set(stream_pos, streamEdit);
		}

		adapter.notifyDataSetChanged();
	}

	/**
	 * EDIT fills both boxes from the selected pair; NEW and INSERT get a numbered placeholder
	 * title from ReNumbering and an empty script. Done passes the mode on to RepoSetStream.
	 */
	public void RepoStreamEditDialog(int mode) {
		final Dialog sedialog = new Dialog(StreamHome.this);
		final int Mode = mode;
		sedialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		sedialog.setContentView(R.layout.repostreamedit);

		final EditText StreamTitle = (EditText)sedialog.findViewById(R.id.streamtitle);
		final EditText StreamEdit = (EditText)sedialog.findViewById(R.id.streamedit);

		if(mode == EDIT )  {
			StreamTitle.setText(streamTitle);
			StreamEdit.setText(streamEdit);
		}
		else {
			ReNumbering(mode);
			StreamTitle.setText(streamTitle);
		}
		Button done = (Button)sedialog.findViewById(R.id.done);
		Button cancel = (Button)sedialog.findViewById(R.id.cancel);
		done.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				streamEdit = StreamEdit.getText().toString();
				streamTitle = StreamTitle.getText().toString();
				sedialog.dismiss();
				RepoSetStream(Mode);
			}
		});
		cancel.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sedialog.dismiss();
			}
		});
		sedialog.show();		

	}
	/**
	 * Edits repolist in pairs, using title_pos and repo_pos from the last repository click, then
	 * renumbers the titles. Changes stay in memory until the repository Save button copies them
	 * into slot 3.
	 */
	void RepoSetStream(int mode) { 

		streamEdit = streamEdit.trim();

		if(mode==EDIT)	{
			repolist.set(title_pos, streamTitle);
			repolist.set(repo_pos, streamEdit);
		}
		else if(mode==NEW)	{
			repolist.add(streamTitle);
			repolist.add(streamEdit);
		}
		else if(mode==DELETE) {
			repolist.remove(title_pos);
			// After the title is removed, its script moves into title_pos, so the same index is
			// removed twice.
			repolist.remove(title_pos);
		}
		else if(mode==INSERT) {
			// Script first, then title at the same index, so the title ends at title_pos and the
			// script right after it.
			repolist.add(title_pos, streamEdit);
			repolist.add(title_pos, streamTitle);
		}
		ReOrdering(mode);
		repoadapter.notifyDataSetChanged();
	}

	/**
	 * A new entry is numbered after the last pair, e.g. 28 lines give "[15] No title". An inserted
	 * one takes its slot's number, e.g. title_pos 4 gives "[3] No title".
	 */
	public void ReNumbering(int mode) {
		// Read before the new pair is added, so for NEW the count still gives the number of
		// existing pairs.
		int count = repoadapter.getCount();
		
		switch (mode) {
		case NEW:
			streamTitle = "[*] No title";
			// The "*" in the placeholder is replaced by the computed number.
			streamTitle = streamTitle.replace("*", Integer.toString(count/2+1));

			break;
		case INSERT:
			streamTitle = "[*] No title";
			streamTitle = streamTitle.replace("*", Integer.toString(title_pos/2+1));
		}
	}

	/**
	 * Titles from the affected pair to the end get the number i/2+1 and keep their text after ']',
	 * or all of it when there is no ']'. On insert, the new title at title_pos is skipped because
	 * ReNumbering already numbered it.
	 */
	public void ReOrdering(int mode) {
		// Read after RepoSetStream has changed the list, so the loop covers the new length.
		int count = repoadapter.getCount();
		String temp;
		int num;
		switch (mode) {
		case DELETE:
			// Example: after deleting the pair at title_pos 4, the title "[4] X" now sits at index
			// 4 and becomes "[3] X", since 4/2+1 = 3.
			for(int i=title_pos; i<count; i+=2) {
				num = repolist.get(i).indexOf(']');
				temp = repolist.get(i).substring(num+1);
				repolist.set(i, "[" + Integer.toString(i/2+1) + "]" + temp);
			}
			break;
		case INSERT:
			// Example: after inserting at title_pos 2, the title "[2] Y" moves to index 4 and
			// becomes "[3] Y".
			for(int i=title_pos+2; i<count; i+=2) {
				num = repolist.get(i).indexOf(']');
				temp = repolist.get(i).substring(num+1);
				repolist.set(i, "[" + Integer.toString(i/2+1) + "]" + temp);
			}
		}
	}

	public void SaveDialog(int whatSave) {	// asks before saving the modules or the IP slots

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		final int mode = whatSave;
		builder.setMessage("\n Save or not ? \n\n");
		builder.setPositiveButton("Save",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which){
				
				if(mode == MODULESAVE) {
					ModuleSave();
				}
				else if(mode == IPSAVE) {
					IPSave();
				}
				dialog.dismiss();
			}
		});
		// Declining leaves the values already changed in memory but does not rewrite the file, so
		// the next load reads back the old data.
		builder.setNegativeButton("NO",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which){
				dialog.dismiss();
			}
		});
		builder.create();
		builder.show(); 
	}

	/**
	 * Shows str in a dialog with a single dismiss button.
	 */
	public void MessageDialog(String str){
		final Dialog mdialog = new Dialog(StreamHome.this);
		mdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mdialog.setContentView(R.layout.messagedialog);

		TextView message = (TextView)mdialog.findViewById(R.id.text);
		Button done = (Button)mdialog.findViewById(R.id.done);

		message.setText(str);
		done.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mdialog.dismiss();
			}
		});
		mdialog.show();	
	}
	
	/**
	 * EDIT targets the stream list and REPO targets the repository. The caller must already have
	 * set streamEdit, plus stream_pos or title_pos and repo_pos, because each button passes its
	 * action on without asking for a position.
	 */
	public void SelectDialog(int mode) {
		final Dialog selectdialog = new Dialog(StreamHome.this);
		selectdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		selectdialog.setContentView(R.layout.selectdialog);

		TextView message = (TextView)selectdialog.findViewById(R.id.text);
		Button edit = (Button)selectdialog.findViewById(R.id.edit);
		Button delete = (Button)selectdialog.findViewById(R.id.delete);
		Button insert = (Button)selectdialog.findViewById(R.id.insert);
		Button cancel = (Button)selectdialog.findViewById(R.id.cancel);
		if(mode == EDIT ) message.setText(streamEdit);
		else if(mode == REPO ) message.setText(streamTitle + "\n\n" + streamEdit);
		final int Mode = mode;
		edit.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectdialog.dismiss();
				if(Mode == EDIT ) 		StreamEditDialog(EDIT);
				else if(Mode == REPO )	RepoStreamEditDialog(EDIT);
			}
		});
		delete.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectdialog.dismiss();
				if(Mode == EDIT ) 		SetStream(DELETE);
				else if(Mode == REPO )	RepoSetStream(DELETE);
			}
		});
		insert.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectdialog.dismiss();
				if(Mode == EDIT ) 		StreamEditDialog(INSERT);
				else if(Mode == REPO )	RepoStreamEditDialog(INSERT);
			}
		});
		cancel.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectdialog.dismiss();
			}
		});
		selectdialog.show();	
	}
	
	public void repoDialog(int mode) {
		
		final Dialog repodialog = new Dialog(StreamHome.this);
		repodialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A new adapter over the same repolist is made each time the dialog opens.
		repoadapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, repolist);
		// The list is emptied and refilled from slot 3, so repository edits that were not stored
		// with Save are lost when the dialog reopens.
		repoadapter.clear();
		RepoListSet();
		
		final View view = getLayoutInflater().inflate(R.layout.repository, null, false);
		repodialog.setContentView(view);
		ListView repoview = (ListView) view.findViewById(R.id.repolist);
		
		repoview.setAdapter(repoadapter);
		Button done = (Button)repodialog.findViewById(R.id.done);
		Button add = (Button)repodialog.findViewById(R.id.add);
		Button save = (Button)repodialog.findViewById(R.id.Save);

		final int Mode = mode; 
		repoview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Toast.makeText(getApplicationContext(), "Script included in Streams", Toast.LENGTH_LONG).show();
				// Tapping a title (even index) or its script (odd index) selects the same pair.
				// Example: position 5 gives title_pos 4 and repo_pos 5.
				if(position % 2 == 0) {
					title_pos = position;
					repo_pos = position+1;
				}
				else {
					title_pos = position-1;
					repo_pos = position;
				}
				streamTitle = repolist.get(title_pos);
				streamEdit = repolist.get(repo_pos);
				// In STREAM mode the script is appended and the dialog stays open; the other modes
				// close it and reopen the stream editor prefilled.
				if(Mode==STREAM)	{
					SetStream(REPONEW);}
				else if(Mode==FROMNEWDIALOG) {
					repodialog.dismiss();
					StreamEditDialog(REPONEW);
				}
				else if(Mode==FROMINSERT) {
					repodialog.dismiss();
					StreamEditDialog(REPOINSERT);
				}
				else if(Mode==FROMEDIT) {
					repodialog.dismiss();
					StreamEditDialog(REPOEDIT);
				}
			}
		});
		// A long press selects the pair the same way, then offers edit, delete or insert on the
		// repository.
		repoview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
				repo_pos = position;
				if(position % 2 == 0) {
					title_pos = position;
					repo_pos = position+1;
				}
				else {
					title_pos = position-1;
					repo_pos = position;
				}
				streamTitle = repolist.get(title_pos);
				streamEdit = repolist.get(repo_pos);
				SelectDialog(REPO);
				return true;
			}
		});
		done.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				repodialog.dismiss();
			}
		});
		// Adds a new pair at the end; its title number comes from ReNumbering.
		add.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RepoStreamEditDialog(NEW);
			}
		});
		save.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Stores repolist as slot 3, one line per title or script, then asks whether
				// StreamModule.txt should be rewritten.
				MS[3] = repoadapter.getCount();
				for(int i=0; i<MS[3]; i++) {
					if(i==0) {
						ModuleStreams[3] = repolist.get(0);}
					else {
						ModuleStreams[3] += "\n" + repolist.get(i);
					}
				}		
				SaveDialog(MODULESAVE);
			}
		});
		repodialog.show();
	}

}
