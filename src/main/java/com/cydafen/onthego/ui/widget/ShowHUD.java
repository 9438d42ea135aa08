/*
 * Wraps a title-less dialog using the show_hud layout, with capitalised Show and Dismiss methods
 * and setters for its two text lines.
 */
package com.cydafen.onthego.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.cydafen.onthego.R;

public class ShowHUD extends Dialog{

	public ShowHUD(Context context) {
		super(context);

		super.requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.setContentView(R.layout.show_hud);

	}


	public void Dismiss(){

		this.dismiss();

	}

	public void Show(){

		this.show();

	}


	/**
	 * An empty string hides the line instead of showing blank text; any other value shows the line
	 * and sets its text. Each setter relies on the content view set in the constructor.
	 */
	public void setMainText(String text){
		if ("".equals(text)){
			((TextView)findViewById(R.id.main_text)).setVisibility(View.GONE);
		}
		else{
			((TextView)findViewById(R.id.main_text)).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.main_text)).setText(text);
		}
	}

	public void setSubText(String text){
		if ("".equals(text)){
			((TextView)findViewById(R.id.sub_text)).setVisibility(View.GONE);
		}
		else{
			((TextView)findViewById(R.id.sub_text)).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.sub_text)).setText(text);
		}
	}


	@Override
	public void setCancelable(boolean flag) {
		super.setCancelable(flag);
	}
}
