/*
 * Turns Android gyroscope and accelerometer events, or replayed samples, into smoothed tilt,
 * direction and load values, and runs two accelerometer calibration routines. Live samples are
 * remapped according to mRotation, corrected by per-axis gain and offset, and rotated in the Y-Z
 * plane by mcos/msin. Gyroscope samples go to GetInc, but only when mIncMode is 1, and it updates
 * the tilt mInc. Accelerometer samples then go to GetAcLoad, which reads mInc, so the gyroscope
 * step must come first in each cycle; in trace mode it also drives a four-state machine that
 * records peak load per slot in mOrWRate. SetSettingData must run first, because SetCycleTime
 * derives the filter lengths and step limits that both paths use.
 */
package com.zendario.tractionmoniter;

import android.hardware.Sensor;
import android.hardware.SensorEvent;

//Sensor

public class FSensor {
    /**
     * Gyroscope axes after remapping by mRotation but before the mounting rotation; SensorChanged
     * rewrites all three on each gyroscope event.
     */
    public float[] Qv = new float[3];
    /**
     * Rotated angular rate that GetInc pushes into its ring buffers; SetPlayData writes it
     * directly with no remapping or rotation.
     */
    public double[] mQ = new double[3];
    /**
     * Ring-buffer averages of mQ computed by GetInc, from which the tilt estimate is derived;
     * index 2 is also copied to mQZ.
     */
    public double[] mQv = new double[3];
    /**
     * Accelerometer reading after gain, offset and axis remapping, before rotation by mcos/msin.
     */
    public float[] Av = new float[3];
    /**
     * Rotated acceleration fed to GetAcLoad; PosCalibration also overwrites indices 1 and 2 with
     * the rotated calibration mean.
     */
    public double[] mA = new double[3];
    /**
     * Average of the first mASensitive buffered mA samples, the basis for every value GetAcLoad
     * derives.
     */
    private double[] mAb = new double[3];
    /**
     * Remapped accelerometer sample used only inside PosCalibration.
     */
    public float[] Gv = new float[3];
    /**
     * Averaged acceleration after optional tilt compensation, from which GetAcLoad takes direction
     * and magnitudes; PosCalibration writes the unaveraged sample here instead.
     */
    public double[] mG = new double[3];
    private double[] mGb = new double[3];

    /**
     * Ring buffers of 50 slots; GetAcLoad and GetInc fill and average only the first mASensitive
     * or mQSensitive slots, which SetCycleTime caps at 40, while Calibration cycles through and
     * averages all 50.
     */
    private float mGXBuf[] = new float[50];  //加速度バッファ
    private float mGYBuf[] = new float[50];  //加速度バッファ
    private float mGZBuf[] = new float[50];  //加速度バッファ
    private float mOXBuf[] = new float[50];  //角速度バッファ
    private float mOYBuf[] = new float[50];  //角速度バッファ
    private float mOZBuf[] = new float[50];  //角速度バッファ
    private float mIncBuf[] = new float[50]; //角度のバッファ

    /**
     * Indexed by calibration step; Calibration treats a true entry as that step finished, and slot
     * 18 also marks a cancelled or skipped step.
     */
    public boolean mCalOrt[] = new boolean[20]; //キャリブレーション時方向完了
    /**
     * Layout written by Calibration: 0..5 hold opposing readings per axis for the gains (X 0/1, Y
     * 2/3, Z 4/5), while 6..9, 10..13 and 14..17 hold four readings each for the X, Y and Z
     * offsets.
     */
    private double mCalibData[] = new double[18]; //キャリブレーション時データ

    float mQZ;
    long mIncTime;
    long mSpanA;
    long mLastTime;
    long mLastTimeA, mStTime;

    /**
     * SetSettingData sets 20/25 in monitor mode and 50 otherwise; SensorChanged and SetPlayData
     * later overwrite mTSpanQ with the measured gap, which GetInc divides by 1e9 as nanoseconds.
     */
    int mTSpanA = 20; //加速度サイクルタイム
    int mTSpanQ = 25; //ジャイロのサイクルタイム

    /**
     * Peak mWRate per trace slot: 0..15 are indexed by direction or tilt number, and 17 keeps the
     * overall peak while recording.
     */
    float mOrWRate[] = new float[18];
    /**
     * Running peak for slot 6, or slot 0 in tilt mode, kept outside state 3 and cleared once the
     * slot number drops to -1.
     */
    float mOrBWRate = 0;
    private boolean mAngleShow = false;

    private int mIncMode = 0;
    private boolean mTowHMode = false;
    private int mTraceMode;  //軌跡モード０：なし、１：傾斜逆算

    /**
     * Applied to raw accelerometer axes as value*gain+offset before remapping; SetFineCalData
     * derives them and ResetFineCal restores 1 and 0.
     */
    public float mGainX = 1, mIniX = 0;
    public float mGainY = 1, mIniY = 0;
    public float mGainZ = 1, mIniZ = 0;
    public boolean mRotation = true;
    /**
     * Reference magnitude that mGxz must exceed before mRGInc becomes nonzero; PosCalibration
     * measures it, and 9.81 is used when no calibration is loaded.
     */
    float mAbsW = 9.80665f;
    float mGainW = 1;
    float mIniW = 0;
    /**
     * Previous GetInc output; each new estimate may move at most mIncLimitQ away from it.
     */
    public float mBInc = 0;
    public float mRInc = 0;
    public double mBIncZ = 0;

    public double mRIncZ = 0;
    float mOrt = 0;
    float mGRate = 0;
    float mBGRate = 0;

    float mWRate = 0;
    public double mGxz = 0;
    public double mBGxz = 0;

    /**
     * Set to 3 when the tow-height correction is off, a value outside the [-1, 1] range that the
     * correction produces.
     */
    float mWPos = 3;
    float mBWrate = 0;

    private int mQBufNo = 0;
    private int mABufNo = 0;

    private float mFRrate = 1;
    private float mGyF = 3, mGyR = 3;

    /**
     * Cosine and sine of the mounting angle; every live sample's Y and Z are rotated by them, and
     * 1/0 leaves samples unrotated.
     */
    float mcos = 1, msin = 0;

    /**
     * Minimum load in g; below it ortno becomes -1 and small lateral loads count as upright.
     */
    private float mMinG = 0.3f;
    private int mAlmGRange = 0;

