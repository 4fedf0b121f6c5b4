package com.zendario.tractionmoniter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

/**
 * 設定画面クラス: the flags that MainActivity.onActivityResult reads from the result code, and the
 * way to the basic settings.
 */
public class SettingMenu extends Activity {

	GFSettingData SData;		// 設定データオブジェクト
	CheckBox mChkBeep;			// ビープ (2)
	CheckBox mChkGps;			// GPS 使用 (1)
	CheckBox mChkDebug;			// デバッグ (0x1000)
	CheckBox mChkSensor;		// デバッグ センサデータ付き (0x2000)
	CheckBox mChkLap;			// ラップ計測 (0x100)

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_menu);
		SData = (GFSettingData)getIntent().getSerializableExtra("putSettingData");
		mChkBeep = (CheckBox) findViewById(R.id.chk_Beep);
		mChkGps = (CheckBox) findViewById(R.id.chk_Gps);
		mChkDebug = (CheckBox) findViewById(R.id.chk_Debug);
		mChkSensor = (CheckBox) findViewById(R.id.chk_DebugSensor);
		mChkLap = (CheckBox) findViewById(R.id.chk_Lap);
		mChkBeep.setChecked(SData.mBeep);
		mChkGps.setChecked(SData.mGpsUseMode);
		mChkDebug.setChecked((SData.mMode & 0x1000) == 0x1000);
		mChkSensor.setChecked((SData.mMode & 0x2000) == 0x2000);
		mChkLap.setChecked((SData.mMode & 0x100) == 0x100);
		// MainActivity applies the flags whatever bit 8 says, so leaving without OK hands back
		// the flags as they stand.
		setResult(GetFlags());
	}

	private int GetFlags(){
		int flags = 0;
		if( mChkBeep.isChecked() ) flags |= 2;
		if( mChkGps.isChecked() ) flags |= 1;
		if( mChkDebug.isChecked() ) flags |= 0x1000;
		if( mChkSensor.isChecked() ) flags |= 0x2000;
		if( mChkLap.isChecked() ) flags |= 0x100;
		return flags;
	}

	public void OnClick_Basic(View v){
		Intent intent = new Intent(this, SettingMenuBasic.class);
		intent.putExtra("putSettingData", SData);
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		if( requestCode == 1 && resultCode == RESULT_OK )
			SData = (GFSettingData)data.getSerializableExtra("rtnBSettingData");
	}

	public void OnClick_Ok(View v){
		Intent intent = new Intent();
		intent.putExtra("rtnSettingData", SData);
		setResult(GetFlags() | 8, intent);
		finish();
	}

	public void OnClick_Cancel(View v){
		finish();
	}
}
