/*
 * Shows a scanned code in two parts: onCreate reads the "code" extra from the launching Intent,
 * getTypeAndNum splits it into the num and type fields, and two TextViews show them. Without the
 * extra, nothing is set and the layout's own text stays.
 */
package com.brareza.Zxing.Demo;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;
import com.pb.itisforlife.R;

public class BarCodeActivity extends Activity {

	private TextView textView_num;
	private TextView textView_type;
	private String code = null;
	private String type = "null";
	private String num = "null";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bar_cod_activity);
		code = getIntent().getStringExtra("code");
		if (code != null) {		
			getTypeAndNum(code);
			textView_num = (TextView) findViewById(R.id.code_activity_textview_num);
			textView_num.setText(num);
			
			textView_type = (TextView) findViewById(R.id.code_activity_textview_type);
			textView_type.setText(type);
		}
	}

	// 最后4位是类型，前面是编号
	private void getTypeAndNum(String num_type) {
		int length = num_type.length();
		// For "12345678", type becomes "5678" and num "1234". A code shorter than four characters
		// makes substring throw.
		type = num_type.substring(length - 4);
		num = num_type.substring(0, length - 4);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
