/*
 * Shows the title layout as a splash screen, then after two seconds starts the package's
 * BirdmanActivity and finishes itself. A background thread does the sleep so the UI thread stays
 * responsive, and the Activity switch is posted back with runOnUiThread. The target class name is
 * built from getPackageName at runtime.
 */
package com.gmail.app.nakayama7.hensai3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class TitleActivity extends Activity {
	private String pkgname;
	private Context me;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.title);
        
        pkgname = getPackageName();
        me = this;
        
        new Thread(new Runnable(){
	            @Override
	            public void run(){
	                try{
	                    // If the sleep is interrupted the exception is swallowed and no navigation
	                    // happens.
	                    Thread.sleep(2000); // 2 seconds.
		                runOnUiThread(new Runnable(){
		                    @Override
		                    public void run(){
								Intent intent = new Intent();
								intent.setClassName(pkgname, pkgname + ".BirdmanActivity");
								startActivity(intent);
								finish();
		                    }
		                });
	                }
	                catch (Exception e) {
	                }
	            }
        	}).start();
	}
    

    @Override
    public void onResume() {
        super.onResume();
    }
}
