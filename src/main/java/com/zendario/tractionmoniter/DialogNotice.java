package com.zendario.tractionmoniter;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

/**
 * 規約確認ダイアログ: the first-run notice. MainActivity.PreInicialize binds its check box and
 * buttons once it is shown.
 */
public class DialogNotice extends Dialog {

	public DialogNotice(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_notice);
	}
}
