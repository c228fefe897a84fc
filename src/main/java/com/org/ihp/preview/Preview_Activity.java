/*
 * Shows a live preview from a network video device through HCNetSDK and the PlayM4 Player, with
 * controls for snapshots, PTZ moves, lens adjustment, presets, stream quality and arming. onCreate
 * initialises both SDKs and wires the views. When S.channel_tag is 1 and the network is up, it
 * also logs in on the main thread through doLogin. Results travel as message codes to handler:
 * code 0 enables the menu and starts run_pre on a new thread, which picks a channel, starts real
 * play and, on success, asks the server for the arming state through cms. The real-play callback
 * feeds processRealData, which opens a player port on the first header and pushes later data into
 * it. The handles m_iLogID, m_iPlayID and m_iPort are shared across the listeners, and onDestroy
 * stops play before Cleanup frees the port and the SDK.
 */
package com.org.ihp.preview;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.hikvision.netsdk.ExceptionCallBack;
import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.INT_PTR;
import com.hikvision.netsdk.NET_DVR_CLIENTINFO;
import com.hikvision.netsdk.NET_DVR_DEVICEINFO_V30;
import com.hikvision.netsdk.NET_DVR_IPPARACFG_V40;
import com.hikvision.netsdk.NET_DVR_JPEGPARA;
import com.hikvision.netsdk.NET_DVR_REMOTECONTROL_ALARM_PARAM;
import com.hikvision.netsdk.RealPlayCallBack;
import com.org.ihp.entity.CameraState;
import com.org.ihp.main.R;
import com.org.ihp.main.S;
import com.org.ihp.sax.SaxDoc;
import com.org.ihp.util.FileUtil;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.MediaPlayer.PlayM4.Player;
import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Implements SurfaceHolder.Callback only so the player's video window can be attached and detached
 * as the preview surface comes and goes.
 */
