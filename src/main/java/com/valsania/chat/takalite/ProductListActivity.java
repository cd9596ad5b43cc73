/*
 * Shows the four stamp packs as a plain list and buys the tapped one through AppStore.purchase. On
 * success, the pack's product id is saved as a true boolean preference and the activity finishes
 * with RESULT_OK. On refusal, it shows a toast and stays open, so the result stays
 * RESULT_CANCELED.
 */
package com.valsania.chat.takalite;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import appstore.AppStore;

public class ProductListActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
	// EditImageActivity.setIsPurchased reads these flags
	private static final String[] PRODUCT_ID = {
			"com.valsania.chat.takalite.sangokushi2014", "com.valsania.chat.takalite.christmas2012",
			"com.valsania.chat.takalite.newyear2013", "com.valsania.chat.takalite.valentine_birthday2013"
	};
	/**
	 * The tapped row's position indexes both this array and PRODUCT_ID, so the two must keep the
	 * same order and length.
	 */
	private static final String[] PRODUCT_NAME = {
			"三国志スタンプ", "クリスマススタンプ", "お正月スタンプ", "バレンタイン・誕生日スタンプ"
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ListView listView = new ListView(this);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, PRODUCT_NAME));
		listView.setOnItemClickListener(this);
		setContentView(listView);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (!AppStore.purchase(PRODUCT_ID[position])) {
			Toast.makeText(this, "購入されませんでした", Toast.LENGTH_SHORT).show();
			return;
		}
		PreferencesSub.setBooleanPreference(this, PRODUCT_ID[position], true);
		setResult(RESULT_OK, new Intent());
		finish();
	}
}