    private int mSensitive = 5;
    private int mSensitive2 = 5;
    private int mSensitive3 = 5;
    private int mSensitive4 = 5;
    private int mQSensitive = 18; //持続性フィルター（Q）
    private int mASensitive = 18; //持続性フィルター（A）
    private double mDivQSensitive = 1.0 / 18.0;
    private double mDivASensitive = 1.0 / 18.0;
    private float mIncLimitA = 0.5f; //（重力Gフィルタ）
    private float mIncLimitQ = 0.025f; //（ジャイロ）

    /**
     * Tilt read by GetAcLoad, written by GetInc in mode 1 and from mRGInc or the GPS value in mode
     * 3.
     */
    float mInc = 0;

    float mIncZ = 0;
    float mPeakInc = 0;

    /**
     * Direction sector 0..7 taken from mOrt, or -1 when load is below mMinG; recomputed only in
     * trace mode.
     */
    int ortno;
    int incno;

    //値配列の初期化
    public FSensor() {
        // The constructor clears the value arrays and leaves both flags false, so GetAcLoad skips
        // the tow-height correction until SetSettingData runs.
        for (int i = 0; i < 3; i++) {
            Qv[i] = 0;
            Gv[i] = 0;
            mA[i] = 0;
            mAb[i] = 0;
            mG[i] = 0;
            mGb[i] = 0;
            mQ[i] = 0;
            mQv[i] = 0;
        }

        mCalDataSetted = false;
        mDimSetted = false;
    }

    float mIncGPS;
    float mBIncGPS;

    /**
     * Accepts a stored rotation only when mCos is not exactly 1 and cos²+sin² lies within 1e-4 of
     * 1; 0.8 and 0.6 give 1.0 and pass, while cos 1 is rejected outright.
     */
    public boolean CheckCalData(GFSettingData SData)
    {
        boolean ret = false;

        if(SData.mCos != 1.0f )
        {
            float diff = (SData.mCos * SData.mCos + SData.mSin * SData.mSin);
            if( 0.9999 < diff && diff < 1.0001 )
            {
                ret = true;
            }
        }

        return ret;

    }

    /**
     * True when any of the three stored offsets is nonzero.
     */
    public boolean CheckSCalData(GFSettingData SData)
    {
        return ( SData.mIni[0] !=0 || SData.mIni[1] !=0 || SData.mIni[2] !=0);
    }

    //データセット
    public boolean SetCalData( GFSettingData SData)
    {
        // Clears the displayed direction and load, then copies rotation and gravity data only when
        // the settings are marked set and pass CheckCalData; a failing set falls back to no
        // rotation and 9.81, and an unset one leaves the rotation untouched and returns false.
        boolean ret = false;
        mOrt = 0;
        mGRate = 0;
        mWRate = 0;
        mBWrate = 0;

        if( SData.mSetted )
        {
            if( CheckCalData(SData))
            {
                mRotation = SData.mRotation;
                mcos = SData.mCos;
                msin = SData.mSin;
                mAbsW = SData.mAbsW;
                mIniW = SData.mIniW;
                mGainW = SData.mGainW;
                mCalDataSetted = true;
            }
            else
            {
                mcos = 1.0f;
                msin = 0;
                mAbsW = 9.81f;
                mCalDataSetted = false;
            }

            ret = mCalDataSetted;
        }

        return ret;
    }

    /**
     * Restores the same unrotated defaults that SetCalData uses as its fallback.
     */
    public void ResetCal()
    {
        mcos = 1.0f;
        msin = 0;
        mAbsW = 9.81f;
        mCalDataSetted = false;
    }

    public void ResetFineCal()
    {
        mGainX = 1.0f;   mIniX = 0;
        mGainY = 1.0f;   mIniY = 0;
        mGainZ = 1.0f;   mIniZ = 0;
        return;
    }

    public boolean IsCal(){return mCalDataSetted;}

    //データセット
    public void SetSettingData(GFSettingData SData, double absw, int TSpan, boolean monitor )
    {
        // Delegates to the two-argument overload, then recomputes the cycle-dependent limits once
        // more.
        SetSettingData(SData, monitor);
        SetCycleTime();
    }

    /**
     * Loads thresholds, dimensions and gains, picks cycle times by monitor mode and derives filter
     * lengths; setting mDimSetted here is what enables the dimension-based correction in
     * GetAcLoad.
     */
    public boolean SetSettingData(GFSettingData SData, boolean monitor )
    {
        mOrt = 0;
        mGRate = 0;
        mWRate = 0;
        mBWrate = 0;

        // Converted to g so it can be compared with mWRate after GetAcLoad divides by 9.80665.
        mMinG = SData.mMinGRate / 9.80665f;
        mAlmGRange = SData.mGRange;

        mRotation = SData.mRotation;

        mSensitive = SData.mSensitive;
        mSensitive2 = SData.mSensitive2;

        //寸法設定
        mHbase = SData.mHbase;
        mCentH = SData.mCentH;
        mCentL = SData.mCentL;
        // Rear-to-front size ratio; GetAcLoad divides the rear load estimate by it.
        mFRrate = (float)SData.mRtsize/ (float)SData.mFtsize;

        mTowHMode = SData.mTowHMode;
        mAngleShow = SData.mAngleShow;
        mIncMode = SData.mIncMode;

        mTraceMode = SData.mTraceMode;

        // Lever ratios for the tow-height correction: Hbase 1.0, CentL 0.4 and CentH 0.5 give 0.8
        // for the front and 1.2 for the rear.
        mGyF = (float)(mCentL / mCentH);
        mGyR = (float)((mHbase - mCentL) / mCentH);

        mGainX = SData.mGain[0];        mIniX = SData.mIni[0];
        mGainY = SData.mGain[1];        mIniY = SData.mIni[1];
        mGainZ = SData.mGain[2];        mIniZ = SData.mIni[2];

        if (monitor == true) {
            mTSpanA = 20;
            mTSpanQ = 25;
        } else {
            mTSpanA = 50;
            mTSpanQ = 50;
        }

        // Must follow the assignments above, because SetCycleTime reads the sensitivities,
        // mIncMode and cycle times; it also resets the trace state.
        SetCycleTime();

        // Cascaded tests, so the last threshold met wins: range 11 gives 0.193925, 13 gives
        // 0.213318, and below 6 the previous mDivDig stays, initially 0.
        if (mAlmGRange >= 6) mDivDig = 0.116355f;
        if (mAlmGRange >= 7) mDivDig = 0.135748f;
        if (mAlmGRange >= 8) mDivDig = 0.15514f;
        if (mAlmGRange >= 9) mDivDig = 0.174533f;
        if (mAlmGRange >= 10) mDivDig = 0.193925f;
        if (mAlmGRange >= 12) mDivDig = 0.213318f;
        if (mAlmGRange > 14) mDivDig = 0.232711f;

        // Half step, subtracted from mInc before dividing by mDivDig when GetAcLoad numbers the
        // tilt slot.
        mDivDig2 = mDivDig / 2.0f;

        mDimSetted = true;

        return mDimSetted;
    }

//変数

