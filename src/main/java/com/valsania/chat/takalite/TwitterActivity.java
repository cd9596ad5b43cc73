/*
 * Lets the user edit and post a message to Twitter, either as plain text (type 0) or with a photo
 * (type 1). onCreate reads the intent extras and fits the user sentence into a fixed promotional
 * template within the length limit for the type. It then starts a background authorize() thread
 * that loads a saved access token and fetches a request token, reporting back through
 * m_handlerAuth. When no saved token can be used, a TwitterAuthorizeDialog shows the authorization
 * URL, and setDialogIndex trades the entered PIN for an access token, which is saved to a file.
 * The send button calls postTweet on another thread, which reports through m_handlerPost; both
 * handlers must exist before their threads start.
 */
package com.valsania.chat.takalite;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import twitter4j.AsyncTwitter;
import twitter4j.AsyncTwitterFactory;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;
import twitter4j.media.ImageUpload;
import twitter4j.media.ImageUploadFactory;

public class TwitterActivity extends AppCompatActivity {		
	private static final String	TAG					= "TwitterActivity";
    private static final String	CONSUMER_KEY        = "YOUR_CONSUMER_KEY";
    private static final String	CONSUMER_SECRET     = "YOUR_CONSUMER_SECRET";
    private static final String TWIT_PIC_API_KEY    = "YOUR_TWITPIC_API_KEY"; 
    /**
     * Tweet length limits indexed by tweet type: 140 for text and 110 for photo mode, which leaves
     * room for the image URL appended after posting. A type other than 0 or 1 would index past
     * this array.
     */
    private static final int[]	TWEET_LENGTH		=  	{140, 110};

	
    private ProgressDialog 		m_progressDialog	= null;
    /**
     * Shared between the authorize thread, the PIN AsyncTask and onDestroy, which shuts it down.
     */
    private AsyncTwitter 		m_AsyncTwitter 		= null;
    private RequestToken		m_RequestToken		= null;
    /**
     * Set from the saved file in authorize() or by the PIN exchange. postTweet reads it to sign
     * requests.
     */
    private AccessToken			m_AccessToken		= null;
    private String 				m_strAuthorizeUrl	= null;
    private Handler				m_handlerAuth		= null;
    private Handler				m_handlerPost		= null;
    
    /**
     * Holds TWEET_TYPE from the intent: 0 for a text tweet, 1 for a photo tweet. It selects both
     * the length limit and the posting path.
     */
    private int					m_iTweetType		= 0;
    
    private TwitterAuthorizeDialog	m_dialog	= null;
    
	// アクティビティライフサイクル
	// onCreate(), onStart(), onDestroy()
	
