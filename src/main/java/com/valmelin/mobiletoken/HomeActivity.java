/*
 * Shows a numeric code derived from the calibrated clock and the stored serial number, and can
 * read it aloud. RefreshCodeReceiver reruns getcode and restarts the progress ring whenever a
 * CommonData.COUNTDOWN broadcast arrives. The speak button starts a chain in which each finished
 * clip calls nextMusic, which plays the wav asset named after the next character. The receiver
 * registered in onCreate is unregistered in onDestroy.
 */
package com.valmelin.mobiletoken;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.valmelin.mobiletoken.utils.Base64;
import com.valmelin.mobiletoken.utils.CircleProgress;
import com.valmelin.mobiletoken.utils.CommonData;
import com.valmelin.mobiletoken.utils.MD5Util;
import com.valmelin.mobiletoken.utils.MyLog;
import com.valmelin.mobiletoken.utils.StringMgr;
import com.valmelin.mobiletoken.utils.Utils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class HomeActivity extends Activity implements View.OnClickListener {
    private CircleProgress mCircleProgressBar1;
    private ImageButton speak;
    private TextView codeView;
    private BaseApplication application;
    private MediaPlayer mMediaPlayer;
    private String code;
    private RefreshCodeReceiver refreshCodeReceiver;
    /**
     * Index into code of the clip now playing; 0 is the first character.
     */
    private int currentItem;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.home);
        application=(BaseApplication) getApplication();
        IntentFilter filter=new IntentFilter();
        filter.addAction(CommonData.COUNTDOWN);
        refreshCodeReceiver=new RefreshCodeReceiver();
        this.registerReceiver(refreshCodeReceiver, filter);
          codeView=(TextView) findViewById(R.id.code);
          speak=(ImageButton) findViewById(R.id.speak);
          speak.setOnClickListener(this);
          mCircleProgressBar1 = (CircleProgress)findViewById(R.id.roundBar1);
          mCircleProgressBar1.startCountdown(30);
          
          try {
			code=getcode(application.macaddress);
	          codeView.setText(code);
		} catch (Exception e) {
			e.printStackTrace();
		}
          
          
          
           // Created once and reused. playMusic resets it before each clip, and onDestroy releases
           // it.
           mMediaPlayer = new MediaPlayer();
    }

    /**
     * 播放音乐
     *
     * @param path
     */
    private void playMusic(String path) {
        try {
            // reset returns the player to the idle state, so setDataSource is accepted even after
            // an earlier clip.
            mMediaPlayer.reset();
            AssetFileDescriptor fileDescriptor = getAssets().openFd(path);
            mMediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(),
                    fileDescriptor.getLength());
            // prepare is synchronous, so start can follow at once.
            mMediaPlayer.prepare();
            mMediaPlayer.start();
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {//播放完成之后监听

				@Override
				public void onCompletion(MediaPlayer mp) {
					nextMusic();
				}
			});
   
        } catch (IOException e) {
        }
    }
    private void nextMusic(){
    	currentItem++;
    	// Plays indices 1 through 5 after the first digit from onClick, for six clips in total.
    	// Afterwards currentItem is reset so the next press starts again at 0.
    	if(currentItem<=5){
    		playMusic(code.charAt(currentItem)+".wav");
    		 
    	}else{
    		currentItem=0;
    	}
    	
    	
    }

    /****
     * 获取当前用户的验证码
     * @param macaddress
     * @return
     * @throws Exception
     * 时间精确到分钟，30秒内尾加@，30秒后尾加#；
     * 以serialNumber为IV、MD5(serialNumber)为KEY做AES，再BASE64；
     * A=sum(base64)*110503%859433，不足6位时尾部补0。
     */
	private String getcode(String macaddress) throws Exception{
	SimpleDateFormat dateFormater=new SimpleDateFormat("yyyyMMddHHmmss");
	// Uses the calibrated clock, so once spanTime is set the code follows server time.
	String timeStamp=dateFormater.format(new Date(System.currentTimeMillis()+application.spanTime));
	int second=Integer.parseInt(timeStamp.substring(timeStamp.length()-2, timeStamp.length()));
	// Splits each minute into two halves: second 29 gives "@" and second 30 gives "#". The cipher
	// input, and so the code, therefore changes every 30 seconds.
	String temp=(second<30)?"@":"#";
	String  encryptionStr=timeStamp.substring(0, timeStamp.length()-2)+temp;
	String ivStr=application.serialNumber;
	String keyStr=MD5Util.Md5(ivStr);
	String aesStr=StringMgr.Aes128Encode(encryptionStr,keyStr,ivStr);
	// getBytes uses the platform default charset.
	String base64=Base64.encode(aesStr.getBytes());
	int strASCIISum=Utils.getStrASCIISum(base64);
	// For a non-negative product, modresult is below 859433 and has at most six digits.
	int modresult=(strASCIISum*110503)%859433;
	String result=modresult+"";
	// Only values under 100000 are padded, and the zeros go on the right, so 4321 becomes
	// "432100". Six-digit values pass through unchanged.
	if(modresult<100000){
		int need=6-result.length();
		for(int i=0;i<need;i++){
			result=result+"0";
		}
	}
	return result;
	}


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mCircleProgressBar1 != null) {
            mCircleProgressBar1.stopCountdown();
        }
        if(mMediaPlayer!=null){
        	 mMediaPlayer.release();
        	 mMediaPlayer=null;
        }
        this.unregisterReceiver(refreshCodeReceiver);
    }


	@Override
	public void onClick(View v) {
		int id=v.getId();
		switch(id){
		case R.id.speak:
			 // Ignoring taps while a clip plays keeps two chains from interleaving their clips.
			 if(!mMediaPlayer.isPlaying()){
				 playMusic(code.charAt(0)+".wav");
             }
			 break;
		}
	}


	class RefreshCodeReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				code=getcode(application.macaddress);
		        codeView.setText(code);
		        // Restarting the ring with each new code keeps it in step with the refresh.
		        mCircleProgressBar1.stopCountdown();
		        mCircleProgressBar1.startCountdown(30);
			} catch (Exception e) {
				e.printStackTrace();
			}
			MyLog.e("更新code");
			
		}
		
	}
}
