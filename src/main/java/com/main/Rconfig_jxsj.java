/*
 * Reads one setting from a device through con_new, shows it on a scroll picker of twelve values
 * and sends the picked value back. onCreate shows a progress dialog, starts read_config on a
 * worker thread and fills the picker from the static shijian. The worker splits the reply, stores
 * the value and its index, and posts what 1 or 2 to Myhandler on the main looper, which dismisses
 * the dialog and, on 1, reloads the picker. The confirm button sends whatever shijian holds
 * through set_config, which reports by toast.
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

public class Rconfig_jxsj extends Activity implements View.OnClickListener {
    PickerView sw_pv;
    /**
     * Twelve strings 01 to 12, so an index is the value minus 1; loops here are bounded by 12 to
     * match.
     */
    private static String[] swshow = {"01","02","03","04","05","06","07","08","09","10","11","12"};
    /**
     * Until a value is read or picked, the picker starts at "01", the value sent.
     */
    private static String shijian = "01";
    /**
     * Static and written by the read worker thread, then read by Myhandler on the main thread.
     */
    private static int currentsw = 0;
    private Dialog progressDialog;
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.rsxh_jxsj);
        sw_pv =  (PickerView) findViewById(R.id.rsxh_jxsj_pv);
        progressDialog = new Dialog(this,R.style.progress_dialog);
        progressDialog.setContentView(R.layout.progress);
        progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        progressDialog.show();


        // The read runs in parallel, so the picker below starts from the static shijian and is
        // refilled by Myhandler after the reply.
        read_config();

        data = new ArrayList<String>();
        for (int i = 0; i < 12; i++) {
            data.add(swshow[i]);
        }
        currentsw = find_shijian_index();
        //加载滚动选择组件,加载数据并设置选中项
        sw_pv.setData(data);
        sw_pv.setSelected(currentsw);
        //添加滚动监听
        sw_pv.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                // Every scroll overwrites shijian, which is the value the confirm button sends.
                shijian = text;
            }
        });

        findViewById(R.id.rsxh_jxsj_confirm).setOnClickListener(this);
        findViewById(R.id.rsxh_jxsj_back).setOnClickListener(this);
    }

    //计算当前选中的选项的索引
    private static int find_shijian_index () {
        for(int i=0 ;i<12 ; i++){
            if(shijian.equals(swshow[i])) {
                return i;
            }
        }

        // With no match, such as "13", the first row is used.
        return 0;
    }

    List<String> data = null;
    /*
     * 发送设置命令
     */
    private void set_config () {
        new Thread() {
            public void run()
            {
                // With "05" selected this builds "rconfig_jxsj$05$".
                String cmd = "rconfig_jxsj$"+shijian+"$";
                String result = con_new.new_send(cmd,con_new.NEEDPIN);
                // Only "01&" counts as success; "ERROR_PIN" and all other replies get their own
                // toasts.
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
     * 读取当前配置
     */
    private void read_config ()
    {
        new Thread() {
            public void run() {
                //耗时操作
                Looper looper = Looper.getMainLooper();
                Handler update_test_result = new Myhandler(looper);
                Message msg1 = update_test_result.obtainMessage();

                String cmd = "read_rjxsj_config$";
                String result = con_new.new_send(cmd,con_new.NEEDPIN);
                // The three error replies post what 2 and leave shijian and currentsw unchanged.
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
                    // A reply "07&" splits into ["07"], so shijian becomes "07" and currentsw 6. A
                    // reply with no "&" yields the whole reply as str[0]; if it is not in swshow
                    // the index falls back to 0 while shijian keeps that string.
                    String [] str = result.split("&");
                    shijian = str[0];
                    currentsw = find_shijian_index();
                    //数据获取OK
                    msg1.what = 1;
                    update_test_result.sendMessage(msg1);
                }


            }
        }.start();
    }
    @Override
    public void onClick(View v) {
        switch( v.getId())
        {
            case R.id.rsxh_jxsj_back:
                finish();
                break;
            case R.id.rsxh_jxsj_confirm:
                // No check is made on shijian before sending.
                set_config();
                break;
            default:
                break;

        }
    }

    //handler
    private class Myhandler extends Handler
    {
        public Myhandler(Looper looper)
        {
            super(looper);
        }
        //子类必须重写此函数，接收消息
        @Override
        public void handleMessage(Message msg) {


            // The list is rebuilt and the row found by the read worker is selected; on any other
            // code only the dialog closes.
            if(msg.what == 1)
            {
                progressDialog.dismiss();

                data = new ArrayList<String>();
                for (int i = 0; i < 12; i++) {
                    data.add(swshow[i]);
                }
                sw_pv.setData(data);
                sw_pv.setSelected(currentsw);



            }else {

                progressDialog.dismiss();
            }
        }
    }
}