	/**
	 * アクティビティ生成
	 * @param savedInstanceState
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 画面を常時ONに 画面の自動OFFの禁止をする
        getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
        // タイトル不要の設定
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.twitter_main);
        
		// 画面サイズを取得
		Display disp = ((WindowManager)getSystemService( Context.WINDOW_SERVICE )).getDefaultDisplay() ;
		// Sizes below are designed for a 480 by 854 screen and scaled by these dimensions. For
		// example, on a 720-wide screen the bar height is 60 * 720 / 480 = 90 px.
		float fDispWidth = disp.getWidth() ;
		float fDispHeight = disp.getHeight() ;

        // 外部からのパラメータを受け取る
        Intent intentIn = getIntent();
        m_iTweetType	= intentIn.getIntExtra("TWEET_TYPE", 0);
        int		iCharaIndex		= intentIn.getIntExtra("CHARACTER_INDEX", 0);
        // May be null. The null case is handled below by using an empty tweet body.
        String	strMessage		= intentIn.getStringExtra("SENTENCE");
        int		iMessageWidth	= intentIn.getIntExtra("IMAGE_WIDTH", 0);
        
        // 画面設定
        // Activityの背景
        LinearLayout layout_main = (LinearLayout)findViewById(R.id.layout_main);
        layout_main.setBackgroundResource(R.drawable.submit_back);
        
        // タイトルバー
        FrameLayout layout_bar = (FrameLayout)findViewById(R.id.layout_bar);
        layout_bar.setBackgroundResource(R.drawable.submit_bar_tw);	// ツイッター使用
        layout_bar.getLayoutParams().height = (int)(60 * fDispWidth / 480);
        
        // 投稿画面を消す
        final ImageButton buttonBack = (ImageButton)findViewById(R.id.button_back); 
        UtilImage.drawImageButtonF(this, buttonBack, R.drawable.btn_pop_view_off, 15, 0, 0, 0, fDispWidth / 480, fDispHeight / 854, Gravity.CENTER_VERTICAL );
		buttonBack.setOnTouchListener(new ImageView.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					UtilImage.drawImageButtonF(TwitterActivity.this, buttonBack, R.drawable.btn_pop_view_on, 15, 0, 0, 0, fDispWidth / 480, fDispHeight / 854, Gravity.CENTER_VERTICAL );
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					UtilImage.drawImageButtonF(TwitterActivity.this, buttonBack, R.drawable.btn_pop_view_off, 15, 0, 0, 0, fDispWidth / 480, fDispHeight / 854, Gravity.CENTER_VERTICAL );
				}
				// Returning false leaves the event unconsumed, so the click listener below still
				// fires after the pressed and released images are swapped.
				return false;
			}
        });
		buttonBack.setOnClickListener(new ImageButton.OnClickListener() {
            public void onClick(View v)
            {
            	Intent intent = new Intent();
            	setResult(RESULT_OK, intent);
            	finish();
            }
        });
		
        // 背景画像の設定
        ImageView imageViewBg = (ImageView)findViewById(R.id.imageViewBg);
        imageViewBg.setBackgroundResource(R.drawable.submit_image_back);
        imageViewBg.getLayoutParams().width  = (int)(340 * fDispWidth / 480);
        imageViewBg.getLayoutParams().height = (int)(275 * fDispWidth / 480);
        
        // 各モードでの設定を行う
        if( m_iTweetType == 1 ){
        	// Photoモード
        	// 固定画像の設定
        	setImageViewFromFile( "image_takachat.jpg", 230.0f / iMessageWidth );
        }
        
        // ツイートメッセージの作成
        String strCharaName = getCharacterName(iCharaIndex);
        // Length of the template without the user sentence, so the limit minus this value is the
        // room left for the sentence.
        int iTempMessageLength = getTempMessageLength( strCharaName );
        String strTweetMessage;
        
        // strTweetMessageの最大文字数を超える場合は修正する。
        if(strMessage != null){
        	// If the sentence exceeds that room, it keeps one fewer character and adds an ellipsis
        	// so the total exactly fills it. For example, with 40 characters of room, a
        	// 60-character sentence becomes 39 characters plus "…".
        	if( strMessage.length() > TWEET_LENGTH[m_iTweetType] - iTempMessageLength ){
        		// 最大文字数をオーバーしている時
        		strTweetMessage = strMessage.substring( 0, (TWEET_LENGTH[m_iTweetType] - iTempMessageLength -1) ) + "…";
        	}
        	else{
        		// 最大文字数をオーバーしていない時
        		strTweetMessage = strMessage;
        	}
        }
        else{
        	strTweetMessage = "";
        }
        
        // This template must stay identical to the one in getTempMessageLength, apart from the
        // inserted sentence. Otherwise the truncation above works against the wrong budget.
        strMessage = "『秘密結社 鷹の爪』のスマホアプリ「鷹の爪スタンプLite」"
	    	+ strTweetMessage + strCharaName + strCharaName + "iOS:http://bit.ly/YKj3wM And:http://bit.ly/StoLPz"
	    	+ " #鷹の爪スタンプ";
        
        // メッセージを書くスペースのロケーションの設定
        final EditText editText = (EditText)findViewById(R.id.editText1);
        editText.getLayoutParams().height   = (int)(170 * fDispWidth / 480);
        editText.setText(strMessage);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 24 * fDispWidth / 480);
        
        // 入力が変更された時に残り文字数を更新する
        editText.addTextChangedListener(m_textWatcher);	
        
        // 残り文字数の表示
        this.setTextLeftCharNum(strMessage);
        
        // 送信ボタンの設定
        final ImageButton buttonSend = (ImageButton)findViewById(R.id.button_send); 
        UtilImage.drawImageButtonL(this, buttonSend, R.drawable.submit_btn_send_off, 0, 0, 0, 40, fDispWidth / 480, fDispHeight / 854, Gravity.CENTER_HORIZONTAL );
        buttonSend.setOnTouchListener(new ImageView.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					UtilImage.drawImageButtonL(TwitterActivity.this, buttonSend, R.drawable.submit_btn_send_on, 0, 0, 0, 40, fDispWidth / 480, fDispHeight / 854, Gravity.CENTER_HORIZONTAL );
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					UtilImage.drawImageButtonL(TwitterActivity.this, buttonSend, R.drawable.submit_btn_send_off, 0, 0, 0, 40, fDispWidth / 480, fDispHeight / 854, Gravity.CENTER_HORIZONTAL );
				}
				return false;
			}
        });
        buttonSend.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// A negative count means the edited text is longer than the limit for the current
				// type, so nothing is posted.
				if( getTextLeftCharNum() < 0){
					// 最大文字数をオーバーした場合
					Toast.makeText(TwitterActivity.this, "文字数が長すぎます", Toast.LENGTH_LONG).show();
				}
				else{
					// 文字数オーバーしていない場合
					// ツイートの処理
					final String strMessage = editText.getText().toString();
					
					showProgressDialog("送信中", "データを送信しています…");
		        	
					// postTweet makes blocking network calls, so it runs off the UI thread. Its
					// result returns through m_handlerPost.
					Thread thread = new Thread(){
						public void run(){
							TwitterActivity.this.postTweet(strMessage, m_iTweetType );
							
						}
					};
					thread.start();
				
				}
			}
		});
                
        // 確認中
        showProgressDialog("確認中", "お待ちください…");
        
        // スレッドを作成
        Thread thread = new Thread(){
        	public void run(){
        		TwitterActivity.this.authorize();
        	}
        };
        
        // A Handler built with no looper argument binds to the current thread, here the UI thread,
        // so handleMessage can safely touch dialogs and toasts sent from the worker threads.
        m_handlerAuth = new Handler() {
        	@Override
        	public void handleMessage(Message msg) {
        		dismissProgressDialog();
        	    
        	    // In text mode with a loaded token, no authorization is needed. In photo mode, or
        	    // when no token was saved, the PIN dialog is always shown.
        	    if(((Boolean)msg.obj).equals(true) ){
	        		// 認証OK
        	    	if(( m_iTweetType == 0 ) && ( m_AccessToken != null ) ){
        	    		// Twitterモードでかつ すでに認証の利用許可を得ている時
        	    		Toast.makeText(TwitterActivity.this, R.string.auth_ok, Toast.LENGTH_SHORT).show();
        	    	}
        	    	else{
        	    		// すでに認証の利用許可を得ている時以外の場合
	        			m_dialog = new TwitterAuthorizeDialog(TwitterActivity.this);
	            		m_dialog.setAuthorizeUrl( m_strAuthorizeUrl );
	            		m_dialog.show();
        	    	}
        	    }
        	    else{	
            		// 認証NG
        	    	Toast.makeText(TwitterActivity.this, R.string.auth_error, Toast.LENGTH_SHORT).show();
        	    }
        	    
        	}
        };

        m_handlerPost = new Handler() {
        	@Override
        	public void handleMessage(Message msg) {
        		dismissProgressDialog();
        		
        		// postTweet always sends a Boolean in msg.obj, so this cast and equals check rely
        		// on that.
        		Boolean bRet = (Boolean)msg.obj;
        		String strMessage = getString(R.string.send_message);
        		if( bRet.equals( false ) ){
        			strMessage = getString( R.string.error_send );
	    		}
        		Toast.makeText(TwitterActivity.this, strMessage, Toast.LENGTH_SHORT).show();
        	}
        };

        // 認証スレッドは結果を送るハンドラができてから開始する
        thread.start();
    }
    
	/**
	 * Runs on the worker thread started in onCreate. Because the message is sent in finally, the
	 * handler always gets a result, so the progress dialog is dismissed even when an exception
	 * occurs.
	 */
	private void authorize(){
		Boolean bResult = false;
		
		try {
        	Log.d(TAG, "m_AsyncTwitter getInstance");
            m_AsyncTwitter = (new AsyncTwitterFactory()).getInstance();
            m_AsyncTwitter.setOAuthConsumer( CONSUMER_KEY, CONSUMER_SECRET );
            
        	// アクセストークンの読み込み
        	m_AccessToken = loadAccessToken("twitterOAuthAccessToken.dat");
        	
        	// リクエストトークンの取得
        	m_RequestToken = m_AsyncTwitter.getOAuthRequestToken();
        	m_strAuthorizeUrl = m_RequestToken.getAuthorizationURL();
        	
        	// 受信完了
        	bResult = true;
        	
        } catch (TwitterException e) {
        	Log.d(TAG, "TwitterException:" + e);
        	bResult = false;
        	e.printStackTrace();
        } catch (Exception e) {
        	Log.d(TAG, "Exception:" + e);
        	bResult = false;
        	e.printStackTrace();
        } finally {
        	Message msg = Message.obtain();
        	msg.obj = bResult;
        	m_handlerAuth.sendMessage(msg);
        }
	}
	