public class Preview_Activity extends Activity implements
		SurfaceHolder.Callback {
	
	private ImageView lv_left;
	private TextView  iv_title;
	private ImageView iv_right;
		
	/**
	 * Filled from the display metrics in onCreate and only written to the log there.
	 */
	private int screenWidth;
	private int screenHeight;
		
	/**
	 * Shows S.cameraName_pre once initMenu has run, and is blanked in onCreate when S.channel_tag
	 * is not 1.
	 */
	private TextView  pre_text;
	
	/**
	 * The player draws into this surface's holder: processRealData passes it to play, and the
	 * surface callbacks reattach or detach it.
	 */
	private SurfaceView pre_surfaceview;
	
	/**
	 * The six menu buttons are made unclickable at the end of initMenu and become clickable only
	 * when handler receives code 0 after a successful login.
	 */
	private ImageButton menu_capture;
	private ImageButton menu_ptz;
	private ImageButton menu_quality;
	private ImageButton menu_sound;
	private ImageButton menu_stop;
	private ImageButton menu_alarm;
	
	private LinearLayout up_box_btn_ptz;
	private RelativeLayout rel_ptz;
	private Button btn_ptz_left;
	private Button btn_ptz_right;
	private Button btn_ptz_up;
	private Button btn_ptz_down;
	private Button btn_pan_auto;
	private Button btn_zoom;
	private Button btn_focus;
	private Button btn_iris;
	private Button btn_preset;
	private RelativeLayout dialog_adjust;
	private Button btn_adjustadd;
	private Button btn_adjustreduce;
	private TextView text_adjustname;
	private LinearLayout dialog_preset;
	private EditText edit_presetpanel;
	private Button btn_preset_goto;
	private Button btn_preset_set;
	/**
	 * One instance serves as both touch and click listener for the four direction buttons and the
	 * two adjust buttons.
	 */
	private PreClickListener preClickListener = null;
	

	private LinearLayout up_box_btn_quality;
	private Button btn_limpid;
	private Button btn_equilibrium;
	private Button btn_fluency;
	private Button btn_custom;
	
	private LinearLayout up_box_btn_bfcf;
	private Button btn_bf;
	private Button btn_cf;
	
	
	/**
	 * Each flag records whether its panel is open; the menu listeners flip them and close the
	 * other panels at the same time.
	 */
	private boolean flag_ptz = false;
	private boolean flag_quality = false;
	private boolean flag_sound = false;
	private boolean flag_bfcf = false;
	/**
	 * True after the pan-auto button has sent command 29 with 0 as its last argument; the next
	 * press sends 1 and clears it.
	 */
	private boolean flag_panauto = false;
	
	/**
	 * 0 means no adjust mode; 1, 2 and 3 are set by the zoom, focus and iris buttons and pick
	 * which command pair PreClickListener sends from the adjust buttons.
	 */
	private int     flag_adjust = 0;
	private boolean flag_preset = false;
	
	private boolean flag_arming = false;
	
	
	
	/**
	 * Created only after initeSdk succeeds; the capture listener refuses to run while its filepath
	 * is null.
	 */
	FileUtil fileUtil;
	/**
	 * Set by initeSdk; stays null when the player instance could not be obtained, which Cleanup
	 * checks before freeing a port.
	 */
	private Player m_oPlayerSDK = null;

	/**
	 * Receives the device information written by NET_DVR_Login_V30 in loginDevice.
	 */
	private NET_DVR_DEVICEINFO_V30 m_oNetDvrDeviceInfoV30 = null;
	
	/**
	 * Starts at -1 and is rechosen each time real play starts; the arm and disarm buttons also
	 * send it as their alarm channel, so they send -1 before any play has picked one.
	 */
	private int iFirstChannelNo = -1;
	
    /**
     * A negative value in any of these handles means "none"; the play and login paths test for it
     * before acting.
     */
    private int m_iLogID = -1; // return by NET_DVR_Login_v30
	private int m_iPlayID = -1; // return by NET_DVR_RealPlay
	private int m_iPlaybackID = -1; // return by NET_DVR_PlayBackByTime
	/**
	 * Obtained from the player in processRealData on the first header and reset to -1 only by a
	 * fully successful stopPlay or by Cleanup.
	 */
	private int m_iPort = -1; // play port
	/**
	 * Holds the text that handler case 2 shows in a toast; doLogin sets it before each failure
	 * message.
	 */
	String errorInfo = "";
	
    /**
     * Copied from the static fields of S each time loginDevice runs.
     */
    private String username;
    private String password;
	private String vip;
	private int vport;

	
	private final String TAG = "Preview_Fragment";
	
	/**
	 * Shown in onCreate while connecting; the handler cases dismiss it, most of them only after
	 * checking that it is non-null and showing.
	 */
	private ProgressDialog dialog = null;
    /**
     * The window feature request must come before setContentView, because a feature cannot be
     * requested once content has been set.
     */
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.preview_picture);
		
		System.out.println(""+ S.cameraId);
		
		initTitleBar();
		
		DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		Log.e(TAG + "  DisplayMetrics(111)", "screenWidth=" + screenWidth+"; screenHeight="+screenHeight);
		
		// If either SDK fails to start, the method returns before the menus, controls and fileUtil
		// are set up, leaving only the title bar working.
		if (!initeSdk()) {
			Toast.makeText(this, "SDK未初始化", Toast.LENGTH_SHORT).show();
			return;
		} else {
			fileUtil = new FileUtil();
			
			// The listeners created here refer to views found by the later init methods; this is
			// fine because they only run on a click after onCreate has finished.
			initMenu();
			initPlayDefinition();
			
			initControl();
			initBFCF();
			
			// Login runs synchronously on the main thread; its outcome reaches the UI only through
			// handler messages, which dismiss the cancelable progress dialog.
			if(S.channel_tag == 1){
				if (S.getNetWorkStatus(this)) {
					dialog = ProgressDialog.show(this, "", "正在连接设备...", true, true);
					doLogin();
				} else {
					Toast.makeText(this, "网络连接错误！",Toast.LENGTH_LONG).show();
				}
			}else{
				pre_text.setText("");
			}
			
		}
	}
    
    /**
     * Finishes on the first back press; later repeats of a held key are ignored.
     */
    @Override 
    public boolean onKeyDown(int keyCode, KeyEvent event) { 
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) { 
        	this.finish();
        } 
               // Returns false for every key, so the framework's default key handling still runs
               // afterwards.
               return false; 
   }
    
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		System.out.println(TAG + ":  onDestroy");
		// stopPlay must run before Cleanup so the real-play stream and player port are released
		// before NET_DVR_Cleanup tears down the SDK.
		stopPlay();
		Cleanup();
		super.onDestroy();
	}
  
	/**
	 * The left icon finishes the activity; the right icon is hidden and disabled, so the title bar
	 * only offers back navigation.
	 */
	private void initTitleBar(){
		lv_left = (ImageView) findViewById(R.id.iv_left);
	    lv_left.setBackgroundResource(R.drawable.back);
	    lv_left.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				Preview_Activity.this.finish();
			}
	    	
	    });
	    iv_title = (TextView) findViewById(R.id.iv_title);
	    iv_title.setText(R.string.menu_title_1);
	    
	    iv_right = (ImageView) findViewById(R.id.iv_right);
	    iv_right.setEnabled(false);
	    iv_right.setVisibility(View.GONE);
	}

	
	
	/**
	 * Finds the menu views, registers the surface callback and sets the menu listeners, then
	 * leaves the buttons unclickable until login succeeds.
	 */
	private void initMenu(){
		pre_text = (TextView) findViewById(R.id.pre_text);
		pre_text.setText(S.cameraName_pre);
		
		pre_surfaceview = (SurfaceView) findViewById(R.id.pre_surfaceview);
		pre_surfaceview.getHolder().addCallback(this);
		
		//-- capture
		//-- ptz
		//-- quality
		//-- sound
		//-- stop
		//-- alarm
		menu_capture = (ImageButton) findViewById(R.id.menu_capture);
		menu_ptz = (ImageButton) findViewById(R.id.menu_ptz);
		menu_quality = (ImageButton) findViewById(R.id.menu_quality);
		menu_sound = (ImageButton) findViewById(R.id.menu_sound);
		menu_stop = (ImageButton) findViewById(R.id.menu_stop);
		menu_alarm = (ImageButton) findViewById(R.id.menu_alarm);
		
		if(S.height >=1280 
			||S.height ==1208
			||S.height >=800 
			||S.height ==728
			||S.height >=480
			){
	       }
		
		menu_capture.setOnClickListener(new View.OnClickListener() { 
		      public void onClick(View v) { 
		    	  
		  		// Captures from the device through the login handle on channel 1 into a fixed
		  		// 1,048,576 byte buffer. The file is named from the camera name plus a 24-hour
		  		// "HH:mm:ss" time, and holds the picture's intPtr.iValue bytes; nothing is written
		  		// when the capture fails.
		  		if (fileUtil.filepath == null) {
		  			Toast.makeText(Preview_Activity.this, "请插入外部SD存储卡", Toast.LENGTH_SHORT).show();
		  			return;
		  		}
		  		// Both picture parameters are fixed at 2 for every capture.
		  		NET_DVR_JPEGPARA m_oNet_DVR_JPEGPARA = new NET_DVR_JPEGPARA();
				INT_PTR intPtr = new INT_PTR();
				byte[] picBuf = new byte[1024 * 1024];
				
				m_oNet_DVR_JPEGPARA.wPicQuality = 2; // 抓图质量
				m_oNet_DVR_JPEGPARA.wPicSize = 2; // 抓图分辨率
				
				// The timestamp keeps colons in the name, so the file name carries the camera name
				// followed directly by the date and time.
				SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");    
				String date = sDateFormat.format(new Date());
				
				File file = new File(fileUtil.filepath + "/" + S.cameraName_pre + date + ".jpg");
				// Creates any missing directories under fileUtil.filepath before the write; a
				// failure here surfaces later as an exception caught below.
				file.getParentFile().mkdirs();
				System.out.println("文件路径：" + fileUtil.filepath);		
				// The capture always goes to channel 1 through the login handle, independent of
				// iFirstChannelNo and of whether preview is playing.
				boolean captured = HCNetSDK.getInstance().NET_DVR_CaptureJPEGPicture_NEW(
						m_iLogID, 1, m_oNet_DVR_JPEGPARA, picBuf, 1024 * 1024, intPtr);
				System.out.println(captured + ",getlasterror"	
						+ HCNetSDK.getInstance().NET_DVR_GetLastError());		 

				
				// saved turns true only after the bytes are written and flushed, so the final
				// toast reports failure both for a failed capture and for a write exception; the
				// stream is closed in finally either way.
				BufferedOutputStream outputStream = null; 
				boolean saved = false;
				try { 
					if (captured) {
						outputStream = new BufferedOutputStream(new FileOutputStream(file)); 
						// Writes only the reported picture length, for example 180000 bytes out of
						// the 1,048,576 byte buffer when intPtr.iValue is 180000.
						outputStream.write(picBuf, 0, intPtr.iValue); 
						outputStream.flush(); 
						saved = true;
					}
				} catch (Exception e) { 
				  e.printStackTrace(); 
				} finally { 
				  if (outputStream != null) {
				    try { 
				      outputStream.close(); 
				    } catch (IOException e) { 
				      e.printStackTrace(); 
				    } 
				  }
				} 
				Toast.makeText(Preview_Activity.this, saved ? "截取成功，保存在SDK的" + fileUtil.filepath + "下" : "截取失败", Toast.LENGTH_LONG).show();
		      } 
		});
		
		// Opening PTZ hides the quality and arming panels and resets their button images; only
		// flag_quality is cleared among the other panel flags.
		menu_ptz.setOnClickListener(new View.OnClickListener() {
		      public void onClick(View v) {
		    	  
		    	  menu_quality.setImageResource(R.drawable.pic_modify_up);
					menu_stop.setImageResource(R.drawable.bfcf_on);
					
					up_box_btn_quality.setVisibility(View.INVISIBLE);
					up_box_btn_bfcf.setVisibility(View.INVISIBLE);
					
					flag_quality = false;
					
		    	  // Closing PTZ also hides the adjust and preset dialogs, restores every PTZ
		    	  // button background and resets flag_adjust to 0 and flag_preset to false, so the
		    	  // next open starts with no mode selected.
		    	  if(flag_ptz){
		    		  menu_ptz.setImageResource(R.drawable.cloud_ctrl_up);
						rel_ptz.setVisibility(View.INVISIBLE);
						up_box_btn_ptz.setVisibility(View.INVISIBLE);
						
						dialog_adjust.setVisibility(View.INVISIBLE);
						dialog_preset.setVisibility(View.INVISIBLE);
						btn_pan_auto.setBackgroundResource(R.drawable.ptz_auto_btn_state);
						btn_zoom.setBackgroundResource(R.drawable.ptz_focal_length_btn_state);
						btn_focus.setBackgroundResource(R.drawable.ptz_focus_btn_state);
						btn_iris.setBackgroundResource(R.drawable.ptz_aperture_btn_state);
						btn_preset.setBackgroundResource(R.drawable.ptz_preset_point_btn_state);
						flag_preset = false;
						flag_adjust = 0;
						flag_ptz = false;
		    	  }else{
		    		  menu_ptz.setImageResource(R.drawable.cloud_ctrl_down);
					rel_ptz.setVisibility(View.VISIBLE);
					flag_ptz = true;
		    	  }
		    	  
		      } 
		});
		
		// Hides the PTZ and arming panels and clears flag_ptz, then toggles the quality panel and
		// its button image.
		menu_quality.setOnClickListener(new View.OnClickListener() {
		      public void onClick(View v) {
		    	  
		  			menu_ptz.setImageResource(R.drawable.cloud_ctrl_up);
					menu_stop.setImageResource(R.drawable.bfcf_on);
					
					rel_ptz.setVisibility(View.INVISIBLE);	
					up_box_btn_ptz.setVisibility(View.INVISIBLE);
					up_box_btn_bfcf.setVisibility(View.INVISIBLE);
					
					flag_ptz = false;
					
					if(flag_quality){
						up_box_btn_quality.setVisibility(View.INVISIBLE);
						menu_quality.setImageResource(R.drawable.pic_modify_up);
						flag_quality = false;
					}else{
						
						up_box_btn_quality.setVisibility(View.VISIBLE);
						menu_quality.setImageResource(R.drawable.pic_modify_down);
						flag_quality = true;
					}
		      } 
		});
		
		// Despite the button's view id, this opens the confirmation dialog that saves a JPEG of
		// the current frame.
		menu_sound.setOnClickListener(new View.OnClickListener() {
		      public void onClick(View v) { 
					showNoticeDialog();
		      } 
		});
		
		// Hides the PTZ and quality panels and resets their images, then toggles the arming panel
		// holding the arm and disarm buttons.
		menu_stop.setOnClickListener(new View.OnClickListener() { 
		      public void onClick(View v) {
		    	  
		    	  up_box_btn_quality.setVisibility(View.INVISIBLE);
		    	  up_box_btn_ptz.setVisibility(View.INVISIBLE);
		    	  rel_ptz.setVisibility(View.INVISIBLE);
		    	  
		    	  menu_ptz.setImageResource(R.drawable.cloud_ctrl_up);
		    	  menu_quality.setImageResource(R.drawable.pic_modify_up);
		    	  
		    	  if(flag_bfcf){
		    		  up_box_btn_bfcf.setVisibility(View.INVISIBLE);
		    		  menu_stop.setImageResource(R.drawable.bfcf_on);
		    		  flag_bfcf = false;
		    	  }else{
		    		  up_box_btn_bfcf.setVisibility(View.VISIBLE);
		    		  menu_stop.setImageResource(R.drawable.bfcf_down);
		    		  flag_bfcf = true;
		    	  }
		    	  
		      } 
		});

		menu_alarm.setOnClickListener(new View.OnClickListener() { 
		      public void onClick(View v) { 
		      } 
		});
		
		// Handler case 0 turns these back on; cases 7 and 8 may later disable menu_stop again
		// depending on the arming state.
		menu_capture.setClickable(false);
		menu_ptz.setClickable(false);
		menu_quality.setClickable(false);
		menu_sound.setClickable(false);
		menu_stop.setClickable(false);
		menu_alarm.setClickable(false);
	}
	/**
	 * Wires the PTZ panel: direction and adjust buttons go through PreClickListener, while zoom,
	 * focus, iris and preset buttons switch between the adjust and preset dialogs.
	 */
	private void initControl(){
		up_box_btn_ptz = (LinearLayout) findViewById(R.id.up_box_btn_ptz);
		up_box_btn_ptz.setVisibility(View.INVISIBLE);
		
		rel_ptz = (RelativeLayout) findViewById(R.id.rel_ptz);
		// GONE at start and set VISIBLE or INVISIBLE by menu_ptz afterwards.
		rel_ptz.setVisibility(View.GONE);
		
		btn_ptz_left = (Button) findViewById(R.id.btn_ptz_left);
		btn_ptz_right = (Button) findViewById(R.id.btn_ptz_right);
		btn_ptz_up = (Button) findViewById(R.id.btn_ptz_up);
		btn_ptz_down = (Button) findViewById(R.id.btn_ptz_down);
		
		// Touch listeners send one value of the command while the button is touched; click
		// listeners send the other when the click completes, because onTouch returns false and
		// lets the click through.
		preClickListener = new PreClickListener();
		
		btn_ptz_left.setOnTouchListener(preClickListener);
		btn_ptz_right.setOnTouchListener(preClickListener);
		btn_ptz_up.setOnTouchListener(preClickListener);
		btn_ptz_down.setOnTouchListener(preClickListener);
		btn_ptz_left.setOnClickListener(preClickListener);
		btn_ptz_right.setOnClickListener(preClickListener);
		btn_ptz_up.setOnClickListener(preClickListener);
		btn_ptz_down.setOnClickListener(preClickListener);
		
		btn_pan_auto = (Button) findViewById(R.id.btn_pan_auto);
		btn_zoom = (Button) findViewById(R.id.btn_zoom);
		btn_focus = (Button) findViewById(R.id.btn_focus);
		btn_iris = (Button) findViewById(R.id.btn_iris);
		btn_preset = (Button) findViewById(R.id.btn_preset);
		
		// 隐藏
		dialog_adjust = (RelativeLayout) findViewById(R.id.dialog_adjust);
		// Shared by zoom, focus and iris; flag_adjust records which of the three it currently
		// serves.
		dialog_adjust.setVisibility(View.INVISIBLE);
		btn_adjustadd = (Button) findViewById(R.id.btn_adjustadd);
		btn_adjustreduce = (Button) findViewById(R.id.btn_adjustreduce);
		text_adjustname = (TextView) findViewById(R.id.text_adjustname);
		
		btn_adjustadd.setOnTouchListener(preClickListener);
		btn_adjustreduce.setOnTouchListener(preClickListener);
		btn_adjustadd.setOnClickListener(preClickListener);
		btn_adjustreduce.setOnClickListener(preClickListener);
		
		dialog_preset = (LinearLayout) findViewById(R.id.dialog_preset);
		dialog_preset.setVisibility(View.INVISIBLE);
		edit_presetpanel = (EditText) findViewById(R.id.edit_presetpanel);
		btn_preset_goto = (Button) findViewById(R.id.btn_preset_goto);
		btn_preset_set = (Button) findViewById(R.id.btn_preset_set);
		
		// Empty input, or text that is not a decimal int, sends nothing. Otherwise the text is the
		// preset index.
		btn_preset_goto.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				int dwPresetIndex;
				
				String str = edit_presetpanel.getText().toString();
				if(str==null || str.equals("")){
				 	
				}else{
					try {
						dwPresetIndex = Integer.valueOf(str);
					} catch (NumberFormatException e) {
						return;
					}
					// Command 39 with the parsed index goes to channel 1 through the login handle;
					// the return value is not checked. A value like "5" sends index 5; "5a"
					// returns at the catch without sending.
					HCNetSDK.getInstance().NET_DVR_PTZPreset_Other(m_iLogID, 1, 39, dwPresetIndex);
				}
			}
		});
		
		// Same parsing rules as the goto button, but it sends command 8 with the index.
		btn_preset_set.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				int dwPresetIndex;
				
				String str = edit_presetpanel.getText().toString();
				if(str==null || str.equals("")){
				 	
				}else{
					try {
						dwPresetIndex = Integer.valueOf(str);
					} catch (NumberFormatException e) {
						return;
					}
					HCNetSDK.getInstance().NET_DVR_PTZPreset_Other(m_iLogID, 1, 8, dwPresetIndex);
				}
			}
		});
		
		// Alternates between sending command 29 with last argument 0 and with 1, switching the
		// background to show the current state.
		btn_pan_auto.setOnClickListener(new View.OnClickListener() {
		      public void onClick(View v) {
		    	  if(flag_panauto){
		    		  btn_pan_auto.setBackgroundResource(R.drawable.ptz_auto_btn_state);
		    		  HCNetSDK.getInstance().NET_DVR_PTZControl_Other(m_iLogID,  1, 29, 1);
		    		  flag_panauto = false;
		    		}else{
		    		  btn_pan_auto.setBackgroundResource(R.drawable.ptz_auto_stay);
		    		  HCNetSDK.getInstance().NET_DVR_PTZControl_Other(m_iLogID,  1, 29, 0);
		    		  flag_panauto = true;
		    		}
		      }
		});
		
		// Pressing the active mode button again closes the adjust dialog; pressing it from another
		// mode switches modes. For example with flag_adjust at 2, a zoom press takes the else
		// branch, relabels the dialog, swaps the adjust button images and sets flag_adjust to 1.
		btn_zoom.setOnClickListener(new View.OnClickListener() {
		      public void onClick(View v) {
				  if(flag_adjust ==1){
						dialog_adjust.setVisibility(View.INVISIBLE);
						btn_zoom.setBackgroundResource(R.drawable.ptz_focal_length_btn_state);
						flag_adjust = 0;
				  }else{
						// Opening any adjust mode hides the preset dialog and clears flag_preset,
						// so the two dialogs are never marked open together.
						dialog_adjust.setVisibility(View.VISIBLE);
						dialog_preset.setVisibility(View.INVISIBLE);
						
						btn_zoom.setBackgroundResource(R.drawable.ptz_focal_length_stay);
						btn_focus.setBackgroundResource(R.drawable.ptz_focus_btn_state);
						btn_iris.setBackgroundResource(R.drawable.ptz_aperture_btn_state);
						
						btn_adjustadd.setBackgroundResource(R.drawable.ptz_narrow);
						btn_adjustreduce.setBackgroundResource(R.drawable.ptz_amplification);
						
						btn_preset.setBackgroundResource(R.drawable.ptz_preset_point_btn_state);
						text_adjustname.setText("+    焦距    -");
						flag_adjust = 1;
						flag_preset = false;
				  }
		      }
		});
		
		btn_focus.setOnClickListener(new View.OnClickListener() {
		      public void onClick(View v) {
				  if(flag_adjust ==2){
						dialog_adjust.setVisibility(View.INVISIBLE);
						btn_focus.setBackgroundResource(R.drawable.ptz_focus_btn_state);
						flag_adjust = 0;
				  }else{
						dialog_adjust.setVisibility(View.VISIBLE);
						dialog_preset.setVisibility(View.INVISIBLE);
						
						btn_zoom.setBackgroundResource(R.drawable.ptz_focal_length_btn_state);
						btn_focus.setBackgroundResource(R.drawable.ptz_focus_stay);
						btn_iris.setBackgroundResource(R.drawable.ptz_aperture_btn_state);
						
						btn_adjustadd.setBackgroundResource(R.drawable.ptz_focus_front);
						btn_adjustreduce.setBackgroundResource(R.drawable.ptz_focus_behind);
						
						btn_preset.setBackgroundResource(R.drawable.ptz_preset_point_btn_state);
						text_adjustname.setText("+    聚焦    -");
						flag_adjust = 2;
						flag_preset = false;
				  }
		      }
		});
		
		// Same toggle as zoom and focus, but closing here also clears flag_preset.
		btn_iris.setOnClickListener(new View.OnClickListener() {
		      public void onClick(View v) {
					  if(flag_adjust ==3){
							dialog_adjust.setVisibility(View.INVISIBLE);
							btn_iris.setBackgroundResource(R.drawable.ptz_aperture_btn_state);
							flag_adjust = 0;
							flag_preset = false;
					  }else{
							dialog_adjust.setVisibility(View.VISIBLE);
							dialog_preset.setVisibility(View.INVISIBLE);
							btn_zoom.setBackgroundResource(R.drawable.ptz_focal_length_btn_state);
							btn_focus.setBackgroundResource(R.drawable.ptz_focus_btn_state);
							btn_iris.setBackgroundResource(R.drawable.ptz_aperture_stay);
							btn_adjustadd.setBackgroundResource(R.drawable.ptz_aperture_big);
							btn_adjustreduce.setBackgroundResource(R.drawable.ptz_aperture_small);
							btn_preset.setBackgroundResource(R.drawable.ptz_preset_point_btn_state);
							text_adjustname.setText("+    光圈    -");
							flag_adjust = 3;
							flag_preset = false;
					  }
		      }
		});
		
		// Opening presets hides the adjust dialog and sets flag_adjust to 0, so the adjust buttons
		// send nothing until a mode is picked again.
		btn_preset.setOnClickListener(new View.OnClickListener() {
		      public void onClick(View v) {
		    	  if(flag_preset){
		    		  btn_preset.setBackgroundResource(R.drawable.ptz_preset_point_btn_state);
		    		  dialog_preset.setVisibility(View.INVISIBLE);
		    		  flag_preset = false;
		    	  }else{
		    		  btn_zoom.setBackgroundResource(R.drawable.ptz_focal_length_btn_state);
						btn_focus.setBackgroundResource(R.drawable.ptz_focus_btn_state);
						btn_iris.setBackgroundResource(R.drawable.ptz_aperture_btn_state);
		    		  btn_preset.setBackgroundResource(R.drawable.ptz_preset_point_stay);
		    		  dialog_adjust.setVisibility(View.INVISIBLE);
		    		  dialog_preset.setVisibility(View.VISIBLE);
		    		  flag_adjust = 0;
		    		  flag_preset = true;
		    	  }
		      }
		});
	}
	
	/**
	 * The three quality buttons each stop the current play and start a new one; they differ in the
	 * link mode sent and in which backgrounds they change.
	 */
	private void initPlayDefinition(){
		up_box_btn_quality = (LinearLayout) findViewById(R.id.up_box_btn_quality);
		// The panel starts with the fluency background; limpid and fluency swap it on click.
		up_box_btn_quality.setBackgroundResource(R.drawable.fluently);
		up_box_btn_quality.setVisibility(View.INVISIBLE);
		
		btn_limpid = (Button) findViewById(R.id.btn_limpid);
		btn_equilibrium = (Button) findViewById(R.id.btn_equilibrium);
		btn_fluency = (Button) findViewById(R.id.btn_fluency);
		btn_custom = (Button) findViewById(R.id.btn_custom);
		
		btn_limpid.setOnClickListener(new View.OnClickListener() {
		      public void onClick(View v) {
		    	  up_box_btn_quality.setBackgroundResource(R.drawable.clear);
		    	  // On success stopPlay resets m_iPlayID to -1, so the restart branch below runs;
		    	  // if it failed part way, m_iPlayID stays set and the else branch only retries
		    	  // stopPlay.
		    	  stopPlay();
				
					try {
						if (m_iLogID < 0) {
							Log.e(TAG,"please login on device first");
						} else if (m_iPlayID < 0) {
							if (m_iPlaybackID >= 0) {
								Log.i(TAG, "Please stop palyback first");
							} else {
								RealPlayCallBack fRealDataCallBack = getRealPlayerCbf();
								if (fRealDataCallBack == null) {
									Log.e(TAG, "fRealDataCallBack object is failed!");
								} else {
									// The config call's result is not checked, so on failure the
									// struct keeps its initial counts and the fallback below
									// decides the channel.
									NET_DVR_IPPARACFG_V40 struIPPara = new NET_DVR_IPPARACFG_V40();
									HCNetSDK.getInstance().NET_DVR_GetDVRConfig(m_iLogID,HCNetSDK.NET_DVR_GET_IPPARACFG_V40, 0, struIPPara);
				
									// Analog channels present means channel 1; otherwise the first
									// IP channel dwStartDChan, with any value of 0 or below
									// clamped to 1.
									if (struIPPara.dwAChanNum > 0) {
										iFirstChannelNo = 1;
									} else {
										iFirstChannelNo = struIPPara.dwStartDChan;
									}
				
									if (iFirstChannelNo <= 0) {
										iFirstChannelNo = 1;
									}
				
									Log.i(TAG, "iFirstChannelNo:" + iFirstChannelNo);
				
									NET_DVR_CLIENTINFO ClientInfo = new NET_DVR_CLIENTINFO();
									ClientInfo.lChannel = iFirstChannelNo;
									// This button alone uses link mode 0x0; the equilibrium and
									// fluency buttons and run_pre send 0x80000000.
									ClientInfo.lLinkMode = 0x0;
									ClientInfo.sMultiCastIP = null;
				
									// Runs on the main thread; message 4 dismisses the dialog and
									// shows the SDK error, message 1 only dismisses it.
									m_iPlayID = HCNetSDK.getInstance().NET_DVR_RealPlay_V30(m_iLogID, ClientInfo,fRealDataCallBack, true);
									if (m_iPlayID < 0) {
										Log.e(TAG, "NET_DVR_RealPlay is failed!Err:"+ HCNetSDK.getInstance().NET_DVR_GetLastError());
										Message msg = new Message();
						            	msg.what = 4;
						            	handler.sendMessage(msg);
									} else {
										Log.i(TAG,"NetSdk Play sucess ***********************3***************************");
										Message msg = new Message();
										msg.what = 1;
										handler.sendMessage(msg);
									}
								}
							}
						} else {
							stopPlay();
							Message msg = new Message();
							msg.what = 1;
							handler.sendMessage(msg);
						}
		
					} catch (Exception err) {
						Log.e(TAG, "error: " + err.toString());
						Message msg = new Message();
						msg.what = 1;
						handler.sendMessage(msg);
					}
		      } 
		});
		
		// Sets the button backgrounds instead of the panel background, then restarts play with
		// link mode 0x80000000.
		btn_equilibrium.setOnClickListener(new View.OnClickListener() {
		      public void onClick(View v) { 
		    	  	btn_limpid.setBackgroundResource(R.drawable.quality_left_btn_state);
					btn_equilibrium.setBackgroundResource(R.drawable.quality_middle_btn_stay);
					btn_fluency.setBackgroundResource(R.drawable.quality_right_btn_state);
			    	  stopPlay();
				
					try {
						if (m_iLogID < 0) {
							Log.e(TAG,"please login on device first");
						} else if (m_iPlayID < 0) {
							if (m_iPlaybackID >= 0) {
								Log.i(TAG, "Please stop palyback first");
							} else {
								RealPlayCallBack fRealDataCallBack = getRealPlayerCbf();
								if (fRealDataCallBack == null) {
									Log.e(TAG, "fRealDataCallBack object is failed!");
								} else {
									NET_DVR_IPPARACFG_V40 struIPPara = new NET_DVR_IPPARACFG_V40();
									HCNetSDK.getInstance().NET_DVR_GetDVRConfig(m_iLogID,HCNetSDK.NET_DVR_GET_IPPARACFG_V40, 0, struIPPara);
				
									if (struIPPara.dwAChanNum > 0) {
										iFirstChannelNo = 1;
									} else {
										iFirstChannelNo = struIPPara.dwStartDChan;
									}
				
									if (iFirstChannelNo <= 0) {
										iFirstChannelNo = 1;
									}
				
									Log.i(TAG, "iFirstChannelNo:" + iFirstChannelNo);
				
									NET_DVR_CLIENTINFO ClientInfo = new NET_DVR_CLIENTINFO();
									ClientInfo.lChannel = iFirstChannelNo;
									ClientInfo.lLinkMode = 0x80000000;
									ClientInfo.sMultiCastIP = null;
				
									m_iPlayID = HCNetSDK.getInstance().NET_DVR_RealPlay_V30(m_iLogID, ClientInfo,fRealDataCallBack, true);
									if (m_iPlayID < 0) {
										Log.e(TAG, "NET_DVR_RealPlay is failed!Err:"+ HCNetSDK.getInstance().NET_DVR_GetLastError());
										Message msg = new Message();
						            	msg.what = 4;
						            	handler.sendMessage(msg);
									} else {
										Log.i(TAG,"NetSdk Play sucess ***********************3***************************");
										Message msg = new Message();
										msg.what = 1;
										handler.sendMessage(msg);
									}
								}
							}
						} else {
							stopPlay();
							Message msg = new Message();
							msg.what = 1;
							handler.sendMessage(msg);
						}
		
					} catch (Exception err) {
						Log.e(TAG, "error: " + err.toString());
						Message msg = new Message();
						msg.what = 1;
						handler.sendMessage(msg);
					}
		      } 
		});
		
		// Restores the fluency panel background and restarts play exactly as run_pre does, without
		// the arming-state request.
		btn_fluency.setOnClickListener(new View.OnClickListener() {
		      public void onClick(View v) { 
		    	  	up_box_btn_quality.setBackgroundResource(R.drawable.fluently);
			    	  stopPlay();
					
					try {
						if (m_iLogID < 0) {
							Log.e(TAG,"please login on device first");
						} else if (m_iPlayID < 0) {
							if (m_iPlaybackID >= 0) {
								Log.i(TAG, "Please stop palyback first");
							} else {
								RealPlayCallBack fRealDataCallBack = getRealPlayerCbf();
								if (fRealDataCallBack == null) {
									Log.e(TAG, "fRealDataCallBack object is failed!");
								} else {
									NET_DVR_IPPARACFG_V40 struIPPara = new NET_DVR_IPPARACFG_V40();
									HCNetSDK.getInstance().NET_DVR_GetDVRConfig(m_iLogID,HCNetSDK.NET_DVR_GET_IPPARACFG_V40, 0, struIPPara);
				
									if (struIPPara.dwAChanNum > 0) {
										iFirstChannelNo = 1;
									} else {
										iFirstChannelNo = struIPPara.dwStartDChan;
									}
				
									if (iFirstChannelNo <= 0) {
										iFirstChannelNo = 1;
									}
				
									Log.i(TAG, "iFirstChannelNo:" + iFirstChannelNo);
				
									NET_DVR_CLIENTINFO ClientInfo = new NET_DVR_CLIENTINFO();
									ClientInfo.lChannel = iFirstChannelNo;
									ClientInfo.lLinkMode = 0x80000000;
									ClientInfo.sMultiCastIP = null;
				
									m_iPlayID = HCNetSDK.getInstance().NET_DVR_RealPlay_V30(m_iLogID, ClientInfo,fRealDataCallBack, true);
									if (m_iPlayID < 0) {
										Log.e(TAG, "NET_DVR_RealPlay is failed!Err:"+ HCNetSDK.getInstance().NET_DVR_GetLastError());
										Message msg = new Message();
						            	msg.what = 4;
						            	handler.sendMessage(msg);
									} else {
										Log.i(TAG,"NetSdk Play sucess ***********************3***************************");
										Message msg = new Message();
										msg.what = 1;
										handler.sendMessage(msg);
									}
								}
							}
						} else {
							stopPlay();
							Message msg = new Message();
							msg.what = 1;
							handler.sendMessage(msg);
						}
		
					} catch (Exception err) {
						Log.e(TAG, "error: " + err.toString());
						Message msg = new Message();
						msg.what = 1;
						handler.sendMessage(msg);
					}
		      } 
		});
		
		// Changes button backgrounds only; the stream is not restarted.
		btn_custom.setOnClickListener(new View.OnClickListener() {
		      public void onClick(View v) { 
		    	  btn_limpid.setBackgroundResource(R.drawable.quality_left_btn_state);
					btn_equilibrium.setBackgroundResource(R.drawable.quality_middle_btn_state);
					btn_fluency.setBackgroundResource(R.drawable.quality_middle_btn_state);
					btn_custom.setBackgroundResource(R.drawable.quality_right_btn_stay);
		      } 
		});
	}
	
	/**
	 * Sets up the arm and disarm buttons; on success each disables itself and enables the other,
	 * and handler case 7 sets the same pairing from the server state.
	 */
	private void initBFCF(){
		up_box_btn_bfcf = (LinearLayout) findViewById(R.id.up_box_btn_bfcf);
		up_box_btn_bfcf.setVisibility(View.INVISIBLE);
		
		btn_bf = (Button) findViewById(R.id.btn_bf);
		btn_cf = (Button) findViewById(R.id.btn_cf);
		
		btn_bf.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The alarm channel is iFirstChannelNo, so arming before any play has chosen a
				// channel sends -1.
				NET_DVR_REMOTECONTROL_ALARM_PARAM struAlarm = new NET_DVR_REMOTECONTROL_ALARM_PARAM();
				struAlarm.dwChannel = iFirstChannelNo;
				// The delay field is fixed at 2 for both arm and disarm.
				struAlarm.wDealyTime = 2;
				boolean result = false;
				
				// 3205: 布防
				result = HCNetSDK.getInstance().NET_DVR_RemoteControl(m_iLogID, 3205, struAlarm);
				
				// Error 23 is reported as unsupported; any other code is shown as a number from a
				// second NET_DVR_GetLastError call.
				if(!result) {
					if(HCNetSDK.getInstance().NET_DVR_GetLastError() == 23) {
						Toast.makeText(Preview_Activity.this, "布防失败,该设备不支持", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(Preview_Activity.this, "布防失败,错误码: " + HCNetSDK.getInstance().NET_DVR_GetLastError(), Toast.LENGTH_SHORT).show();
					}
				} else {
					btn_cf.setBackgroundResource(R.drawable.bfcf);
					btn_bf.setBackgroundResource(R.drawable.bfcf_sel);
					btn_cf.setClickable(true);
					btn_bf.setClickable(false);
					
					Toast.makeText(Preview_Activity.this, "布防成功", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		// Mirror of the arm button with command 3206; success enables btn_bf and disables btn_cf.
		btn_cf.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NET_DVR_REMOTECONTROL_ALARM_PARAM struAlarm = new NET_DVR_REMOTECONTROL_ALARM_PARAM();
				struAlarm.dwChannel = iFirstChannelNo;
				struAlarm.wDealyTime = 2;
				boolean result = false;
				
				// 3206: 撤防
				result = HCNetSDK.getInstance().NET_DVR_RemoteControl(m_iLogID, 3206, struAlarm);
				if(!result) {
					if(HCNetSDK.getInstance().NET_DVR_GetLastError() == 23) {
						Toast.makeText(Preview_Activity.this, "撤防失败,该设备不支持 ", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(Preview_Activity.this, "撤防失败,错误码: " + HCNetSDK.getInstance().NET_DVR_GetLastError(), Toast.LENGTH_SHORT).show();
					}
				} else {
					btn_bf.setBackgroundResource(R.drawable.bfcf);
					btn_cf.setBackgroundResource(R.drawable.bfcf_sel);
					btn_bf.setClickable(true);
					btn_cf.setClickable(false);

					Toast.makeText(Preview_Activity.this, "撤防成功", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	/**
	 * If a player port already exists, the new surface is bound to it; if m_iPort is -1, play has
	 * not opened a port and processRealData will pass the holder itself.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
			Log.i(TAG, "surface is created" + m_iPort);
			if (-1 == m_iPort) {
				return;
			}
			Surface surface = holder.getSurface();
			// The surface must be valid before binding, otherwise setVideoWindow is skipped
			// without logging.
			if (m_oPlayerSDK != null && true == surface.isValid()) {
				if (false == m_oPlayerSDK.setVideoWindow(m_iPort, 0,holder)) {
					Log.e(TAG, "Player setVideoWindow failed!");
				}
			}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,int height) {

	}

	/**
	 * Detaches the player window by passing a null holder, but only while a port is open and the
	 * surface is still valid.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

		Log.i(TAG, "Player setVideoWindow release!" + m_iPort);
		if (-1 == m_iPort) {
			return;
		}
		if (m_oPlayerSDK != null && true == holder.getSurface().isValid()) {
			if (false == m_oPlayerSDK.setVideoWindow(m_iPort, 0, null)) {
				Log.e(TAG, "Player setVideoWindow failed!");
			}
		}
	}

	/**
	 * NET_DVR_Init must succeed before any other HCNetSDK call here; afterwards the player
	 * singleton is fetched. Either failure returns false, and onCreate then stops setting up the
	 * screen.
	 */
	private boolean initeSdk() {
		// init net sdk
		if (!HCNetSDK.getInstance().NET_DVR_Init()) {
			Log.e(TAG, "HCNetSDK init is failed!");
			return false;
		}
		// SDK logging goes to a fixed directory on the SD card with level argument 3; the call's
		// result is ignored.
		HCNetSDK.getInstance().NET_DVR_SetLogToFile(3,"/mnt/sdcard/sdklog/", true);
		m_oPlayerSDK = Player.getInstance();
		if (m_oPlayerSDK == null) {
			Log.e(TAG, "PlayCtrl getInstance failed!");
			return false;
		}
		return true;
	}

	/**
	 * Returns the login handle, or -1 when login fails; the result becomes m_iLogID in doLogin.
	 */
	private int loginDevice() {
		// get instance
		m_oNetDvrDeviceInfoV30 = new NET_DVR_DEVICEINFO_V30();
		if (null == m_oNetDvrDeviceInfoV30) {
			Log.e(TAG, "HKNetDvrDeviceInfoV30 new is failed!");
			return -1;
		}

		// Connection data comes from the static fields of S; a non-numeric port makes
		// Integer.parseInt throw, which doLogin catches and reports as message 2.
		username = S.autoLoginUserName_pre;
		vip = S.vip_pre;
		vport = Integer.parseInt(S.VPort_pre);
		password = S.autoLoginPassword_pre;

		// Blocks until the device answers or the SDK gives up, on the caller's thread, which is
		// the main thread when called from onCreate.
		int iLogID = HCNetSDK.getInstance().NET_DVR_Login_V30(vip, vport,username,password, m_oNetDvrDeviceInfoV30);
		System.out.println("iLogID: "+iLogID);
		if (iLogID < 0) {
			Log.e(TAG, "NET_DVR_Login is failed!Err:"+ HCNetSDK.getInstance().NET_DVR_GetLastError());
			System.out.println("错误码:"+HCNetSDK.getInstance().NET_DVR_GetLastError());
			return -1;
		}
		
		Log.i(TAG, "NET_DVR_Login is Successful!");
		
		return iLogID;
	}

	/**
	 * The returned callback ignores every event; doLogin still requires registering it to succeed
	 * before it reports a successful login.
	 */
	private ExceptionCallBack getExceptiongCbf() {
		ExceptionCallBack oExceptionCbf = new ExceptionCallBack() {
			public void fExceptionCallBack(int iType, int iUserID, int iHandle) {
			}
		};
		return oExceptionCbf;
	}

	// 播放回调
	private RealPlayCallBack getRealPlayerCbf() {
		// The callback is invoked by the SDK for each block of stream data and passes it to
		// processRealData with view 1 and stream mode 0.
		RealPlayCallBack cbf = new RealPlayCallBack() {
			public void fRealDataCallBack(int iRealHandle, int iDataType,byte[] pDataBuffer, int iDataSize) {				
				// player channel 1, real-time stream mode
				processRealData(1, iDataType, pDataBuffer, iDataSize, 0);
			}
		};
		return cbf;
	}

	/**
	 * Handles two kinds of data: a system header (type 1) opens and starts a player port, and any
	 * other type is fed into the port already opened.
	 */
	public void processRealData(int iPlayViewNo, int iDataType,	byte[] pDataBuffer, int iDataSize, int iStreamMode) {
		if (1 == iDataType)// 系统头
		{
			// Only the first header opens a port; once m_iPort is 0 or more, later headers are
			// ignored.
			if (m_iPort < 0) {
				// get a new port
				m_iPort = m_oPlayerSDK.getPort();
				// On getPort failure m_iPort stays -1, so the next header tries again.
				if (m_iPort == -1) {
					Log.e(TAG, "getPort is failed with: "+ m_oPlayerSDK.getLastError(m_iPort));
					return;
				}
				Log.i(TAG, "getPort succ with: " + m_iPort);
				// Each later step returns on failure with m_iPort already set, so later headers do
				// not repeat the setup and data keeps going to inputData.
				if (iDataSize > 0) {
					if (!m_oPlayerSDK.setStreamOpenMode(m_iPort,iStreamMode))  // set stream mode
					{
						Log.e(TAG, "setStreamOpenMode failed");
						return;
					}
					// setSecretKey is called with key type 1 and length 128 before the stream is
					// opened.
					if (!m_oPlayerSDK.setSecretKey(m_iPort, 1,"REPLACE_ME_KEY16".getBytes(), 128)) // set secret key
					{
						Log.e(TAG, "setSecretKey failed");
						return;
					}
					// Opens the stream from the header bytes with a 2 * 1024 * 1024 = 2,097,152
					// byte buffer.
					if (!m_oPlayerSDK.openStream(m_iPort, pDataBuffer, iDataSize, 2 * 1024 * 1024)) // open stream
					{
						Log.e(TAG, "openStream failed");
						return;
					}
					// 播放模式设置
					if (!m_oPlayerSDK.play(m_iPort, pre_surfaceview.getHolder())) // play
					{
						Log.e(TAG, "play failed");
						return;
					}
				}
			}
		} else {
			// Data that arrives before a port exists is passed with port -1; the failure is only
			// logged.
			if (!m_oPlayerSDK.inputData(m_iPort, pDataBuffer, iDataSize)) {
				Log.e(TAG, "inputData failed with: "+ m_oPlayerSDK.getLastError(m_iPort));
			}
		}
	}
    
	/**
	 * Tears down in a fixed order: the SDK real-play handle, then the player stop, closeStream and
	 * freePort.
	 */
	private void stopPlay() {
		if (m_iPlayID < 0) {
			Log.e(TAG, "m_iPlayID < 0");
			return;
		}

		// Any failed step returns early with both handles unchanged, so callers see m_iPlayID as
		// still playing.
		if (!HCNetSDK.getInstance().NET_DVR_StopRealPlay(m_iPlayID)) {
			Log.e(TAG, "StopRealPlay is failed!Err:"
					+ HCNetSDK.getInstance().NET_DVR_GetLastError());
			return;
		}

		if (!m_oPlayerSDK.stop(m_iPort)) {
			Log.e(TAG, "stop is failed!");
			return;
		}

		if (!m_oPlayerSDK.closeStream(m_iPort)) {
			Log.e(TAG, "closeStream is failed!");
			return;
		}
		if (!m_oPlayerSDK.freePort(m_iPort)) {
			Log.e(TAG, "freePort is failed!" + m_iPort);
			return;
		}
		// Both handles return to -1 only when all four steps succeed.
		m_iPort = -1;
		m_iPlayID = -1;
	}
	
    /**
     * Toggles the session: with no handle it logs in, with a handle it logs out. It reports code 0
     * on success and code 2 on any failure or after logout.
     */
    private void doLogin(){
		try {

			// A login counts as successful only after the handle is obtained and the exception
			// callback is registered; either failure sends code 2 with errorInfo set.
			if (m_iLogID <0) {
				m_iLogID = loginDevice();
				if (m_iLogID < 0) {
					Log.e(TAG, "This device logins failed!");
					this.errorInfo = "This device logins failed!";
					Message msg = new Message();
					msg.what = 2;
					handler.sendMessage(msg);
				} else {
					// 设置异常消息回调函数
					ExceptionCallBack oexceptionCbf = getExceptiongCbf();
					if (oexceptionCbf == null) {
						Log.e(TAG, "ExceptionCallBack object is failed!");
						this.errorInfo = "ExceptionCallBack object is failed!";
						Message msg = new Message();
						msg.what = 2;
						handler.sendMessage(msg);
					} else if (!HCNetSDK.getInstance().NET_DVR_SetExceptionCallBack(oexceptionCbf)) {
						Log.e(TAG, "NET_DVR_SetExceptionCallBack is failed!");
						this.errorInfo = "NET_DVR_SetExceptionCallBack is failed!";
						Message msg = new Message();
						msg.what = 2;
						handler.sendMessage(msg);
					} else {
						Log.i(TAG,"Login sucess ****************************1***************************");
						Message msg = new Message();
						msg.what = 0;
						handler.sendMessage(msg);
					}
				}
			} else {
				// 注销登录 Logout the device
				if (!HCNetSDK.getInstance().NET_DVR_Logout_V30(m_iLogID)) {
					// A failed logout keeps m_iLogID and sends no message, so the dialog stays up.
					Log.e(TAG, " NET_DVR_Logout is failed!");
				} else {
					// After a logout, code 2 shows whatever errorInfo last held, which may be
					// empty.
					m_iLogID = -1;
					Message msg = new Message();
					msg.what = 2;
					handler.sendMessage(msg);
				}
			}
		} catch (Exception err) {
			Log.e(TAG, "error: " + err.toString());
			this.errorInfo = "error: " + err.toString();
			System.out.println(this.errorInfo);
			Message msg = new Message();
			msg.what = 2;
			handler.sendMessage(msg);
		}
    }
    
    /**
     * Created with the no-argument constructor while the activity is built on the main thread, so
     * every case runs on the UI thread even when posted from run_pre or cms.
     */
    private Handler handler = new Handler() {
	    public void handleMessage(Message msg) {
	        switch (msg.what) {
		        // Starts preview off the main thread and enables the menu buttons; the progress
		        // dialog stays until a later code 1, 7 or 8 dismisses it.
		        case 0:
		        	new Thread(run_pre).start();
					Toast.makeText(Preview_Activity.this, "登录设备成功", Toast.LENGTH_SHORT).show();
		 			menu_capture.setClickable(true);
		 			menu_ptz.setClickable(true);
		 			menu_quality.setClickable(true);
		 			menu_sound.setClickable(true);
		 			menu_stop.setClickable(true);
		 			menu_alarm.setClickable(true);
		        	break;
		        // Sent after play starts, after play-related skips and errors, and after quality
		        // restarts; it only closes the dialog.
		        case 1:
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					break;
		        case 2:
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					Toast.makeText(Preview_Activity.this, errorInfo, Toast.LENGTH_SHORT).show();
					break;
		        // This case dismisses without the null and showing checks used by the other cases.
		        case 3:
					dialog.dismiss();
					
					Toast.makeText(Preview_Activity.this, "NET_DVR_RealPlay is failed!Err:"+ HCNetSDK.getInstance().NET_DVR_GetLastError(), Toast.LENGTH_SHORT).show();
					
					break;
		        case 4:
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					Toast.makeText(Preview_Activity.this, "NET_DVR_RealPlay is failed!Err:"+ HCNetSDK.getInstance().NET_DVR_GetLastError(), Toast.LENGTH_SHORT).show();
					break;
		        // Codes 5 and 6 come from getCameraStateResult: 5 for an empty or missing parse
		        // result, 6 for a parse exception.
		        case 5:
		        	Toast.makeText(Preview_Activity.this, "数据获取异常", Toast.LENGTH_SHORT).show();
		        	break;
		        case 6:
		        	Toast.makeText(Preview_Activity.this, "数据获取失败", Toast.LENGTH_SHORT).show();
		        	break;
		        // The server state is stored in S.state; its text picks which of the arm and
		        // disarm buttons may be pressed.
		        case 7:
		        	CameraState state = (CameraState) msg.obj;
		        	S.state = state;
		        	System.out.println(S.state.getContent());
		        	
		        	String content = S.state.getContent();
		        	
		        	// The "结束" test runs first, so text containing both words is treated as this
		        	// case: btn_bf becomes clickable and btn_cf shows as selected.
		        	if(content.indexOf("结束") != -1){
		        		menu_stop.setClickable(true);
		        		btn_bf.setBackgroundResource(R.drawable.bfcf);
						btn_cf.setBackgroundResource(R.drawable.bfcf_sel);
						btn_bf.setClickable(true);
						btn_cf.setClickable(false);
		        	}else if(content.indexOf("开始") != -1){
		        		// The opposite pairing: btn_cf becomes clickable and btn_bf shows as
		        		// selected.
		        		menu_stop.setClickable(true);
		        		btn_cf.setBackgroundResource(R.drawable.bfcf);
						btn_bf.setBackgroundResource(R.drawable.bfcf_sel);
						btn_cf.setClickable(true);
						btn_bf.setClickable(false);
		        	}else{
		        		// Text with neither word disables the arming panel button and both arm and
		        		// disarm buttons.
		        		menu_stop.setClickable(false);
		        		btn_cf.setClickable(false);
						btn_bf.setClickable(false);
		        	}
		        	
		        	 if (dialog != null && dialog.isShowing()) {
			 				dialog.dismiss();
			 			}
		        	 
		        	break;
		        // Sent by cms when no state object was parsed; it disables the same three buttons
		        // as an unrecognised state.
		        case 8:
		        	Toast.makeText(Preview_Activity.this, "未能获取布撤防状态", Toast.LENGTH_SHORT).show();
		        	menu_stop.setClickable(false);
		        	btn_cf.setClickable(false);
					btn_bf.setClickable(false);
		        	 if (dialog != null && dialog.isShowing()) {
			 				dialog.dismiss();
			 			}
		        	 
		        	break;
	        }
	    }
    };
    
	/**
	 * Runs on the thread started by handler case 0. Each path ends with a message to handler, and
	 * only a successful start also launches the arming-state request.
	 */
	private Runnable run_pre = new Runnable() {

		public void run() {
			try {
				// No login handle means nothing to play; code 1 just closes the dialog.
				if (m_iLogID < 0) {
					Log.e(TAG, "please login on device first");
					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);
				} else if (m_iPlayID < 0) {
					// Real play is not started while a playback handle is held.
					if (m_iPlaybackID >= 0) {
						Log.i(TAG, "Please stop palyback first");
						Message msg = new Message();
						msg.what = 1;
						handler.sendMessage(msg);
					} else {
						RealPlayCallBack fRealDataCallBack = getRealPlayerCbf();
						if (fRealDataCallBack == null) {
							Log.e(TAG, "fRealDataCallBack object is failed!");
							Message msg = new Message();
							msg.what = 1;
							handler.sendMessage(msg);
						} else {
							// --------获取IP设备资源信息
							NET_DVR_IPPARACFG_V40 struIPPara = new NET_DVR_IPPARACFG_V40();
							// Worked choice: dwAChanNum 4 gives channel 1; dwAChanNum 0 with
							// dwStartDChan 33 gives 33; dwAChanNum 0 with dwStartDChan 0 falls to
							// the clamp and gives 1.
							HCNetSDK.getInstance().NET_DVR_GetDVRConfig(m_iLogID,HCNetSDK.NET_DVR_GET_IPPARACFG_V40, 0, struIPPara);
							// 有模拟通道时用通道1，否则用第一个IP通道
							if (struIPPara.dwAChanNum > 0) {
								iFirstChannelNo = 1;
							} else {
								iFirstChannelNo = struIPPara.dwStartDChan;
							}
							if (iFirstChannelNo <= 0) {
								iFirstChannelNo = 1;
							}
							Log.i(TAG, "iFirstChannelNo:" + iFirstChannelNo);
							// --------启动预览并设置回调数据流
							NET_DVR_CLIENTINFO ClientInfo = new NET_DVR_CLIENTINFO();
											
							ClientInfo.lChannel = iFirstChannelNo;// 通道号
							// run_pre starts with link mode 0x80000000, the same value the
							// equilibrium and fluency buttons use.
							ClientInfo.lLinkMode = 0x80000000;	
							ClientInfo.sMultiCastIP = null;

							// The callback from getRealPlayerCbf starts delivering data to
							// processRealData once this call returns a handle of 0 or more.
							m_iPlayID = HCNetSDK.getInstance()
									.NET_DVR_RealPlay_V30(m_iLogID,ClientInfo, fRealDataCallBack, true);//fRealDataCallBack数据回调函数
							if (m_iPlayID < 0) {
								Log.e(TAG, "NET_DVR_RealPlay is failed!Err:"+ HCNetSDK.getInstance().NET_DVR_GetLastError());
								Message msg = new Message();
				            	msg.what = 4;
				            	handler.sendMessage(msg);
							} else {
								Log.i(TAG,"NetSdk Play sucess ***********************3***************************");
								
							      // The arming-state request runs on its own thread, so code 1
							      // below is sent without waiting for it; codes 7 or 8 arrive
							      // later.
							      cms(S.id);
								
								Message msg = new Message();
								msg.what = 1;
								handler.sendMessage(msg);
							}
						}
					}
				} else {
					// Reached when a play handle already exists: play is stopped instead of
					// started.
					stopPlay();
					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);
				}

			} catch (Exception err) {
				Log.e(TAG, "error: " + err.toString());
				Message msg = new Message();
				msg.what = 1;
				handler.sendMessage(msg);
			}
		}

	};
	
	/**
	 * Called from onDestroy after stopPlay. freePort runs even when m_iPort is already -1, but not
	 * when initeSdk failed before getting the player. NET_DVR_Cleanup undoes the NET_DVR_Init from
	 * initeSdk.
	 */
	public void Cleanup() {
		// 释放播放库
		if (m_oPlayerSDK != null) {
			// Freeing runs with whatever m_iPort holds, including -1 after a successful stopPlay.
			m_oPlayerSDK.freePort(m_iPort);
		}
		m_iPort = -1;

		// 释放SDK资源
		HCNetSDK.getInstance().NET_DVR_Cleanup();
	}
	
	//--------------------布撤防状态
	
	private String getCameraStateResult(String equipId) {

		// Runs on the cms thread: requests the arming status for equipId and returns the result
		// text from SaxDoc, or null when no stream came back or parsing threw.
		String path = S.ServerURL + S.ArmStatus;
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("equipId", equipId));
		InputStream inputStream = null;
		String result = null;
		// A null stream skips everything below and returns null without posting a message.
		inputStream = S.GetData(path, params);
		if (inputStream != null) {
			BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
			String line;
			String Result = "";
			try {
				// Joins every line with a trailing newline; a read error keeps the lines read so
				// far, and the reader is closed in finally.
				while ((line = in.readLine()) != null) {

					Result += line + "\n";
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			} finally {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			try {
				SaxDoc doc = new SaxDoc();// 创建一个SAX解析
				SAXParser mSAXParser = SAXParserFactory.newInstance().newSAXParser();
				XMLReader mXMLReader = mSAXParser.getXMLReader();
				// If the parser does not support these features, the exception is printed and
				// parsing goes on with default settings.
				try {
					// 禁止解析外部实体
					mXMLReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
					mXMLReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (Exception e) {
					e.printStackTrace();
				}
				mXMLReader.setContentHandler(doc);
				// The text is turned back into bytes with the platform default charset before
				// parsing.
				mXMLReader.parse(new InputSource(new ByteArrayInputStream(Result.getBytes())));
				result = doc.getResult(); 
				
				
				// An empty or null result posts code 5 but is still returned, so cms goes on to
				// parse it.
				if (doc.getResult() == null || doc.getResult().equals("")) {
					Message msg = handler.obtainMessage();
					msg.what = 5;
					handler.sendMessage(msg);
				} 
			} catch (Exception e) {
				// Any parser setup or parse exception posts code 6 and leaves result as null.
				Message msg = handler.obtainMessage();
				msg.what = 6;
				handler.sendMessage(msg);
				e.printStackTrace();
			}
		}

		return result;

	}
	
	/**
	 * Maps the JSON text onto CameraState with Gson; a null or empty input gives null, which cms
	 * reports as code 8.
	 */
	private static CameraState parseJson(String json) {

		Gson gson = new Gson();
		CameraState state = gson.fromJson(json, CameraState.class);
		return state;
	}
	
	// ----------------------------- 页面数据获取
	private void cms(final String equipId) {
		// Runs the network request and parsing off the main thread; code 7 carries the parsed
		// state object in msg.obj.
		new Thread() {
			public void run() {
				String str_state = getCameraStateResult(equipId);
				CameraState state = parseJson(str_state);
				// A null state posts code 8; a state whose content is null posts nothing.
				if (state == null || state.equals("")) {
					Message msg = handler.obtainMessage();
					msg.what = 8;
					handler.sendMessage(msg);
				} else if (state.getContent() != null) {
					Message message = handler.obtainMessage(7, 0, 0, state); 	
					handler.sendMessage(message);
				}
				
			}
		}.start();
	}
	
	
	/**
	 * Each direction button sends a fixed command code with speed 3 on channel 1: 23 left, 24
	 * right, 21 up, 22 down. Each adjust button sends the code picked by flag_adjust.
	 */
	class PreClickListener implements View.OnClickListener, View.OnTouchListener {

		/**
		 * Called for every motion event of the touch, including moves, so the value-0 command can
		 * be sent several times before the click.
		 */
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Switches on the view id, so any other view using this listener sends nothing.
			switch (v.getId()) {
			case R.id.btn_ptz_left:
				HCNetSDK.getInstance().NET_DVR_PTZControlWithSpeed_Other(m_iLogID, 1, 23, 0, 3);
				break;
			case R.id.btn_ptz_right:
				HCNetSDK.getInstance().NET_DVR_PTZControlWithSpeed_Other(m_iLogID, 1, 24, 0, 3);
				break;
			case R.id.btn_ptz_up:
				HCNetSDK.getInstance().NET_DVR_PTZControlWithSpeed_Other(m_iLogID, 1, 21, 0, 3);
				break;
			case R.id.btn_ptz_down:
				HCNetSDK.getInstance().NET_DVR_PTZControlWithSpeed_Other(m_iLogID, 1, 22, 0, 3);
				break;
			case R.id.btn_adjustadd:
				// Zoom uses 11 and 12, focus 13 and 14, iris 15 and 16; with flag_adjust 0 neither
				// adjust button sends anything.
				if (flag_adjust == 1) {
					btn_adjustadd.setBackgroundResource(R.drawable.ptz_narrow_sel);
					HCNetSDK.getInstance().NET_DVR_PTZControl_Other(m_iLogID, 1,11, 0);
				} else if (flag_adjust == 2) {
					btn_adjustadd.setBackgroundResource(R.drawable.ptz_focus_front_sel);
					HCNetSDK.getInstance().NET_DVR_PTZControl_Other(m_iLogID, 1,13, 0);
				} else if (flag_adjust == 3) {
					btn_adjustadd.setBackgroundResource(R.drawable.ptz_aperture_big_sel);
					HCNetSDK.getInstance().NET_DVR_PTZControl_Other(m_iLogID, 1, 15, 0);
				}
				break;
			case R.id.btn_adjustreduce:
				if (flag_adjust == 1) {
					btn_adjustreduce.setBackgroundResource(R.drawable.ptz_amplification_sel);
					HCNetSDK.getInstance().NET_DVR_PTZControl_Other(m_iLogID, 1,12, 0);
				} else if (flag_adjust == 2) {
					btn_adjustreduce.setBackgroundResource(R.drawable.ptz_focus_behind_sel);
					HCNetSDK.getInstance().NET_DVR_PTZControl_Other(m_iLogID, 1,14, 0);
				} else if (flag_adjust == 3) {
					btn_adjustreduce.setBackgroundResource(R.drawable.ptz_aperture_small_sel);
					HCNetSDK.getInstance().NET_DVR_PTZControl_Other(m_iLogID, 1, 16, 0);
				}
				break;
			}
			// Returning false leaves the event unconsumed so the click listener still fires on
			// release.
			return false;
		}

		/**
		 * Sends the same command code as onTouch with 1 as the value, and restores the adjust
		 * button's normal image after its pressed image was set on touch.
		 */
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_ptz_left:
				HCNetSDK.getInstance().NET_DVR_PTZControlWithSpeed_Other(m_iLogID, 1, 23, 1, 3);
				break;
			case R.id.btn_ptz_right:
				HCNetSDK.getInstance().NET_DVR_PTZControlWithSpeed_Other(m_iLogID, 1, 24, 1, 3);
				break;
			case R.id.btn_ptz_up:
				HCNetSDK.getInstance().NET_DVR_PTZControlWithSpeed_Other(m_iLogID, 1, 21, 1, 3);
				break;
			case R.id.btn_ptz_down:
				HCNetSDK.getInstance().NET_DVR_PTZControlWithSpeed_Other(m_iLogID, 1, 22, 1, 3);
				break;
			// For example with flag_adjust 2, touching btn_adjustadd shows the pressed focus image
			// and sends 13 with 0; the click then restores the image and sends 13 with 1.
			case R.id.btn_adjustadd:
				if (flag_adjust == 1) {
					btn_adjustadd.setBackgroundResource(R.drawable.ptz_narrow);
					HCNetSDK.getInstance().NET_DVR_PTZControl_Other(m_iLogID, 1,11, 1);
				} else if (flag_adjust == 2) {
					btn_adjustadd.setBackgroundResource(R.drawable.ptz_focus_front);
					HCNetSDK.getInstance().NET_DVR_PTZControl_Other(m_iLogID, 1,13, 1);
				} else if (flag_adjust == 3) {
					btn_adjustadd.setBackgroundResource(R.drawable.ptz_aperture_big);
					HCNetSDK.getInstance().NET_DVR_PTZControl_Other(m_iLogID, 1, 15, 1);
				}
				break;
			case R.id.btn_adjustreduce:
				if (flag_adjust == 1) {
					btn_adjustreduce.setBackgroundResource(R.drawable.ptz_amplification);
					HCNetSDK.getInstance().NET_DVR_PTZControl_Other(m_iLogID, 1,12, 1);
				} else if (flag_adjust == 2) {
					btn_adjustreduce.setBackgroundResource(R.drawable.ptz_focus_behind);
					HCNetSDK.getInstance().NET_DVR_PTZControl_Other(m_iLogID, 1,14, 1);
				} else if (flag_adjust == 3) {
					btn_adjustreduce.setBackgroundResource(R.drawable.ptz_aperture_small);
					HCNetSDK.getInstance().NET_DVR_PTZControl_Other(m_iLogID, 1, 16, 1);
				}
				break;
			}
		}

	}
	
	 /**
	  * Opened from menu_sound. Takes the JPEG from the player port, so it needs a running preview
	  * (m_iPort >= 0); otherwise it only logs. Files go to DHKJ under external storage and are
	  * named from the 24-hour time with underscores.
	  */
	 private void showNoticeDialog() {
		 // The dialog cannot be dismissed by back or outside touches; only the two buttons close
		 // it.
		 AlertDialog.Builder builder = new AlertDialog.Builder(this);
		 builder.setTitle("提示");
		 builder.setMessage("是否截取屏幕图像?");
		 builder.setCancelable(false);
		 builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {			 
			 public void onClick(DialogInterface dialog, int which) {
				 try {
					 int nSize;
					
					 // A negative port means processRealData has not opened a player port yet, so
					 // there is no frame to grab.
					 if (m_iPort < 0) {
						Log.e(TAG, "please start preview first");
					 } else {
						Player.MPInteger stWidth = new Player.MPInteger();
						Player.MPInteger stHeight = new Player.MPInteger();
						// The buffer size comes from the current picture size reported by the
						// player.
						if (!m_oPlayerSDK.getPictureSize(m_iPort, stWidth,stHeight)) {
							Log.e(TAG, "getPictureSize failed with error code:"+ m_oPlayerSDK.getLastError(m_iPort));
						 } else {
							// Allows 5 bytes per pixel; a 704 by 576 picture gives 5 * 704 * 576 =
							// 2,027,520 bytes.
							nSize = 5 * stWidth.value * stHeight.value;
							byte[] picBuf = new byte[nSize];
							Player.MPInteger stSize = new Player.MPInteger();
							// stSize receives the real JPEG length, which is the only part of the
							// buffer written to the file.
							if (!m_oPlayerSDK.getJPEG(m_iPort, picBuf, nSize,stSize)) {
								Log.e(TAG, "getJPEG failed with error code:"+ m_oPlayerSDK.getLastError(m_iPort));
							} else {
								
								System.out.println(m_oPlayerSDK.getJPEG(m_iPort,picBuf, nSize, stSize));
								
								// Underscores replace colons in the time part of the name.
								SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd-HH_mm_ss");    
								String date = sDateFormat.format(new Date());
								
								String ALBUM_PATH = Environment.getExternalStorageDirectory() + File.separator+"DHKJ";
								
								// Checks that external storage is mounted before the DHKJ
								// directory is created or written.
								boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED); //判断sd卡是否存在   
								
								if(!sdCardExist){
									Toast.makeText(Preview_Activity.this, "请插入外部SD存储卡", Toast.LENGTH_SHORT).show();
								}else{
									 File dirFirstFile = new File(ALBUM_PATH);//新建一级主目录  
									// mkdir creates only this single level under the external
									// storage root.
									if (!dirFirstFile.exists()) {//判断文件目录是否存在  
					                    dirFirstFile.mkdir();  
					                }  
									
									// Two saves within the same second get the same name and the
									// later one overwrites the earlier.
									File file = new File(ALBUM_PATH,date + ".jpg");
									System.out.println(file.getAbsolutePath());
									FileOutputStream fos = new FileOutputStream(file);
									try {
										// close runs in finally even when the write fails; any
										// exception goes to the outer catch, is logged, and no
										// toast is shown.
										fos.write(picBuf, 0, stSize.value);
									} finally {
										fos.close();
									}
									
									Toast.makeText(Preview_Activity.this, "截取成功，保存在目录"+ ALBUM_PATH+"下", Toast.LENGTH_LONG).show();
								}
								
							}
						}
					}
				} catch (Exception err) {
					Log.e(TAG, "error: " + err.toString());
				}
			}
		});
		// A null listener means "取消" just dismisses the dialog.
		builder.setNegativeButton("取消", null);
		Dialog noticeDialog = builder.create();
		noticeDialog.show();
   }
	
	

}