    float mDivDig, mDivDig2;

    /**
     * Vehicle dimensions copied by SetSettingData, which derives mGyF and mGyR from them.
     */
    private double mHbase;

    private double mCentH, mCentL;

    public int mCalStep;

    public float mIncXZ;
    public float mRGInc;
    public float mBGInc;

    /**
     * Scratch sums that GetInc, GetAcLoad and Calibration reset on every call, while
     * PosCalibration keeps them as running totals across calls.
     */
    private double sumOX, sumOY, sumOZ, sumOW;
    /**
     * Event count within a calibration run, and the number of samples in the current running sums.
     */
    private int mCount, mRCount;

    /**
     * Trace state: 0 reset, 1 waiting, 2 recording, 3 finished dead zone.
     */
    int mState;

    private boolean mCalDataSetted;
    private boolean mDimSetted;

    //サイクルタイムのセット
    private void SetCycleTime() {
        // mSensitive 5 and mTSpanQ 25 give (1024-500)/25 = 20.96, truncated to 20, so
        // mDivQSensitive is 0.05; the cap of 40 keeps indices inside the 50-slot buffers.
        mQSensitive = (int) ((1024.0f - mSensitive * 100.0f) / mTSpanQ); //設定下限は２対応
        if (mQSensitive > 40) {
            mQSensitive = 40;
        }
        mDivQSensitive = 1.0 / mQSensitive;

        // Largest gyro tilt step per sample: mSensitive2 5 and mTSpanQ 25 give (0.01+0.01)*25/20 =
        // 0.025, which mode 3 scales to 0.0075.
        mIncLimitQ = (0.01f + 0.002f * mSensitive2) * mTSpanQ / 20.0f;
        if (mIncLimitQ > 0.06f) {
            mIncLimitQ = 0.06f;
        }  //設定値横倒しを防ぐ
        if (mIncMode == 3) {
            mIncLimitQ *= 0.3f;
        }

        // With mSensitive3 at its initial 5 and mTSpanA 20, (1024-500)/20 = 26.2 gives a 26-sample
        // average.
        mASensitive = (int) ((1024.0f - mSensitive3 * 100.0f) / mTSpanA);
        if (mASensitive > 40) {
            mASensitive = 40;
        }
        mDivASensitive = 1.0 / mASensitive;

        // mSensitive4 5 and mTSpanA 20 give 0.1625+0.1875 = 0.35 m/s², the largest change per
        // sample allowed for mGxz and mGRate.
        mIncLimitA = (0.1625f + 0.0375f * mSensitive4) * mTSpanA / 20.0f;
        if (mIncLimitA > 0.6f) {
            mIncLimitA = 0.6f;
        }  //設定値横倒しを防ぐ


        /// 角度関連初期化
        mOrt = 0;
        mGRate = 0;
        mWRate = 0;
        mBWrate = 0;
        // State 0 makes the next trace-mode GetAcLoad clear all peaks before waiting.
        mState = 0;
        mMaxInc = 0;
        mOrWRate[0] = 0;
        mOrWRate[1] = 0;
        mOrWRate[2] = 0;
        mOrWRate[3] = 0;
        mOrWRate[4] = 0;
        mOrWRate[5] = 0;
        mOrWRate[6] = 0;
        mOrWRate[7] = 0;
        mOrWRate[8] = 0;
        mOrWRate[9] = 0;
        mOrWRate[10] = 0;
        mOrWRate[11] = 0;
        mOrWRate[12] = 0;
        mOrWRate[13] = 0;
        mOrWRate[14] = 0;
        mOrWRate[15] = 0;
    }

    /**
     * Replays a recorded sample through GetInc and GetAcLoad without remapping, gain or rotation;
     * pasttime is multiplied by 1,000,000 so that millisecond playback times match the nanosecond
     * gaps the trace state machine tests.
     */
    public boolean SetPlayData(float qx, float qy, float qz, float ax, float ay, float az, int pasttime, int timespan)
    {
        mTSpanQ = timespan;
        mLastTimeA = (pasttime * 1000000L);

        //角速度をセット
        mQ[0] = qx;
        mQ[1] = qy;
        mQ[2] = qz;
        if (mIncMode == 1) GetInc(); //車体傾斜角の算出（センサの単位は ラジアン）

        //加速度をセット
        mA[0] = ax;
        mA[1] = ay;
        mA[2] = az;
        GetAcLoad();
        return true;
    }

    //データ更新
    public void SensorChanged(SensorEvent event) {
        //ジャイロ

        if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE)
        {
            // Two mountings: with mRotation false, the device's Z reading takes the Y slot and its
            // negated Y reading takes the Z slot.
            if (mRotation) {
                Qv[0] = event.values[0];
                Qv[1] = -event.values[1];
                Qv[2] = -event.values[2];
            } else {
                Qv[0] = event.values[0];
                Qv[1] = event.values[2];
                Qv[2] = -event.values[1];
            }

            //サイクルタイムの更新
            mTSpanQ = (int) (event.timestamp - mLastTime);
            mLastTime = event.timestamp;

            //角速度をセット（手前＝+X、右＝+Y,下＝+Z）
            mQ[0] = Qv[0];
            // Rotation about X by the mounting angle; with mcos 1 and msin 0 the values pass
            // through unchanged.
            mQ[1] = mcos * Qv[1] - msin * Qv[2];
            mQ[2] = msin * Qv[1] + mcos * Qv[2];
            if (mIncMode == 1) GetInc(); //車体傾斜角の算出（センサの単位は ラジアン）
        }
        //加速度

        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            if (mRotation) {
                // Gain and offset are applied per raw axis before remapping, so on the alternate
                // mounting the Y slot carries Z's gain and offset.
                Av[0] = event.values[0]* mGainX +mIniX;
                Av[1] = -(event.values[1]* mGainY +mIniY);
                Av[2] = -(event.values[2]* mGainZ +mIniZ);
            } else {
              Av[0] = event.values[0]* mGainX +mIniX;
              Av[1] = event.values[2]* mGainZ +mIniZ;
              Av[2] = -(event.values[1]* mGainY +mIniY);
            }