	/**
	 * Reads a Java-serialized AccessToken from the app's external files directory. It returns null
	 * if the file is missing or if reading or casting fails, which the auth handler treats as not
	 * yet authorized.
	 */
	private AccessToken loadAccessToken(String fileName){
		//アクセストークンを読み込む
        ObjectInputStream in = null;
        try {
            File file = new File(getExternalFilesDir(null), fileName);
            
            if (!file.exists()) return null;
            
            in = new ObjectInputStream(new FileInputStream(file));
            
            return (AccessToken)in.readObject();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (in != null) {
                try {
                    in.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        
        return null;
    }
    
    /**
     * Writes the token in the same serialized form and directory that loadAccessToken reads.
     * Failures are only printed, so the user will simply be asked to authorize again next time.
     */
    private void storeAccessToken(AccessToken accessToken, String fileName){
    	//アクセストークンを保存する
        ObjectOutputStream out = null;
        try {
            File file = new File(getExternalFilesDir(null), fileName);
            
            out = new ObjectOutputStream(new FileOutputStream(file));
            
            out.writeObject(accessToken);
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            if (out != null) {
                try {
                    out.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        
    }
    
    /**
     * Posts synchronously on the calling thread and reports true or false through m_handlerPost
     * from the finally block. Any exception, including one from a missing token, is reported as
     * false.
     */
    private void postTweet( String strMessage, int iTweetType ){
    	Boolean bResult = false;
    	
    	try {
    		// 送信結果を受け取るため、このスレッドで同期して投稿する
    		Twitter twitter = new TwitterFactory().getInstance();
    		twitter.setOAuthConsumer( CONSUMER_KEY, CONSUMER_SECRET );
    		twitter.setOAuthAccessToken( m_AccessToken );
        	if( iTweetType == 0 ){
        		// ツイートモード
    			twitter.updateStatus( strMessage );
        	}
        	else if( iTweetType == 1 ){
        		// 写真モード
        		ConfigurationBuilder builder = new ConfigurationBuilder();
        		// The media upload uses its own configuration built from the same consumer and
        		// access credentials, because ImageUploadFactory takes a Configuration rather than
        		// the Twitter instance.
        		builder.setOAuthAccessToken( m_AccessToken.getToken() );
        		builder.setOAuthAccessTokenSecret( m_AccessToken.getTokenSecret() );
        		builder.setOAuthConsumerKey( CONSUMER_KEY );
        		builder.setOAuthConsumerSecret( CONSUMER_SECRET );
        		
        		builder.setMediaProvider( "TWITPIC" );
        		builder.setMediaProviderAPIKey( TWIT_PIC_API_KEY );

        		Configuration configure = builder.build();

        		ImageUpload imageUpload = new ImageUploadFactory(configure).getInstance();
        		// This is the same file the preview loaded in onCreate.
        		File file = new File( getExternalFilesDir(null), "image_takachat.jpg" );
        		
        		String strImageURL = imageUpload.upload( file );
        		Log.v( TAG, "TWITPIC:" + strImageURL );
        		
        		// メッセージに画像URLを追加する
        		twitter.updateStatus( strMessage + " " + strImageURL );
        		
        		Log.v( TAG, "Message:" + strMessage + " " + strImageURL );
        	}
        	bResult = true;
        	
        } catch (TwitterException e) {
        	Log.e(TAG, "TwitterException:" + e);
        	bResult = false;
        	e.printStackTrace();
        } catch (Exception e) {
        	Log.e(TAG, "Exception:" + e);
        	bResult = false;
        	e.printStackTrace();
        } finally {
        	Message msg = Message.obtain();
        	msg.obj = bResult;
        	m_handlerPost.sendMessage(msg);
        }
    	
    }
    
    /**
	 * プログレスダイアログ表示処理
	 */
	private void showProgressDialog(String title,String message)
	{
		// Only creates a dialog when none is showing. A second call while one is visible keeps the
		// first title and message.
		if(m_progressDialog == null)
		{
			m_progressDialog = new ProgressDialog(this);
			m_progressDialog.setTitle(title);
			m_progressDialog.setMessage(message);
			m_progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			m_progressDialog.show();
		}
	}
	
	/**
	 * プログレスダイアログ消去処理
	 */
	private void dismissProgressDialog()
	{
		try
		{
			if( null != m_progressDialog )
			{
				m_progressDialog.dismiss();
				// Cleared so the next showProgressDialog call creates a new dialog.
				m_progressDialog = null;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private void setTextLeftCharNum(String strMessage){
		// 画面サイズを取得
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);

		// 画面サイズを取得
		Display disp = wm.getDefaultDisplay();
		float fWidth = disp.getWidth();

		// Can be negative. For example, 150 characters in text mode gives -10, which the send
		// button rejects. The count includes the template text.
		int iLeftCharNum = TWEET_LENGTH[m_iTweetType] - strMessage.length();
		
		// 残り文字数の表示
        TextView textView = (TextView)findViewById(R.id.text_left_char_num);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fWidth * 24 / 480);
		textView.setText("残り文字数：" + String.valueOf(iLeftCharNum) );
	}
	
	private int getTextLeftCharNum(){
		EditText editText = (EditText)findViewById(R.id.editText1);

		// Same computation as setTextLeftCharNum, but it reads the current EditText contents so
		// the send check sees the latest edits.
		int iLeftCharNum = TWEET_LENGTH[m_iTweetType] - editText.getText().toString().length();
		Log.v( TAG, "iLeftCharNum: " + iLeftCharNum);
		
		return iLeftCharNum;
	}
	
	private int getTempMessageLength( String strCharaName ){
        String strMessage = "『秘密結社 鷹の爪』のスマホアプリ「鷹の爪スタンプLite」"
    	+ strCharaName + strCharaName + "iOS:http://bit.ly/YKj3wM And:http://bit.ly/StoLPz"
    	+ " #鷹の爪スタンプ";
        
        return strMessage.length();
	}
	
	private void setImageViewFromFile( String fileName, float fScale ){
		// 画面サイズを取得
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);

		// 画面サイズを取得
		Display disp = wm.getDefaultDisplay();
		float fHeight = disp.getHeight();
		
		try{
			Bitmap bmp = UtilFile.file2bitmap( new File( getExternalFilesDir(null), fileName ) );
	        ImageView imageView = (ImageView)findViewById(R.id.imageViewChara);
	        imageView.setImageBitmap( UtilImage.resizeBitmapFromScale( bmp, fScale, fScale ) );
	        imageView.getLayoutParams().width  = (int)(fHeight * 224 / 854);
	        imageView.getLayoutParams().height = (int)(fHeight * 224 / 854);
		} catch (Exception e) {
			e.printStackTrace();
		}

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
    	// Null if the activity is destroyed before authorize() has created the client.
    	if( m_AsyncTwitter != null ){
	        m_AsyncTwitter.shutdown();
    	}

		// 画面常時点灯解除
        getWindow().clearFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );

    }

	/**
	 * 入力されたPINでアクセストークンを取得する
	 * @param strPIN
	 */
	public void setDialogIndex(String strPIN) {
		// An AsyncTask instance can be executed only once, so a second PIN submission on this
		// activity throws IllegalStateException.
		twitterAsyncTask.execute(strPIN);
	}
	
    /**
     * タッチイベント時処理
     * @param event タッチイベント
     * @return true
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
		// A finger lifted anywhere on the activity background hides the soft keyboard. Returning
		// true consumes the event.
		if(event.getAction() == MotionEvent.ACTION_UP)
		{
	        InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	        inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
        return true;
    }
    
	private String getCharacterName( int iCharaIndex ){
		String strCharaName = null;
		
		// Returns an empty string for indexes 0 to 2 and null for any other value.
		if( ( iCharaIndex == 0 ) || ( iCharaIndex == 1 ) || ( iCharaIndex == 2 ) ){
			strCharaName = "";
		}
		
		return strCharaName;
	}
    
    /**
     * Recomputes the remaining-character label on every edit of the message field.
     */
    private TextWatcher m_textWatcher = new TextWatcher() {
        public void afterTextChanged( Editable s ) {
        }

        public void beforeTextChanged( CharSequence s, int start, int count, int after ) {
        }

        public void onTextChanged( CharSequence s, int start, int before, int count ) {
        	// テキストでの入力があった時に文字数設定をする
        	setTextLeftCharNum( s.toString() );
        }
   };
   
   AsyncTask<String,Integer,Long> twitterAsyncTask =new AsyncTask<String, Integer, Long>()
   {
	   @Override
       protected void onPreExecute() 
       {
	   }	   
	   
	   @Override
	   protected Long doInBackground(String... params) 
	   {
		   long Ret = 0;	   			
		   try {
             // Exchanges the request token from authorize() and the user's PIN for an access
             // token. The result is 0 on success and -1 on a TwitterException.
             m_AccessToken = m_AsyncTwitter.getOAuthAccessToken( m_RequestToken, params[0] );
             m_AsyncTwitter.setOAuthAccessToken(m_AccessToken);           
         } catch (TwitterException e) {
             Log.d(TAG, "TwitterException", e);
             Ret = -1;
         }
         
		 return Ret;
	   }
       
       protected void onProgressUpdate(Integer... progress) 
       {
			Log.d(TAG,"onProgressUpdate - " + progress[0]);		    
       }

       protected void onPostExecute(Long result) 
       {
           Log.d(TAG,"onPostExecute - " + result);

           // Runs on the UI thread. On success, the token is saved under the file name
           // loadAccessToken reads, so a later launch in text mode can skip the PIN dialog.
           if( 0==result)  // 成功したか？
           {
        	   storeAccessToken(m_AccessToken, "twitterOAuthAccessToken.dat");
	    	   Toast.makeText(TwitterActivity.this, R.string.auth_ok, Toast.LENGTH_SHORT).show();
           }
           else
           {			// 失敗したか？
	    	    Toast.makeText(TwitterActivity.this, R.string.auth_error, Toast.LENGTH_SHORT).show();	    	   
           }
       }
       
       @Override
       protected void onCancelled() 
       {
           Log.d(TAG,"onCancelled");		    
       }   
	   
   };	   
   
}
