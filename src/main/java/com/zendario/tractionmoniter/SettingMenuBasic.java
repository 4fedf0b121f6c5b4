/*
 * Edits a settings object received as a serializable Intent extra and returns it as the activity
 * result. onCreate binds the views, and every onStart calls Init, which copies SData into the
 * toggles, seek bars and text boxes. Init also wires listeners that keep each text box and its bar
 * in step, clamped to ranges built from SData's offset and span fields. The minimum rate and range
 * share two fields across their listeners so that the minimum stays below the range. OK runs
 * GetData to write the controls back into SData; if any text box is not an integer, Init restores
 * the controls instead.
 */
package com.zendario.tractionmoniter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

/**
 * 設定画面クラス(基本)
 */
public class SettingMenuBasic extends Activity{
	
	/**
	 * Comes from the launching Intent; Init reads it and GetData writes the edited values back
	 * into it.
	 */
	GFSettingData SData;		// 設定データオブジェクト
	int mSelect=100;
	SeekBar mBar1;
	SeekBar mBar2;
	SeekBar mBar3;
	SeekBar mBar4;
	TextView mTxt1;
	TextView mTxt2;
	TextView mTxt3;
	TextView mTxt4;
	ToggleButton mTBtn;			// 角度表示ボタン
	ToggleButton mTBtn2;		// 方角表示 or ジャイロ使用ボタン
	ToggleButton mTBtn3;		// 軌跡表示ボタン
	ToggleButton mTBtn4;		// 垂直をアラーム基準とするボタン
	Button mBtnOK;				// OKボタン
	Button mBtnCancel;			// キャンセルボタン
	/**
	 * Working copies of SData.mMinGRate and SData.mGRange, shared by the text and bar listeners of
	 * both controls; they reach SData only through GetData.
	 */
	int minGRate,gRange;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_menu_basic);
		
		// 設定データオブジェクトを取得
        Intent intent = getIntent();
        // Init dereferences SData without a check, so the launching Intent must carry this extra.
        SData = (GFSettingData)intent.getSerializableExtra("putSettingData");
		
		// 画面上のコントロールオブジェクトを取得
		mTxt1 = (TextView) findViewById(R.id.EditDialog1);
		mTxt2 = (TextView) findViewById(R.id.EditDialog2);
		mTxt3 = (TextView) findViewById(R.id.EditDialog3);
		mTxt4 = (TextView) findViewById(R.id.EditDialog4);
		mBar1 = (SeekBar) findViewById(R.id.SeekBar1);
		mBar2 = (SeekBar) findViewById(R.id.SeekBar2);
		mBar3 = (SeekBar) findViewById(R.id.SeekBar3);
		mBar4 = (SeekBar) findViewById(R.id.SeekBar4);
		mTBtn = (ToggleButton) findViewById(R.id.ToggleAngleIndicate);
		mTBtn2 = (ToggleButton) findViewById(R.id.ToggleGPSDirection);
		mTBtn3 = (ToggleButton) findViewById(R.id.toggleBtn_KeepMax);
		mTBtn4 = (ToggleButton) findViewById(R.id.toggleBtn_Upright);
		mBtnOK = (Button) findViewById(R.id.btn_Ok);
		mBtnCancel = (Button) findViewById(R.id.btn_Cancel);
		
		((ScrollView) findViewById(R.id.ScrollView_Sensibility)).fullScroll(View.FOCUS_UP);
		mBtnCancel.requestFocus();

	}

	protected void onStart(){
		super.onStart();
		
		// Runs on every start, so coming back to the screen reloads every control from SData and
		// drops edits that GetData has not stored.
		Init();
	}

	public void OnClick_Ok(View v){
		
		// GetData fails only on a non-integer text box, but fields parsed before the bad one are
		// already stored, so Init then shows those new values.
		if(GetData() == true){
			mBtnOK.requestFocus();
			mBtnCancel.setEnabled(false);
			Intent intent = new Intent();
			intent.putExtra("rtnBSettingData", SData);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}else{
			Init();
		}
	}

	public void OnClick_Cancel(View v){
		// The controls are still copied into SData, but no result is set, so the caller gets the
		// default RESULT_CANCELED with no data.
		GetData();
		
		mBtnOK.setEnabled(false);
		finish();
	}
	
	public void OnClickGyro(View v){
		// Without gyro support the toggle cannot stay on: the message is shown and the check is
		// undone.
		if(SData.mGyroAble == false){
			new AlertDialog.Builder(SettingMenuBasic.this)
				.setMessage(R.string.msgID44)
				.setPositiveButton("OK", null)
				.show();
			mTBtn2.setChecked(false);
		}
	}
	
	/**********************************************************************
	 * 初期化
	 **********************************************************************/
	private void Init(){
		
		if(mTBtn != null){
			mTBtn.setChecked(SData.mAngleShow);
			mTBtn2.setChecked(SData.mIncMode == 1);
			
			if(SData.mAngleShow == false){
				mTBtn.setChecked(false);
				mTBtn2.setEnabled(false);
				if(mTBtn4 != null){
					mTBtn4.setEnabled(false);
				}
			}else{
				mTBtn.setEnabled(true);
				mTBtn2.setEnabled(true);
				if(SData.mIncMode == 1){
					mTBtn2.setChecked(true);
				}else{
					mTBtn2.setChecked(false);
				}
				if(mTBtn4 != null){
					mTBtn4.setEnabled(true);
					mTBtn4.setChecked(SData.mAlmUpAccel);
				}
			}
			// Turning angle display off disables the gyro/direction and upright toggles. Turning
			// it on re-enables them and forces the gyro toggle off when no gyro is available.
			mTBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(mTBtn4 != null && mTBtn2 != null){
						if(mTBtn.isChecked()){
							mTBtn2.setEnabled(true);
							if(SData.mGyroAble == false){
								mTBtn2.setChecked(false);
							}
							mTBtn4.setEnabled(true);
						}else{
							mTBtn2.setEnabled(false);
							mTBtn4.setEnabled(false);
						}
					}
				}});
		}
		
		if(mTxt1 != null && mBar1 != null){
			mTxt1.setText(String.valueOf(SData.mSensitive));
			mBar1.setMax(SData.mRange1);
			// The bar holds an offset from mIni1. For example, mIni1=1, mRange1=9 and mSensitive=5
			// give max 9 and progress 4, so the text spans 1 to 10.
			mBar1.setProgress(SData.mSensitive - SData.mIni1);
			
			mTxt1.setOnEditorActionListener(new TextView.OnEditorActionListener(){
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					CharSequence text = mTxt1.getText();
					int value;
					try{
						value = Integer.parseInt(text.toString());
					}catch(NumberFormatException e){
						// 数値でない入力はバーの値に戻す
						value = mBar1.getProgress() + SData.mIni1;
					}
					
					// With mIni1=1 and mRange1=9, typing 15 becomes 10 and the bar moves to 9.
					// Typing 0 becomes 1 and the bar moves to 0.
					if(value < SData.mIni1){
						value = SData.mIni1;
					}
					if(value > SData.mIni1 + SData.mRange1){
						value = SData.mIni1 + SData.mRange1;
					}
					mTxt1.setText(String.valueOf(value));
					mBar1.setProgress(value - SData.mIni1);

					// Returning false leaves the action unconsumed, so the platform's default
					// editor handling still runs.
					return false;
				}});
			mBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
				public void onStartTrackingTouch(SeekBar seekBar) { }
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {
					mTxt1.setText(String.valueOf(seekBar.getProgress() + SData.mIni1));
				}
				public void onStopTrackingTouch(SeekBar seekBar) { }
			});
		}
		if(mTxt4 != null && mBar4 != null){
			mTxt4.setText(String.valueOf(SData.mSensitive2));
			// Fixed 1 to 9 scale stored as progress minus one, so a value of 9 is progress 8.
			mBar4.setMax(8);
			mBar4.setProgress(SData.mSensitive2 - 1);
			
			mTxt4.setOnEditorActionListener(new TextView.OnEditorActionListener(){
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					CharSequence text = mTxt4.getText();
					int value;
					try{
						value = Integer.parseInt(text.toString());
					}catch(NumberFormatException e){
						// Non-numeric text falls back to the value the bar currently shows.
						value = mBar4.getProgress() + 1;
					}
					
					if(value < 1){
						value = 1;
					}
					if(value > 9){
						value = 9;
					}
					mTxt4.setText(String.valueOf(value));
					mBar4.setProgress(value - 1);
					return false;
				}});
			mBar4.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
				public void onStartTrackingTouch(SeekBar seekBar) { }
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {
					mTxt4.setText(String.valueOf(seekBar.getProgress() + 1));
				}
				public void onStopTrackingTouch(SeekBar seekBar) { }
			});
		}

		minGRate = SData.mMinGRate;
		gRange = SData.mGRange;
		
		if(mTxt2 != null && mBar2 != null){
			mTxt2.setText(String.valueOf(minGRate));
			mBar2.setMax(SData.mRange2);
			mBar2.setProgress(minGRate - SData.mIni2);
			
			mTxt2.setOnEditorActionListener(new TextView.OnEditorActionListener(){
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					CharSequence text = mTxt2.getText();
					try{
						minGRate = Integer.parseInt(text.toString());
					}catch(NumberFormatException e){
						// 数値でない入力は直前の値のまま
					}
					
					if(minGRate < SData.mIni2){
						minGRate = SData.mIni2;
					}
					if(minGRate > SData.mIni2 + SData.mRange2){
						minGRate = SData.mIni2 + SData.mRange2;
					}
					// After the range clamp, the minimum is pushed below the current range. For
					// example, with gRange=5, typing 7 ends as 4.
					if(minGRate >= gRange){
						minGRate = gRange - 1;
					}
					mTxt2.setText(String.valueOf(minGRate));
					mBar2.setProgress(minGRate - SData.mIni2);
					return false;
				}});
			mBar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
				public void onStartTrackingTouch(SeekBar seekBar) { }
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {
					minGRate = seekBar.getProgress() + SData.mIni2;
					if(minGRate >= gRange){
						minGRate = gRange - 1;
						// Snapping the bar back re-enters this listener with the lowered progress,
						// which then passes the check and updates the text.
						seekBar.setProgress(minGRate - SData.mIni2);
					}
					mTxt2.setText(String.valueOf(minGRate));
				}
				public void onStopTrackingTouch(SeekBar seekBar) { }
			});
		}
		if(mTxt3 != null && mBar3 != null){
			mTxt3.setText(String.valueOf(gRange));
			mBar3.setMax(SData.mRange3);
			mBar3.setProgress(gRange - SData.mIni3);
			
			mTxt3.setOnEditorActionListener(new TextView.OnEditorActionListener(){
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					CharSequence text = mTxt3.getText();
					try{
						gRange = Integer.parseInt(text.toString());
					}catch(NumberFormatException e){
						// 数値でない入力は直前の値のまま
					}
					
					if(gRange < SData.mIni3){
						gRange = SData.mIni3;
					}
					if(gRange > SData.mIni3 + SData.mRange3){
						gRange = SData.mIni3 + SData.mRange3;
					}
					// Mirrors the minimum rule. With minGRate=4, typing 3 ends as 5, keeping the
					// range strictly above the minimum.
					if(gRange <= minGRate){
						gRange = minGRate + 1;
					}
					mTxt3.setText(String.valueOf(gRange));
					mBar3.setProgress(gRange - SData.mIni3);
					return false;
				}});
			mBar3.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
				public void onStartTrackingTouch(SeekBar seekBar) { }
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {
					gRange = seekBar.getProgress() + SData.mIni3;
					if(gRange <= minGRate){
						gRange = minGRate + 1;
						// As with the minimum bar, this setProgress re-enters the listener once
						// with a value that passes.
						seekBar.setProgress(gRange - SData.mIni3);
					}
					mTxt3.setText(String.valueOf(gRange));
				}
				public void onStopTrackingTouch(SeekBar seekBar) { }
			});
		}

		if(mTBtn3 != null){
			// Any trace mode other than 0 or 1 leaves the toggle as it was.
			switch(SData.mTraceMode){
				case 0:
					mTBtn3.setChecked(false);
					break;
				case 1:
					mTBtn3.setChecked(true);
					break;
			}
		}

		mBtnCancel.requestFocus();
	}

	/**********************************************************************
	 * データ取得
	 **********************************************************************/
	private boolean GetData(){
		
		// テキストボックスから読み込んでセット ////////////////////////////////////////
		CharSequence c;
		try{
			c = mTxt1.getText();
			// Each text box is clamped into its range in one expression. A NumberFormatException
			// from any of the four ends the method with false, leaving earlier assignments in
			// place.
			SData.mSensitive = Math.max(SData.mIni1, Math.min(SData.mIni1 + SData.mRange1, Integer.parseInt(c.toString())));
			c = mTxt4.getText();
			SData.mSensitive2 = Math.max(1, Math.min(9, Integer.parseInt(c.toString())));
			
			// minGRate and gRange are only fields at this point; SData receives them below, after
			// all four parses succeed.
			minGRate = Math.max(SData.mIni2, Math.min(SData.mIni2 + SData.mRange2, Integer.parseInt(mTxt2.getText().toString())));
			gRange = Math.max(SData.mIni3, Math.min(SData.mIni3 + SData.mRange3, Integer.parseInt(mTxt3.getText().toString())));
		}catch(NumberFormatException e){
			// 数値でない入力は無効とする
			return false;
		}
		// The same ranges and ordering rule as the bars are applied again here, since the text
		// boxes can be left unconfirmed.
		if(minGRate >= gRange) minGRate = gRange - 1;
		// Both values are stored only after the ordering rule above has been applied.
		SData.mMinGRate = minGRate;
		SData.mGRange = gRange;
		
		SData.mAngleShow = mTBtn.isChecked();
		// mIncMode is 1 only when angle display is on, the toggle is checked and a gyro is
		// available. It is 3 when angles show without that, and 0 when angles are hidden.
		if(SData.mAngleShow){
			if(mTBtn2.isChecked() == true && SData.mGyroAble == true){
				SData.mIncMode = 1;
			}else{
				SData.mIncMode = 3;
			}
		}else{
			SData.mIncMode = 0;
		}
		
		SData.mAlmUpAccel = mTBtn4.isChecked();
		
		// The trace toggle maps back to the same 0/1 codes that Init reads.
		if(mTBtn3.isChecked()){
			SData.mTraceMode = 1;
		}else{
			SData.mTraceMode = 0;
		}
		
		return true;
	}// end GetData

}