            //サイクルタイムの更新
            mSpanA = event.timestamp - mLastTimeA;
            // mLastTimeA is the clock against which the trace state machine measures its stored
            // times.
            mLastTimeA = event.timestamp;

            //加速度センサをバイアスと重力加速度に分離(手前―奥が+Y, 右左が+X, 上下が+Z)
            //二次元を計算(+X, +Z軸)
            mA[0] = Av[0];
            mA[1] = mcos * Av[1] - msin * Av[2];
            mA[2] = msin * Av[1] + mcos * Av[2];

            GetAcLoad();
        }

    }

    /**
     * Largest average tilt since the last reset; GetInc keeps the value of largest magnitude,
     * while mode 3 keeps the largest signed value.
     */
    float mMaxInc;

    //傾斜角算出
    private void GetInc() {
        // Writes at mQBufNo and wraps at mQSensitive; mIncBuf stores the previous estimate, so
        // sumInc averages recent outputs rather than rates.
        mOXBuf[mQBufNo] = (float) mQ[0];
        mOYBuf[mQBufNo] = (float) mQ[1];
        mOZBuf[mQBufNo] = (float) mQ[2];
        mIncBuf[mQBufNo] = mBInc;
        mQBufNo++;
        if (mQSensitive <= mQBufNo) mQBufNo = 0;

        //バッファの平均で判定
        sumOX = 0;
        sumOY = 0;
        sumOZ = 0;
        float sumInc = 0;
        // Sums every slot up to mQSensitive, including ones not yet refilled since the last length
        // change.
        for (int i = 0; i < mQSensitive; i++) {
            sumOX += mOXBuf[i];
            sumOY += mOYBuf[i];
            sumOZ += mOZBuf[i];
            sumInc += mIncBuf[i];

        }
        mQv[0] = sumOX * mDivQSensitive;
        mQv[1] = sumOY * mDivQSensitive;
        mQv[2] = sumOZ * mDivQSensitive;
        mQZ = (float) mQv[2];

        sumInc = (float) (sumInc * mDivQSensitive);

        //最大値の取得
        if (Math.abs(sumInc) > Math.abs(mMaxInc)) mMaxInc = sumInc;

        // Integrated change from the Y rate: mQv[1] = 0.5 rad/s over 20,000,000 ns gives -0.01.
        float difY = (float) (-mQv[1] * (mTSpanQ / 1000000000.0));
        float IncY = mBInc + difY;

        // Qyz takes its sign from Z: X 0.1, Y 0 and Z 0.2 give Qyz 0.2 and IncXZ = atan(0.5) ≈
        // 0.464.
        float Qyz = (float) Math.sqrt(mQv[1] * mQv[1] + mQv[2] * mQv[2]);
        if( mQv[2] < 0.0 ) Qyz = -Qyz;
        float IncXZ = (float) Math.atan(mQv[0]/Qyz);

        float dif = IncXZ - mBInc;  //基本はこれ

        //条件は要調整
        mIncXZ = IncXZ;
        // Below 0.03 on Z the estimate returns to 0; otherwise the integrated value wins when Y is
        // strong and the two estimates disagree in direction, the atan value wins when Z is
        // strong, and weaker rates fall through to the trend comparison.
        if (Math.abs(mQv[2]) < 0.03)
        {
            mRInc = 0;
        }
        else {

            if (Math.abs(mQv[1]) > 0.04 && difY * dif < 0.0f )
            {
                mRInc = IncY;
            }
            else if( Math.abs(mQv[2]) > 0.1 )
            {
                mRInc = IncXZ;
            }
            else if (Math.abs(mQv[1]) > 0.04 )
            {
                mRInc = IncY;
            }
            else if ((dif <= 0.0f && difY <= 0.0f) || (dif >= 0.0f && difY >= 0.0f))
            {
                // With both estimates moving the same way, difY 0.01 and dif 0.02 give 0.015,
                // which is less than 0.02, so IncY is used.
                if (1.5 * Math.abs(difY) > Math.abs(dif))
                {
                    mRInc = IncXZ;
                }
                else
                {
                    mRInc = IncY;
                }
            }
            else
            {
                mRInc = IncY;
            }

            // Slew limit: mBInc 0, a candidate of 0.464 and mIncLimitQ 0.025 give mRInc 0.025, so
            // large jumps take several samples.
            if (Math.abs(mRInc - mBInc) > mIncLimitQ) {
                if (mRInc - mBInc > 0) mRInc = mBInc + mIncLimitQ;
                else mRInc = mBInc - mIncLimitQ;
            }
        }

        mBInc = mRInc;
        mInc = mRInc;

    }

    public void SetGPSInc(float gpsinc)
    {
        // Keeps the previous GPS value and stores only the magnitude of the new one.
        mBIncGPS = mIncGPS;
        mIncGPS = Math.abs(gpsinc);
    }

    /**
     * Converts the nanosecond gap to whole milliseconds.
     */
    int GetTSpan(){
        return (int) (mTSpanQ / 1000000.0f);
    }

    //重力加速度の抽出
    private void GetAcLoad(){
        //バフバッファに保存
        mGXBuf[mABufNo] = (float) mA[0];
        mGYBuf[mABufNo] = (float) mA[1];
        mGZBuf[mABufNo] = (float) mA[2];
        mABufNo++;
        if (mASensitive <= mABufNo) mABufNo = 0;
        mGxz = 0;

        //バッファの平均で判定
        sumOX = 0;
        sumOY = 0;
        sumOZ = 0;
        for (int i = 0; i < mASensitive; i++) {
            sumOX += mGXBuf[i];
            sumOY += mGYBuf[i];
            sumOZ += mGZBuf[i];
        }
        mAb[0] = sumOX * mDivASensitive;
        mAb[1] = sumOY * mDivASensitive;
        mAb[2] = sumOZ * mDivASensitive;

        //バイアスを差し引き(手上が+X、進行右が+Y, 垂直上方が+Z)
        //加速度から車体角度を引く
        if (mIncMode == 1) {
            // In tilt mode, rotates X-Z by -mInc so the result is measured relative to level
            // rather than to the body.
            double gx2 = Math.cos(-mInc);
            double gy2 = Math.sin(-mInc);
            mG[0] = mAb[0] * gx2 + mAb[2] * gy2;
            mG[1] = mAb[1];
            mG[2] = -mAb[0] * gy2 + mAb[2] * gx2;
        } else {
            mG[0] = mAb[0];
            mG[1] = mAb[1];
            mG[2] = mAb[2];
        }

        // Magnitude of X-Z, positive when averaged Z is negative, plus mIniW; X 0, Z -9.8 and
        // mIniW 0.00665 give 9.80665.
        if (mAb[2] < 0) mGxz = Math.sqrt(mAb[0] * mAb[0] + mAb[2] * mAb[2]) + mIniW;
        else mGxz = -Math.sqrt(mAb[0] * mAb[0] + mAb[2] * mAb[2]) + mIniW;

        // mBGxz and mBGRate stay in m/s² because they are stored before the later division by
        // 9.80665.
        if(mGxz > mBGxz + mIncLimitA) mGxz = mBGxz + mIncLimitA;
        if(mGxz < mBGxz - mIncLimitA) mGxz = mBGxz - mIncLimitA;
        mBGxz = mGxz;

        //前後垂直方向＞左右方向であれば（左右に傾く角度が小さければ）
        mGRate = (float) Math.sqrt(mG[0] * mG[0] + mG[1] * mG[1]);
        // Direction in (-π, π]: mG (0,-1) gives 0, (0,1) gives π, (1,0) gives π/2 and (-1,0) gives
        // -π/2; asin is used when X dominates, and results beyond ±π/2 are folded back.
        if (Math.abs(mG[0]) > Math.abs(mG[1])) {
            mOrt = -(float) Math.asin(-mG[0] / mGRate);
            if (-mG[1] < 0) {
                if (-mG[0] > 0) mOrt = (float) (-Math.PI - mOrt);
                else mOrt = (float) (Math.PI - mOrt);
            }
        } else {
            mOrt = (float) Math.acos(-mG[1] / mGRate);
            if (-mG[0] > 0) mOrt = -mOrt;
        }
        if(mGRate > mBGRate + mIncLimitA) mGRate = mBGRate + mIncLimitA;
        if(mGRate < mBGRate - mIncLimitA) mGRate = mBGRate - mIncLimitA;

        mBGRate = mGRate;

        //傾斜による加速度の補正
        if (mDimSetted && mTowHMode) {
            // Lateral over vertical divided by the lever ratio for the loaded side, with the sign
            // flipped and the result clamped to ±1.
            if (mG[1] > 0) mWPos = -(float) (mG[1] / mG[2] / mGyF);
            else mWPos = -(float) (mG[1] / mG[2] / mGyR);
            if (mWPos > 1) mWPos = 1;
            if (mWPos < -1) mWPos = -1;

            // mGRate 5, mWPos 0.2 and mFRrate 1 give 6 and 4, so mWRate becomes 6.
            float FFcm = mGRate * (1 + mWPos);
            float FRcm = mGRate * (1 - mWPos) / mFRrate;

            if (FFcm > FRcm) {
                mWRate = FFcm;
            } else {
                mWRate = FRcm;
            }
        } else { //平均加速度
            mWRate = mGRate;
            mWPos = 3;
        }

        //車体との角度

        if (mGxz > mAbsW)
        {
            // mGxz is still in m/s² here: mAbsW 9.81 and mGxz 11.33 give a ratio of about 0.866,
            // so mRGInc is about 0.524.
            mRGInc = (float) Math.acos(mAbsW / mGxz);
            if(mRGInc >1.75f) mRGInc = 1.75f;

        }
        else mRGInc = 0.0f;

        // Limited by the gyro step mIncLimitQ, not by mIncLimitA.
        if(Math.abs(mRGInc - mBGInc) > mIncLimitQ)
        {
            if (mRGInc - mBGInc > 0) mRGInc = mBGInc + mIncLimitQ;
            else mRGInc = mBGInc - mIncLimitQ;
        }

        mBGInc = mRGInc;
        //傾斜検出専用モード

        if (mIncMode == 3)
        {
            // Mode 3 takes the accelerometer angle above 0.2618; otherwise a GPS value above
            // 0.05236, capped at 0.52356; otherwise 0.
            if (mRGInc > 0.2618) mInc = mRGInc;
            else if(mIncGPS > 0.05236f)
            {
                if(mIncGPS > 0.52356f ) mInc = 0.52356f;
                else mInc = mIncGPS;
            }
            else mInc = 0;

            if(mInc > mMaxInc) mMaxInc = mInc;
        }

        // From here the loads are in g, matching mMinG in the comparisons below.
        mGRate = mGRate / 9.80665f;
        mWRate = mWRate / 9.80665f;


        mGxz = mGxz / 9.80665f;

        if (mTraceMode == 1)
        {  //軌跡モード
            boolean banc;
            boolean bancB;


            int bufno;


            // mOrt 0 gives 0.5, so 0+2 = 2; π/2 gives 2.5, so 4; -π/2 gives -2.5, truncated to -2,
            // so 0; -3π/4 gives -1 and wraps to 7; both π and -π give 6.
            if (mWRate > mMinG)
            {
                if (mOrt >= 0){
                    ortno = (int) ((mOrt + 0.3926991f) * 1.2732395f) + 2;
                } else {
                    ortno = (int) ((mOrt - 0.3926991f) * 1.2732395f) + 2;
                    if (ortno < 0) ortno = ortno + 8;
                }
            }
            else ortno = -1;

            if (mIncMode == 1)
            {
                //傾斜角から方向番号を算出
                incno = (int) ((mInc - mDivDig2) / mDivDig);
                // Slot 0 becomes -1 when lateral load is small, 8 when it is negative, and
                // otherwise stays 0.
                if (incno == 0)
                {
                    banc = false;
                    bancB = false;
                    if (Math.abs(mG[1]) <= mMinG * 9.80665f) incno = -1;
                    else if (mG[1] < 0) incno = 8;
                }
                else
                {
                    banc = true;

                    //左右加速度に対しピーク取得
                    if (mG[1] > 0) {
                        bancB = true;
                    } else { //mG[1] <0
                        bancB = false;
                    }
                    // Positive slots are clamped to 1..4 and mirrored to 4..7 for negative lateral
                    // load; 3 becomes 5.
                    if (incno > 0)
                    {
                        if (incno > 4) incno = 4;// 上限下限　５以上は４段階
                        if (mG[1] < -mMinG * 9.80665f)
                        {
                            incno = 8 - incno;
                        }
                    }
                    else
                    { //incno<=0
                        // Negative slots -1..-4 become 15..12 and are mirrored to 9..12; -2
                        // becomes 14, then 10.
                        if (incno < -4) incno = -4; //下限　５以上は４段階
                        incno = 16 + incno;

                        if (mG[1] < -mMinG * 9.80665f) incno = 24 - incno;
                    }
                }

                bufno = incno;

            }
            else
            {
                // Outside mode 1 the slot is the direction sector, and a tilt above 0.209 counts
                // as leaning.
                if (mInc > 0.209f)
                {
                    banc = true;
                    bancB = true;
                }
                else
                {
                    banc = false;
                    bancB = false;
                }

                bufno = ortno;
            }

            switch (mState) {

                case 0: //モード変化 　角度切り替え
                    ResetOrWRate();
                    mState = 1;
                    return;

                case 1:  //待機状態 //==================================
                    break;

                case 2:    //記録状態 //=====================================================
                    // Raises the slot peak and the overall peak in slot 17 whenever the slot is
                    // valid.
                    if (bufno >= 0 && bufno < 16)
                    {
                        if (mWRate > mOrWRate[bufno]) mOrWRate[bufno] = mWRate;
                        if (mWRate > mOrWRate[17]) mOrWRate[17] = mWRate;
                    }
                    // Recording ends after 0.5 s with slot 8 or -1 in mode 1, or after 1 s without
                    // lean otherwise; mIncTime marks the last leaning sample, and the return skips
                    // the code below.
                    if (mIncMode == 1) {
                        if (incno != 8 && incno != -1) //傾いたら
                        {
                            mIncTime = mLastTimeA;
                        } else {
                            if (mLastTimeA - mIncTime > 500000000) {
                                mStTime = mLastTimeA;
                                mState = 3;
                            }
                        }
                    } else {
                        if (banc != true)
                        {
                            if (mLastTimeA - mIncTime > 1000000000) { //１秒直立で状態３
                                mStTime = mLastTimeA;
                                mState = 3;
                            }
                        } else {
                            mIncTime = mLastTimeA;
                        }
                    }
                    return;
                case 3: //コース終了状態 //=============不感帯===============================
                    // The dead zone still raises the straight-ahead slot, 2 or 8.
                    if (mIncMode != 1 && ortno == 2 && mWRate > mOrWRate[2]) {
                        mOrWRate[2] = mWRate;
                    }
                    if (mIncMode == 1 && incno == 8 && mWRate > mOrWRate[8]) {
                        mOrWRate[8] = mWRate;
                    }

                    // After 5 s, clears the peaks and waits; break falls through, so a new lean
                    // can restart recording.
                    if (mIncMode == 1 && mLastTimeA - mStTime > 5000000000L || mLastTimeA - mStTime > 5000000000L) {
                        ResetOrWRate();
                        mState = 1;
                    }
                    break;
                default:
                    return;

            }

            // Reached only in states 1 and 3, because states 0 and 2 return, so this tracks the
            // running peak while waiting.
            if (mState != 3) {
                if ((mIncMode != 1 && ortno == 6) || (mIncMode == 1 && incno == 0)) {//方向転換距離を記録用
                    if (mWRate > mOrBWRate) {
                        mOrBWRate = mWRate;
                        if (mIncMode == 1) mOrWRate[0] = mOrBWRate;
                        else mOrWRate[6] = mOrBWRate;
                    }
                }
                if (mOrBWRate != 0 && bufno == -1) {
                    mOrBWRate = 0;
                    if (mIncMode == 1) mOrWRate[0] = mOrBWRate;
                    else mOrWRate[6] = mOrBWRate;
                }
            }

            // A lean must last 0.3 s in mode 1 or 0.1 s otherwise, counted from mIncTime, which
            // every upright sample refreshes; coming from state 3 the peaks are cleared first.
            if (bancB == true) //傾いている時
            {
                if (mIncMode != 1 && mLastTimeA - mIncTime > 100000000 || mLastTimeA - mIncTime > 300000000) {
                    if (mState == 3) ResetOrWRate();
                    mState = 2;
                }
            }
            else
            {
                mIncTime = mLastTimeA;
            }

        }
    }


    /**
     * Clearing mCalDataSetted lets PosCalibration compute the mounting angle once, and both
     * counters restart.
     */
    public void StartPosCalibration()
    {
        mCalDataSetted = false;
        mCount = 0;
        mRCount =0;
        mOrt = 0;
        mGRate = 0;
        mWRate = 0;
        mBWrate = 0;
    }

    /**
     * Clears slots 0..15 and 17, the running peak and mMaxInc.
     */
    private void ResetOrWRate()
    {
        mOrWRate[0] = 0;
        mOrWRate[1] = 0;
        mOrWRate[2] = 0;
        mOrWRate[3] = 0;
        mOrWRate[4] = 0;
        mOrWRate[5] = 0;
        mOrWRate[6] = 0;
        mOrWRate[7] = 0;
        mOrWRate[8] = 0;
        mOrWRate[9] = 0;
        mOrWRate[10] = 0;
        mOrWRate[11] = 0;
        mOrWRate[12] = 0;
        mOrWRate[13] = 0;
        mOrWRate[14] = 0;
        mOrWRate[15] = 0;

        mOrBWRate = 0;
        mMaxInc = 0;
        mOrWRate[17] = 0;
    }

