/*
 * Shows the logged-in user's cameras and opens a date picker for the one tapped. A worker thread
 * posts the server reply to the handler, which fills the list. The reply is read as XML with SAX,
 * and the text that SaxDoc extracts is parsed as JSON. Tapping a row copies that camera's
 * connection fields into shared S fields and shows a bottom popup with year, month and day wheels.
 * Its confirm button writes the chosen whole-day range into S and starts AlarmInfos_Activity.
 * onCreateView must run before onActivityCreated, which finds the list and builds the popup inside
 * mView.
 */
package com.org.ihp.Alarm;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.org.ihp.entity.PersonCamera;
import com.org.ihp.main.MainActivity;
import com.org.ihp.main.R;
import com.org.ihp.main.S;
import com.org.ihp.sax.SaxDoc;
import com.org.ihp.widget.NumericWheelAdapter;
import com.org.ihp.widget.OnWheelScrollListener;
import com.org.ihp.widget.WheelView;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Implements SurfaceHolder.Callback, but all three callbacks are empty.
 */
public class Alarm_Fragment extends Fragment implements SurfaceHolder.Callback {
    private View mView;
    private ImageView lv_left;
    private TextView iv_title;
    private ImageView iv_right;
    private ListView listView;

    private Button btn_cancel_popup_alarm;
    private Button btn_sure_popup_alarm;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent. mView is kept because onActivityCreated and the row-click popup
        // look up views inside it later.
        mView = inflater.inflate(R.layout.alarm, null);
        lv_left = (ImageView) mView.findViewById(R.id.iv_left);
        lv_left.setBackgroundResource(R.drawable.menu_btn);
        lv_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).showLeft();
            }
        });
        iv_title = (TextView) mView.findViewById(R.id.iv_title);
        iv_title.setText(R.string.menu_title_8);
        iv_right = (ImageView) mView.findViewById(R.id.iv_right);
        // The right header button is disabled and removed from layout, so this screen has no
        // right-hand action.
        iv_right.setEnabled(false);
        iv_right.setVisibility(View.GONE);

        return mView;
    }

    /**
     * Row index of the last tap, -1 before any tap. The adapter is told and redrawn only when a
     * different row is tapped.
     */
    int currentID = -1;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The progress dialog and the load thread exist only on this branch. With no network, no
        // reply ever reaches the handler, and the list stays empty.
        if (S.getNetWorkStatus(getActivity())) {
            // 显示ProgressDialog
            dialog = ProgressDialog.show(getActivity(), "",
                    "正在获取数据...", true, true);
            loadData();

        } else {
            Toast.makeText(getActivity(), "网络连接错误！", Toast.LENGTH_LONG)
                    .show();
        }
        // handleMessage runs on the thread that built the fragment, and only after this method
        // returns. So listView is set before a reply from loadData can use it.
        listView = (ListView) mView.findViewById(R.id.alarm_list);

        // A popup left from an earlier call is closed before initPopupWindows replaces the field,
        // so the old window is not left on screen.
        if (popup != null) {
            popup.dismiss();
        }
        initPopupWindows();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // 刷新适配器的状态码
                if (position != currentID) {
                    adapter.setCurrentID(position);
                    adapter.notifyDataSetChanged();
                }

                // Recorded after the check above, so tapping the same row again skips the redraw.
                currentID = position;
                /******************配置摄像机参数*****************/
                S.autoLoginPassword_play = S.PersonCameraList.get(position).getAutoLoginPassword();
                // position indexes S.PersonCameraList, the list the adapter was built from, so the
                // tapped row and the copied camera always match.
                S.autoLoginUserName_play = S.PersonCameraList.get(position).getAutoLoginUserName();
                S.VPort_play = S.PersonCameraList.get(position).getVPort();
                S.vip_play = S.PersonCameraList.get(position).getVip();
                S.cameraName_play = S.PersonCameraList.get(position).getCameraName();
                S.cameraId=S.PersonCameraList.get(position).getId();
                // Anchored to the bottom of the content view, with no offset.
                popup.showAtLocation((View) mView
                                .findViewById(R.id.content), Gravity.BOTTOM, 0,
                        0);
            }


        });
    }

    @Override
    public void onResume() {
        S.menuView = this;
        super.onResume();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    /*-------------------------初始化选择列表窗口------------------------------*/

    private void initPopupWindows() {
        // A new popup and new wheels are built on each call. The date fields below start again
        // from today's date.
        rel_popup_alarm = (RelativeLayout) LayoutInflater.from(
                getActivity()).inflate(R.layout.alarm_device_list, null);
        // Popup height is a fixed 400 pixels; width fills the parent.
        int h = 400;
        popup = new PopupWindow(rel_popup_alarm,
                ViewGroup.LayoutParams.MATCH_PARENT, h);
        popup.setBackgroundDrawable(this.getResources().getDrawable(
                R.drawable.menu_back));
        popup.setFocusable(true);
        popup.setAnimationStyle(R.style.menushow1);
        popup.update();

        btn_cancel_popup_alarm = (Button) rel_popup_alarm
                .findViewById(R.id.btn_cancel_popup_alarm);
        btn_sure_popup_alarm = (Button) rel_popup_alarm
                .findViewById(R.id.btn_sure_popup_alarm);

        lin_popup_alarm = (LinearLayout) rel_popup_alarm.findViewById(R.id.lin_popup_alarm);

        /*-------------时间轴主体变量-----------*/
        final WheelView year_popup_alarm = (WheelView) rel_popup_alarm.findViewById(R.id.year_popup_alarm);
        // Holds 100 years, 1964 to 2063, so wheel index = year − 1964. Unlike month and day, this
        // wheel is not cyclic.
        NumericWheelAdapter numericWheelAdapterYear = new NumericWheelAdapter(1964, 2063);
        year_popup_alarm.setAdapter(numericWheelAdapterYear);
        final WheelView month_popup_alarm = (WheelView) rel_popup_alarm.findViewById(R.id.month_popup_alarm);
        NumericWheelAdapter numericWheelAdapterMonth = new NumericWheelAdapter(1, 12, "%02d");
        month_popup_alarm.setAdapter(numericWheelAdapterMonth);
        month_popup_alarm.setCyclic(true);
        final WheelView day_popup_alarm = (WheelView) rel_popup_alarm.findViewById(R.id.day_popup_alarm);
        // Always 31 items whatever the month. The scroll listener pulls an overlong day back into
        // range.
        NumericWheelAdapter numericWheelAdapterDay = new NumericWheelAdapter(1, 31, "%02d");
        day_popup_alarm.setAdapter(numericWheelAdapterDay);
        day_popup_alarm.setCyclic(true);
        /*----------------------当前日期-----------*/
        Calendar c = Calendar.getInstance();
        curYears_popup = c.get(Calendar.YEAR);
        // Calendar.MONTH is 0-based, so it is used directly as the month wheel index. For example,
        // March is 2 and shows as 03.
        curMonths_popup = c.get(Calendar.MONTH);//从0开始计算
        curDays_popup = c.get(Calendar.DAY_OF_MONTH);
		/*--------------------当前日期-----------*/
        year_popup_alarm.setCurrentItem(curYears_popup - 1964);
        month_popup_alarm.setCurrentItem(curMonths_popup);
        day_popup_alarm.setCurrentItem(curDays_popup - 1);

        // One listener serves all three wheels and never reads its wheel argument. That is why the
        // confirm button can call it with null.
        OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {

                // A day past the end of the chosen month moves back to its last day, e.g. 02-31
                // to 02-28 in 2025.
                int days = new GregorianCalendar(year_popup_alarm.getCurrentItem() + 1964,
                        month_popup_alarm.getCurrentItem(), 1).getActualMaximum(Calendar.DAY_OF_MONTH);
                day_popup_alarm.setCurrentItem(Math.min(day_popup_alarm.getCurrentItem(), days - 1));
                // The same date is stored as plain numbers: month and day as 1-based values, the
                // year as the real year.
                S.year_alarm = year_popup_alarm.getCurrentItem() + 1964;
                S.month_alarm = month_popup_alarm.getCurrentItem() + 1;
                S.day_alarm = day_popup_alarm.getCurrentItem() + 1;

                // Builds a whole-day range for the chosen date, e.g. "2024-03-05 00:00:00" to
                // "2024-03-05 23:59:59".
                // 确定 runs this too, so the day shown is sent even when no wheel was moved.
                S.alarmStart = String.format("%02d", year_popup_alarm.getCurrentItem() + 1964)
                        + "-" + String.format("%02d", month_popup_alarm.getCurrentItem() + 1)
                        + "-" + String.format("%02d", day_popup_alarm.getCurrentItem() + 1)
                        + " " + "00:00:00";
                S.alarmEnd = String.format("%02d", year_popup_alarm.getCurrentItem() + 1964)
                        + "-" + String.format("%02d", month_popup_alarm.getCurrentItem() + 1)
                        + "-" + String.format("%02d", day_popup_alarm.getCurrentItem() + 1)
                        + " " + "23:59:59";
                System.out.println(S.alarmStart);
                System.out.println(S.alarmEnd);

            }
        };
        year_popup_alarm.addScrollingListener(scrollListener);
        month_popup_alarm.addScrollingListener(scrollListener);
        day_popup_alarm.addScrollingListener(scrollListener);

        popup.setFocusable(true);
        popup.setAnimationStyle(R.style.menushow1);
        popup.update();

        btn_cancel_popup_alarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only closes the popup; the S fields already written by scrolling stay as they
                // are.
                popup.dismiss();
            }
        });

        btn_sure_popup_alarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens AlarmInfos_Activity with no extras; the chosen camera and date travel only
                // through the S globals, the date taken from the wheels here.
                scrollListener.onScrollingFinished(null);
                Intent intent = new Intent();
                intent.setClass(getActivity(), AlarmInfos_Activity.class);
                Alarm_Fragment.this.startActivity(intent);
                // Dismissed after startActivity, so the popup is gone when the user returns to
                // this screen.
                popup.dismiss();
            }
        });
    }


    private AlarmAdapter adapter;
    /**
     * Stays null unless the network check in onActivityCreated passed.
     */
    private ProgressDialog dialog = null;

    /**
     * Created without an explicit looper, so it is bound to the thread that builds the fragment.
     * The worker thread posts here and handleMessage runs on that thread. what 1 carries the
     * camera list in obj; what 2 means the load failed. A reply that comes after the user has left
     * this screen is dropped.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (getActivity() == null) {
                return;
            }
            if (msg.what == 1) {
                // Stored in S before the adapter is built, so the item click handler reads the
                // same list that is displayed.
                S.PersonCameraList = (List<PersonCamera>) msg.obj;
                dialog.dismiss();
                adapter = new AlarmAdapter(S.PersonCameraList);
                listView.setAdapter(adapter);
            } else if (msg.what == 2) {
                dialog.dismiss();
                Toast.makeText(getActivity(), "数据获取失败", Toast.LENGTH_SHORT).show();

            }

        }

    };

    // 新建一线程，获取数据
    private void loadData() {
        new Thread() {
            @Override
            public void run() {
                // Blocking network and parsing work, done here so it runs off the thread the
                // handler posts to.
                String result = getPersonCameraResult();

                List<PersonCamera> list = parseJson(result);
                if (list != null) {
                    // obtainMessage(what, arg1, arg2, obj): what 1 with the list in obj, the two
                    // args unused.
                    Message message = handler.obtainMessage(1, 0, 0, list);
                    handler.sendMessage(message);
                } else {
                    Message msg = handler.obtainMessage();
                    msg.what = 2;
                    msg.sendToTarget();
                }

            }

        }.start();

    }

    private PopupWindow popup;
    private RelativeLayout rel_popup_alarm;

    int curYears_popup;
    int curMonths_popup;
    int curDays_popup;
    private LinearLayout lin_popup_alarm;

    /**
     * Row adapter over the camera list. Each row shows only the trimmed camera name.
     */
    class AlarmAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private List<PersonCamera> list;
        int currentID = -1;

        public AlarmAdapter(List<PersonCamera> list) {
            inflater = LayoutInflater.from(getActivity());
            this.list = list;
            // A null list becomes an empty one, so getCount returns 0 and an empty list is shown.
            if (list == null) {
                this.list = new ArrayList<PersonCamera>();
            }
        }


        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            Holder myHolder = null;
            // Rows are recycled. A fresh view is inflated only when none is offered, and its child
            // views are cached in a Holder tag.
            if (convertView == null) {
                myHolder = new Holder();
                convertView = inflater.inflate(R.layout.channel_list_item, null);
                myHolder.img_device = (ImageView) convertView
                        .findViewById(R.id.img_device_channel);
                myHolder.text_deviceinfo = (TextView) convertView
                        .findViewById(R.id.text_deviceinfo_channel);
                convertView.setTag(myHolder);

            } else {
                myHolder = (Holder) convertView.getTag();
            }

            // A camera with a null name shows an empty row; other names have surrounding
            // whitespace trimmed.
            String name = "";
            if (list.get(position).getCameraName() != null) {
                name = list.get(position).getCameraName().trim();
            }
            myHolder.text_deviceinfo.setText(name);
            return convertView;

        }

        class Holder {
            ImageView img_device;
            TextView text_deviceinfo;
        }

        public void setCurrentID(int currentID) {
            this.currentID = currentID;
        }

    }

    /**
     * Returns the JSON text for the user's cameras, or null when there is no stream, reading
     * fails, or parsing fails. loadData then reports null as what 2.
     */
    private String getPersonCameraResult() {
        String path = S.ServerURL + S.GetAllEquipment;
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        // The request is keyed by the logged-in person's pkid, so S.Person must be set before this
        // screen loads.
        params.add(new BasicNameValuePair("loginId", S.Person.getPkid()));
        String result = null;
        InputStream inputStream = S.GetData(path, params);
        BufferedReader in;
        // A null stream skips all parsing, and null is returned.
        if (inputStream != null) {
            in = new BufferedReader(new InputStreamReader(inputStream));
            String results = "";
            String line;
            try {
                while ((line = in.readLine()) != null) {
                    // Lines are joined with "\n" added back. If a read fails, the text read so far
                    // is still parsed.
                    results += line + "\n";
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            } finally {
                try {
                    // Closed in finally, so the stream is released even when reading throws.
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                SaxDoc doc = new SaxDoc();
                SAXParserFactory mSAXParserFactory = SAXParserFactory
                        .newInstance();
                SAXParser mSAXParser = mSAXParserFactory.newSAXParser();
                XMLReader mXMLReader = mSAXParser.getXMLReader();
                // 不解析外部实体
                mXMLReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                mXMLReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                mXMLReader.setContentHandler(doc);
                // The joined text is encoded back to bytes with the platform default charset and
                // parsed from memory.
                mXMLReader.parse(new InputSource(new ByteArrayInputStream(
                        results.getBytes())));
                // When SaxDoc yields no result, a what 3 message is posted. handleMessage has no
                // branch for 3, so only the later what 2 reaches the user.
                if (doc.getResult() != null) {
                    result = doc.getResult();
                } else {
                    Message msg = handler.obtainMessage();
                    msg.what = 3;
                    msg.sendToTarget();
                }
            } catch (Exception e) {
                // result stays null here, so loadData posts the one what 2 after parseJson.
                Message msg = handler.obtainMessage();
                msg.what = 3;
                msg.sendToTarget();
                e.printStackTrace();
            }
        }
        return result;

    }

    /**
     * Parses the JSON into a list of PersonCamera using a TypeToken to keep the generic element
     * type. A null input gives back null.
     */
    private List<PersonCamera> parseJson(String json) {
        Type type = new TypeToken<List<PersonCamera>>() {
        }.getType();
        Gson gson = new Gson();
        List<PersonCamera> list = null;
        try {
            list = gson.fromJson(json, type);
        } catch (JsonSyntaxException e) {
            // a result that is not JSON is a failed load, what 2
            e.printStackTrace();
        }
        return list;
    }

}
