/*
 * Runs the main monitor screen: it loads saved settings, takes the user through a notice and a
 * calibration choice, then feeds accelerometer and gyroscope events into FSensor and GPS fixes
 * into FSensor's GPS inclination. A TickHandler that reschedules itself, aiming at a 65 ms period,
 * reads FSensor's results each cycle, pushes them to MoniterView, beeps, and watches for lost GPS
 * fixes. mFuncMode is the shared switch: it decides where sensor events go (monitoring, position
 * calibration or calibration) and what each tick draws. Startup runs PreInicialize, then
 * Inicialize, then Inicialized, which starts the sensors before StartInstruments. The settings
 * screen returns its choices as bits of the result code.
 */
package com.zendario.tractionmoniter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

public class MainActivity extends Activity implements SensorEventListener{
	
	/**
	 * Target tick period in milliseconds; TickHandler adjusts its sleep so that each full cycle
	 * moves toward this value.
	 */
	static final int CTIME = 65;		//Cycle Time
	/**
	 * Overwritten in onCreate from the saved mode bits and again after the settings screen; DEBUG
	 * chooses the longer view updates in the tick.
	 */
	boolean DEBUG = true;			//DEBUG Mode
	boolean SENSOR = true;
	int mVersion = 2;				//Version
	private SensorManager mGyroSensorManager,mAccelSensorManager;	// センサーマネージャ
	private List<Sensor> mGyroList,mAccelList;
	private Sensor mAccelerometor,mGyroscope;
	private int mAcount,mQcount;
	/**
	 * Besides 0 and 1, the code also handles 2 (monitoring with a running clock), 4 (position
	 * calibration) and 5 (calibration at mCalPos); onSensorChanged and the tick both switch on it.
	 */
	int mFuncMode;				// ファンクションモード 0:待機、1:傾斜角モニター
	/**
	 * Passed to registerListener as the sampling period in microseconds, so 20000 asks for about
	 * 20 ms between accelerometer events; mQCyleTime does the same for the gyroscope at about 25
	 * ms.
	 */
	int mACyleTime = 20000;		// Acceleromeater サイクル時間
	int mQCyleTime = 25000;		// Gyroscope サイクルタイム
	GFSettingData mSData = new GFSettingData();	// 初期設定データ
	boolean mPreIni = false;	// プレ初期化
	boolean mIni = false;		// 初期化済み
	/**
	 * Gate for the tick's work: while it is false the tick only reschedules itself.
	 * OnClick_Settings clears it and onActivityResult sets it again.
	 */
	boolean mMonitering = false;	// 傾斜角モニター中
	boolean mPCalibrated;		// ポジションキャリブレーション済み
	boolean mSensorActivated = false;	// 加速度センサーアクストベート
	boolean mGyroAble = false;		// ジャイロスコープ アクストベート
	boolean mGPSActivated = false;		// GPS 有効化
	boolean mBTActivated = false;	// ＢＴ有効化
	float  mBearing,mDefBearing;
	/**
	 * Last bearing change in degrees, kept so that the next fix can detect a change of turning
	 * direction.
	 */
	float mDifBearing = 0.0f;
	long mGpsSpan = 0;
	long mDifTime = 0;
	float mGpsSpeed,mIncGps;
	/**
	 * Ticks since the last GPS fix; onLocationChanged resets it, and at 50 the tick treats GPS as
	 * lost.
	 */
	int mGpsWaite = 0;
	long mStartTime;		//測定開始時間
	boolean mLapCount = false;
	boolean mLapCounting = false;
	boolean mLapCounted = false;
	long mLapPasstime = 0;
	/**
	 * Per-lap tables of 30 entries, cleared in onCreate.
	 */
	int[] mLapTime = new int[30];
	int[] mMaxV =new int[30];
	int mMaxSpeed = 0;
	int mLLaptime = 0;
	int mTLap = 0;
	float mLatN,mLonW;
	long mGpsTime;
	long mLastBeepT;
	int mCalPos;
	MoniterView mSView;		// View
	boolean mCalibOrtWait;
	long mCycleTimeQ,mLastTimeQ;
	long mCycleTimeA,mLastTimeA;
	long mLastTime,mSleepTime;
	int mCycleTime,mTimeSpan;
	String mfilePath;
	
	/**
	 * Mirrors whether the settings and calibration buttons are enabled, so the GPS code only
	 * touches the views when the state changes.
	 */
	boolean mButtonAble = true;