// キャリブレーション用データ取得(true完了）
    public boolean PosCalibration(SensorEvent event)
    {
        // Needs 500 accelerometer events: it returns true only on the 500th, then restarts mCount
        // at 0; other sensor types leave the state unchanged.
        boolean Calibrated = false;

        if (event.sensor.getType() ==  Sensor.TYPE_ACCELEROMETER)
        {
            //加速度と進行方向加速度を均し
            if(mCount > 300 && mRotation == false) {
                Gv[0] =  event.values[0]* mGainX +mIniX;
                Gv[1] = event.values[2]* mGainZ +mIniZ;
                Gv[2] =  -(event.values[1]* mGainY +mIniY);
            }
            else
            {
                Gv[0] = event.values[0]* mGainX +mIniX;
                Gv[1] = -(event.values[1]* mGainY +mIniY);
                Gv[2] = -(event.values[2]* mGainZ +mIniZ);
            }

            // The sums restart at 200, so the choice at 300 averages samples 200..300, 101 in all.
            if(mCount == 200)
            {
                sumOW = 0;
                sumOX = 0;
                sumOY = 0;
                sumOZ = 0;
                mRCount = 0;

            }

            sumOW += Math.sqrt( Gv[1]*Gv[1] + Gv[2]*Gv[2] );
            sumOX += Gv[0];
            sumOY += Gv[1];
            sumOZ += Gv[2];
            mRCount++;

            if(mCount == 300)
            {
                // Chooses the mounting whose Z axis carries more of the summed acceleration.
                if (Math.abs(sumOZ) > Math.abs(sumOY) )
                {
                    mRotation = true;
                }
                else
                {
                    mRotation = false;
                }

                sumOW = 0;
                sumOX = 0;
                sumOY = 0;
                sumOZ = 0;
                mRCount = 0;

            }

            if( mCount > 300)
            {
                mG[0] = Gv[0];
                mG[1] = mcos * Gv[1] - msin * Gv[2];
                mG[2] = msin * Gv[1] + mcos * Gv[2];
            }
            else
            {
                mG[0]= Gv[0];
                mG[1]= Gv[1];
                mG[2]= Gv[2];
            }

            // The sums restart after sample 300, so mRCount is 151 at sample 451; this runs once
            // there while mCalDataSetted is false.
            if(  mCount > 450 && mRCount > 50 )
            {
                if(!mCalDataSetted)
                {
                    sumOX = sumOX / mRCount;
                    sumOY = sumOY / mRCount;
                    sumOZ = sumOZ / mRCount;

                    //角度を補正
                    double mQAx = Math.atan(sumOY / sumOZ);
                    msin = (float) Math.sin(mQAx);
                    mcos = (float) Math.cos(mQAx);
                    mA[1] = mcos * sumOY - msin * sumOZ;
                    mA[2] = msin * sumOY + mcos * sumOZ;

                    mAbsW = (float) (-mA[2]);
                    mIniW = 9.80665f - mAbsW;
                    mGainW = 9.80665f / mAbsW;

                    if(mDimSetted)
                    {
                        mGyF = (float) (mCentL / mCentH);
                        mGyR = (float) ((mHbase - mCentL) / mCentH);
                    }

                    sumOW = 0;
                    sumOX = 0;
                    sumOY = 0;
                    sumOZ = 0;
                    mRCount = 0;

                    mCalDataSetted = true;
                }
            }

            mCount++;


            // The 500th event finishes calibration and resets the displayed values.
            if (mCount == 500)
            {
                mOrt = 0;
                mGRate = 0;
                mWRate = 0;
                mBWrate = 0;
                mCount = 0;
                mCalDataSetted = true;

                Calibrated = true;
            }

            else {
                // Display values between events: mWRate here is |Z| in m/s², and the direction
                // uses mG[0] where GetAcLoad uses -mG[0].
                mGRate = (float) Math.sqrt(mG[0] * mG[0] + mG[1] * mG[1]);
                mWRate = (float) Math.sqrt(mG[2] * mG[2]);
                mBWrate = 0;

                if (Math.abs(mG[0]) > Math.abs(mG[1])) {
                    mOrt = -(float) Math.asin(mG[0] / mGRate);
                    if (-mG[1] < 0) {
                        if (mG[0] > 0) mOrt = (float) (-Math.PI - mOrt);
                        else mOrt = (float) (Math.PI - mOrt);
                    }
                } else {
                    mOrt = (float) Math.acos(-mG[1] / mGRate);
                    if (mG[0] > 0) mOrt = -mOrt;
                }
            }

        }
        return Calibrated;

    }

    /**
     * False wipes flags, gains, offsets, readings and accelerometer buffers; true turns the six
     * stored orientations into gains and offsets.
     */
    public void SetFineCalData( boolean set )
   {
        if(set == false )
        {
            int i;
            for( i = 0; i < 20; i++) mCalOrt[i] = false;

            mGainX =1.0f;      mIniX =0;
            mGainY =1.0f;      mIniY =0;
            mGainZ =1.0f;      mIniZ =0;


            for( i = 0; i < 18; i++ )
            {
                mCalibData[i] = 0;
            }

            for( i = 0; i < 50; i++)
            {
                mGXBuf[i] = 0;
                mGYBuf[i] = 0;
                mGZBuf[i] = 0;
            }

            return;
        }
        else  //キャリブ結果を反映
        {
            // Each offset is minus the mean of four readings: X readings of 0.2, 0.1, 0.3 and 0.2
            // give -0.2.
            mIniX = -(float)( ( mCalibData[6] + mCalibData[7] + mCalibData[8] + mCalibData[9] ) / 4.0f );
            mIniY = -(float)( ( mCalibData[10] + mCalibData[11] + mCalibData[12] + mCalibData[13] ) / 4.0f);
            mIniZ = -(float)( ( mCalibData[14] + mCalibData[15] + mCalibData[16] + mCalibData[17] ) / 4.0f);

            // Two g over the difference of opposing readings: 9.9 and -9.7 give 19.6133/19.6 ≈
            // 1.0007.
            mGainX = (float)(9.80665*2.0/(mCalibData[0] - mCalibData[1]));
            mGainY = (float)(9.80665*2.0/(mCalibData[2] - mCalibData[3]));
            mGainZ = (float)(9.80665*2.0/(mCalibData[4] - mCalibData[5]));
        }

    }
