/*
 * Displays a small overlay positioned from the "x" and "y" extras of its starting Intent and
 * offers three choices: close it, reveal the next-level views held statically in CompanyMountData,
 * or open CompanyDetailsActivity for the CompanyEntity passed as "object". Each choice finishes
 * this screen.
 */
package com.pingan.fcs.guquan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pingan.fcs.R;
import com.pingan.fcs.common.CompanyMountData;
import com.pingan.fcs.guquan.entity.CompanyEntity;

public class ShowNextCompany extends Activity {
	LinearLayout llMove;
	int x,y;
	CompanyEntity object;
	TextView tvshow,tvCheck;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_next_company);

		TextView tvfill=(TextView) findViewById(R.id.tvfill);
		llMove=(LinearLayout) findViewById(R.id.llMove);
		tvshow=(TextView) findViewById(R.id.tvShow);
		tvCheck=(TextView) findViewById(R.id.tvCheck);
		tvfill.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Relies on CompanyMountData.nextViewGroup and nextLine having been set elsewhere before
		// this screen opens; if either is null, this tap throws.
		tvshow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				System.out.println("==================show");
				CompanyMountData.nextViewGroup.setVisibility(View.VISIBLE);
				CompanyMountData.nextLine.setVisibility(View.VISIBLE);
				finish();
			}
		});
		tvCheck.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				System.out.println("================check");
				Intent intent = new Intent(ShowNextCompany.this,
						CompanyDetailsActivity.class);
				// Forwards the entity under the key "ce"; it is null when the starting Intent
				// carried no "object".
				intent.putExtra("ce", object);
				startActivity(intent);
				finish();
			}
		});

		if(getIntent()!=null){
			x=getIntent().getIntExtra("x", 0);
			y=getIntent().getIntExtra("y", 0);
			object=(CompanyEntity) getIntent().getSerializableExtra("object");
		}
		// Negative scroll offsets move the content right and down, so it sits 30dp left of and
		// 30dp below the point (x, y); at density 2, x=200 and y=400 give scrollTo(-140, -460).
		llMove.scrollTo(-1*x+ShowNextCompany.dip2px(ShowNextCompany.this,30), -1*y-ShowNextCompany.dip2px(ShowNextCompany.this,30));
	}



	@Override
	protected void onDestroy() {

		super.onDestroy();
	}
	/**
	 * Rounds to the nearest pixel by adding 0.5 before truncating; 30dp at density 2 gives 60.5,
	 * which truncates to 60.
	 */
	public static int dip2px(Context context, float dpValue) {  
		final float scale = context.getResources().getDisplayMetrics().density;  
		return (int) (dpValue * scale + 0.5f);  
	}  

}
