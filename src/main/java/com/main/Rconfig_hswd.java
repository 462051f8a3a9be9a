/*
 * Reads two values from a device through con_new, shows them on two scroll pickers and sends the
 * picked pair back. onCreate shows a progress dialog, starts read_config on a worker thread and
 * fills the pickers from the static selections. The worker parses the reply, stores the values and
 * their indices, and posts what 1 or 2 to Myhandler on the main looper, which dismisses the dialog
 * and, on 1, reloads both pickers. Picker callbacks overwrite the static selections, and the
 * confirm button passes them to set_config, whose worker reports the outcome by toast.
 */
package com.main;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.espressif.iot_esptouch_demo.R;
import com.jingchen.timerpicker.PickerView;

import java.util.ArrayList;
import java.util.List;

public class Rconfig_hswd extends Activity implements View.OnClickListener {
    PickerView start_pv;
    PickerView stop_pv;
    /**
     * Nineteen strings 37 to 55 in order, so an index is the value minus 37; every loop over this
     * array is bounded by 19 to match.
     */
    private static String[] startshow = {"37","38","39","40","41","42","43","44","45","46","47","48","49","50","51","52","53","54","55"};
    private static String[] stopshow = {"03"};
    /**
     * Static, so the last read or picked value outlives this activity instance within the process
     * and seeds the picker before any reply arrives.
     */
    static String startselect="37";
    static String stopselect="03";
    /**
     * Written by the read worker thread and read by Myhandler on the main thread to choose the
     * picker row.
     */
    private int startcurrent = 0;
    private int stopcurrent = 0;
    private Dialog progressDialog;
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.rsxh_hswd);
        start_pv =  (PickerView) findViewById(R.id.hswd_stop_pv);
        progressDialog = new Dialog(this,R.style.progress_dialog);
        progressDialog.setContentView(R.layout.progress);
        progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Shown before the read starts; Myhandler dismisses it on both outcomes, and it stays up
        // if no message is ever posted.
        progressDialog.show();


        // The read runs in parallel, so the lines below first fill the pickers from the static
        // values and Myhandler refills them once the reply is parsed.
        read_config();

        data = new ArrayList<String>();
        for (int i = 0; i < 19; i++) {
            data.add(startshow[i]);
        }
        // For example, a stored "40" matches at position 3, so row 3 is selected.
        startcurrent = find_start_index();
        //加载第一个滚动选择组件,加载数据并设置选中项
        start_pv.setData(data);
        start_pv.setSelected(startcurrent);
        //添加滚动监听
        start_pv.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                startselect = text;
            }
        });

        //加载第二个滚动选择组件，加载数据并设置选中项
        stop_pv =  (PickerView) findViewById(R.id.hswd_wc_pv);
        data1 = new ArrayList<String>();
        for (int i = 0; i < 1; i++) {
            data1.add(stopshow[i]);
        }
        stopcurrent = find_stop_index();
        stop_pv.setData(data1);
        stop_pv.setSelected(stopcurrent);

        //添加滚动监听
        stop_pv.setOnSelectListener(new PickerView.onSelectListener() {

            @Override
            public void onSelect(String text) {
                stopselect = text;
            }
        });
        findViewById(R.id.config_hswwd_confirm).setOnClickListener(this);
        findViewById(R.id.rsxh_hswd_back).setOnClickListener(this);

    }

    //计算当前选中的选项的索引
    private static int find_stop_index () {
        // Returns 0 when nothing matches, so an unknown value falls back to the first row.
        for(int i=0 ;i<1 ; i++){
            if(stopselect.equals(stopshow[i])) {
                return i;
            }
        }
        return 0;
    }
    //计算当前选中的选项的索引
    private static  int find_start_index () {
        for(int i=0 ;i<19 ; i++){
            if(startselect.equals(startshow[i])) {
                return i;
            }
        }

        return 0;
    }




    List<String> data = null;
    List<String> data1 = null;
    /*
     * 设置回水温度
     */
    private void set_config () {
        new Thread() {
            public void run()
            {
                // With 45 and 03 selected this builds "config_rhswd$45$03$".
                String cmd = "config_rhswd$"+startselect+"$"+stopselect+"$";
                String result = con_new.new_send(cmd,con_new.NEEDPIN);
                // Only the exact reply "01&" counts as success; "ERROR_PIN" gets its own toast and
                // every other reply the failure toast.
                if(result.equals("01&")){
                    // A Toast needs a Looper, so this worker thread shows it on the main thread.
                    runOnUiThread(new Runnable() { public void run() {
                    Toast.makeText(getApplicationContext(), "设置成功", Toast.LENGTH_SHORT).show();
                    }});

                }else if(result.equals("ERROR_PIN")){
                    runOnUiThread(new Runnable() { public void run() {
                    Toast.makeText(getApplicationContext(), "pin码错误", Toast.LENGTH_SHORT).show();
                    }});
                }else {
                    runOnUiThread(new Runnable() { public void run() {
                    Toast.makeText(getApplicationContext(), "设置失败", Toast.LENGTH_SHORT).show();
                    }});
                }
            }
        }.start();
    }
    /**
     *
     * 读取当前回水温度配置
     */
    private void read_config ()
    {
        new Thread() {
            public void run() {
                //耗时操作
                Looper looper = Looper.getMainLooper();
                Handler update_test_result = new Myhandler(looper);
                Message msg1 = update_test_result.obtainMessage();

                String cmd = "read_rhswd_config$";
                String result = con_new.new_send(cmd,con_new.NEEDPIN);
                // The three error replies all post what 2, leaving the static selections
                // unchanged.
                if(result.equals("DEV_OFFLINE")){
                    msg1.what = 2;
                    update_test_result.sendMessage(msg1);
                }else if (result.equals("ERROR")){
                    msg1.what = 2;
                    update_test_result.sendMessage(msg1);
                }else if(result.equals("ERROR_PIN")){
                    msg1.what = 2;
                    update_test_result.sendMessage(msg1);
                } else{
                    try {
                    // A reply "45&03&" splits into ["45","03"] because split drops trailing empty
                    // strings, giving indices 8 and 0. A one-field reply makes str[1] throw, which
                    // is caught as what 2, though startselect has already taken the new value.
                    String [] str = result.split("&");
                    startselect = str[0];
                    stopselect = str[1];
                    startcurrent = find_start_index();
                    stopcurrent = find_stop_index();
                    System.out.println("stop :"+ stopselect +"index:"+ stopcurrent);
                    //数据获取OK
                    msg1.what = 1;
                    } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                    	msg1.what = 2;
                    }
                    // Sent once after the try, so the success and caught-exception paths both
                    // reach Myhandler.
                    update_test_result.sendMessage(msg1);
                }


            }
        }.start();
    }
    @Override
    public void onClick(View v) {
        switch( v.getId())
        {
            case R.id.rsxh_hswd_back:
                finish();
                break;
            case R.id.config_hswwd_confirm:
                // An empty stopselect, as from a reply like "45&&x", is rejected with a toast and
                // nothing is sent.
                if(stopselect.equals("")){
                    Toast.makeText(getApplicationContext(), "请正确选择温差", Toast.LENGTH_SHORT).show();
                }else {
                    set_config();
                }

                break;
            default:
                break;

        }
    }

//handler
    private class Myhandler extends Handler
    {
        /**
         * Built on the main looper, so handleMessage runs on the UI thread where the pickers may
         * be touched.
         */
        public Myhandler(Looper looper)
        {
            super(looper);
        }
        //子类必须重写此函数，接收消息
        @Override
        public void handleMessage(Message msg) {


            // Fresh lists are built from the arrays and the indices computed by the read worker
            // are applied.
            if(msg.what == 1)
            {
                progressDialog.dismiss();

                data = new ArrayList<String>();
                for (int i = 0; i < 19; i++) {
                    data.add(startshow[i]);
                }
                start_pv.setData(data);
                start_pv.setSelected(startcurrent);

                data1 = new ArrayList<String>();
                for (int i = 0; i < 1; i++) {
                    data1.add(stopshow[i]);
                }
                stop_pv.setData(data1);
                stop_pv.setSelected(stopcurrent);

            }else {

                progressDialog.dismiss();
            }
        }
    }
}
