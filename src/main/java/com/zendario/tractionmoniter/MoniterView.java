/*
 * Draws a round load and tilt gauge on a SurfaceView, with text readouts for G, angle, speed,
 * timers, lap times and debug values. Settings arrive through SetData or SetDataNoMode. When the
 * surface is sized, SetDrawPoint computes the layout and builds every Paint, then draws a first
 * frame. Each Update stores the new readings, formats the time strings and redraws at once through
 * MoniterDraw, which paints the gauge base and then the text layer. Drawing also writes the public
 * mBeepRate and mLEDRate levels, so they change only when a frame is drawn. SetDrawPoint must run
 * before any drawing, because the paints, rectangles and coordinates it sets are null or zero
 * until then.
 */
package com.zendario.tractionmoniter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Registers itself as its own holder callback, so surface creation and size changes reach this
 * view directly.
 */
public class MoniterView extends SurfaceView implements SurfaceHolder.Callback {
	/**
	 * Each constructor forwards to the matching SurfaceView constructor and then runs init, so a
	 * view built in code and one inflated from a layout start with the same defaults.
	 */
	public MoniterView(Context context) {
		super(context);
		init();
	}

	public MoniterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MoniterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Holds the inclination chosen for the small readout: the held peak while trace mode 1 shows
	 * angles, otherwise the live value. It is sampled into mAvInc every ninth frame.
	 */
	protected float mIndIncVal;
	/**
	 * Wall-clock milliseconds when the peak inclination was last raised; the live-path decay waits
	 * 300 ms past this time.
	 */
	protected long mIndItime;
	protected long mIndRtime;

	/**
	 * Both flags are set from mode bits in SetData; DEBUG decides whether the debug text block is
	 * drawn.
	 */
	boolean DEBUG = true;
	boolean SENSOR = true;
	/**
	 * All paints are created in SetDrawPoint and stay null until the first surfaceChanged, which
	 * is why SetData checks PIncBar before using it.
	 */
	protected Paint PL1, PL2, PL3, PL4, PL5, PL6, PPosBar, PBkGrand, PInc,PIncBar,
			PLoad, PTrace, PCenter,PLine,PWLine,PVal1,PVal2,PVal3,PVal4,PVal5;
	protected RectF RectOval, RectOvalC;
	/**
	 * One bounds rectangle per sector; CanvasBaseDraw2 resets each one to the sector's radius
	 * before drawing its arc.
	 */
	protected RectF[] RectTrace = new RectF[16];
	protected Path PathInc;
	/**
	 * mMaxWRate comes from SetTraceLoad or SetTraceLoad2, and in trace mode 1 it acts as a floor
	 * under the displayed rate.
	 */
	protected float mOrt, mGRate, mWRate, mMaxWRate,mData1,mData2,mData3,mData4, mWPos;
	protected float mAvGrate, mAvWRate,mAvInc;
	protected float mInc;
	protected String st, v0, v1,v2, v3, v4, v5,v6,v7,v8, mTimeText, mBestLapText, mLapText, mLastLapText;
	/**
	 * Best lap in milliseconds; 0 means no lap has been recorded yet.
	 */
	int bestlap;
	/**
	 * Layout positions computed by SetDrawPoint; w2 and h3 are the gauge centre.
	 */
	protected float w0, w1, w2, w3, w4, w5, w6, w7, w8, w9, w10, w11, w12, w13,w14,w15;
	protected float h0, h1, h2, h3, h4,h5,h6, h7,h8,h9,h10,h11,h12, h13,h14,h15;
	/**
	 * Gauge radii and mBar, the base stroke unit, all scale with the shorter side of the surface.
	 */
	protected float mR1,mR2,mR3,mR4,mR5,mRDif,mBar,isin,icos;
	protected float mBWrate;
	float mAngleW;
	protected float TxtSize1,TxtSize2,TxtSize3,TxtSize4, TxtSize5;
	/**
	 * Gauge range in G, converted by SetData from tenths; mGRange stays 0 until SetData runs.
	 */
	protected float mMinGRate, mMaxGRate,mGRange;
	/**
	 * Levels written each frame by CanvasBaseDraw1 and CanvasBaseDraw2; -1 means no level applies.
	 */
	public int mBeepRate, mLEDRate;
	public int mViewMode;
	/**
	 * Endpoint pairs for the scale lines: entries k and k+1 form one segment, and CanvasLetterDraw
	 * draws eleven segments.
	 */
	protected float[][] p = new float [22][2];
	/**
	 * Triangle vertices for the inclination marker; only the first six entries are used.
	 */
	protected float verts [] = new float [8];
	int mTraceMode;
	/**
	 * mCount counts frames so the readouts are sampled every ninth frame instead of changing every
	 * frame.
	 */
	protected int mCount,mIncMode;
	int mBKMode = 0;
	/**
	 * Per-direction loads copied from SetTraceLoad; the sector views read the first 16 entries.
	 */
	float mWOrt[] = new float[20];
	protected int mBKColor, mBKColor2;
	/**
	 * Held peak inclination in radians; it decays toward zero by 0.08 per frame.
	 */
	protected float mPeakInc,mMaxInc;
	protected float mPeakRate;
	protected boolean mAngleShow,mSpeedInd,mAlmCancel;
	boolean mSerchingGPS,mAlmUpAccel,mTowHMode;
	protected boolean mIni;
	protected boolean mBTused;
	int mScout,mTurnState;
	protected int mSpeed;
	public void init() {
		Log.d("MoniverView","Init");
		SurfaceHolder holder = getHolder();
	    // Without this registration surfaceChanged never fires, so no layout would be computed and
	    // nothing would be drawn.
	    holder.addCallback(this);
	    mViewMode = 0;
	    mInc =mData1=mData2=  mOrt = mGRate = mWRate = mMaxWRate =mWPos =  mAvGrate = mAvWRate = 0.0f;
	    mSpeed = 0;
	    mPeakRate = 0.0f;
	    mTraceMode = 0;
	    mCount = 0;
	    mAngleShow = false;
	    mIncMode = 0;
	    mSpeedInd = false;
	    mAlmUpAccel = false;
	    mSerchingGPS = false;
	    mTowHMode = false;
	    mLapCount = false;
		v0 = "0";
		v1 = "0";
		v2 = "0";
		v3 = "0";
		v4 = "0";
		v5 = "0";
		v6 = "0";
		v7 = "0";
		v8 = "0";
		mTimeText = "0";
		// The same placeholder lap texts are restored by SetLapClear.
		mBestLapText = "BEST-L";
		mLapText = "-:--.-";
		mLastLapText = "LAST-L";
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.d("MoniverView","SurfaceCreated");
		// Clears the readings so the first frame after the surface appears shows no stale load or
		// tilt.
		mInc=  mGRate = mWRate = 0.0f;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// Layout must come first, because it builds the paints and rectangles that the draw uses.
		SetDrawPoint(width, height);
		Draw(holder);
	}

