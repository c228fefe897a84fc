/*
 * Lets the user change the account password. Two click listeners run the same chain of local
 * checks, and only when every check passes do they show a cancellable progress dialog and start
 * doChangePass. That background thread calls changePasswordResult, which posts the form fields,
 * reads the reply into a string, SAX-parses it with SaxDoc and returns its result. Outcomes reach
 * the UI thread only as handler messages: what=0 success, 1 refusal, 2 empty parsed result, 3 no
 * reply or parse error. The dialog field must be set before the thread starts, because every
 * handler branch dismisses it.
 */
package com.org.ihp.set;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.org.ihp.main.LoginActivity;
import com.org.ihp.main.R;
import com.org.ihp.main.S;
import com.org.ihp.sax.SaxDoc;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * 修改密码页面
 */
public class ChangePwd_Activity extends FragmentActivity{
	private ImageView lv_left,iv_right;
	private EditText edit_oldpwd,edit_newpwd,edit_confirmpwd;
	private Button btn_change;
	/**
	 * Assigned just before doChangePass starts the thread, and messages are only sent from that
	 * thread, so it is non-null whenever handleMessage dismisses it.
	 */
	private ProgressDialog dialog;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去除标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.changepwd);
		//初始化控件
		init();
	}
	/**
	 *初始化控件
	 */
	private void init() {
		lv_left=(ImageView) findViewById(R.id.iv_left);
		iv_right=(ImageView) findViewById(R.id.iv_right);
		edit_oldpwd=(EditText)findViewById(R.id.edit_oldpwd);
		edit_newpwd=(EditText)findViewById(R.id.edit_newpwd);
		edit_confirmpwd=(EditText)findViewById(R.id.edit_confirmpwd);
		//返回监听
		lv_left.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				finish();
			}
		});
		//提交按钮监听
		iv_right.setEnabled(false);
		iv_right.setVisibility(View.GONE);
		// While iv_right stays disabled and gone it gets no taps, so this chain only matters if
		// the header button is shown again; it must be kept in step with the btn_change chain
		// below.
		iv_right.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				if(edit_oldpwd.getText().toString()!=null&&!edit_oldpwd.getText().toString().equals("")){
					if(edit_newpwd.getText().toString()!=null&&!edit_newpwd.getText().toString().equals("")){
						if(edit_confirmpwd.getText().toString()!=null&&!edit_confirmpwd.getText().toString().equals("")){
							if(edit_oldpwd.getText().toString().equals(S.userPassword)){
								if(!edit_newpwd.getText().toString().equals(edit_oldpwd.getText().toString())){
									if(edit_confirmpwd.getText().toString().equals(edit_newpwd.getText().toString())){
										if(S.getNetWorkStatus(ChangePwd_Activity.this)){
											// Cancellable, so back can close the dialog while the
											// worker thread keeps running; its later message still
											// arrives and dismissing an already closed dialog is
											// harmless.
											dialog=ProgressDialog.show(ChangePwd_Activity.this, "", "提交新密码......", true, true);
								        	doChangePass();		//异步提交修改过的密码
										} else{
											//当前无网络
											Toast.makeText(getApplicationContext(), "网络连接错误！", Toast.LENGTH_LONG).show();	
										}
									}else{
										Toast.makeText(ChangePwd_Activity.this, "两次新密码输入不一致",Toast.LENGTH_LONG).show();
									}
								} else{
									Toast.makeText(ChangePwd_Activity.this, "修改密码不能为原密码",Toast.LENGTH_LONG).show();
								}
							} else{
								Toast.makeText(ChangePwd_Activity.this, "输入原密码有误",Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(ChangePwd_Activity.this, "请确认新密码",Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(ChangePwd_Activity.this, "请输入新密码",Toast.LENGTH_LONG).show();
					}
				} else{
					Toast.makeText(ChangePwd_Activity.this, "请输入原密码",Toast.LENGTH_LONG).show();
				}
			}
		});
		btn_change=(Button) findViewById(R.id.btn_change);
		//提交按钮监听
		btn_change.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				// Checks run in a fixed order and the first failure shows its toast and stops:
				// empty old, empty new, empty confirm, old differing from S.userPassword, new
				// equal to old, confirm differing from new, then no network. Example: old matches,
				// new "abc1", confirm "abc2" stops at the confirm check and no request is sent.
				if(edit_oldpwd.getText().toString()!=null&&!edit_oldpwd.getText().toString().equals("")){
					if(edit_newpwd.getText().toString()!=null&&!edit_newpwd.getText().toString().equals("")){
						if(edit_confirmpwd.getText().toString()!=null&&!edit_confirmpwd.getText().toString().equals("")){
							if(edit_oldpwd.getText().toString().equals(S.userPassword)){
								if(!edit_newpwd.getText().toString().equals(edit_oldpwd.getText().toString())){
									if(edit_confirmpwd.getText().toString().equals(edit_newpwd.getText().toString())){
										if(S.getNetWorkStatus(ChangePwd_Activity.this)){
											dialog=ProgressDialog.show(ChangePwd_Activity.this, "", "提交新密码......", true, true);
								        	doChangePass();		//异步提交修改过的密码
										} else{
											//当前无网络
											Toast.makeText(getApplicationContext(), "网络连接错误！", Toast.LENGTH_LONG).show();	
										}
									}else{
										Toast.makeText(ChangePwd_Activity.this, "两次密码输入不正确",Toast.LENGTH_LONG).show();
									}
								} else{
									Toast.makeText(ChangePwd_Activity.this, "修改密码不能为原密码",Toast.LENGTH_LONG).show();
								}
							} else{
								Toast.makeText(ChangePwd_Activity.this, "输入原密码有误",Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(ChangePwd_Activity.this, "请确认新密码",Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(ChangePwd_Activity.this, "请输入新密码",Toast.LENGTH_LONG).show();
					}
				} else{
					Toast.makeText(ChangePwd_Activity.this, "请输入原密码",Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	/**
	 * 提交请求用户修改密码线程
	 */
	private void doChangePass() {
	        new Thread(){
	        	public void run(){  
	        		// A null result means changePasswordResult has already posted what=2 or
	        		// what=3, so nothing more is sent from here.
	        		String result=changePasswordResult();//xml解析后的返回结果字符串
	        		System.out.println("result"+result);
	        		if(result!=null){
	        		   	// Only the exact string "success" counts as success; any other non-null
	        		   	// text, such as "fail", posts what=1.
	        		   	if(result.equals("success")){//返回结果为success，则修改成功
	        		   		Message msg=handler.obtainMessage();
		        		   	msg.what=0;	
		        		   	handler.sendMessage(msg);
		        		   	return;
	        		   	}else {
	        		   		Message msg=handler.obtainMessage();
	    	        		msg.what=1;
	    	        		handler.sendMessage(msg);
	    	        		return;
	        		   	}	        	
		        	 }   		
	    		}
	        }.start();
	    }
	
	/**
	 * 进行修改用户密码处理
	 * @return 获取到的返回结果
	 */
	private String changePasswordResult(){
        // Sends loginId, oldPass and newPass. It returns the parsed result, or null after reporting
        // what=3 when no stream comes back or parsing throws.
        String strUrl=S.ServerURL+S.ChangePass;                                                                //提交到服务器的地址
        // The server receives the three fields named loginId, oldPass and newPass, the latter two
        // taken from the text boxes at the time the thread runs.
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();//存放向服务端要传递的参数，包括用户ID，原密码，新密码
        params.add(new BasicNameValuePair("loginId",S.Person.getPkid()));//用户ID
        params.add(new BasicNameValuePair("oldPass",edit_oldpwd.getText().toString()));//原始密码
        params.add(new BasicNameValuePair("newPass",edit_newpwd.getText().toString()));//新密码
        // Called only from the doChangePass thread, so all work in this method stays off the UI
        // thread.
        InputStream iget=S.GetData(strUrl,params);
        String result=null;
        if(iget!=null){
        	BufferedReader in=new BufferedReader(new InputStreamReader(iget));
		    String results="";
		    String line="";
		    try{
		    	// Each line is joined back with "\n" to keep the reply's line structure for the
		    	// parser; if a read fails, whatever was read so far is still parsed.
		    	while((line=in.readLine())!=null)
		    		results+=line+"\n";
		    }catch (IOException e) {
				e.printStackTrace();
			}finally{
				try{
					in.close();
				}catch (IOException e) {
					e.printStackTrace();
				}
			}
		    System.out.println("results-------"+results);    
        	try{
		        //进行xml解析
        		SaxDoc doc=new SaxDoc();
	    		SAXParserFactory mSAXParserFactory = SAXParserFactory.newInstance();
				SAXParser mSAXParser = mSAXParserFactory.newSAXParser();
				XMLReader mXMLReader = mSAXParser.getXMLReader();
				//禁止解析外部实体，解析器不支持时忽略
				try{
					// These SAX features switch off loading of external general and parameter
					// entities; a reader that rejects a feature keeps its default.
					mXMLReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
					mXMLReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				}catch(Exception ignored){
				}
				mXMLReader.setContentHandler(doc);
				// getBytes here and the InputStreamReader above both use the platform default
				// charset, so the decoded reply is re-encoded the same way before parsing.
				mXMLReader.parse(new InputSource(new ByteArrayInputStream(results
						.getBytes())));//获得解析结果，并存入到字符串result中
		    	// The value SaxDoc collected during the parse is returned unchanged; when it is
		    	// null or empty, what=2 is posted as well.
		    	result=doc.getResult();
		    	if(doc.getResult()==null||doc.getResult().equals("")){//如果xml解析后的结果为空，则提示数据获得异常
		    		Message msg=handler.obtainMessage();
        			msg.what=2;
        			handler.sendMessage(msg);
		    	}
		    }catch(Exception e){
		    	Message msg=handler.obtainMessage();
    			msg.what=3;
    			handler.sendMessage(msg);
		        e.printStackTrace();
		    }
        }else{
        	// No stream (the request failed or the server refused it) is reported as what=3 too.
        	Message msg=handler.obtainMessage();
        	msg.what=3;
        	handler.sendMessage(msg);
        }
		return result;
	}
	/**
	 * 处理修改密码结果的handler
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		// On success LoginActivity is started, S.main.finish() is called and this screen
    		// finishes, so the user has to log in again.
    		if(msg.what==0){//修改成功，重新登录
    			dialog.dismiss();
    			Toast.makeText(ChangePwd_Activity.this,"密码修改成功,请重新登录", Toast.LENGTH_SHORT).show();
    			Intent i=new Intent(ChangePwd_Activity.this,LoginActivity.class);
    			startActivity(i);
    			S.main.finish();
    			finish();
    		} else if(msg.what==1){
    			dialog.dismiss();
    			Toast.makeText(ChangePwd_Activity.this,"密码修改失败", Toast.LENGTH_SHORT).show();
    		} else if(msg.what==2){//xml解析后，结果为空
    			dialog.dismiss();
    			Toast.makeText(ChangePwd_Activity.this,"数据获取异常", Toast.LENGTH_SHORT).show();
    		}else if(msg.what==3){//xml解析出错
    			dialog.dismiss();
    			Toast.makeText(ChangePwd_Activity.this,"数据获取失败", Toast.LENGTH_SHORT).show();
    		}
    	}
    };
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event finishes the screen; auto-repeat events from a held key are
		// ignored, and false is returned for every key.
		if(keyCode==KeyEvent.KEYCODE_BACK&&event.getRepeatCount()==0){
			finish();
		}
		return false;
	}
}
