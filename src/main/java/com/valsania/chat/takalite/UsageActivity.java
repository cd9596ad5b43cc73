/*
 * Builds a usage help screen in code on top of the usage layout: a title bar with a back button,
 * two images, eight instruction texts and a version label. Sizes are scaled from a 480 by 854
 * pixel reference design to the real display, using the width ratio for the bar and text and the
 * height ratio for images. The back button swaps its image on press and release, then returns
 * RESULT_OK with an empty intent and finishes. The keep-screen-on flag is set in onCreate and
 * cleared in onDestroy; the other lifecycle overrides only call super, and onActivityResult only
 * logs.
 */
package com.valsania.chat.takalite;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class UsageActivity extends AppCompatActivity {

	private final static String TAG = "UsageActivity";

	/**
	 * Must equal the lengths of the id, string and size arrays built in onCreate; a larger value
	 * indexes past their ends.
	 */
	private final static int TEXTVIEW_NUM = 8;

	/*
	 * Activityのライフサイクル
	 * onCreate()->onStart()->onResume()->onPause()->onStop()->onDestroy()
	 */
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Has to come before setContentView, which Android enforces by throwing.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Display size in pixels; every scale factor below is a ratio of these to 480 wide and 854
        // tall.
        Display disp = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay(); 
        float fDispWidth = disp.getWidth();
        float fDispHeight = disp.getHeight();

        this.setContentView(R.layout.usage);

        LinearLayout layoutMain = (LinearLayout) this.findViewById(R.id.layout_main);
        layoutMain.setBackgroundResource(R.drawable.info_back);

        FrameLayout layoutBar = (FrameLayout) this.findViewById(R.id.layout_bar);
        layoutBar.setBackgroundResource(R.drawable.main_bar);
        // Bar is 60 px on a 480 px wide screen; on a 720 px wide screen it becomes 60 * 720 / 480
        // = 90 px.
        layoutBar.getLayoutParams().height = (int) (60 * fDispWidth / 480f);

        ImageButton buttonBack = (ImageButton) this.findViewById(R.id.button_back);
        // Scaled by width and height ratios separately, with a fixed unscaled 15 px left margin,
        // centered vertically in the bar frame.
        UtilImage.drawImageButtonF(this, buttonBack, R.drawable.btn_pop_view_off, 15f, 0f, 0f, 0f, 1f * fDispWidth / 480f, 1f * fDispHeight / 854f, Gravity.CENTER_VERTICAL);
        
        // Redraws the pressed image on ACTION_DOWN and the normal one on ACTION_UP; returning
        // false lets the click listener below still receive the click.
        buttonBack.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
		        if(event.getAction() == MotionEvent.ACTION_DOWN) {
		        	UtilImage.drawImageButtonF(UsageActivity.this, buttonBack, R.drawable.btn_pop_view_on, 15f, 0f, 0f, 0f, 1f * fDispWidth / 480f, 1f * fDispHeight / 854f, Gravity.CENTER_VERTICAL);
		        }
		        else if(event.getAction() == MotionEvent.ACTION_UP) {
		        	UtilImage.drawImageButtonF(UsageActivity.this, buttonBack, R.drawable.btn_pop_view_off, 15f, 0f, 0f, 0f, 1f * fDispWidth / 480f, 1f * fDispHeight / 854f, Gravity.CENTER_VERTICAL);
				}
				return false;
			}
		});
        
        buttonBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No extras are attached; the caller sees only RESULT_OK.
				Intent intent = new Intent();
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});

        ImageView imageView = (ImageView) this.findViewById(R.id.imageView_01);
        // Both factors use the height ratio so the image keeps its aspect ratio; on a 1280 px tall
        // screen each factor is 1280 / 854, about 1.5.
        UtilImage.drawImageViewL(this, imageView, R.drawable.usage_01, 0f, 0f, 0f, 0f, 1f * fDispHeight / 854f, 1f * fDispHeight / 854f, Gravity.CENTER_HORIZONTAL);

        imageView = (ImageView) this.findViewById(R.id.imageView_02);
        UtilImage.drawImageViewL(this, imageView, R.drawable.appnoodles, 10f, 0f, 0f, 0f, 1f * fDispHeight / 854f, 1f * fDispHeight / 854f, Gravity.LEFT);
        
        // The id, string and size arrays are parallel: entry i of each configures the same text
        // view.
        TextView textView[] = new TextView[TEXTVIEW_NUM];

        int textViewID[] = {
        		R.id.textView_01, R.id.textView_02, R.id.textView_03, R.id.textView_04,
        		R.id.textView_05, R.id.textView_06,	R.id.textView_07, R.id.textView_08
        		};
        
        String textViewString[] = {
        		"■ 鷹の爪スタンプの使い方 ■", 
        		"キャラクター、ふき出しを選択して、メッセージを入力しましょう。",
        		"右上の送信ボタンを押すと、送信先のリストが表示されます。",
        		"\n・Twitter, LINEをタップ",
        		"それぞれの送信画面に移動します。メッセージを追加して送信してください。",
        		"\n・別のアプリをタップ",
        		"画像を指定して開くことのできる別のアプリの一覧が表示されます。",
        		"※対応するアプリがインストールされている必要があります。"
        		};

        float textViewSize[] = {
        		20f, 15f, 15f, 18f,
        		15f, 16.8f, 15f, 14f
        		};
        
        for(int i=0; i < TEXTVIEW_NUM; i++) {
            textView[i] = (TextView) this.findViewById(textViewID[i]);
            textView[i].setText(textViewString[i]);
            // Pixel size is 1.5 times the base size times the width ratio; base 20 on a 720 px
            // wide screen gives 1.5 * 20 * 1.5 = 45 px.
            textView[i].setTextSize(TypedValue.COMPLEX_UNIT_PX , 1.5f * textViewSize[i] * fDispWidth / 480f);
            textView[i].setTextColor(Color.BLACK);
        }

        String strPackageName = this.getPackageName();
		// Stays empty if the package lookup fails, so the label then reads just "Ver.".
		String strVersion = "";

		PackageManager pm = this.getPackageManager();
		try {
			PackageInfo packageInfo = pm.getPackageInfo(strPackageName, 0);
			strVersion = packageInfo.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
        
        TextView textVersion = (TextView) this.findViewById(R.id.textView_version);
        textVersion.setTextColor(Color.BLACK);
        textVersion.setText("Ver."+strVersion);
        // Unlike the body texts, no 1.5 factor: 20 px scaled only by the width ratio.
        textVersion.setTextSize(TypedValue.COMPLEX_UNIT_PX , 1f * 20f * fDispWidth / 480f);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	@Override
	protected void onStart() {
        super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
        super.onPause();
	}

	@Override
	protected void onStop() {
        super.onStop();
	}
	
	@Override
	protected void onDestroy() {
        super.onDestroy();

        // Undoes the flag added in onCreate.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		Log.v(TAG, "onActivityResult " + requestCode + " " + resultCode);

		// A RESULT_OK result is only logged; no other action is taken.
		if(resultCode == RESULT_OK) {
			Log.v(TAG, "requestCode: " + requestCode);
		}
	}
}