//モノ方向へのキャリブレーション（true=完了)
    public boolean Calibration(SensorEvent event, int tmpCal)
    {

        // Called on each event with the current step; a changed step resets counters and returns
        // false, step 1 clears the previous fine calibration, and step 15 applies the new one.
        boolean calibrated = false;

        if (event.sensor.getType() ==  Sensor.TYPE_ACCELEROMETER)
        {
            if(mCalStep != tmpCal) {
                mQBufNo = 0;
                mRCount = 0;
                mCalStep = tmpCal;
                mCount = 0;
                if (tmpCal == 1) {
                    SetFineCalData(false);
                    mCalOrt[1] = true;
                }
                if (tmpCal == 15) {
                    SetFineCalData(true);  //キャリブ結果を確定
                    mCalOrt[15] = true;
                }
                if (tmpCal == 16 || tmpCal > 18) {
                    mOrt = 0;
                    mGRate = 0;
                    mWRate = 0;
                    mBWrate = 0;
                }
            }
            else if( mCalOrt[ mCalStep ] ) calibrated = true;
            else if(
                    (       ( tmpCal == 2 && mCount > 70 && event.values[2] < 8) ||
                            ( tmpCal == 3 && mCount > 70 && event.values[1] < 8) ||
                            ( tmpCal == 4 && mCount > 70 && event.values[0] > -8) ||
                            ( tmpCal == 5 && mCount > 70 && event.values[1] > -8) ||
                            ( tmpCal == 6 && mCount > 70 && event.values[0] < 8) ||
                            ( tmpCal == 7 && mCount > 100 && event.values[2] > -8)   ) &&
                    ( ( 2 <= tmpCal && tmpCal <= 6 && mCount > 300 ) ||
                            ( tmpCal == 7 && mCount > 400) ) )
            {
                // The cancel test requires both an axis reading past its ±8 threshold and a count
                // past 300 (steps 2..6) or 400 (step 7).
                mCalOrt[18] = true; //キャンセル
                calibrated = true;
            }
            else
            {

                // Direction and magnitudes for display, taken from raw readings with the same fold
                // as GetAcLoad.
                mGRate = (float) Math.sqrt(event.values[0] * event.values[0] + event.values[1] * event.values[1]);
                mWRate = (float) Math.sqrt(event.values[2] * event.values[2]);

                float Ort;
                if (Math.abs(event.values[0]) > Math.abs(event.values[1])) {
                    Ort = -(float) Math.asin(event.values[0] / mGRate);

                    if (-event.values[1] < 0){
                        if( event.values[0] > 0) Ort = (float) (-Math.PI - Ort);
                        else Ort = (float) (Math.PI - Ort);
                    }
                } else {
                    Ort = (float) Math.acos((double)-event.values[1] / mGRate);
                    if (event.values[0] > 0) Ort = -Ort;
                }

                mOrt = Ort;

                // Offsets are added to the raw values; step 1 has reset them to 0.
                mGXBuf[mABufNo] = event.values[0] + mIniX;
                mGYBuf[mABufNo] = event.values[1] + mIniY;
                mGZBuf[mABufNo] = event.values[2] + mIniZ;
                mABufNo++;
                if (mABufNo >= 50) mABufNo = 0;

                // Once mCount passes 250 (steps 2..6) or 450 (step 7), the 50 buffered samples are
                // averaged and stored, and true is returned without counting.
                if( ( 1 < tmpCal && tmpCal < 7 && mCount > 250 ) ||
                    ( tmpCal==7 && mCount > 450)   )
                {
                    sumOX = 0;
                    sumOY = 0;
                    sumOZ = 0;

                    for (int i = 0; i < 50; i++) {
                        sumOX += mGXBuf[i];
                        sumOY += mGYBuf[i];
                        sumOZ += mGZBuf[i];
                    }
                    sumOX = sumOX / 50.0; //均す
                    sumOY = sumOY / 50.0;
                    sumOZ = sumOZ / 50.0;

                    // Each orientation supplies one gain reading for one axis and one offset
                    // reading for each of the other two.
                    switch (tmpCal) {
                        case 2: //前
                            mCalibData[6] = sumOX;
                            mCalibData[10] = sumOY;
                            mCalibData[4] = sumOZ;
                            mCalOrt[2] = true;
                            break;
                        case 3: //斜め前
                            mCalibData[7] = sumOX;
                            mCalibData[2] = sumOY;
                            mCalibData[14] = sumOZ;
                            mCalOrt[3] = true;
                            break;
                        case 4: //右
                            mCalibData[1] = sumOX;
                            mCalibData[11] = sumOY;
                            mCalibData[15] = sumOZ;
                            mCalOrt[4] = true;
                            break;
                        case 5: //斜め後ろ
                            mCalibData[8] = sumOX;
                            mCalibData[3] = sumOY;
                            mCalibData[16] = sumOZ;
                            mCalOrt[5] = true;
                            break;
                        case 6: //後ろ
                            mCalibData[0] = sumOX;
                            mCalibData[12] = sumOY;
                            mCalibData[17] = sumOZ;
                            mCalOrt[6] = true;
                            break;
                        case 7: //左
                            mCalibData[9] = sumOX;
                            mCalibData[13] = sumOY;
                            mCalibData[5] = sumOZ;
                            mCalOrt[7] = true;
                            break;
                        default:
                            break;
                    }

                    return true;

                } else {
                    // Steps 0 and 15 finish once more than 50 samples are counted, and step 18
                    // finishes at once; the caller sees this on the next call through mCalOrt.
                    if( tmpCal == 0&& mCount > 50 ) mCalOrt[0] = true; //ゼロ点はそのまま

                    if( tmpCal == 15 && mCount > 50 ) mCalOrt[15] = true; //加速のみは単に完了判定だけ

                    if( tmpCal == 18 ) mCalOrt[18] = true; //スキップならチェックだけ入れる
                }

                mCount++;
            }
        }

        return calibrated;
    }
    //値渡し
    public int GetFinishedCalStep(){
        // Last step passed to Calibration, whether or not it has finished.
        return mCalStep;
    }

    public float GetQ(int mode){
        float ret = 0;
        // Returns the rotated component, or 0 for an index outside 0..2.
        if( 0<= mode && mode <3) ret = (float) mQ[mode];
        return ret;
    }

    public float GetA(int mode){
        float ret = 0;
        if( 0<= mode && mode <3) ret = (float) mA[mode];
        return ret;
    }

    public int GetBTWRate()
    {
        // mWRate 0.9 g with range 10 gives 90, capped at 80 when the tilt or the direction is near
        // zero.
        int GFrontData = (int) (mWRate * 1000 / mAlmGRange);
        if(GFrontData > 80 && (Math.abs(mInc) < 0.26 || Math.abs(mOrt) < 0.09) ) GFrontData = 80;
        return GFrontData;
    }
}
