package com.zendario.tractionmoniter;

import android.content.SharedPreferences;

import java.io.Serializable;

/**
 * 設定データ: the settings and the mounting calibration, handed between the screens as an intent
 * extra and kept in the preferences.
 */
public class GFSettingData implements Serializable {
	private static final long serialVersionUID = 1L;

	int mMode = 0;					// 0x100 ラップ計測, 0x1000 デバッグ, 0x2000 デバッグ(センサ)
	boolean mSetted = false;		// 設定済み
	boolean mGyroAble = false;		// ジャイロスコープあり (StartSensor が判定)
	int mIncMode = 2;				// 0:角度なし 1:ジャイロ 2:自動 3:加速度とGPS
	boolean mAngleShow = true;		// 角度表示
	boolean mGpsUseMode = false;	// GPS 速度表示
	boolean mBeep = true;			// ビープ
	int mTraceMode = 0;				// 軌跡モード 0:なし 1:最大値保持
	boolean mAlmUpAccel = false;	// 垂直でもアラーム
	boolean mTowHMode = false;		// 前後輪の荷重配分
	int mSensitive = 5;				// 角度の平均化 (1..9)
	int mSensitive2 = 5;			// 角度の追従性 (1..9)
	int mMinGRate = 3;				// 表示開始 G (1/10 G)
	int mGRange = 10;				// 上限 G (1/10 G)
	// シークバーの最小値と幅
	int mIni1 = 1, mRange1 = 8;
	int mIni2 = 1, mRange2 = 8;
	int mIni3 = 6, mRange3 = 9;
	// ポジションキャリブレーション結果
	boolean mRotation = true;
	float mCos = 1, mSin = 0;
	float mAbsW = 9.80665f;
	float mIniW = 0;
	float mGainW = 1;
	// ファインキャリブレーション (X,Y,Z)
	float[] mIni = {0, 0, 0};
	float[] mGain = {1, 1, 1};
	// 車体寸法 (mm): ホイールベース、重心高さ、前輪からの重心位置、前後タイヤ幅
	int mHbase = 1400, mCentH = 600, mCentL = 700;
	int mFtsize = 120, mRtsize = 180;

	public void GetPData(SharedPreferences pref) {
		mMode = pref.getInt("mMode", mMode);
		mSetted = pref.getBoolean("mSetted", mSetted);
		mIncMode = pref.getInt("mIncMode", mIncMode);
		mAngleShow = pref.getBoolean("mAngleShow", mAngleShow);
		mGpsUseMode = pref.getBoolean("mGpsUseMode", mGpsUseMode);
		mBeep = pref.getBoolean("mBeep", mBeep);
		mTraceMode = pref.getInt("mTraceMode", mTraceMode);
		mAlmUpAccel = pref.getBoolean("mAlmUpAccel", mAlmUpAccel);
		mSensitive = pref.getInt("mSensitive", mSensitive);
		mSensitive2 = pref.getInt("mSensitive2", mSensitive2);
		mMinGRate = pref.getInt("mMinGRate", mMinGRate);
		mGRange = pref.getInt("mGRange", mGRange);
		mRotation = pref.getBoolean("mRotation", mRotation);
		mCos = pref.getFloat("mCos", mCos);
		mSin = pref.getFloat("mSin", mSin);
		mAbsW = pref.getFloat("mAbsW", mAbsW);
		mIniW = pref.getFloat("mIniW", mIniW);
		mGainW = pref.getFloat("mGainW", mGainW);
	}

	public void SetPData(SharedPreferences pref) {
		pref.edit()
				.putInt("mMode", mMode)
				.putBoolean("mSetted", mSetted)
				.putInt("mIncMode", mIncMode)
				.putBoolean("mAngleShow", mAngleShow)
				.putBoolean("mGpsUseMode", mGpsUseMode)
				.putBoolean("mBeep", mBeep)
				.putInt("mTraceMode", mTraceMode)
				.putBoolean("mAlmUpAccel", mAlmUpAccel)
				.putInt("mSensitive", mSensitive)
				.putInt("mSensitive2", mSensitive2)
				.putInt("mMinGRate", mMinGRate)
				.putInt("mGRange", mGRange)
				.putBoolean("mRotation", mRotation)
				.putFloat("mCos", mCos)
				.putFloat("mSin", mSin)
				.putFloat("mAbsW", mAbsW)
				.putFloat("mIniW", mIniW)
				.putFloat("mGainW", mGainW)
				.apply();
	}
}
