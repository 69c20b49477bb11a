/*
 * Base screen for the app. It injects views with xUtils, replaces the action bar title with a
 * centred white TextView and a back arrow, and calls the subclass's init only after that setup is
 * done. It stays registered with UIHandler for the activity's lifetime and routes the up arrow to
 * onMenuBackPressed. It also owns one progress dialog, which is torn down in onDestroy.
 */
package com.lib;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.widget.TextView;

import com.renlarex.wifi.R;
import com.lidroid.xutils.ViewUtils;

public abstract class BaseActivity extends ActionBarActivity  implements UIHandler.ICallback{
	
	protected abstract void init(Bundle savedInstanceState);
	protected TextView mcTitle ;
	 ProgressDialog pDialog;
				
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        // Runs before init, so a subclass can call setTitle inside init and have the text land in
        // the custom title view. The UIHandler registration made here is undone in onDestroy.
        onCreateActionBar();   
        UIHandler.register(this);
        init(savedInstanceState);
    }
    
	public void onCreateActionBar(){
        // getSupportActionBar() is used without a null check, so the activity theme must supply an
        // action bar.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);             
        mcTitle=new TextView(this);
        mcTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        mcTitle.setTextColor(Color.WHITE);
        mcTitle.setGravity(Gravity.CENTER);
        ActionBar.LayoutParams mCustomViewLayoutParams;
        mCustomViewLayoutParams =new ActionBar.LayoutParams( ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
        mCustomViewLayoutParams.gravity=Gravity.CENTER;
        actionBar.setCustomView(mcTitle,mCustomViewLayoutParams);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);				
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_back);    	
    }
    
    public void setHomeAsUpIndicator(int desRid){
        getSupportActionBar().setHomeAsUpIndicator(desRid);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled=true;
		switch (item.getItemId()) {
		case android.R.id.home:
			// The up arrow goes to onMenuBackPressed, which calls ActionBarActivity's
			// onBackPressed directly. A subclass override of onBackPressed is skipped on this
			// path, so to change up-arrow behaviour, override onMenuBackPressed.
			onMenuBackPressed();
			break; 		
		default:
			handled=super.onOptionsItemSelected(item);
			break;
		}
    	return handled;
    }
    
    public void onMenuBackPressed(){
    	super.onBackPressed();
    }
    
    @Override
    public void onBackPressed() {
    	super.onBackPressed();
    }
        
	@Override
	public void setTitle(CharSequence title){
		if(mcTitle!=null){
			mcTitle.setText(title);
			// Clearing the built-in title keeps the text from showing twice once the custom view
			// holds it. Before onCreateActionBar runs, mcTitle is null and the title goes to the
			// platform instead.
			super.setTitle("");
		}else{
			super.setTitle(title);
		}
	}
	
	@Override
	public abstract void handler(Message msg);
		
	@Override
	public void setTitle(int resid){	
		setTitle(getText(resid));
	}

    
    public void setDisplayBackView(boolean isEnabled){    	
    	getSupportActionBar().setDisplayHomeAsUpEnabled(isEnabled);
    }
    	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here keeps a showing dialog from outliving the window of the destroyed
		// activity.
		disProgDialog();
		ToastCompat.cancel();
		UIHandler.unregister(this);
	}
	
    public final void toast(String text)
    {
    	ToastCompat.showToast(this, text);
    }
	
    public void showProgDialog(){
		// The dialog is created once and then reused. disProgDialog drops the reference, so the
		// next call after a dismiss builds a new one.
		if(pDialog==null){		
			pDialog=ProgressDialog.show(this,null,"请稍等...");	
		}	
		if(!pDialog.isShowing()){
			pDialog.show();
		}		
    }
    
    public void disProgDialog(){
		if(pDialog!=null&&pDialog.isShowing()){
			pDialog.dismiss();
		}
		pDialog=null;
    }
    
	public class NotificationReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// This is an inner class, so a matching action calls refeshUserInfo on the enclosing
			// activity. Any other action is ignored.
			if(intent.getAction().equals("android.action.renlarex.refeshUserInfo")){
				refeshUserInfo();
			}
		}
	}

    /**
     * Empty default. Subclasses override it to reload user data when the refresh broadcast
     * arrives.
     */
    public void refeshUserInfo() {
		
	}
}
