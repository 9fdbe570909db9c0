/*
 * Lets the user pick a server before startup. Each of the eight list entries fills two fields with
 * a page host and an API base. A list tap or the load button stores both values in the application
 * object and opens SplashActivity. url1, url2, names and resources are parallel arrays indexed by
 * list position. Tapping jituan_zong_tv enough times opens MapViewActivity, and JPush is told
 * about resume and pause.
 */
package com.pingan.fcs;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.pingan.fcs.common.BaseActivity;
import com.pingan.fcs.map.MapViewActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoadUrlActivity extends BaseActivity {

	private Button loadBtn = null;
	private EditText loadEt,apiEt;
	
	private SimpleAdapter adapter;
	private List<Map<String,Object>> data;
	private ListView listview;
	private int count = 0;
	/**
	 * Page hosts ending in fCloud/, paired by index with the API bases in url2.
	 */
	String[] url1 = new String[]{"10.17.156.155:7001/fcs/fCloud/", "10.17.228.92:7001/fcs/fCloud/", "203.0.113.10:10080/fcs/fCloud/",
			"203.0.113.10:20080/fcs/fCloud/", "10.23.162.100:7001/fcs/fCloud/", "10.23.162.24:2222/fcs/fCloud/", "10.243.73.72:7001/fcs/fCloud/",
			"prod.example/fcs/fCloud/", };
    String[] url2 = new String[]{"10.17.156.155:7001/fcs/", "10.17.228.92:7001/fcs/", "203.0.113.10:10080/fcs/",
			"203.0.113.10:20080/fcs/", "10.23.162.100:7001/fcs/", "10.23.162.24:2222/fcs/", "10.243.73.72:7001/fcs/",
			"prod.example/fcs/", };
	String[] names = new String[] { "张三", "李四", "测试stg-1", "测试stg-2", "王五", "周八", "吴九", "生产" };
	int[] resources = new int[]{R.drawable.emoji_3,R.drawable.emoji_3,R.drawable.emoji_357,R.drawable.emoji_357,R.drawable.emoji_0,R.drawable.emoji_1,R.drawable.emoji_3,R.drawable.emoji_357};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		loadEt = (EditText) findViewById(R.id.load_et);
		apiEt = (EditText) findViewById(R.id.wanlitong_et);
		loadBtn = (Button) findViewById(R.id.load_btn);

		// 设置服务器地址列表的ListView
		listview = (ListView) findViewById(R.id.listView1);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// arg2 is the list position, which indexes the arrays directly because data was
				// built from them in the same order.
				loadEt.setText(url1[arg2]);
				apiEt.setText(url2[arg2]);
				clickmethod();
			}
		});
		data = new ArrayList<Map<String,Object>>();
		// The bound 8 must match the length of all four arrays; adding an entry means changing
		// each of them.
		for (int i = 0; i < 8; i++) {
			Map<String,Object> map = new HashMap<String, Object>();
			map.put("avatar", resources[i]);
			map.put("name", names[i]);
			map.put("url1", url1[i]);
			map.put("url2", url2[i]);
			data.add(map);
		}
		// Only avatar and name are bound to views; the click handler reads the arrays, not the
		// maps.
		adapter = new SimpleAdapter(this, data, R.layout.load_url_list_item, new String[]{"avatar","name"}, new int[]{R.id.imageView1,R.id.textView1});
		listview.setAdapter(adapter);
		// Default values are used only when the fields are empty.
		if (TextUtils.isEmpty(loadEt.getText().toString()))  {
			loadEt.setText("10.23.162.24:7001/fcs/fCloud/");
		}
		if(TextUtils.isEmpty(apiEt.getText().toString())){
			apiEt.setText("10.23.162.24:7001/fcs/");
		}
		loadBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				clickmethod();
			}
		});
		findViewById(R.id.jituan_zong_tv).setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Taps one to five raise count from 0 to 5. The sixth tap and every later tap open
				// MapViewActivity.
				if(count == 5){
					Intent intent = new Intent(LoadUrlActivity.this, MapViewActivity.class);
					startActivity(intent);
				}else{
					count++;
				}
			}
		});

	}

	private void clickmethod() {
		// If either field is empty, a toast is shown and nothing is stored.
		if (TextUtils.isEmpty(loadEt.getText().toString()) || TextUtils.isEmpty(apiEt.getText().toString())) {
			Toast.makeText(LoadUrlActivity.this, "请输入host", Toast.LENGTH_SHORT).show();
		} else {
			 app.setHOST_NAME("http://" + loadEt.getText().toString());
			 app.setWANLITONG(apiEt.getText().toString());
			 Intent intent = new Intent(LoadUrlActivity.this,SplashActivity.class);
			 startActivity(intent);
			 // Finishing this screen keeps back in SplashActivity from returning here.
			 finish();
		}
	}

    @Override
    protected void onResume() {
        super.onResume();
        // JPush is told when the activity resumes and pauses, matching onPause below.
        JPushInterface.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }

}