	/**
	 * Only view modes 0 and 1 draw; Update always sets mode 0.
	 */
	protected void Draw(SurfaceHolder holder) {
		if (mViewMode == 0 || mViewMode == 1) {
			MoniterDraw(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		
		Log.d("MoniverView","SurfaceDestroyed");
	}

	/**
	 * Converts tenths to G: for example mMinGRate 3 and mGRange 10 give a range of 0.3 to 1.0 G,
	 * so mGRange becomes 0.7. The background mode chosen here only takes effect at the next
	 * SetDrawPoint, where the paint colours are set.
	 */
	public void SetData(GFSettingData SData) {
		mMinGRate = SData.mMinGRate / 10.0f;
		mMaxGRate = SData.mGRange / 10.0f;
		mGRange = mMaxGRate - mMinGRate;
		mAngleShow = SData.mAngleShow;
		mTraceMode = SData.mTraceMode;
		mAlmUpAccel = SData.mAlmUpAccel;
		mIncMode = SData.mIncMode;
		mTowHMode = SData.mTowHMode;
		if ((SData.mMode & 0x100) == 0x100) mBKMode = 1;
		else mBKMode = 0;
		// Bit 0x2000 is tested first, so it wins over 0x1000; with neither bit set, debug text is
		// off.
		if ((SData.mMode & 0x2000) == 0x2000){
			DEBUG = true;
			SENSOR = true;
		}
		else if((SData.mMode & 0x1000) == 0x1000){
			DEBUG = true;
			SENSOR = false;
		}else{
			DEBUG = false;
			SENSOR = false;
		}
		// The last matching test wins: a value of 11 passes the tests for 6 through 10 and ends at
		// "Max50º". Values below 6 leave mMaxAng unchanged.
		if(SData.mGRange >= 6) mMaxAng = "Max30º";
		if(SData.mGRange >= 7) mMaxAng = "Max35º";
		if(SData.mGRange >= 8) mMaxAng = "Max40º";
		if(SData.mGRange >= 9) mMaxAng = "Max45º";
		if(SData.mGRange >= 10) mMaxAng = "Max50º";
		if(SData.mGRange >= 12) mMaxAng = "Max55º";
		if(SData.mGRange >= 14) mMaxAng = "Max60º";
		// Paints exist only after SetDrawPoint. The bar stroke follows the trace mode: 3 units in
		// mode 0 and 1 unit otherwise, as in SetDrawPoint.
		if (PIncBar != null) {
			if(mTraceMode == 0){
			PIncBar.setStrokeWidth(mBar*3);
			} else {
				PIncBar.setStrokeWidth(mBar*1);
			}
		}
		// The surface content is repainted only by Update or surfaceChanged through MoniterDraw,
		// so new settings appear on the next frame drawn there.
		invalidate();
	}

	/**
	 * Same as SetData, but leaves the background mode and the debug flags unchanged.
	 */
	public void SetDataNoMode(GFSettingData SData) {
		mMinGRate = SData.mMinGRate / 10.0f;
		mMaxGRate = SData.mGRange / 10.0f;
		mGRange = mMaxGRate - mMinGRate;
		mAngleShow = SData.mAngleShow;
		mTraceMode = SData.mTraceMode;
		mAlmUpAccel = SData.mAlmUpAccel;
		mIncMode = SData.mIncMode;
		mTowHMode = SData.mTowHMode;
		if(SData.mGRange >= 6) mMaxAng = "Max30º";
		if(SData.mGRange >= 7) mMaxAng = "Max35º";
		if(SData.mGRange >= 8) mMaxAng = "Max40º";
		if(SData.mGRange >= 9) mMaxAng = "Max45º";
		if(SData.mGRange >= 10) mMaxAng = "Max50º";
		if(SData.mGRange >= 12) mMaxAng = "Max55º";
		if(SData.mGRange >= 14) mMaxAng = "Max60º";
	
		if (PIncBar != null) {
			if(mTraceMode == 0){
			PIncBar.setStrokeWidth(mBar * 3);
			} else {
				PIncBar.setStrokeWidth(mBar*1);
			}
		}
		invalidate();
	}

	public void SetIncMode(int mode) {
		mIncMode = mode;
	}
	
	public void SetSerchingGPS(boolean set){
		mSerchingGPS = set;
	}

	public void SetSpeedInd(boolean IsIndicate) {
		mSpeedInd = IsIndicate;
	}
	
	public void SetBTused(boolean used){
		mBTused = used;
	}

	public void Update(float IndInc,float Ort, float GRate, float WRate, float WPos, int Speed ,long Ta ,long L) {
		// The nested call draws the frame before mWPos is assigned, so the new position shows on
		// the following Update.
		Update(IndInc,Ort, GRate, WRate, Speed, Ta, L);
		mWPos = WPos;
	}
	
	public void Update(float IndInc,float Ort, float GRate, float WRate,float WPos, int Speed ,long Ta ,long L,float Data1,float Data2) {
		Update(IndInc,Ort, GRate, WRate, Speed, Ta, L);
		mWPos = WPos;
		mData1 = Data1;
		mData2 = Data2;
		// False hides the IncGps and Gxz debug lines, which only the 12-argument overload turns
		// on.
		mDebugMode4 = false;
    }
	
	public void Update(float IndInc,float Ort, float GRate, float WRate,float WPos, int Speed ,long Ta ,long L,float Data1,float Data2,float Data3,float Data4) {
		Update(IndInc, Ort,GRate, WRate, Speed, Ta , L);
		mWPos = WPos;
		mData1 = Data1;
		mData2 = Data2;
		mData3 = Data3;
		mData4 = Data4;
		mDebugMode4 = true;
    }
	
	public void Update(float IndInc,float Ort, float GRate, float WRate, int Speed ,long Ta ) {
		// Passes a lap time of 0, so the lap text becomes "0:00.0".
		Update(IndInc,Ort, GRate, WRate, Speed,Ta,0);
    }

	public void Update(float IndInc,float Ort, float GRate, float WRate, int Speed ,long Ta ,long L) {
		mViewMode = 0;
		mInc = IndInc;
		mOrt = Ort;
		mSpeed = Speed;
		mGRate = GRate;
		mWRate = WRate;	
		
		// In trace mode 1, the held maximum keeps the shown rate from dropping below it; towing
		// mode applies this to WRate, otherwise to GRate.
		if(mTraceMode == 1){
			if (mTowHMode) {
				if(mMaxWRate > WRate){
					mWRate = mMaxWRate;
				}
			}else{
				if(mMaxWRate > GRate){
					mGRate = mMaxWRate;
				}
			}
		}
		// Milliseconds become mm:ss. For example, 125000 gives min 2 and sec 5, so "02:05".
		// Minutes are not capped, so 100 minutes prints "100:00".
		if(Ta > 0){
			int min = ((int)(Ta/60000));
			int sec = ((int)((Ta-min*60000L)/1000));
			mTimeText = String.format("%1$02d", min)+":"+String.format("%1$02d", sec);
		}else{
			mTimeText = "0";
		}
		// Milliseconds become m:ss.d. For example, 83450 gives 1, 23 and 4, so "1:23.4". A
		// negative value is shown as its raw number.
		if(L > 0){
			long min = L/60000;
			int sec = ((int)((L-min*60000)/1000));
			int dsec = ((int)((L-min*60000-sec*1000)/100));
			mLapText = String.format("%1$01d", min)+":"+String.format("%1$02d", sec)+"."+String.format("%1$1d", dsec) ;
		}else{
			if(L == 0){
				mLapText = "0:00.0";
			}else{
				mLapText = String.valueOf(L);
			}
		}
		
		SurfaceHolder holder = getHolder();
		// Draws on the caller's thread; a frame is skipped if the canvas cannot be locked.
		if (holder != null) MoniterDraw(holder);

	}
	
	/**
	 * The array d must hold at least 18 entries: 0 to 15 are direction loads, 17 is the maximum,
	 * and 16 is not read.
	 */
	public void SetTraceLoad(float[] d,float inc,int state){
		for(int i=0;i<16;i++){
			mWOrt[i] = d[i];
		}
		mMaxWRate = d[17];
		mTurnState = state;
		mMaxInc = inc;
	}
	/**
	 * Shows the position calibration's readings as Update shows live ones; they come in m/s², so
	 * they are turned into G first.
	 */
	public void CalUpdate(float Ort, float GRate, float WRate) {
		Update(0, Ort, GRate / 9.80665f, WRate / 9.80665f, 0, 0);
	}
	public void SetTraceLoad2(float d,float inc,int state){
		mMaxWRate = d;
		mTurnState = state;
		mMaxInc = inc;
	}
	boolean mDebugMode4 = false;
	 
	
	boolean mLapCount;
	public boolean mLapCounting;
	public void SetLapCouting(boolean counting) {
		mLapCounting = counting;
	}
	/**
	 * Formats like the lap text in Update. A lap becomes best if it is the first one or strictly
	 * shorter, so a tie keeps the earlier text; values of 0 or less are ignored.
	 */
	public void SetLLapTime(int L){
		
		if(L > 0){
			int min = L/60000;
			int sec = (L-min*60000)/1000;
			int dsec = (L-min*60000-sec*1000)/100;
			mLastLapText = String.format("%1$01d", min)+":"+String.format("%1$02d", sec)+"."+String.format("%1$1d", dsec) ;
			if((bestlap == 0) || (L < bestlap)){
				bestlap = L;
				mBestLapText = mLastLapText;
			}
		}
	}
	public void SetLapClear(){
		bestlap = 0;
		mBestLapText = "BEST-L";
		mLapText = "-:--.-";
		mLastLapText = "LAST-L";
	}
	protected void MoniterDraw(SurfaceHolder holder) {
		// lockCanvas returns null while the surface is not ready. The unlock is called only after
		// a successful lock, and the base is drawn before the text so the text sits on top.
		Canvas canvas = holder.lockCanvas();
		if (canvas != null) {
			CanvasBaseDraw1(canvas);
			CanvasLetterDraw(canvas,false);
			holder.unlockCanvasAndPost(canvas);
		}
	}
	protected void CanvasBaseDraw1 (Canvas canvas) {//ノーマル描画
		// IndRate places mWRate within the min-to-max range, while AlmRate compares it with the
		// maximum. For example, with a range of 0.3 to 1.0 and mWRate 0.9, IndRate is about 0.857
		// and AlmRate is 0.9.
		float IndRate = ((mWRate-mMinGRate)/mGRange);
		float WRate = (mWRate / mMaxGRate);
		float AlmRate = (mWRate / mMaxGRate);
		int c = 0;
		mBeepRate = -1;
		mLEDRate = -1;
		int R;
		boolean alarm = false;
		float r;
		// Alarm levels apply only with the upward-acceleration setting on, or when orientation or
		// inclination passes these fixed limits.
		if( mAlmUpAccel || (Math.abs(mOrt) > 0.26) ||(Math.abs(mInc) > 0.122)) alarm = true;
		if(alarm){
			if(IndRate >= 0.8){
				// Beep level starts at 0 when IndRate is 0.8 (0.857 gives 8 - 8 = 0; 0.95 gives
				// 1). LED level is IndRate times 8, capped at 10.
				mBeepRate = ((int)(IndRate *10))-8;
			}
			mLEDRate = (int)(IndRate * 8);
			if(mLEDRate > 10 )mLEDRate = 10;
		}
		// Above the maximum with the alarm on, AlmRate 1.1 sets the green channel to 127 (orange)
		// and the beep level to 7; above 1.2 the result is pure red and level 10. With the alarm
		// off, the beep level is fixed at 5 and no colour is set.
		if(AlmRate > 1.0f){
			if (alarm) {
				if (AlmRate > 1.2) {
					c = Color.argb(255, 255, 0, 0);
					mBeepRate = 10;
				} else {
					c = Color.argb(255, 255, (int)(255.0f - (1275f * (AlmRate - 1))), 0);
					mBeepRate = (int)(5+(AlmRate - 1.0f)*25);
				}
			}else {
				mBeepRate = 5;
			}
		}
		// Any colour built by argb with alpha 255 is non-zero, so 0 reliably means no alarm colour
		// was chosen.
		if(c != 0){
			canvas.drawColor(c);
			
		} else {
			canvas.drawColor(mBKColor);
			canvas.drawOval(RectOval, PBkGrand);
		}
		
		// Below the maximum, a bar runs from the rim toward the centre along the mOrt angle. It
		// has length mR2*IndRate and width 2*mR2*IndRate, and its red channel grows with WRate, so
		// the colour shifts from green toward yellow.
		if(IndRate > 0){
			if(IndRate < 1){
				int c2 = Color.argb(255, (int)(255.0f * WRate), 255, 0);
				PLoad.setColor(c2);
				PLoad.setStrokeWidth(mR2* IndRate*2);
				R = (int)(mR2*(1-IndRate));
				canvas.drawLine((float)(w2 - (mR2 * Math.sin(mOrt))), (float)(h3 + (mR2 * Math.cos(mOrt))), (float)(w2 - (R * Math.sin(mOrt))), (float)(h3 + (R * Math.cos(mOrt))), PLoad);
			}else{
				if(alarm){
					if(WRate < 1.5){
						// The stroke width grows from 0.21*mR2 at WRate 1.0 to 1.71*mR2 at WRate
						// 1.5, then stays there, so the width is continuous at 1.5.
						r = (float)(mR2*(0.21+((WRate-1)*3)));
					}else {
						r = (float)(mR2*1.71);
					}
				PLoad.setColor(mBKColor2);
				PLoad.setStrokeWidth(r);
				canvas.drawLine((float)(w2 - (mR2*2 * Math.sin(mOrt))), (float)(h3 + (mR2*2 * Math.cos(mOrt))), w2, h3, PLoad);
				}else{
					if (AlmRate > 1.2) {
						c = Color.argb(255, 255, 0, 0);
					} else {
						c = Color.argb(255, 255, (int)(255.0f - (1275f * (AlmRate - 1))), 0);
					}
					PLoad.setColor(c);
					PLoad.setStrokeWidth(mR2*2);
					R = (int)(mR2*1.71);
					// This bar starts one pixel from the centre rather than at a scaled radius.
					canvas.drawLine((float)(w2 - Math.sin(mOrt)), (float)(h3 + Math.cos(mOrt)) ,(float)(w2 - (R * Math.sin(mOrt))), (float)(h3 + (R * Math.cos(mOrt))),PLoad );
				}
			}
		}
		
		// Draws a horizontal chord at height mR2*wp, with half-width sqrt(1-wp²) so both ends lie
		// on the rim. mWPos 0 gives the diameter; 1 gives wp 0.866, a chord 60° above the centre.
		// Negative values go below the centre.
		if(mWPos <= 1.0){
		   float wp = (float)(mWPos * 0.866);
		   float wth= (float)Math.sqrt(1-(wp*wp));
			canvas.drawLine(w2 - (mR2*wth), h3 - (mR2*wp), w2 + (mR2*wth), h3 - (mR2*wp), PPosBar);
		}
		
	}
	/**
	 * Same alarm logic as CanvasBaseDraw1, but the load is drawn as pie sectors taken from mWOrt
	 * instead of one bar.
	 */
	protected void CanvasBaseDraw2 (Canvas canvas) {//8分割表示
		float IndRate = (mWRate-mMinGRate)/mGRange;
		float wRate = (mWRate/mMaxGRate);
		float AlmRate = (mWRate / mMaxGRate);
		int c = 0;
		mBeepRate = -1;
		mLEDRate = -1;
		boolean alarm = false;
		if( mAlmUpAccel || (Math.abs(mOrt) > 0.26) ||(Math.abs(mInc) > 0.122)) alarm = true;
		if(alarm){
			if(IndRate >= 0.8){
				mBeepRate = ((int)(IndRate *10))-8;
			}
			mLEDRate = (int)(IndRate * 8);
			if(mLEDRate > 10 )mLEDRate = 10;
		}
		if(AlmRate > 1.0f){
			if (alarm) {
				if (AlmRate > 1.2) {
					c = Color.argb(255, 255, 0, 0);
					mBeepRate = 10;
				} else {
					c = Color.argb(255, 255, (int)(255.0f - (1275f * (AlmRate - 1))), 0);
					mBeepRate = (int)(5+(AlmRate - 1.0f)*25);
				}
			}else {
				mBeepRate = 5;
			}
		}
		if(c != 0){
			canvas.drawColor(c);
			canvas.drawOval(RectOval, PBkGrand);
		} else {
			canvas.drawColor(mBKColor);
			canvas.drawOval(RectOval, PBkGrand);
		}
		
		PLoad.setStrokeWidth(1);
		// Mode 1 uses 16 sectors of 22.5°. Canvas angles run clockwise from 3 o'clock, so sector 0
		// is centred straight up, 4 to the left, 8 down and 12 to the right.
		if(mIncMode == 1){
			float a1 = 0;
			for(int i=0;i<16;i++){
				IndRate = (mWOrt[i]-mMinGRate)/mGRange;
				float R;
				// In the 16-sector mode, sectors with no load above the minimum are skipped.
				if(IndRate > 0){
					switch(i){
						case 0:
							a1 = 360 -101.25f;
							break;
						case 1:
							a1 = 360 -123.75f;
							break;
						case 2:
							a1 = 360 -146.25f;
							break;
						case 3:
							a1 = 360 -168.75f;
							break;
						case 4:
							a1 = 360 -191.25f;
							break;
						case 5:
							a1 = 360 -213.75f;
							break;
						case 6:
							a1 = 360 -236.25f;
							break;
						case 7:
							a1 = 360 -258.75f;
							break;
						case 8:
							a1 = 78.75f;
							break;
						case 9:
							a1 = 56.25f;
							break;
						case 10:
							a1 = 33.75f;
							break;
						case 11:
							a1 = 11.25f;
							break;
						case 12:
							a1 = 348.75f;
							break;
						case 13:
							a1 = 360 -33.75f;
							break;
						case 14:
							a1 = 360 -56.25f;
							break;
						case 15:
							a1 = 360 -78.75f;
							break;
					}
					if(IndRate < 1){
						c = Color.argb(255, (int)(255.0f * IndRate), 255, 0);
						PLoad.setColor(c);
						// The radius grows from mR1 at IndRate 0 to mR2 at IndRate 1.
						R = (mR1 + (mRDif * IndRate));
						RectTrace[i].set(w2 - R, h3 - R, w2 + R , h3 + R );
						canvas.drawArc(RectTrace[i], a1, 360f/16f, true, PLoad);
					}else{
						if (IndRate > 1.2) {
							c = Color.argb(255, 255, 0, 0);
						} else {
							c = Color.argb(255, 255, (int)(255.0f - (1275f * (IndRate - 1))), 0);
						}
						PLoad.setColor(c);
						RectTrace[i].set( w2 - mR2, h3 - mR2, w2 + mR2 , h3 + mR2 );
						canvas.drawArc(RectTrace[i], a1, 360f/16f, true, PLoad);
					}
				}
			}

		}else {
			// Otherwise 8 sectors of 45° are drawn; sector i is centred at 45*i degrees, so sector
			// 0 points right and sector 2 points down.
			for(int i=0;i<8;i++){
				IndRate = (mWOrt[i]-mMinGRate)/mGRange;
				if(IndRate < 1.0f){
					c = Color.argb(255, (int)(255.0f * IndRate), 255, 0);
					PLoad.setColor(c);
					float R = (mR1 + (mRDif * IndRate));
					RectTrace[i].set( w2 - R, h3 - R,
					w2 + R , h3 + R );
					canvas.drawArc(RectTrace[i], -22.5f + (45f * i), 45, true, PLoad);
				}else{
					if (IndRate > 1.2) {
						c = Color.argb(255, 255, 0, 0);
					} else {
						c = Color.argb(255, 255, (int)(255.0f - (1275f * (IndRate - 1))), 0);
					}
					PLoad.setColor(c);
					RectTrace[i].set( w2 - mR2, h3 - mR2,
					w2 + mR2 , h3 + mR2 );
					canvas.drawArc(RectTrace[i], -22.5f + (45f * i), 45, true, PLoad);
				}
			}
		}
		if(mWPos <= 1.0){
		   float wp = (float)(mWPos * 0.866);
		   float wth= (float)Math.sqrt(1-(wp*wp));
		   canvas.drawLine(w2 - (mR2*wth), h3 - (mR2*wp), w2 + (mR2*wth), h3 - (mR2*wp), PPosBar);
		}
		
	}
	String mMaxAng;
	protected void CanvasLetterDraw (Canvas canvas,boolean tracemode) {
		//角度インジケータ
if(mAngleShow){
		// In trace mode 1 with angles shown, a peak marker is drawn in addition to the live
		// needle.
		if(mTraceMode == 1){
			// In turn states 2 and 3, the peak follows mMaxInc from SetTraceLoad. It jumps up at
			// once and decays 0.08 per frame while mMaxInc is smaller in magnitude.
			if((mTurnState == 2) || (mTurnState == 3)){
				float dif = (float)(Math.abs((double) mMaxInc)-Math.abs((double) mPeakInc));
				if( dif > 0){
					mPeakInc = mMaxInc;
					mIndItime = System.currentTimeMillis();
				}
				if(dif < 0){
					if(mPeakInc > 0){
						mPeakInc = (float) (mPeakInc - 0.08);
					} else {
						mPeakInc = (float) (mPeakInc + 0.08);
					}
				}
			}else {
				// In other states, the peak follows the live value whenever that is as large in
				// magnitude. Otherwise it holds for 300 ms and then decays 0.08 per frame.
				if(Math.abs(mInc) >= Math.abs(mPeakInc)){
					mPeakInc = mInc;
					mIndItime = System.currentTimeMillis();
				} else {
					if(System.currentTimeMillis() > (mIndItime + 300)){
						if (mPeakInc > 0) {
							mPeakInc = (float) (mPeakInc - 0.08);
						} else {
							mPeakInc = (float) (mPeakInc + 0.08);
						}
					}
				}
			}
			
			// Snapping to 0 inside 0.1 stops the 0.08 decay step from stepping past zero: 0.15
			// drops to 0.07, which is then set to 0.
			if(Math.abs(mPeakInc)<=0.1) mPeakInc = 0;
			
			if(mIncMode != 3) {
				isin = (float) Math.sin(mPeakInc);
				icos = (float) Math.cos(mPeakInc);
			} else {
				isin = (float) Math.sin((- mPeakInc* 2.0f) + 0.787898f);
				icos = (float) Math.cos((- mPeakInc* 2.0f) + 0.787898f);
			}
			// A narrow triangle whose apex is mR3 out along the angle, with its base mR4 either
			// side of the centre. At angle 0 the apex points straight up; positive angles tilt it
			// left.
			verts[0] = w2 -(mR3 * isin);
			verts[1] =  h3 - (mR3 * icos);
			verts[2] = w2 -( mR4 * icos);
			verts[3] = h3 + (mR4 * isin);
			verts[4] = w2 + (mR4 * icos);
			verts[5] = h3 - (mR4 * isin);
			PathInc.moveTo(verts[0], verts[1]);
			PathInc.lineTo(verts[2], verts[3]);
			PathInc.lineTo(verts[4], verts[5]);
			PathInc.lineTo(verts[0], verts[1]);
			canvas.drawPath(PathInc, PInc);
			// PathInc is shared by both markers, so it must be reset after each draw or the
			// subpaths would pile up.
			PathInc.reset();
			mIndIncVal = mPeakInc;
		}else{
			mIndIncVal = mInc;
		}
		
		}
  // A snapshot is taken every ninth frame rather than an average, to steady the numbers.
  // mIndIncVal changes only while angles are shown.
  if( mCount > 8)
   {
	mAvInc = mIndIncVal;
	mAvGrate = mGRate;
	mAvWRate = mWRate;
	mCount = 0;
   }
  mCount++;
		//角度インジケータ
		if(mIncMode != 3) {
			isin = (float) Math.sin(mInc);
			icos = (float) Math.cos(mInc);
		} else {
			isin = (float) Math.sin((-mInc * 2.0f) + 0.787898f);
			icos = (float) Math.cos((-mInc * 2.0f) + 0.787898f);
		}
		verts[0] = w2 -(mR3 * isin);
		verts[1] =  h3 - (mR3 * icos);
		verts[2] = w2 -( mR4 * icos);
		verts[3] = h3 + (mR4 * isin);
		verts[4] = w2 + (mR4 * icos);
		verts[5] = h3 - (mR4 * isin);
		
		PathInc.moveTo(verts[0], verts[1]);
		PathInc.lineTo(verts[2], verts[3]);
		PathInc.lineTo(verts[4], verts[5]);
		PathInc.lineTo(verts[0], verts[1]);
		canvas.drawPath(PathInc, PIncBar);
		PathInc.reset();
		canvas.drawOval(RectOval, PWLine);
		for(int k=0;k<22;k=k+2){
			canvas.drawLine(p[k][0], p[k][1], p[k+1][0], p[k+1][1], PLine);
		}
		canvas.drawOval(RectOvalC, PCenter);
		//アナログ表示数値
		if(mAngleShow){
			if(mTraceMode == 0){
				// Radians become degrees by 57.3, taking the magnitude and truncating: 0.35 gives
				// 20.05, so "20", padded to " 20".
				st = String.valueOf(Math.abs((int) (mAvInc*57.3f)));
			}else{
				st = String.valueOf(Math.abs((int) (mPeakInc*57.3f)));
			}
			while(st.length() < 3 ){
				st = " " + st;
			}
			canvas.drawText(st, w0,h5, PVal1);
			canvas.drawText("º", w9, h6, PVal3);
			// In towing mode the large value is WRate and GRate moves to the small "GR" readout.
			// String.format uses the default locale, so the decimal separator can vary.
			if(! mTowHMode){
				st = String.format("%.1f", mAvGrate);
			} else {
				st = String.format("%.1f", mAvWRate);
			}
			while(st.length() < 4 ){
				st = " " + st;
			}
			st = st + "G";
			canvas.drawText(st, w6, h6, PVal3);
		}else{
			if(! mTowHMode){
				st = String.format("%.1f", mAvGrate);
			} else {
				st = String.format("%.1f", mAvWRate);
			}
			while(st.length() < 4 ){
				st = " " + st;
			}
			canvas.drawText(st, w0,h5, PVal1);
			canvas.drawText("G", w4, h6, PVal3);
		}
		
		if(mTowHMode){
			st = String.format("%.1f", mAvGrate);
			while(st.length() < 3 ){
				st = " " + st;
			}
			canvas.drawText(st,w7,h7, PVal3);
			canvas.drawText("GR",w11,h7, PVal5);
		}
		if(mSpeedInd){
			st = String.valueOf(mSpeed);
			while(st.length() < 3 ){
				st = " " + st;
			}
			canvas.drawText(st,w8,h7, PVal3);
			canvas.drawText("km/h",w12,h7, PVal5);
		}
		// This is a reference comparison, so the timer is hidden only while mTimeText holds the
		// "0" literal assigned in init and Update; an equal string built any other way is still
		// drawn.
		if(mTimeText != "0"){
			canvas.drawText(mTimeText,w5,h9, PVal5);
		}
		if(mSerchingGPS){
			canvas.drawText(" GPS!",w7,h8, PVal4);
		}
		// MoniterDraw passes false, so this small live-angle text is left out of normal frames.
		if(tracemode) {
			st = String.valueOf(Math.abs((int) (mInc*57.3f)));
			while(st.length() < 3 ){
				st = " " + st;
			}
			st = st + "º";
			canvas.drawText(st, w0,h8, PVal3);
		}
		// Shows the running lap time, with the best and last laps stacked below it one text line
		// apart.
		if(mLapCounting){
			canvas.drawText(mLapText,w15,h13, PVal2);
			canvas.drawText(mBestLapText,w14,h14+TxtSize3, PVal3);
			canvas.drawText(mLastLapText,w14,h14+TxtSize3*2,PVal3);
			
			
		}
		// Two debug layouts: a lap-detection one, with the direction values converted to degrees
		// by 57.32484, and a trace one, whose content depends on the trace mode and mDebugMode4.
		if(DEBUG){
			if(mLapCount){
				st = String.format("%2d", (int)mData1);
				while(st.length() < 2 ){
					st = " " + st;
				}
				st = "LState " + st;
				canvas.drawText(st, w7, h14, PVal4);
				
				st = String.format("%3.1f", mData2*57.32484);
				while(st.length() < 5 ){
					st = " " + st;
				}
				st = "DifDirect " + st;
				canvas.drawText(st, w7, h14+TxtSize4, PVal4);
				
				st = String.format("%3.1f", mData3*57.32484);
				while(st.length() < 5 ){
					st = " " + st;
				}
				st = "PasDirect " + st;
				canvas.drawText(st, w7, h14+TxtSize4*2, PVal4);
				
				st = String.format("%4d", (int)mData4);
				while(st.length() < 4 ){
					st = " " + st;
				}
				st = "Distance " + st;
				canvas.drawText(st, w7, h14+TxtSize4*3, PVal4);
				
			}else{
				if(mTraceMode == 1){
					st = String.format("%1.0f", mData1);
					while(st.length() < 2 ){
						st = " " + st;
					}
					st = "State " + st;
					canvas.drawText(st, w7, h14, PVal4);
					st = String.format("%1.0f", mData2);
					while(st.length() < 2 ){
						st = " " + st;
					}
					st = "IncNo " + st;
					canvas.drawText(st, w7, h14+TxtSize4, PVal4);
					st = String.format("%1.0f", mData3);
					while(st.length() < 2 ){
						st = " " + st;
					}
					st = "OrtNos " + st;
					canvas.drawText(st, w7, h14+TxtSize4*2, PVal4);
					st = String.format("%2.2f", mData4);
					while(st.length() < 5 ){
						st = " " + st;
					}
					st = "IncG " + st;
					canvas.drawText(st, w7, h14+TxtSize4*3, PVal4);
							
				}else{
					st = String.format("%1.0f", mData1);
					while(st.length() < 2 ){
						st = " " + st;
					}
					st = "State " + st;
					canvas.drawText(st, w7, h14, PVal4);
					st = String.format("%2.2f", mData2);
					while(st.length() < 5 ){
						st = " " + st;
					}
					st = "IncGxz " + st;
					canvas.drawText(st, w7, h14+TxtSize4, PVal4);
					if(mDebugMode4){
						st = String.format("%2.2f", mData3);
						while(st.length() < 5 ){
							st = " " + st;
						}
						st = "IncGps " + st;
						canvas.drawText(st, w7, h14+TxtSize4*2, PVal4);
						st = String.format("%2.2f", mData4);
						while(st.length() < 5 ){
							st = " " + st;
						}
						st = "Gxz " + st;
						canvas.drawText(st, w7, h14+TxtSize4*3, PVal4);
					}
				}
			}
		}
		
	}

	/**
	 * CL is the shorter side. In landscape, rate spreads horizontal text positions: for 1280x720,
	 * CL is 720 and rate is 1.778*0.5+0.5 = 1.389. In portrait, rate is 1.
	 */
	protected void SetDrawPoint(int W, int H) {
		float rate;
		float CL;
		if (H > W) {
			CL = W;
			rate = 1;
		} else {
			CL = H;
			rate = ((float)W / (float)H)*0.5f + 0.5f;
		}
		// Every size scales with CL: at 720, mBar is 3.6 and the gauge radius mR2 is 345.6.
		mBar = (CL/200f);
		mR1 = (float)(CL*0.08);
		mR2 = (float)(CL*0.48);
		mR3 = (float)(CL*0.47);
		mR4 = (float)(CL*0.05);
		mR5 = (float)(CL*0.2);
		mRDif = mR2 - mR1;
		
		
		TxtSize1 = CL * 0.3f;
		TxtSize2 = CL * 0.2f;
		TxtSize3 = CL * 0.15f;
		TxtSize4 = CL * 0.1f;
		TxtSize5 = CL * 0.10f;
		h0 = CL;
		// The gauge centre sits under the large number row if there is room. At 720x1280, TxtSize1
		// is 216 and 1280 > 936, so h3 = 216+396 = 612. Otherwise the centre is half of CL above
		// the bottom.
		if(H > (TxtSize1+CL)) {
			h3 = TxtSize1+(CL * 0.55f);
		}else  h3 = H - CL * 0.5f;
		h4 = H - TxtSize3;
		h5 = TxtSize1;
		h6 = TxtSize2;
		h7 = H -(CL * 0.02f);
		h8 = h3 - (TxtSize4/2);
		h9 = h6 + TxtSize3; 
		h13 = h3 - CL*0.18f;
		h14 = h3 +CL*0.07f;
		h15 = h3 +CL*0.28f;
		w4 = (float) (W * 0.54 * rate);
		w5 = (float) (W * 0.65 * rate);
		w6 = (float) (W * 0.6 * rate);
		w7 = (float) (W * 0.02 * rate);
		// This position divides by rate, so the degree sign moves left in landscape while most
		// others move right.
		w9 = (float)(W * 0.45 / rate);
		w10 = (float)(W * 0.85 * rate);
		w11 = (float)(W * 0.26 );
		w15 = (float)(W * 0.25 * rate);
		w14 = (float)(W * 0.27 * rate);
		w8 = (float)(W * 0.51 * rate);
		w12 = (float) (W * 0.74 * (1+rate)/2);
		
		w0 = 0;
		w1 = (W/2) - (CL/2);
		w2 = W / 2;
		w3 = (W/2) + (CL/2);
		h1 = (float)(h3 -(TxtSize5 *1.3));
		h10 = h1 + TxtSize5 *2;
		h11 = h10 +TxtSize5;
		h12 = h11 +TxtSize5;
		RectOval = new RectF(w2 - mR2, h3 - mR2,
				w2 + mR2 , h3 + mR2 );
		RectOvalC = new RectF(w2 - mR1, h3 - mR1,
				w2 +  mR1 , h3 +  mR1 );
		// These bounds are placeholders; CanvasBaseDraw2 sets the real ones before each arc.
		for (int i=0; i<16;i++){
			RectTrace[i] = new RectF( 0f, h5+mBar, W, H );
		}
		// Short scale marks run from radius ri to ro at 30°, 60° and 75° above horizontal on both
		// sides. Pairs 12 to 21 are full-diameter lines: horizontal, vertical and both diagonals.
		float ro = (float)(CL*0.48);
		float ri = (float)(CL*0.4);
		p[0][0] = (float)(w2 - (ro * 0.866));
		p[0][1] = (float)(h3 - (ro * 0.5));
		p[1][0] = (float)(w2 - (ri * 0.866));
		p[1][1] = (float)(h3 - (ri * 0.5));
		p[2][0] = (float)(w2 - (ro * 0.5));
		p[2][1] = (float)(h3 - (ro * 0.866));
		p[3][0] = (float)(w2 - (ri * 0.5));
		p[3][1] = (float)(h3 - (ri * 0.866));
		p[4][0] = (float)(w2 - (ro * 0.259));
		p[4][1] = (float)(h3 - (ro * 0.966));
		p[5][0] = (float)(w2 - (ri * 0.259));
		p[5][1] = (float)(h3 - (ri * 0.966));
		p[6][0] = (float)(w2 + (ro * 0.259));
		p[6][1] = (float)(h3 - (ro * 0.966));
		p[7][0] = (float)(w2 + (ri * 0.259));
		p[7][1] = (float)(h3 - (ri * 0.966));
		p[8][0] = (float)(w2 + (ro * 0.5));
		p[8][1] = (float)(h3 - (ro * 0.866));
		p[9][0] = (float)(w2 + (ri * 0.5));
		p[9][1] = (float)(h3 - (ri * 0.866));
		p[10][0] = (float)(w2 + (ro * 0.866));
		p[10][1] = (float)(h3 - (ro * 0.5));
		p[11][0] = (float)(w2 + (ri * 0.866));
		p[11][1] = (float)(h3 - (ri * 0.5));
		p[12][0] = (float)(w2 - (mR2 * 0.707));
		p[12][1] = (float)(h3 + (mR2 * 0.707));
		p[13][0] = (float)(w2 + (mR2 * 0.707));
		p[13][1] = (float)(h3 - (mR2 * 0.707));
		p[14][0] = w2 - mR2;
		p[14][1] = h3;
		p[15][0] = w2 + mR2;
		p[15][1] = h3;
		p[18][0] = w2;
		p[18][1] = h3 - mR2;
		p[19][0] = w2;
		p[19][1] = h3 + mR2;
		p[20][0] = (float)(w2 - (mR2 * 0.707));
		p[20][1] = (float)(h3 - (mR2 * 0.707));
		p[21][0] = (float)(w2 + (mR2 * 0.707));
		p[21][1] = (float)(h3 + (mR2 * 0.707));

		// Paints are rebuilt on every layout, so stroke widths set earlier by SetData are replaced
		// here, with the trace mode re-read below.
		PL1 = new Paint();
		PL2 = new Paint();
		PL3 = new Paint();
		PL4 = new Paint();
		PL5 = new Paint();
		PL6 = new Paint();
		PPosBar = new Paint();
		PBkGrand = new Paint();
		PInc = new Paint();
		PIncBar = new Paint();
		PLoad = new Paint();
		PTrace = new Paint();
		PCenter = new Paint();
		PLine = new Paint();
		PWLine = new Paint();
		PVal1 = new Paint();
		PVal2 = new Paint();
		PVal3 = new Paint();
		PVal4 = new Paint();
		PVal5 = new Paint();
		PathInc = new Path();
		PL1.setColor(Color.RED);
		PL1.setStyle(Style.FILL);
		PL2.setColor(0xFFFF4F00);
		PL2.setStyle(Style.FILL);
		PL3.setColor(0xFFFF8F00);
		PL3.setStyle(Style.FILL);
		PL4.setColor(0xFFFFBF00);
		PL4.setStyle(Style.FILL);
		PL5.setColor(Color.YELLOW);
		PL5.setStyle(Style.FILL);
		PL6.setColor(0xFFFFAF00);
		PL5.setStyle(Style.FILL);
	
		PInc.setARGB(255, 52, 104, 225);
		PInc.setStrokeWidth(mBar*3);
		PInc.setStyle(Style.STROKE);
		PIncBar.setARGB(255, 0, 60, 225);
		PIncBar.setStyle(Style.FILL_AND_STROKE);
		if (mTraceMode==0){
			PIncBar.setStrokeWidth(mBar*3);
			} else {
				PIncBar.setStrokeWidth(mBar*1);
			}
		
		// Background mode 0 is a dark scheme and mode 1 a light one. The light branch sets only
		// the paints it lists, so PInc and PIncBar keep the values set above.
		if (mBKMode==0){
		mBKColor =  Color.DKGRAY;
		mBKColor2 =  Color.DKGRAY;
		PPosBar.setARGB(255, 178, 178, 178);
		PPosBar.setStrokeWidth(mBar*3);
		PPosBar.setStyle(Style.STROKE);
		PPosBar.setStrokeCap(Cap.ROUND);
		
		PCenter.setColor(Color.BLACK);
		PCenter.setStrokeWidth(mBar*6);
		PCenter.setAntiAlias(true);
		PCenter.setStyle(Style.FILL);
		PCenter.setAntiAlias(true);
		
		PBkGrand.setColor(Color.DKGRAY);
		PBkGrand.setStrokeWidth(mBar*7);
		PBkGrand.setAntiAlias(true);
		PBkGrand.setStyle(Style.FILL);
		PLoad.setColor(Color.DKGRAY);
		PLoad.setStrokeWidth(mBar);
		PLoad.setStyle(Style.FILL_AND_STROKE);
		PLoad.setStrokeCap(Cap.ROUND);
		
		PTrace.setColor(Color.DKGRAY);
		PTrace.setStrokeWidth(mR1*5);
		PTrace.setAntiAlias(true);
		PTrace.setStyle(Style.STROKE);
		PTrace.setStrokeCap(Cap.ROUND);
		PLine.setARGB(255, 134, 134, 0);
		PLine.setStrokeWidth(mBar);
		PLine.setStyle(Style.STROKE);
		PLine.setStrokeCap(Cap.ROUND);
		PWLine.setARGB(255, 178, 178, 178);
		PWLine.setStrokeWidth(mBar*2);
		PWLine.setStyle(Style.STROKE);
		PWLine.setStrokeCap(Cap.ROUND);
		PVal1.setColor(Color.WHITE);
		PVal1.setStrokeWidth(mBar*4);
		PVal1.setTextSize(TxtSize1);
		PVal2.setColor(Color.WHITE);
		PVal2.setStrokeWidth(mBar*2);
		PVal2.setTextSize(TxtSize2);
		PVal3.setColor(Color.WHITE);
		PVal3.setStrokeWidth(mBar*1);
		PVal3.setTextSize(TxtSize3);
		PVal4.setColor(Color.CYAN);
		PVal4.setStrokeWidth(mBar*1);
		PVal4.setTextSize(TxtSize4);
		PVal5.setColor(Color.WHITE);
		PVal5.setStrokeWidth(mBar*1);
		PVal5.setTextSize(TxtSize5);
	}
		if (mBKMode==1){
		mBKColor =  Color.WHITE;
		mBKColor2 =  Color.LTGRAY;
		PPosBar.setARGB(255, 178, 178, 178);
		PPosBar.setStrokeWidth(mBar*4);
		PPosBar.setStyle(Style.STROKE);
		PPosBar.setStrokeCap(Cap.ROUND);
		
		PCenter.setARGB(255, 80, 80, 80);
		PCenter.setStrokeWidth(mBar*6);
		PCenter.setAntiAlias(true);
		PCenter.setStyle(Style.FILL);
		PCenter.setAntiAlias(true);
		
		PLine.setARGB(255, 112, 112, 112);
		PLine.setStrokeWidth(mBar);
		PLine.setStyle(Style.STROKE);
		PLine.setStrokeCap(Cap.ROUND);
		PWLine.setARGB(255, 112, 112, 112);
		PWLine.setStrokeWidth(mBar*2);
		PWLine.setStyle(Style.STROKE);
		PWLine.setStrokeCap(Cap.ROUND);
		
		PBkGrand.setColor(mBKColor);
		PBkGrand.setStrokeWidth(mBar*7);
		PBkGrand.setAntiAlias(true);
		PBkGrand.setStyle(Style.FILL);
		
		PLoad.setColor(mBKColor);
		PLoad.setStrokeWidth(mBar);
		PLoad.setStyle(Style.FILL_AND_STROKE);
		PLoad.setStrokeCap(Cap.ROUND);
		
		PTrace.setColor(mBKColor);
		PTrace.setStrokeWidth(mR1*5);
		PTrace.setAntiAlias(true);
		PTrace.setStyle(Style.STROKE);
		PTrace.setStrokeCap(Cap.ROUND);
		
		PVal1.setColor(Color.BLACK);
		PVal1.setStrokeWidth(mBar*4);
		PVal1.setTextSize(TxtSize1);
		PVal2.setColor(Color.BLACK);
		PVal2.setStrokeWidth(mBar*2);
		PVal2.setTextSize(TxtSize2);
		PVal3.setColor(Color.BLACK);
		PVal3.setStrokeWidth(mBar*1);
		PVal3.setTextSize(TxtSize3);
		PVal4.setARGB(255, 232, 116, 0);
		PVal4.setStrokeWidth(mBar*1);
		PVal4.setTextSize(TxtSize4);
		PVal5.setColor(Color.BLACK);
		PVal5.setStrokeWidth(mBar*1);
		PVal5.setTextSize(TxtSize5);
		mIni = true;
	}
	}

}
