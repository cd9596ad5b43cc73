/*
 * Builds one shareable JPEG from a text balloon, typed text and a chosen character, then hands it
 * to another app. onCreate sizes every view from a 480x854 reference layout, a six-page ViewPager
 * offers 48 character slots, and onTouch switches between two balloon styles or none. Per-slot
 * unlock flags in m_iIsPurchased start from a per-page table and are raised by setIsPurchased from
 * stored preferences, which also colours each slot's overlay. The send button opens a three-item
 * dialog whose choice reaches setDialogIndex, which layers bitmaps on a canvas, writes the file to
 * the app's external files directory and starts the chosen target.
 */
package com.valsania.chat.takalite;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.InputFilter;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class EditImageActivity extends AppCompatActivity
    implements View.OnTouchListener, View.OnClickListener{
    private static final int W_C = ViewGroup.LayoutParams.WRAP_CONTENT;
    private static final String TAG = "EditImageActivity";
    /**
     * Number of pager pages, each holding eight slots. PAGE_NUM*8 = 48 must equal
     * DrawableChara.length, because every slot array is sized from that length and indexed as
     * page*8+position.
     */
    private static final int PAGE_NUM = 6;

    private static final int NEND_ICON_SPOT_ID = 0;
    private static final String NEND_ICON_API_KEY = "YOUR_NEND_ICON_API_KEY";

    /**
     * Index into DrawableChara of the character shown in m_imageView[1] and drawn into the sent
     * image. It starts at 0 to match the initial character image set in onCreate, and it changes
     * only when an unlocked slot is clicked.
     */
    private int m_iCharaIndex = 0;
    /**
     * False only after the third balloon button is pressed. It decides whether the editor, hint
     * and balloon are shown, and whether setDialogIndex draws a balloon and text at all.
     */
    private Boolean m_isUseBalloon = true;
    /**
     * Either 0 or 1, indexing the two-entry balloon drawable arrays in onTouch and setDialogIndex.
     * It is left unchanged when the balloon is turned off.
     */
    private int m_iBalloonIndex = 0;
    
    private EditText m_editText;
    /**
     * The slot arrays below are indexed by global slot, page*8 + position on the page. They are
     * filled only as setButtonChara builds each page, so entries for pages not yet built stay
     * null.
     */
    private FrameLayout[] m_frameLayoutChara;
    private ImageButton m_buttonCtrlSend;
    private ImageButton[] m_buttonCtrlBalloon;
    private ImageButton[] m_buttonChara;
    private ImageView[] m_imageView;
    private ImageView[] m_imageViewChara;
    private ImageView[] m_imageViewIsPurchased;
    private TextView m_textViewBg;    
    private TextView m_textViewPagerPos;

    /**
     * Display size in pixels, read once in onCreate. Dividing by 480 and 854 gives the horizontal
     * and vertical scale factors used for every size in this class.
     */
    private float m_fDispWidth;
    private float m_fDispHeight;
    private ViewPager m_viewPager;
    /**
     * One-based page number for the pager label, while ViewPager positions are zero-based.
     */
    private int m_iViewPagerPos = 1;

    //	切り抜き部分請求権フラグ
    private int[] m_iIsPurchased;

    /**
     * Built once in onCreate and shown by the send button; each show() creates a new dialog from
     * the same builder.
     */
    private AlertDialog.Builder m_dialog = null;
    /**
     * Character drawables in page order: entries 8*p to 8*p+7 belong to pager page p. This is how
     * slot indexes map to images and to the per-page unlock rules in onCreate and setIsPurchased.
     */
    private static final int[] DrawableChara = new int[] 
    {
            R.drawable.image48, R.drawable.image49, R.drawable.image50, R.drawable.image51,
            R.drawable.image52, R.drawable.image53, R.drawable.image54, R.drawable.image55,

            R.drawable.image_sangokushi_lite_01, R.drawable.image_sangokushi_lite_04,
            R.drawable.image_sangokushi_lite_08, R.drawable.image_sangokushi_lite_10,
            R.drawable.image_sangokushi_lite_13, R.drawable.image_sangokushi_lite_18,
            R.drawable.image_sangokushi_lite_23, R.drawable.image_sangokushi_lite_37,        

            R.drawable.image01, R.drawable.image02, R.drawable.image18, R.drawable.image19,
            R.drawable.image46, R.drawable.image33, R.drawable.image40, R.drawable.image_free_01,

            R.drawable.image_christmas_01, R.drawable.image_christmas_02,
            R.drawable.image_christmas_03, R.drawable.image_christmas_04,
            R.drawable.image_christmas_05, R.drawable.image_christmas_06,
            R.drawable.image_christmas_07, R.drawable.image_christmas_08,

            R.drawable.image_newyear_01, R.drawable.image_newyear_02,
            R.drawable.image_newyear_03, R.drawable.image_newyear_04,
            R.drawable.image_newyear_05, R.drawable.image_newyear_06,
            R.drawable.image_newyear_07, R.drawable.image_newyear_08,

            R.drawable.image_valentine_birthday_01, R.drawable.image_valentine_birthday_02,
            R.drawable.image_valentine_birthday_03, R.drawable.image_valentine_birthday_04,
            R.drawable.image_valentine_birthday_05, R.drawable.image_valentine_birthday_06,
            R.drawable.image_valentine_birthday_07, R.drawable.image_valentine_birthday_08
    };

    /**
     * Request code sent with the storage permission request and matched in
     * onRequestPermissionsResult.
     */
    private final static int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE=100;

    /**
     * Sets up every view, the pager and the send dialog, then asks for storage permission.
     * requestWindowFeature has to run before setContentView, which is why the window is configured
     * first.
     */
    @Override
        public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // スリープに入らないようにする
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // タイトルバーを非表示にする
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 画面のサイズを取得
        Display disp = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();

        // Below API 13 the Display width and height getters are used; from 13 on getSize fills a
        // Point. Either way the values are in pixels.
        if(Build.VERSION.SDK_INT < 13){
            m_fDispWidth = disp.getWidth();
            m_fDispHeight = disp.getHeight();           
        } else {
            Point ptSize = new Point();
            disp.getSize(ptSize);
            m_fDispWidth = ptSize.x;
            m_fDispHeight = ptSize.y;
        } 
        
        setContentView(R.layout.edit_image);

            
        // 背景の設定
        ((LinearLayout)findViewById(R.id.layout_main)).setBackgroundResource(R.drawable.main_back);

        // 上部バーの設定
        FrameLayout frameLayoutBar = (FrameLayout)findViewById(R.id.layout_bar);
        frameLayoutBar.setBackgroundResource(R.drawable.main_bar);
        // The bar height scales with screen width: on a 1080 px wide screen it is 60*1080/480 =
        // 135 px.
        frameLayoutBar.getLayoutParams().height = (int)(60*m_fDispWidth/480); 

        //　バー部分の情報ボタン
        ImageButton buttonInfo = (ImageButton)findViewById(R.id.button_back);
        // The same arguments (left offset 15 and both scale factors) are repeated in the touch
        // listener, so only the drawable differs between the pressed and released states.
        UtilImage.drawImageButtonF(this, buttonInfo, R.drawable.main_info_off, 15, 0, 0, 0, m_fDispWidth/480, m_fDispHeight/854, Gravity.CENTER_VERTICAL  );
        buttonInfo.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        UtilImage.drawImageButtonF(EditImageActivity.this, buttonInfo, R.drawable.main_info_on, 15, 0, 0, 0, m_fDispWidth/480, m_fDispHeight/854, Gravity.CENTER_VERTICAL  );                    
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        UtilImage.drawImageButtonF(EditImageActivity.this, buttonInfo, R.drawable.main_info_off, 15, 0, 0, 0, m_fDispWidth/480, m_fDispHeight/854, Gravity.CENTER_VERTICAL  );
                    }
                    // Returning false leaves the event unconsumed, so the click listener below
                    // still fires after the pressed image is swapped.
                    return false;
                }});

        buttonInfo.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClassName("com.valsania.chat.takalite", "com.valsania.chat.takalite.UsageActivity");
                    // Opens the usage screen with request code 4.
                    startActivityForResult(intent, 4);
                } });

        // バー部分のボタン「送信」の設定
        m_buttonCtrlSend =(ImageButton)findViewById(R.id.button_send);
        m_buttonCtrlSend.setBackgroundColor(Color.TRANSPARENT);
        // Drawn right-aligned with a right offset of 15, mirroring the info button's left offset.
        UtilImage.drawImageButtonF(this, m_buttonCtrlSend, R.drawable.main_btn_send_off, 0, 0, 15, 0, m_fDispWidth/480, m_fDispHeight/854, Gravity.CENTER_VERTICAL | Gravity.RIGHT  );

        m_buttonCtrlSend.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        UtilImage.drawImageButtonF(EditImageActivity.this, m_buttonCtrlSend, R.drawable.main_btn_send_on, 0, 0, 15, 0, m_fDispWidth/480, m_fDispHeight/854, Gravity.CENTER_VERTICAL | Gravity.RIGHT  );                    
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        UtilImage.drawImageButtonF(EditImageActivity.this, m_buttonCtrlSend, R.drawable.main_btn_send_off, 0, 0, 15, 0, m_fDispWidth/480, m_fDispHeight/854, Gravity.CENTER_VERTICAL | Gravity.RIGHT  );
                    }
                    return false;
                }});

        m_buttonCtrlSend.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The caret is hidden first because setDialogIndex snapshots the editor's
                    // drawing cache, and a visible caret would end up in the image.
                    m_editText.setCursorVisible(false);
                    m_dialog.show();
                } });

        // 画像の背景の設定
        FrameLayout frameLayoutImageBg = (FrameLayout)findViewById(R.id.layout_image_bg);
        frameLayoutImageBg.setBackgroundResource(R.drawable.main_image_back);
        // The image area is square, and both sides use the height factor: 390 px each way on an
        // 854 px tall screen, 780 px on a 1708 px one.
        frameLayoutImageBg.getLayoutParams().width = (int)(390*m_fDispHeight/854); 
        frameLayoutImageBg.getLayoutParams().height = (int)(390*m_fDispHeight/854); 

        // 画像の背景にでる文字の設定
        m_textViewBg = (TextView)findViewById(R.id.textViewBg);
        m_textViewBg.getLayoutParams().width = (int)(280*m_fDispHeight/854);
        m_textViewBg.getLayoutParams().height = (int)(130*m_fDispHeight/854);   

        setFontLibrary(m_textViewBg);
        m_textViewBg.setText("タップしてテキストを入れてください！");
        m_textViewBg.setTextColor(Color.GRAY);
        // Sizes are in raw pixels through COMPLEX_UNIT_PX, so text follows screen height rather
        // than the user's font scale: 28 reference px become 56 px on a 1708 px tall screen.
        m_textViewBg.setTextSize(TypedValue.COMPLEX_UNIT_PX, 28*m_fDispHeight/854);
        // Replaces the width set above, so the hint's final width is 260*height/854 px.
        m_textViewBg.getLayoutParams().width = (int)(260*m_fDispHeight/854);

        // テキスト入力箇所
        m_editText = (EditText)findViewById(R.id.edit_text_00);
        // Editor box of 215 by 130 reference pixels. setDialogIndex later scales its snapshot by
        // 854/height to bring it back to these dimensions.
        m_editText.getLayoutParams().width = (int)(215*m_fDispHeight/854);
        m_editText.getLayoutParams().height = (int)(130*m_fDispHeight/854);   
        setFontLibrary(m_editText);

        // テキストサイズ設定
        m_editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 26*m_fDispHeight/854);

        // Tapping the editor hides the hint and shows the caret. onTouchEvent reverses both when
        // the user lifts a finger elsewhere on the activity.
        m_editText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    m_textViewBg.setVisibility(View.GONE);
                    m_editText.setCursorVisible(true);
                } });

        // The caret stays hidden until the editor is clicked.
        m_editText.setCursorVisible(false);        
        InputFilter[] filters = new InputFilter[1];
        filters[0] = new InputFilter.LengthFilter(24); //Filter to 24 characters
        // setFilters replaces any filters set in the layout, so the 24-character limit is the only
        // one in force.
        m_editText.setFilters(filters);

        // Index 0 is the balloon image and index 1 the character image. onTouch, setDialogIndex
        // and the slot click listeners rely on this order.
        int id_image[] =  new int[]{
                R.id.imageView_image_01, R.id.imageView_image_02
        };

        // 吹き出しとキャラクターの初期画像
        int id_drawable[] =  new int[]{
                R.drawable.main_balloon_00, DrawableChara[0]
        };

        m_imageView = new ImageView[2];
        for(int i = 0; i < 2; i++){
            m_imageView[i] = (ImageView)findViewById(id_image[i]);                
            m_imageView[i].setBackgroundResource(id_drawable[i]);
        }

        // 画像情報の第一
        m_imageView[0].getLayoutParams().width = (int)(318*m_fDispHeight/854); 
        m_imageView[0].getLayoutParams().height = (int)(155*m_fDispHeight/854); 

        // 画像情報の第二         
        m_imageView[1].getLayoutParams().width = (int)(240*m_fDispHeight/854); 
        // Character preview of 240 by 224 reference pixels, with both sides scaled by the height
        // factor like the balloon above.
        m_imageView[1].getLayoutParams().height = (int)(224*m_fDispHeight/854); 

        int id_buttonCtrl_balloon[] =  new int[]{
                R.id.button_balloon_00, R.id.button_balloon_01, R.id.button_balloon_02
        };

        // Off/on pairs per button: button i uses entry 2*i when unselected and 2*i+1 when
        // selected. For example, button 2 uses entries 4 and 5.
        int id_drawable_balloon[] =  new int[]{
                R.drawable.main_btn_view_balloon_00_off, R.drawable.main_btn_view_balloon_00_on,
                R.drawable.main_btn_view_balloon_01_off, R.drawable.main_btn_view_balloon_01_on,
                R.drawable.main_btn_view_balloon_off_off, R.drawable.main_btn_view_balloon_off_on
        };

        m_buttonCtrlBalloon = new ImageButton[3];
        for(int i = 0; i < 3; i++){
            m_buttonCtrlBalloon[i] = (ImageButton)findViewById(id_buttonCtrl_balloon[i]);                
            m_buttonCtrlBalloon[i].setBackgroundColor(Color.TRANSPARENT);
            // Every button is first drawn off. The following call redraws button 0 on, matching
            // the defaults m_iBalloonIndex 0 and m_isUseBalloon true.
            UtilImage.drawImageButtonL(this, m_buttonCtrlBalloon[i], id_drawable_balloon[i*2], 0, 0, 0, 0, m_fDispWidth/480, m_fDispHeight/854, 0);
            // Selection happens in this activity's onTouch on ACTION_DOWN. The registered onClick
            // has an empty body.
            m_buttonCtrlBalloon[i].setOnTouchListener(this);
            m_buttonCtrlBalloon[i].setOnClickListener(this);
        }

        // デフォルト
        UtilImage.drawImageButtonL(this, m_buttonCtrlBalloon[0], id_drawable_balloon[1], 0, 0, 0, 0, m_fDispWidth/480, m_fDispHeight/854, 0);

        m_textViewPagerPos = (TextView)findViewById(R.id.textView_pager);
        // Starts as 1 / 6 for the first page.
        String sPagerText = m_iViewPagerPos + " / "+PAGE_NUM;

        m_textViewPagerPos.setText(sPagerText);
        m_textViewPagerPos.setTextSize(TypedValue.COMPLEX_UNIT_PX, 24*m_fDispHeight/854);
        m_textViewPagerPos.setTextColor(Color.BLACK);
        setFontLibrary(m_textViewPagerPos);

        LinearLayout layoutPager = (LinearLayout)findViewById(R.id.layout_pager);
        layoutPager.setBackgroundResource(R.drawable.main_pager_back);
        layoutPager.getLayoutParams().height = (int)(140*m_fDispHeight/854);

        // All slot arrays get one entry per drawable, 48 in all.
        m_frameLayoutChara = new FrameLayout[DrawableChara.length];    
        m_buttonChara = new ImageButton[DrawableChara.length];        
        m_imageViewChara = new ImageView[DrawableChara.length];
        m_iIsPurchased = new int[DrawableChara.length];
        
        //  初期化
        for(int idx = 0; idx < DrawableChara.length; idx++){
            // m_iIsPurchased holds 1 for an unlocked slot and 0 for a locked one. Every slot
            // starts locked before the per-page table is applied.
            m_iIsPurchased[idx] = 0;
        }

        // One flag per page. Pages 0 and 2 are unlocked here; the others depend on stored
        // preferences checked in setIsPurchased. The same table appears again in onStart.
        final int k_IsPurchased[] = new int[]{
                1, 0, 1, 0, 
                0, 0
        }; 

        // Expands page flags to slots; for example, page 2 unlocks slots 16 through 23.
        for(int idx = 0; idx < PAGE_NUM; idx++){            
            if( k_IsPurchased[idx] == 1 ){
                for(int j = 0; j < 8; j++){
                    m_iIsPurchased[idx*8+j] = 1;
                }
            }
        }

        m_imageViewIsPurchased = new ImageView[DrawableChara.length];

        m_viewPager = (ViewPager)findViewById(R.id.viewpager);
        m_viewPager.setAdapter(new WaveViewPagerAdapter());
        // Same height as the pager background, 140 reference pixels. setButtonChara splits this
        // into two rows of buttons.
        m_viewPager.getLayoutParams().height = (int)(140*m_fDispHeight/854);
        m_viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                public void onPageScrollStateChanged(int state) {
                }
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }
                // Position is zero-based, so selecting position 3 shows 4 / 6.
                public void onPageSelected(int position) {
                    Log.v(TAG, "onPageSelected "+position);
                    m_iViewPagerPos = (position+1);
                    String sPagerText = m_iViewPagerPos +" / "+PAGE_NUM;
                    m_textViewPagerPos.setText(sPagerText); 
                } });

        // Three items, so the which value reaching setDialogIndex is 0, 1 or 2, in item order.
        final String[] item_dlg = {"Twitter","LINE","別のアプリ"};
        m_dialog = new AlertDialog.Builder(this);
        m_dialog.setTitle("送信");
        m_dialog.setItems(item_dlg, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    setDialogIndex(which);    
                }
            });
        // Cancel only dismisses the dialog.
        m_dialog.setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });

        //  Android 6, API 23以上でパーミッシンの確認
        if (Build.VERSION.SDK_INT >= 23) {
            // Runtime permission checks apply from API 23. When the system reports that a
            // rationale should be shown, this code makes no request and shows nothing.
            int permissionCheck = ContextCompat.checkSelfPermission(this,
                                                                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                // WRITE_EXTERNAL_STORAGEに対する権限が必要な説明が必要か
              if (!ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                      // The outcome arrives in onRequestPermissionsResult with this request code.
                      ActivityCompat.requestPermissions(this,
                                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                        MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                      // MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE is an
                      // app-defined int constant. The callback method gets the
                      // result of the request.
                  }
            }
        }
    }

    /**
     * Receives the storage permission result. Neither branch changes any state, and other request
     * codes fall through with no action.
     */
    @Override
        public void onRequestPermissionsResult(int requestCode,
                                               String[] permissions, int[] grantResults) {
        switch (requestCode) {
        case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 権限が許可された場合

            } else {
                // 権限者の許可が得られなかった場合
            }
            return;
        }
        // パーミッシンの確認の他のcaseが発生した場合に備える
        }
    }

        
    /**
     *  フォントの設定
     */
    private void setFontLibrary(TextView text) {
        // Each call reads the font asset and creates a new Typeface. If loading fails, the
        // exception is printed and the view keeps its current typeface.
        String fontName = "kiloji.ttf";
        try{
            Typeface font = Typeface.createFromAsset(getAssets(), fontName);
            text.setTypeface(font);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
 
    @Override
        protected void onRestart() {
        super.onRestart();
    }

    /**
     * Runs on every start, including a return from the purchase screen, so the unlock flags for
     * pages 1, 3, 4 and 5 are re-read from preferences each time. For each such page, a copy of
     * its layout is inflated only to give setIsPurchased views to resolve.
     */
    @Override
        protected void onStart() {
        super.onStart();

        int layout_id_pegenum[] =  new int[]{
                R.layout.page01, R.layout.page02, R.layout.page03, R.layout.page04,
                R.layout.page05, R.layout.page06
        };
        LinearLayout sLayout;
        int static_val;
        for(int i = 0; i < PAGE_NUM; i++){
            LayoutInflater inflater = 
                (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Same per-page table as in onCreate; only pages marked 0 here need the preference
            // check.
            final int k_IsPurchased[] = new int[]{
               1, 0, 1, 0,
               0, 0
            }; 

            static_val = k_IsPurchased[i];
            if (static_val==0) {
                // Inflated with a null parent and never attached. The overlay views that
                // setIsPurchased resizes and colours belong to this copy, and
                // m_imageViewIsPurchased points at them until the pager instantiates that page
                // again.
                sLayout = (LinearLayout)inflater.inflate(layout_id_pegenum[i], null);
                setIsPurchased(sLayout, i, 8);
            }
        }
    }

    /**
     * Activityがユーザの操縦可能になった
     */
    @Override
        protected void onResume() {
        super.onResume();
    }

    /**
     * Activityに自分の画面も他の画面もない状態に切り替わる
     */
    @Override
        protected void onPause() {
        super.onPause();
    }

    @Override
        protected void onStop() {
        super.onStop();
    }

    /**
     * Activityを破棄するときに呼び出される
     */
    @Override
        protected void onDestroy() {
        // Clears the keep-screen-on flag added in onCreate.
        super.onDestroy();
        // スリープに入らないようにする解除
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * 吹き出しに入力文字が入ってなければ背景文字を表示
     */
    private void isShowBalloonBgText(){
        // 吹き出しの文章がなければ表示
        if( m_isUseBalloon == false){
            // With the balloon off, the hint is hidden whatever the editor holds.
            m_textViewBg.setVisibility(View.GONE);    
        }else{
            // With the balloon on, the hint shows only while the editor is empty.
            if(m_editText.getText().toString().length()==0){
                m_textViewBg.setVisibility(View.VISIBLE);
            }else{
                m_textViewBg.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Receives touches that no child view consumed, such as taps outside the controls. Lifting the
     * finger restores the hint when needed, hides the caret and closes the soft keyboard.
     */
    @Override
        public boolean onTouchEvent(MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_UP){
            isShowBalloonBgText();

            m_editText.setCursorVisible(false);
            InputMethodManager inputMethodManager =
                (InputMethodManager)getSystemService(
                                                     Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(
                                                       m_editText.getWindowToken(),
                                                       InputMethodManager.HIDE_NOT_ALWAYS);
        }

        // Returning true claims the gesture from ACTION_DOWN onward. Without it, this method would
        // not receive the matching ACTION_UP.
        return true;
    }

    /**
     * Touch listener shared by the three balloon buttons, acting only on ACTION_DOWN. It records
     * the choice, redraws exactly one button in its on state, then applies the choice to the
     * editor, hint and balloon image.
     */
    @Override
        public boolean onTouch(View v, MotionEvent event) {
        // Same off/on pairs as in onCreate, with entry 2*i off and 2*i+1 on.
        int id_drawable_balloon[] =  new int[]{
                R.drawable.main_btn_view_balloon_00_off, R.drawable.main_btn_view_balloon_00_on,
                R.drawable.main_btn_view_balloon_01_off, R.drawable.main_btn_view_balloon_01_on,
                R.drawable.main_btn_view_balloon_off_off, R.drawable.main_btn_view_balloon_off_on
        };

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (v == m_buttonCtrlBalloon[0] ||
                v == m_buttonCtrlBalloon[1] || 
                v == m_buttonCtrlBalloon[2]) {
                // For example, pressing button 1 draws button 0 with entry 0 (off), button 1 with
                // entry 3 (on) and button 2 with entry 4 (off).
                if (v == m_buttonCtrlBalloon[0]) {
                    m_isUseBalloon = true;
                    m_iBalloonIndex = 0;
                    UtilImage.drawImageButtonL(this, m_buttonCtrlBalloon[0], id_drawable_balloon[1], 0, 0, 0, 0, m_fDispWidth/480, m_fDispHeight/854, 0);  
                    UtilImage.drawImageButtonL(this, m_buttonCtrlBalloon[1], id_drawable_balloon[2], 0, 0, 0, 0, m_fDispWidth/480, m_fDispHeight/854, 0);
                    UtilImage.drawImageButtonL(this, m_buttonCtrlBalloon[2], id_drawable_balloon[4], 0, 0, 0, 0, m_fDispWidth/480, m_fDispHeight/854, 0);        
                } else if (v == m_buttonCtrlBalloon[1]) {
                    m_isUseBalloon = true;
                    m_iBalloonIndex = 1;
                    UtilImage.drawImageButtonL(this, m_buttonCtrlBalloon[0], id_drawable_balloon[0], 0, 0, 0, 0, m_fDispWidth/480, m_fDispHeight/854, 0);  
                    UtilImage.drawImageButtonL(this, m_buttonCtrlBalloon[1], id_drawable_balloon[3], 0, 0, 0, 0, m_fDispWidth/480, m_fDispHeight/854, 0);   
                    UtilImage.drawImageButtonL(this, m_buttonCtrlBalloon[2], id_drawable_balloon[4], 0, 0, 0, 0, m_fDispWidth/480, m_fDispHeight/854, 0);   

                } else if (v == m_buttonCtrlBalloon[2]) {
                    // Turning the balloon off leaves m_iBalloonIndex as it was.
                    m_isUseBalloon = false;
                    UtilImage.drawImageButtonL(this, m_buttonCtrlBalloon[0], id_drawable_balloon[0], 0, 0, 0, 0, m_fDispWidth/480, m_fDispHeight/854, 0);  
                    UtilImage.drawImageButtonL(this, m_buttonCtrlBalloon[1], id_drawable_balloon[2], 0, 0, 0, 0, m_fDispWidth/480, m_fDispHeight/854, 0);
                    UtilImage.drawImageButtonL(this, m_buttonCtrlBalloon[2], id_drawable_balloon[5], 0, 0, 0, 0, m_fDispWidth/480, m_fDispHeight/854, 0);    
                }
            }

            // This part runs on every ACTION_DOWN reaching this listener, including a repeated
            // press of the button already chosen.
            if( m_isUseBalloon == true){
                if(m_editText.getText().toString().length()==0){
                    m_textViewBg.setVisibility(View.VISIBLE);
                }
                m_editText.setVisibility(View.VISIBLE);    

                // Indexed by m_iBalloonIndex, so it must keep two entries in the same order as the
                // first two balloon buttons.
                int id_drawable_balloon_index[] =  new int[]{
                        R.drawable.main_balloon_00, R.drawable.main_balloon_01
                };                   

                m_imageView[0].setVisibility(View.VISIBLE);
                m_imageView[0].setBackgroundResource(id_drawable_balloon_index[m_iBalloonIndex]);
            }else{
                // Without a balloon, only the character image stays visible in the image area.
                m_editText.setVisibility(View.GONE);
                m_textViewBg.setVisibility(View.GONE);
                m_imageView[0].setVisibility(View.GONE);
            }
        }
        // Returning false lets the button's own press handling and its click listener proceed.
        return false;
    }

    /**
     * The balloon buttons register this listener, but all their work happens in onTouch on
     * ACTION_DOWN.
     */
    @Override
        public void onClick(View v) {
    }

    /**
     * Supplies the six character pages. Each page is inflated fresh in instantiateItem and wired
     * by setButtonChara, and the returned layout is also the key the pager hands back.
     */
    public class WaveViewPagerAdapter extends PagerAdapter {
        @Override
            public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page layout itself as the key, so an identity comparison
            // is enough.
            return (view == object);
        }

        /**
         * 切り抜き画像をセットする
         */
        private void setButtonChara(LinearLayout layout, int iPageNum){
            // 48 ids, one per global slot. Each page layout is looked up only for its own eight,
            // selected by index page*8+j.
            int id_frameLayout[] =  new int[]{
                    R.id.layout_chara_00, R.id.layout_chara_01, R.id.layout_chara_02, R.id.layout_chara_03,
                    R.id.layout_chara_04, R.id.layout_chara_05, R.id.layout_chara_06, R.id.layout_chara_07,
                    R.id.layout_chara_08, R.id.layout_chara_09, R.id.layout_chara_10, R.id.layout_chara_11,
                    R.id.layout_chara_12, R.id.layout_chara_13, R.id.layout_chara_14, R.id.layout_chara_15,
                    R.id.layout_chara_16, R.id.layout_chara_17, R.id.layout_chara_18, R.id.layout_chara_19,
                    R.id.layout_chara_20, R.id.layout_chara_21, R.id.layout_chara_22, R.id.layout_chara_23,
                    R.id.layout_chara_24, R.id.layout_chara_25, R.id.layout_chara_26, R.id.layout_chara_27,
                    R.id.layout_chara_28, R.id.layout_chara_29, R.id.layout_chara_30, R.id.layout_chara_31,
                    R.id.layout_chara_32, R.id.layout_chara_33, R.id.layout_chara_34, R.id.layout_chara_35,
                    R.id.layout_chara_36, R.id.layout_chara_37, R.id.layout_chara_38, R.id.layout_chara_39,
                    R.id.layout_chara_40, R.id.layout_chara_41, R.id.layout_chara_42, R.id.layout_chara_43,
                    R.id.layout_chara_44, R.id.layout_chara_45, R.id.layout_chara_46, R.id.layout_chara_47
            };

            for(int j = 0; j < 8; j++){
                // For example, page 2, position 3 gives slot 19.
                int iPos = iPageNum*8+j;
                m_frameLayoutChara[iPos] = (FrameLayout)layout.findViewById(id_frameLayout[iPos]);
            }

            int id_buttonChara[] =  new int[]{
                    R.id.button_chara_00, R.id.button_chara_01, R.id.button_chara_02, R.id.button_chara_03,
                    R.id.button_chara_04, R.id.button_chara_05, R.id.button_chara_06, R.id.button_chara_07,
                    R.id.button_chara_08, R.id.button_chara_09, R.id.button_chara_10, R.id.button_chara_11,
                    R.id.button_chara_12, R.id.button_chara_13, R.id.button_chara_14, R.id.button_chara_15,
                    R.id.button_chara_16, R.id.button_chara_17, R.id.button_chara_18, R.id.button_chara_19,
                    R.id.button_chara_20, R.id.button_chara_21, R.id.button_chara_22, R.id.button_chara_23,
                    R.id.button_chara_24, R.id.button_chara_25, R.id.button_chara_26, R.id.button_chara_27,
                    R.id.button_chara_28, R.id.button_chara_29, R.id.button_chara_30, R.id.button_chara_31,
                    R.id.button_chara_32, R.id.button_chara_33, R.id.button_chara_34, R.id.button_chara_35,
                    R.id.button_chara_36, R.id.button_chara_37, R.id.button_chara_38, R.id.button_chara_39,
                    R.id.button_chara_40, R.id.button_chara_41, R.id.button_chara_42, R.id.button_chara_43,
                    R.id.button_chara_44, R.id.button_chara_45, R.id.button_chara_46, R.id.button_chara_47
            };

            int id_imageChara[] =  new int[]{
                    R.id.imageView_chara_00, R.id.imageView_chara_01, R.id.imageView_chara_02, R.id.imageView_chara_03,
                    R.id.imageView_chara_04, R.id.imageView_chara_05, R.id.imageView_chara_06, R.id.imageView_chara_07,
                    R.id.imageView_chara_08, R.id.imageView_chara_09, R.id.imageView_chara_10, R.id.imageView_chara_11,
                    R.id.imageView_chara_12, R.id.imageView_chara_13, R.id.imageView_chara_14, R.id.imageView_chara_15,
                    R.id.imageView_chara_16, R.id.imageView_chara_17, R.id.imageView_chara_18, R.id.imageView_chara_19,
                    R.id.imageView_chara_20, R.id.imageView_chara_21, R.id.imageView_chara_22, R.id.imageView_chara_23,
                    R.id.imageView_chara_24, R.id.imageView_chara_25, R.id.imageView_chara_26, R.id.imageView_chara_27,
                    R.id.imageView_chara_28, R.id.imageView_chara_29, R.id.imageView_chara_30, R.id.imageView_chara_31,
                    R.id.imageView_chara_32, R.id.imageView_chara_33, R.id.imageView_chara_34, R.id.imageView_chara_35,
                    R.id.imageView_chara_36, R.id.imageView_chara_37, R.id.imageView_chara_38, R.id.imageView_chara_39,
                    R.id.imageView_chara_40, R.id.imageView_chara_41, R.id.imageView_chara_42, R.id.imageView_chara_43,
                    R.id.imageView_chara_44, R.id.imageView_chara_45, R.id.imageView_chara_46, R.id.imageView_chara_47
            };

            for(int j = 0; j < 8; j++){
                final int  iStartPos = iPageNum*8;
                final int  iPos = iStartPos+j;

                m_buttonChara[iPos] = (ImageButton)layout.findViewById(id_buttonChara[iPos]);
                // Width reduces to displayWidth/4 and height to half the 140-unit pager height,
                // giving two rows of four buttons per page. On a 1080 by 1920 screen that is 270
                // by about 157 px.
                m_buttonChara[iPos].getLayoutParams().width = (int)(480*m_fDispWidth/480/4); 
                m_buttonChara[iPos].getLayoutParams().height = (int)(140*m_fDispHeight/854/2);
                m_buttonChara[iPos].setBackgroundColor(Color.TRANSPARENT);
                // iPos is a final local captured per iteration, so each listener keeps its own
                // slot.
                m_buttonChara[iPos].setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // The flag is read at click time, so slots unlocked later by
                            // setIsPurchased respond without the page being rebuilt.
                            if(m_iIsPurchased[iPos]==0  ){
                                // Locked slots offer to open the purchase screen and leave the
                                // current selection unchanged.
                                showAlertDialog("課金が必要です", "スタンプ購入画面に移動しますか？");
                                return;
                            }

                            // The highlight is cleared on the old slot before m_iCharaIndex moves,
                            // so only one frame ever shows the selection background. The old slot's
                            // page may not be built yet when the pager was restored to a later page.
                            if(m_frameLayoutChara[m_iCharaIndex] != null)
                                m_frameLayoutChara[m_iCharaIndex].setBackgroundDrawable(null);
                            m_iCharaIndex = iPos;
                            // Updates the preview. setDialogIndex reads m_iCharaIndex when the
                            // image is sent.
                            m_imageView[1].setBackgroundResource(DrawableChara[iPos]);
                            // m_iCharaIndex now equals iPos, so this highlights the slot just
                            // clicked.
                            m_frameLayoutChara[m_iCharaIndex].setBackgroundResource(R.drawable.main_chara_bg);
                        } });

                // Thumbnails are decoded from the full drawable each time a page is built. Height
                // is fixed at 62 reference px of screen width and width keeps the aspect ratio: on
                // a 480 px wide screen, a 300 by 400 image becomes 46.5 by 62 px.
                Bitmap bmpChara = UtilImage.res2bmp(EditImageActivity.this, DrawableChara[iPos]);
                float fWidth = m_fDispWidth*62/480*(float)bmpChara.getWidth()/(float)bmpChara.getHeight();
                Bitmap bmpCharaScale = UtilImage.resizeBitmapFromPixel(bmpChara, fWidth, m_fDispWidth*62/480);
                m_imageViewChara[iPos] = (ImageView)layout.findViewById(id_imageChara[iPos]);
                m_imageViewChara[iPos].setImageBitmap(bmpCharaScale);
            }

            // This re-applies the highlight to the current selection whenever a page is built.
            // Pages are recreated as the pager scrolls, and a restored pager may build a later
            // page before the one that holds the selection.
            if(m_frameLayoutChara[m_iCharaIndex] != null)
                m_frameLayoutChara[m_iCharaIndex].setBackgroundResource(R.drawable.main_chara_bg);
            // Applies the overlays for this page's eight slots and refreshes their flags from
            // preferences.
            int iSize = 8;
            setIsPurchased(layout, iPageNum, iSize);
        }

        /**
         * Called by the pager with itself as collection and a position from 0 to 5. A fresh layout
         * is inflated each time, so a page that was destroyed and re-created gets new views and
         * replaces its slot array entries.
         */
        @Override
            public Object instantiateItem(View collection, int position) {      
            LinearLayout layout;
            LayoutInflater inflater = 
                (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            int layout_id_pegenum[] =  new int[]{
                    R.layout.page01, R.layout.page02, R.layout.page03, R.layout.page04,
                    R.layout.page05, R.layout.page06
            };
            layout = (LinearLayout)inflater.inflate(layout_id_pegenum[position], null);
            // Wired before being added to the pager, so the page appears with its thumbnails,
            // highlight and overlays already set.
            setButtonChara(layout, position);

            ((ViewPager)collection).addView(layout);
            
            return layout;
        }

        /**
         * Removes the page view. The slot arrays keep references to its views until the page is
         * instantiated again.
         */
        @Override
            public void destroyItem(View arg0, int arg1, Object arg2) {
            ((ViewPager)arg0).removeView((View)arg2);
        }

        /**
         * Six pages, matching the page layout table and the 48 entries of DrawableChara.
         */
        @Override
            public int getCount() {
            return PAGE_NUM;
        }
    }

    /**
     * Writes the bitmap under str_image_path in the app's external files directory, through
     * bmp2data and then writeDataFile.
     */
    private boolean bmp2file(String str_image_path, Bitmap myBitmap){
        try {
            Bitmap.CompressFormat format=Bitmap.CompressFormat.JPEG;
            // The image is encoded as JPEG at quality 90. Any failure is logged and returns false,
            // so the caller doesn't send a stale or missing file.
            byte [] data = bmp2data(myBitmap, format, 90);
            writeDataFile(str_image_path, data);
        }catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Encodes the whole bitmap into memory and returns the encoded bytes. The quality value
     * applies to lossy formats such as the JPEG used by bmp2file.
     */
    private byte[] bmp2data(Bitmap bitmap , Bitmap.CompressFormat format, int quality) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(format, quality, baos);
        return baos.toByteArray();
    }

    /**
     * Creates or overwrites filename inside getExternalFilesDir(null), so every send replaces the
     * previous image. On any failure, the stream is closed if it was opened and the original
     * exception is rethrown to bmp2file.
     */
    private void writeDataFile(String filename, byte[] data) throws Exception {
        FileOutputStream fos = null;
        try {
            File file = new File(getExternalFilesDir(null), filename);
            fos = new FileOutputStream(file);
            fos.write(data, 0, data.length);
            // Closed inside the try, so a failing close also takes the catch path and is reported.
            fos.close();
        } catch (Exception e) {
            if (fos != null)  {
                try {
                    fos.close();
                }
                catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
            throw e;
        }
    }

    /**
     * 選択された送信先に合わせて画像を作成して送信する
     */
    public void setDialogIndex(int which){
        // One fixed file name. Each send overwrites it, and the branches below locate the file
        // again by this name.
        final String str_image_path = "image_takachat.jpg";

        if( which == 0 || which == 1 || which == 2 || which == 3 ){

            // Slot 0 is the background, 1 the balloon (decoded only when the balloon is in use)
            // and 2 the character.
            Bitmap bitmap[] = new Bitmap[3];
            if ( m_isUseBalloon == true ) {
                bitmap[0] = BitmapFactory.decodeResource(getResources(), R.drawable.bg_white);
                // 吹き出し

                int id_drawable_balloon_index[] =  new int[]{
                        R.drawable.main_balloon_00, R.drawable.main_balloon_01
                };
                bitmap[1] = BitmapFactory.decodeResource(getResources(), id_drawable_balloon_index[m_iBalloonIndex]);                                               
            } else {
                // Without a balloon, a different background resource is used. Its size becomes the
                // output size, since the canvas is created to match bitmap[0].
                bitmap[0] = BitmapFactory.decodeResource(getResources(), R.drawable.bg_white_240_224);
            }

            //キャラクター
            bitmap[2] = BitmapFactory.decodeResource(getResources(), DrawableChara[m_iCharaIndex]);
            // Undoes the on-screen scaling of the editor so its snapshot returns to reference
            // size. On a 1708 px tall screen fScale is 0.5, and a 430 px wide editor becomes 215
            // px.
            float fScale = 1/(m_fDispHeight / 854);

            // The editor's drawing cache is enabled, read and copied with createBitmap, and the
            // copy is scaled before the cache is turned off again. This happens even when the
            // balloon is off, though the text is then not drawn.
            m_editText.setDrawingCacheEnabled(true);
            Bitmap mutableBitmap = m_editText.getDrawingCache();
            Bitmap bmpEditScale = UtilImage.resizeBitmapFromScale(Bitmap.createBitmap(mutableBitmap), fScale, fScale);
            m_editText.setDrawingCacheEnabled(false);

            // 画像と文字キャラクターを結合
            Bitmap bmWorks = Bitmap.createBitmap(bitmap[0].getWidth(), bitmap[0].getHeight(), Bitmap.Config.ARGB_8888);

            // Layers are drawn in order, so later ones cover earlier ones: background, then
            // balloon, text and character.
            Canvas canvas = new Canvas(bmWorks);

            canvas.drawBitmap(bitmap[0], 0, 0, null);            

            if ( m_isUseBalloon == true ) {
                // The balloon is centred horizontally at y = 5 and the text at y = 8. With a 400
                // px background and a 320 px balloon, x = (400-320)/2 = 40, using integer
                // division.
                canvas.drawBitmap(bitmap[1], (bitmap[0].getWidth()-bitmap[1].getWidth())/2, 5, null);
                canvas.drawBitmap(bmpEditScale, (bitmap[0].getWidth()-bmpEditScale.getWidth())/2, 8, null);     //文字 
                // The character is centred horizontally and aligned to the bottom edge of the
                // background.
                canvas.drawBitmap(bitmap[2], (bitmap[0].getWidth()-bitmap[2].getWidth())/2, bitmap[0].getHeight()-bitmap[2].getHeight(), null);
            } else {
                // Without a balloon, the character is drawn at the top-left corner and no text is
                // added.
                canvas.drawBitmap(bitmap[2], 0, 0, null);
            }

            // *.jpg を作成
            if(!bmp2file(str_image_path, bmWorks)){
                // A failed write stops here, so no target is started with an old or missing file.
                showSimpleAlertDialog("注意", "画像を保存できませんでした。");
                return;
            }

            if(which==0){
                Intent intent = new Intent();
                // The width of whichever background was chosen above is passed as IMAGE_WIDTH.
                int size = bitmap[0].getWidth();
                intent.setClassName("com.valsania.chat.takalite","com.valsania.chat.takalite.TwitterActivity" );
                intent.putExtra("TWEET_TYPE", 1);
                intent.putExtra("SENTENCE", "");   
                intent.putExtra( "IMAGE_WIDTH", size );
                // Started with request code 2.
                startActivityForResult(intent, 2);                                   
            }else if(which==1){
                try{
                    // Same path that writeDataFile wrote to, rebuilt from the fixed name.
                    File file = new File(getExternalFilesDir(null), str_image_path);

                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    // The absolute file path is appended to a custom-scheme URI and opened with
                    // ACTION_VIEW. If no installed app handles it, startActivity throws and the
                    // catch shows the install message.
                    intent.setData(Uri.parse("line://msg/image/"+file.getAbsolutePath()));

                    startActivity(intent);
                }catch(Exception e){
                    showSimpleAlertDialog("注意", "アプリをインストールしてください。");
                    e.printStackTrace();
                }
            }else if(which ==2){
                // Replaces the process-wide VM policy with one that has no detections enabled. The
                // change persists after this method returns.
                StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());

                Intent new_intent = new Intent();
                new_intent.setAction(Intent.ACTION_SEND);

                // Empty address, subject and text extras, so the JPEG in EXTRA_STREAM is the only
                // content.
                String [] emailaddr = {""};

                new_intent.putExtra(Intent.EXTRA_EMAIL, emailaddr);
                new_intent.putExtra(Intent.EXTRA_SUBJECT, "");
                new_intent.putExtra(Intent.EXTRA_TEXT, "");
                File image = new File(getExternalFilesDir(null), str_image_path);
                // The receiving app reads the JPEG written just above through this content URI,
                // which the app's FileProvider serves with a read grant.
                new_intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "com.valsania.chat.takalite.fileprovider", image));
                // Without this flag, the receiving app would have no read access to the content
                // URI.
                new_intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                new_intent.setType("image/jpeg");
                // The chooser lists the apps that accept ACTION_SEND with image/jpeg.
                startActivity(Intent.createChooser(new_intent,"アプリを選択してください"));
            }

        }
    }

    /**
     * Informational dialog. The OK button has no listener and only dismisses.
     */
    private void showSimpleAlertDialog(String title, String message){
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("OK", null);
        builder.show();
    }

    /**
     * 確認ダイアログを表示
     */
    private void showAlertDialog(String title, String message){
        // Used for locked slots: Yes opens the product list with request code 5, and No only
        // dismisses.
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("はい",
                                  new DialogInterface.OnClickListener() {
                                      public void onClick(DialogInterface dialog, int whichButton) {
                                          Intent intent = new Intent();
                                          intent.setClassName("com.valsania.chat.takalite","com.valsania.chat.takalite.ProductListActivity" );

                                          startActivityForResult(intent, 5);          
                                      }
                                  });
        builder.setNegativeButton("いいえ", null);

        builder.show();
    }

    /**
     * 切り抜きページヘッダレイヤーに対して、購入フラグに合わせて透過処理を行う
     */
    private void setIsPurchased(LinearLayout sLayout, int iIndex, int iNumOfElement){
        // Overlay ids for all 48 slots. iIndex*iNumOfElement+i selects this page's entries, which
        // matches the page*8 slot numbering only when iNumOfElement is 8, as in both callers.
        int id_elementIsPurchased[] =  new int[]{
                R.id.imageView_fg_00, R.id.imageView_fg_01, R.id.imageView_fg_02, R.id.imageView_fg_03,
                R.id.imageView_fg_04, R.id.imageView_fg_05, R.id.imageView_fg_06, R.id.imageView_fg_07,
                R.id.imageView_fg_08, R.id.imageView_fg_09, R.id.imageView_fg_10, R.id.imageView_fg_11,
                R.id.imageView_fg_12, R.id.imageView_fg_13, R.id.imageView_fg_14, R.id.imageView_fg_15,
                R.id.imageView_fg_16, R.id.imageView_fg_17, R.id.imageView_fg_18, R.id.imageView_fg_19,
                R.id.imageView_fg_20, R.id.imageView_fg_21, R.id.imageView_fg_22, R.id.imageView_fg_23,
                R.id.imageView_fg_24, R.id.imageView_fg_25, R.id.imageView_fg_26, R.id.imageView_fg_27,
                R.id.imageView_fg_28, R.id.imageView_fg_29, R.id.imageView_fg_30, R.id.imageView_fg_31,
                R.id.imageView_fg_32, R.id.imageView_fg_33, R.id.imageView_fg_34, R.id.imageView_fg_35,
                R.id.imageView_fg_36, R.id.imageView_fg_37, R.id.imageView_fg_38, R.id.imageView_fg_39,
                R.id.imageView_fg_40, R.id.imageView_fg_41, R.id.imageView_fg_42, R.id.imageView_fg_43,
                R.id.imageView_fg_44, R.id.imageView_fg_45, R.id.imageView_fg_46, R.id.imageView_fg_47
        };
                
        for(int i = 0; i < iNumOfElement; i++){                
            int iPos =  iIndex*iNumOfElement+i;
            m_imageViewIsPurchased[iPos] = (ImageView)sLayout.findViewById(id_elementIsPurchased[iPos]);
            // Overlay size matches a slot button: a quarter of the screen width by 70 reference
            // px, half the pager height.
            m_imageViewIsPurchased[iPos].getLayoutParams().width = (int)(m_fDispWidth*5/20); 
            m_imageViewIsPurchased[iPos].getLayoutParams().height = (int)(70*m_fDispHeight/854);
        }    
        
        Boolean isNotPurchased = false;
        // Each purchase flag is read with false as the last argument. Page 1 depends on
        // bIsSangokushi, page 3 on bIsChristmas, page 4 on bIsNewyear and page 5 on bIsValentine;
        // pages 0 and 2 have no key here.
        Boolean bIsChristmas = PreferencesSub.getBooleanPreference( this, "com.valsania.chat.takalite.christmas2012", isNotPurchased );
        Boolean bIsNewyear = PreferencesSub.getBooleanPreference( this, "com.valsania.chat.takalite.newyear2013", isNotPurchased );
        Boolean bIsValentine = PreferencesSub.getBooleanPreference( this, "com.valsania.chat.takalite.valentine_birthday2013", isNotPurchased );
        Boolean bIsSangokushi = PreferencesSub.getBooleanPreference( this, "com.valsania.chat.takalite.sangokushi2014", isNotPurchased );
        Boolean bIsPuerchased = false;
        
        if ( (iIndex==1 && bIsSangokushi==true ) ||(iIndex==3 && bIsChristmas==true) || 
             ( iIndex==4&&bIsNewyear==true) || (iIndex==5 && bIsValentine==true) ){
            bIsPuerchased = true;
        }

        // Flags are only ever raised here, never cleared, so a slot unlocked during this activity
        // stays unlocked while it runs.
        if(bIsPuerchased==true){
            for(int i = 0; i < iNumOfElement; i++){
                int iPos =  iIndex*iNumOfElement+i;
                m_iIsPurchased[iPos] = 1;
            }
        }
        
        // Locked slots get a grey overlay at alpha 127 of 255; unlocked slots get a fully
        // transparent one.
        for(int i = 0; i < iNumOfElement; i++){                
            int iPos =  iIndex*iNumOfElement+i;
            if(  m_iIsPurchased[iPos] == 0 ){
                m_imageViewIsPurchased[iPos].setBackgroundColor(Color.argb(127, 127, 127, 127));
            }else{
                m_imageViewIsPurchased[iPos].setBackgroundColor(Color.argb(0, 0, 0, 0));
            }
        }            
    } 
}