	FSensor mSensor;			//Sensorlib
	LocationManager mLocationManager;
	LocationListener mGpsListener;
	private TickHandler mTickHandler;
	SharedPreferences mPreference; 
	ProgressDialog mProgressDlg;
	ToneGenerator mTg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_main);
		mPreference = getSharedPreferences("TMonitor_SettingData", MODE_PRIVATE); 
		mSData.GetPData(mPreference);
		mSView = (MoniterView)findViewById(R.id.moniterLiveView);
		mSView.SetData(mSData);
		// 0x2000 is checked first, so when both debug bits are set, DEBUG and SENSOR are both on;
		// 0x1000 alone turns on DEBUG only.
		if( (mSData.mMode & 0x2000) == 0x2000 ){
			DEBUG = true;
			SENSOR = true;
		}else if( (mSData.mMode & 0x1000) == 0x1000 ){
			DEBUG = true;
			SENSOR = false;
		}else{
			DEBUG = false;
			SENSOR = false;
		}
		mSensor = new FSensor();
		// Starts in mode 0, so sensor events are ignored until calibration data is applied or
		// calibration runs.
		SetFuncmode(0);
		mSensorActivated = false;
		mPCalibrated = false;
		mMonitering = false;
		mBTActivated = false;
		mLapCounting = false;
		mLapCounted = false;
		mStartTime = 0;
		mTimeSpan = CTIME;
		mLastBeepT = 0;
		mLastTime = 0;
		mAcount = 0;
		for(int i= 0 ; i < 30 ; i++ ) {
			mLapTime[i] = 0;
			mMaxV[i] = 0;
		}
		mTLap = 0;
		SetButtonAble(true);
		((TextView)findViewById(R.id.btn_setting)).setTextColor(Color.BLACK);
		((TextView)findViewById(R.id.btn_Cal)).setTextColor(Color.BLACK);
	}
	
	/**
	 * Shows the notice dialog while settings have never been saved and the user has not agreed in
	 * this process; otherwise it goes straight to Inicialize. Cancel leaves mPreIni and mIni
	 * false, so onStart shows the notice again on the next start.
	 */
	protected void PreInicialize(){
		// 規約確認
		if( !mSData.mSetted && !mPreIni ){
			final DialogNotice NDlg = new DialogNotice(this);
			NDlg.setTitle(R.string.txt_notice);
			NDlg.setCancelable(false);
			NDlg.show();
			final CheckBox checkB = (CheckBox)NDlg.findViewById(R.id.checkRead);
			final Button btnOK = (Button)NDlg.findViewById(R.id.btn_agree);
			Button btnC = (Button)NDlg.findViewById(R.id.btn_NoticeCancel);
			checkB.setChecked(false);
			// OK starts disabled and follows the checkbox, so Inicialize can only be reached after
			// the box is ticked.
			btnOK.setEnabled(false);
			checkB.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if( checkB.isChecked() == true ){
						btnOK.setEnabled(true);
					}else{
						btnOK.setEnabled(false);
					}
				}
			});
			btnOK.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 同意
					mPreIni = true;
					Inicialize();
					NDlg.dismiss();
				}
			});
			btnC.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 拒否
					mPreIni = false;
					NDlg.dismiss();
				}
			});
		}else{
			Inicialize();
		}
	}

	/**
	 * When FSensor reports stored calibration data, asks whether to use it: YES marks the position
	 * as calibrated before Inicialized applies it, and NO drops to mode 0. Without stored data it
	 * only informs the user and starts in mode 0. Each path reaches Inicialized from a dialog
	 * button, so startup waits on the user.
	 */
	protected void Inicialize(){
		if( !mIni ){
			if( mSensor.CheckCalData(mSData) ){
 				// One builder serves both follow-up dialogs; each button sets its own title and
 				// message before showing it.
 				final AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
				new AlertDialog.Builder(this)
						.setTitle(R.string.msgMessage)
						.setMessage(R.string.msgID5)
						.setPositiveButton("YES", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								builder2.setTitle(R.string.msgMessage).setMessage(R.string.msgID3).setCancelable(false)
										.setPositiveButton("OK", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												mPCalibrated = true;
												Inicialized();
												dialog.dismiss();
											}
										}).show();
								dialog.dismiss();
							}
						})
						.setNegativeButton("NO", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								builder2.setTitle(R.string.msgCaution).setMessage(R.string.msgID2).setCancelable(false)
										.setPositiveButton("OK", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												SetFuncmode(0);
												Inicialized();
												dialog.dismiss();
											}
										}).show();
								dialog.dismiss();
							}
						}).show();
				// Set as soon as the question is shown, so a repeat call does nothing while the
				// dialogs are open; the other branch leaves setting it to Inicialized.
				mIni = true;
			}else {
				new AlertDialog.Builder(this)
						.setTitle(R.string.msgInformation)
						.setMessage(R.string.msgID2)
						.setCancelable(false)
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								SetFuncmode(0);
								Inicialized();
								dialog.dismiss();
							}
						}).show();
			}
		}
	}
	
	/**
	 * Runs once the user has answered. It applies calibration and enters monitoring only when
	 * SetCalData succeeds, redraws the display, then starts the sensors and instruments.
	 */
	protected void Inicialized(){
		
		Log.d("MainActivity", "Inicialized");
		
		if(mPCalibrated) {
			if( mSensor.SetCalData(mSData) ){
				SetFuncmode(1);
			}		// キャリブレーションデータセット
		}
		
		Reset();
		StartSensor();	// センサースタート
		StartInstruments();
		// FSensor takes the settings once StartInstruments has resolved mIncMode 2.
		mSensor.SetSettingData(mSData, true);
		mIni = true;
	}
	
	@Override
	protected void onStart() {
		super.onStart();

		Log.d("MainActivity","OnSatart");
		
		// The first start runs the notice and initialization chain; later starts only refresh the
		// button colors and the zeroed readings.
		if(!mIni) {	// 初期化処理
			PreInicialize();
		}else {
			Reset();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		Log.d("MainActivity", "onResume");
		
		// Listeners are re-registered only after initialization. The first registration happens in
		// StartSensor, and StartInstruments waits for it too, since it resolves mIncMode from the
		// gyroscope found there.
		if( mIni == true ) {
			if( mAccelSensorManager != null ) mAccelSensorManager.registerListener(this, mAccelerometor,mACyleTime);
			if (mGyroSensorManager != null) {
				if( mGyroAble == true )
					mGyroSensorManager.registerListener(this, mGyroscope, mQCyleTime);
				StartInstruments();
			}
		}
		// Clears the readings and schedules the tick again; sleep drops any pending tick first, so
		// calling this after StartSensor does not double the tick rate.
		mSView.Update(0, 0, 0, 0, 0, 0, 0);
		if( mTickHandler == null ) mTickHandler = new TickHandler();	// Thread スタート
		mTimeSpan = CTIME;
		mTickHandler.sleep(mTimeSpan);
		
		// Baseline for the first cycle-time measurement in the tick.
		mLastTime = System.currentTimeMillis();		// スレット開始時間保存
	}
	
	/**
	 * Redraws from the current settings with zero readings. It colors the calibration and settings
	 * buttons green once calibration and settings exist, and black otherwise.
	 */
	protected void Reset(){
		// 表示の初期化
		mSView.SetData(mSData);
		mSView.Update(0, 0, 0, 0, 0, 0, 0);
		if( mPCalibrated )
			((TextView)findViewById(R.id.btn_Cal)).setTextColor(Color.rgb(30, 225, 30));		// キャリブレーション済みになっているか
		else
			((TextView)findViewById(R.id.btn_Cal)).setTextColor(Color.BLACK);		// 未キャリブレーションになっているか
		if( mSData.mSetted )
			((TextView)findViewById(R.id.btn_setting)).setTextColor(Color.rgb(30, 225, 30));	// 設定値がセットされているか
		else
			((TextView)findViewById(R.id.btn_setting)).setTextColor(Color.BLACK);	// 未設定値になっているか
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		Log.d("MainActivity","onPause");
		// Only the sensor listeners stop here; GPS updates and the tick keep their state until
		// onDestroy.
		if( mAccelSensorManager != null ) mAccelSensorManager.unregisterListener(this);
		if( mGyroSensorManager != null ) mGyroSensorManager.unregisterListener(this);		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d("MainActivity","onDestroy");
		if( mAccelSensorManager != null ) {
			mAccelSensorManager.unregisterListener(this);
			mAccelSensorManager = null;
		}
		if( mGyroSensorManager != null ) {
			mGyroSensorManager.unregisterListener(this);
			mGyroSensorManager = null;
		}
		mSensorActivated = false;
		mMonitering = false;
		StopInstruments();
		// With the handler field null, the next pending tick runs once and schedules no further
		// ticks.
		mTickHandler = null;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * Asks before finishing; in mode 2 the button does nothing.
	 */
	public void OnClick_btnClose(View V) {
		if( mFuncMode != 2 ) {
			new AlertDialog.Builder(this)
				.setTitle(R.string.msgMessage)
				.setMessage(R.string.msgID8)
				.setCancelable(false)
				.setPositiveButton("YES", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// OK button pressed
						dialog.dismiss();
						finish();
					}
				})
				.setNegativeButton("NO", null)
				.show();
		}
	}
	
	/**
	 * Uses the first accelerometer and the first gyroscope that the system lists. A missing
	 * accelerometer only shows a message and leaves mSensorActivated false, which keeps
	 * calibration disabled. mGyroAble is copied into the settings so that StartInstruments can
	 * choose the inclination source.
	 */
	private void StartSensor(){	// センサ機能をアクティブに
		//Accelerometer Listener登録
		mAccelSensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
		
		mAccelList = mAccelSensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
		if(mAccelList.size() > 0){
			mAccelerometor = mAccelList.get(0);
			if( mAccelerometor!=null ) {
				mAccelSensorManager.registerListener(this, mAccelerometor,mACyleTime);
				mSensorActivated = true;
			}
		}else {
			new AlertDialog.Builder(this)
			.setMessage(R.string.msgID1)
			.setCancelable(false)
			.setPositiveButton("OK", new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog,int which){
					dialog.dismiss();
				}
			}).show();
		}
			// Gyroscope Listener登録
		mGyroSensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
		mGyroList = mGyroSensorManager.getSensorList(Sensor.TYPE_GYROSCOPE);
		mGyroAble = false;
		mSData.mGyroAble = false;
		if(mGyroList.size() > 0){
			mGyroscope = mGyroList.get(0);
			if( mGyroscope!=null ) {
				mGyroSensorManager.registerListener(this, mGyroscope,mQCyleTime);
				mGyroAble = true;
				mSData.mGyroAble = true;
			}else{
				new AlertDialog.Builder(this)
				.setMessage(R.string.msgID44)
				.setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog,int which){
						dialog.dismiss();
					}
				}).show();
			}
		}
		if( mTickHandler == null ) mTickHandler = new TickHandler();	// Thread スタート
		mTimeSpan = CTIME;
		// Starts the tick at the target period.
		mTickHandler.sleep(mTimeSpan);
		mLastTime = System.currentTimeMillis();		// スレット開始時間保存
	}
	
	/**
	 * Resolves mIncMode, then starts or stops GPS and the beep generator to match the settings.
	 * Example: mode 2 with angle display and a gyroscope becomes 1; without a gyroscope it becomes
	 * 3, which needs GPS; with no angle display it becomes 0. Returns false only for error 300,
	 * when the settings ask for GPS but it could not be started.
	 */
	private boolean StartInstruments(){		// 機能のアクチベーション
		int Ecode = 0;
		// Mode 2 is rewritten here, so later calls take the else branch with the resolved value.
		if( mSData.mIncMode == 2 )							// Gyroscope 使用
			if( mSData.mAngleShow ) {
				if( mGyroAble ) mSData.mIncMode = 1;
				else mSData.mIncMode = 3;
			} else{
				mSData.mIncMode = 0;
			}
		else															// 車速センサー使用
			if( mSData.mAngleShow && !mSData.mGyroAble ) mSData.mIncMode = 3;
		// GPS runs when the user asked for GPS speed or when inclination must come from the GPS
		// bearing; otherwise an active GPS is shut down.
		boolean need = false;
		if( mSData.mGpsUseMode ) need = true;
		if( mSData.mIncMode == 3 ) need = true;
		if( need ){
			if( !mGPSActivated ){
				if( SetGPS() ) mGPSActivated = true;
				else{
					if( mSData.mGpsUseMode ) Ecode = 300;
					else if( mSData.mIncMode == 3 )  Ecode = 20;
				}
			}
		}else{
			if( mGPSActivated ) ResetGPS();
		}
		if( mSView != null && mVersion > 1 ) mSView.SetSpeedInd(mGPSActivated);
		// The tone generator exists only while beeping is on, so OnBeep can test it for null.
		if( mTg == null && mSData.mBeep ) mTg = new ToneGenerator(AudioManager.STREAM_DTMF, ToneGenerator.MAX_VOLUME);
		else if( mTg != null && !mSData.mBeep ) {
			mTg.release();
			mTg = null;
		}
		int msgid = R.string.msgID1;
		switch(Ecode) {
		case 20:
			msgid = R.string.msgID14;
			break;
		case 300:
			msgid = R.string.msgID21;
			break;
		}
		boolean started;
		// Error 20 still counts as started and applies the inclination mode. Only codes of 90 and
		// above show a dialog, so among the codes set here only 300 does.
		if( Ecode <= 100 ) {
			mSView.SetIncMode(mSData.mIncMode);
			started = true;
		}else{
			started = false;
		}
		if( Ecode >= 90 ) {
			new AlertDialog.Builder(this)
				.setMessage(msgid)
				.setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog,int which){
						dialog.dismiss();
					}
				}).show();
		}
		return started;
	}
	
	private void StopSensor(){
		if( mGyroSensorManager != null ) mGyroSensorManager.unregisterListener(this);
		if( mAccelSensorManager != null ) mAccelSensorManager.unregisterListener(this);
	}
	
	/**
	 * Shutdown path used by onDestroy: releases the sensors, the beep generator and GPS.
	 */
	private void StopInstruments(){
		if( mGyroSensorManager != null ) mGyroSensorManager.unregisterListener(this);
		if( mAccelSensorManager != null ) mAccelSensorManager.unregisterListener(this);
		if( mTg != null ) {
			mTg.release();
			mTg = null;
		}
		ResetGPS();
	}
	
	/**
	 * Registers for GPS fixes unless a listener is already in place; in that case it reports true
	 * only while GPS is marked active. The best enabled provider for fine accuracy with speed (and
	 * bearing in mode 3) must have gps in its name; otherwise GPS stays off and the location
	 * manager is dropped.
	 */
	boolean SetGPS(){
		// GPS機能を有効化する。
		boolean GPSOn = false;
		if( mGpsListener != null )
		{
			if( mGPSActivated )
				GPSOn = true;
		}
		else
		{
			mLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
			mLatN = 0;
			mLonW = 0;
			mGpsSpeed = 0;
			
			
			String SProvider;
			
			// LocationManger のプロバイダを絞り込み
			Criteria criteria = new Criteria();
			criteria.setAccuracy(Criteria.ACCURACY_FINE);
			criteria.setSpeedRequired(true);
			criteria.setSpeedAccuracy(Criteria.ACCURACY_FINE);
			if( mSData.mIncMode == 3 ) {
				criteria.setBearingRequired(true);
				criteria.setBearingAccuracy(Criteria.ACCURACY_FINE);
			}

			SProvider = mLocationManager.getBestProvider(criteria, true);

			if( SProvider != null )
			{
				if( SProvider.indexOf("gps",0) != -1 ) {
					GPSOn = true;
				}else{
					mLocationManager = null;
					GPSOn = false;
				}
			}else{
				mLocationManager = null;
				GPSOn = false;
			}
			if( GPSOn == true )
			{
				mGpsListener = new LocationListener(){
					@Override
					public void onLocationChanged(Location location) {	// GPSに変化があった場合。	
						// Coordinates are snapped by DtoF, so jitter smaller than its step counts
						// as no movement.
						float N = DtoF(location.getLatitude());		//  緯度　北緯
						float W = DtoF(location.getLongitude());	//  経度　西経
						mGpsWaite = 0;
						// When the position is unchanged, only the speed is refreshed; below 5 the
						// GPS inclination is zeroed and the buttons are enabled again.
						if( (N-mLatN) == 0 && (W-mLonW) == 0 )
						{
							mGpsSpeed = location.getSpeed();
							if( mGpsSpeed < 5 ){
								mIncGps = 0 ;
								mSensor.SetGPSInc(mIncGps);
								if( !mButtonAble ) SetButtonAble(true);
							}else{
								if( mButtonAble ) SetButtonAble(false);
							}
						}else{
							mLatN = N;
							mLonW = W;
							float BdifBearing = mDifBearing;
							// Bearing change wrapped into -180..180: a move from 350 to 10 degrees
							// gives -340, which becomes +20.
							mDifBearing = location.getBearing() - mBearing;
							if( mDifBearing > 180 ) mDifBearing -= 360;
							if( mDifBearing < -180 ) mDifBearing += 360;
							// A sign flip against the previous change, as when the turn reverses,
							// counts as no turn.
							if( mDifBearing * BdifBearing < 0 ) mDifBearing = 0;
							mBearing = location.getBearing();
							float speed = mGpsSpeed;
							mGpsSpeed = location.getSpeed();
							long time = mGpsTime;
							mGpsTime = location.getTime();
							// Time between fixes in milliseconds, taken from the fix timestamps;
							// ResetGPS seeds mGpsTime with the clock, so the first span is
							// measured from the reset.
							mGpsSpan = mGpsTime - time; 
							if( mGpsSpeed < 5 ){
								mIncGps = 0 ;
								if( !mButtonAble ) SetButtonAble(true);
							}else{ 
								// Inclination in radians, from the turn amount, the sum of the
								// current and previous speeds, and the span; faster or sharper
								// turns give a larger angle. While moving, the settings and
								// calibration buttons are disabled.
								mIncGps = (float)Math.atan( Math.abs(mDifBearing) * (mGpsSpeed+speed) * 0.88987025 / mGpsSpan);
								if( mButtonAble ) SetButtonAble(false);
							}
							mSensor.SetGPSInc(mIncGps);
						}
						// Any fix ends the searching indicator.
						mSView.SetSerchingGPS(false);
				    }
					@Override
					public void onProviderEnabled(String provider) {
						// GPSが入った場合。
						mGPSActivated = true;
				    }
					@Override
					public void onProviderDisabled(String provider) {
						mSView.SetSerchingGPS(true);
				    }
					@Override
					public void onStatusChanged(String provider, int status, Bundle extras) {
						switch (status) {
				        case LocationProvider.AVAILABLE:
				        	break;
				        case LocationProvider.OUT_OF_SERVICE:
				        	mSView.SetSerchingGPS(true);
				        	mIncGps = 0 ;
				        	mSensor.SetGPSInc(mIncGps);
				        	break;
				        case LocationProvider.TEMPORARILY_UNAVAILABLE:
				        	mSView.SetSerchingGPS(true);
				        	break;
				        }
				    }};
				    
				// Requests fixes from GPS_PROVIDER itself, at most every 1000 ms and 5 m apart.
				mLocationManager.requestLocationUpdates(
						LocationManager.GPS_PROVIDER,
						1000,
						5,
						mGpsListener
					);
				mSView.SetSerchingGPS(true);
			}
		}
		return GPSOn;
	}
	
	/**
	 * Removes the listener so that the next SetGPS builds and registers a new one, then zeroes the
	 * GPS state.
	 */
	void ResetGPS(){
		// GPSを止めて再起動できるようにする。
		if( mLocationManager != null )
		{
			if( mGpsListener != null )
			{
				mLocationManager.removeUpdates(mGpsListener);
				mGpsListener = null;
			}
		}
		mSView.SetSerchingGPS(false);
		mLatN = 0;
		mLonW = 0;
		mBearing = 0;
		mIncGps = 0;
		mGpsSpeed = 0;
		mGpsTime = System.currentTimeMillis();
		mGPSActivated = false;
	}
	
	
	/**
	 * Allowed only in modes 0 and 1 with an active accelerometer; OK starts position calibration.
	 */
	public void OnClick_Cal(View V) {	// キャリブレーション中は動かないようにすること
		if( (mFuncMode == 0 || mFuncMode == 1) && mSensorActivated ) {
			if( mProgressDlg == null )
				mProgressDlg = new ProgressDialog(this);
			mProgressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgressDlg.setTitle(R.string.msgID4);
			new AlertDialog.Builder(this)
					.setTitle(R.string.msgCalibration)
					.setMessage(R.string.msgID11)
					.setCancelable(false)
					.setPositiveButton("O K", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							StartPosCalib();
							dialog.dismiss();
						}
					})
					.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// jump to the main output screen
							dialog.dismiss();
						}

					})
					.show();
		}
	}
	
	/**
	 * Mode 4 routes sensor events to PosCalibration, and the tick polls PosCaliblated each cycle.
	 * The spinner closes after 8 seconds whether or not calibration has finished.
	 */
	private void StartPosCalib(){
		SetFuncmode(4);
		mPCalibrated = false;
		mCalPos = 0;
		mSensor.StartPosCalibration();
		if( mProgressDlg == null )
			mProgressDlg = new ProgressDialog(this);
		mProgressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDlg.setTitle(R.string.msgID4);
		mProgressDlg.setCancelable(false);
		mProgressDlg.show();
		new Handler().postDelayed( new Runnable(){
			@Override
	        public void run(){
				mProgressDlg.dismiss();
	        }
	    },8000);
	}
	/**
	 * Once FSensor reports that calibration is done, copies its results into the settings, saves
	 * and applies them, and returns to monitoring with a toast and a beep. Returns false while
	 * calibration is still running, so the tick keeps polling.
	 */
	private boolean PosCaliblated(){
		boolean done = false;
		if( mSensor.IsCal() ) {
			done = true;
			mProgressDlg.dismiss();
			mSData.mRotation = mSensor.mRotation;
			mSData.mCos = mSensor.mcos;
			mSData.mSin = mSensor.msin;
			mSData.mAbsW = mSensor.mAbsW;
			mSData.mIniW = mSensor.mIniW;
			mSData.mGainW = mSensor.mGainW;
			mSData.SetPData(mPreference);		// キャリブレーション済みデータセーブ
			mSensor.SetCalData(mSData);		// 計測値への反映
			mPCalibrated = true;
			SetFuncmode(1);
			Toast.makeText(this,R.string.msgFin,1000000).show();	
			// ビープ出力
			final ToneGenerator tone = new ToneGenerator(AudioManager.STREAM_SYSTEM, ToneGenerator.MAX_VOLUME);
            tone.startTone(ToneGenerator.TONE_PROP_BEEP);
            // Released once the beep has played; releasing it at once cuts the beep off.
            new Handler().postDelayed(new Runnable(){
                @Override
                public void run(){
                    tone.release();
                }
            }, 500);

            // Finishing calibration without saved settings prompts the user to set them.
            if(!mSData.mSetted) {
				new AlertDialog.Builder(this)
						.setTitle(R.string.msgInformation)
						.setCancelable(false)
						.setMessage(R.string.msgID7)
						.setPositiveButton("OK", null).show();
			}
			Reset();
		}
		return done;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		//Sensorの精度が変化した時の処理
	}
	
	/**
	 * Events go to FSensor according to the mode; in mode 0 or any other value they are dropped.
	 */
	@Override
	public void onSensorChanged (final SensorEvent event) {	//測定変化時の処理
		switch( mFuncMode ) {
		case 1:
		case 2:
			// 監視モード
			mSensor.SensorChanged(event);
			break;
		case 4:	
			// キャリブレーションモード
			mSensor.PosCalibration(event);
			break;
		case 5:
			mSensor.Calibration(event,mCalPos);
			break;
		}
	}
	
	/**
	 * Only 0, 1 and 4 change the mode: 0 stops the tick's work, and 1 and 4 enable it. Any value
	 * clears the display.
	 */
	protected void SetFuncmode(int mode){
		switch(mode){
		case 0:
			mFuncMode = 0;
			mMonitering = false;
			break;
		case 1:
			mFuncMode = 1;
			mMonitering = true;
			break;
		case 4:
			mFuncMode = 4;
			mMonitering = true;
			break;
		}
		mSView.Update(0, 0, 0, 0, 0, 0);
	}
	
	/**
	 * Each tick, while monitoring, computes the lap time, counts ticks since the last GPS fix and
	 * draws the current mode. It then adjusts its own sleep toward CTIME and schedules the next
	 * tick.
	 */
	protected class TickHandler extends Handler {	// 全体タイマー
		@Override
		public void handleMessage( Message msg ){
			if( mMonitering == true ) {
				long time = System.currentTimeMillis();
				int laptime = 0;
				if( mLapCounting ) {
					// While a lap is running, shows the time since the lap started; for the first
					// 5000 ms after a counted lap it shows the last lap time instead.
					laptime= (int)(time - mLapPasstime);
					if(mLapCounted)
						if(laptime < 5000) laptime = mLLaptime;
	
				}
				if( mGPSActivated ){
					// Fires once after 50 ticks with no fix, about 3 s at the target period: speed
					// and GPS inclination are zeroed and the searching indicator is shown.
					if( mGpsWaite == 50 ) {
						mGpsSpeed = 0;
						mIncGps = 0 ;
						mSensor.SetGPSInc(mIncGps);
						mSView.SetSerchingGPS(true);
						if( !mButtonAble ) SetButtonAble(true);
					}
					// Keeps counting past 50, so the reset is not repeated until a fix sets the
					// count back to 0.
					mGpsWaite++;
				}
				switch(mFuncMode){
				case	0:	// 動作設定待機
					mSView.Update(0, 0, 0, 0, 0, 0);
					break;
				case	1:	// 傾斜角測定モード
				case	2:
					// Mode 1 passes 0 instead of the clock.
					if( mFuncMode == 1 ) time = 0;
					mSView.SetTraceLoad2( mSensor.mOrWRate[17] , mSensor.mMaxInc , mSensor.mState );
					// DEBUG adds state and inclination details; mTraceMode 1 picks which extras
					// are shown.
					if( DEBUG ){
						if( mSData.mTraceMode == 1 ) {
							mSView.Update(mSensor.mInc, mSensor.mOrt, mSensor.mGRate, mSensor.mWRate, mSensor.mWPos, (int)(mGpsSpeed*3.6f),time,laptime,mSensor.mState,mSensor.incno,mSensor.ortno,mSensor.mRGInc*57.3f);			
						}else{
							mSView.Update(mSensor.mInc, mSensor.mOrt, mSensor.mGRate, mSensor.mWRate, mSensor.mWPos, (int)(mGpsSpeed*3.6f),time,laptime,mSensor.mState,mSensor.mRGInc*57.3f,mIncGps*57.3f,(float)mSensor.mGxz);			
						}
					}else{
						mSView.Update(mSensor.mInc, mSensor.mOrt, mSensor.mGRate, mSensor.mWRate, mSensor.mWPos, (int)(mGpsSpeed*3.6f),time,laptime);			
					}
					OnBeep(mSView.mBeepRate);
					break; 
				case	4:// 傾斜角度センサし初期化モード
					if( PosCaliblated() ) SetFuncmode(1);
					// Draws calibration progress on every tick while FSensor calibrates.
					mSView.CalUpdate(mSensor.mOrt,mSensor.mGRate,mSensor.mWRate);
					break;
				}
			}
			// Measures the full cycle since the last tick. Example: a 95 ms cycle gives (65 - 95)
			// / 3 = -10, so the sleep shrinks by 10 ms; integer division means gaps under 3 ms
			// change nothing. Starting from 0, early results usually fall below 20 and are raised
			// to it; the sleep stays within 20..500 ms.
			mCycleTime = (int)(System.currentTimeMillis() - mLastTime) ;
			mLastTime = System.currentTimeMillis();		// 次スレット開始時間保存
			mSleepTime += (CTIME - mCycleTime)/3;
			if( mSleepTime < 20 ) {
				mSleepTime = 20;
				Log.d("MainActivity", "SleepTime =< 20");
			}
			if( mSleepTime > 500 ) {
				mSleepTime = 500;
				Log.d("MainActivity", "SleepTime > 500");
			}
			if( mTickHandler != null ) mTickHandler.sleep(mSleepTime);		// Cycle Timer
		}
		/**
		 * Drops any queued tick before queuing the new one, so at most one tick is pending.
		 */
		public void sleep(long delayMills){
			removeMessages(0);
			sendMessageDelayed(obtainMessage(0),delayMills);
		}
	};
	
	/**
	 * Beeps at most once per 500 - 50 × level ms: level 4 allows a beep every 300 ms, and level 10
	 * or more lets each tick beep. Uses the tick's mLastTime as the clock.
	 */
	void OnBeep(int level){
		if( mSData.mBeep ) { 
			if( level > 0 && mTg!= null ) {
				if( mLastTime - mLastBeepT > 500 - level * 50 ){ 
					mTg.startTone(ToneGenerator.TONE_DTMF_6,50);
					mLastBeepT = mLastTime;
				}
			}
		}
	}

	/**
	 * Pauses the tick's work and hands the settings to SettingMenu; onActivityResult resumes it.
	 */
	public void OnClick_Settings(View V){
		if( mFuncMode == 0 || mFuncMode == 1 ) {
			mMonitering = false;
			Intent intent = new Intent(this,SettingMenu.class);
			intent.putExtra("putSettingData",mSData);
			startActivityForResult(intent,1);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode,resultCode,data);
		if( requestCode == 1 ) {
			if( (resultCode&8) == 8 ) {		// 設定済みか
				mSData = (GFSettingData)data.getSerializableExtra("rtnSettingData");
				mSData.mSetted = true;
				mSData.SetPData(mPreference); 
				mSensor.SetSettingData(mSData,true);	
			}
			if( (resultCode&2) == 2 )		// ビープ
				mSData.mBeep = true;
			else
				mSData.mBeep = false;
			if( (resultCode&1) == 1 )		// GPS　使用
				mSData.mGpsUseMode = true;
			else
				mSData.mGpsUseMode = false;
			if( (resultCode&0x2000) == 0x2000 ) {	// デバッグモード
				// mMode is replaced, not combined, so bits outside these are cleared.
				mSData.mMode = 0x2000;
				DEBUG = true;
				SENSOR = true;
			}
			else
				if( (resultCode&0x1000) == 0x1000 ) {	// デバッグモード
					mSData.mMode = 0x1000;
					DEBUG = true;
					SENSOR = false;
				}else{
					mSData.mMode = 0;
					DEBUG = false;
					SENSOR = false;
				}
			if( (resultCode&0x100) == 0x100 ) {	// ラップ計測モード
				mSData.mMode += 0x100;
			}
			mSData.SetPData(mPreference); 
			// Applies the new flags by starting or stopping GPS and the beep generator before
			// redrawing.
			StartInstruments();
			Reset();
		}
		// Resumes the tick's work for any request code.
		mMonitering = true;
	}
	
	/**
	 * Scales by 7340031, truncates toward zero and scales back, snapping a coordinate to a fixed
	 * step so that tiny changes compare equal.
	 */
	public float DtoF(double data) {
		return (int)(data*7340031)/7340031.0f;
	}

	private void SetButtonAble(boolean able){
		if( able == true ){
			((TextView)findViewById(R.id.btn_setting)).setEnabled(true);	// システム設定ボタン
			((TextView)findViewById(R.id.btn_Cal)).setEnabled(true);		// キャリブレーションボタン
			mButtonAble = true;
		}else{
			((TextView)findViewById(R.id.btn_setting)).setEnabled(false);	// システム設定ボタン
			((TextView)findViewById(R.id.btn_Cal)).setEnabled(false);		// キャリブレーションボタン
			mButtonAble = false;
		}
	}
}
