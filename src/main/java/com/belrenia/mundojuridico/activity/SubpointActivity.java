/*
 * Shows one sub-point of the point held in PointsPresenter.mPoint: the point's name, the
 * sub-point's name, phone and email, and a route link. The sub-point is chosen by an index passed
 * as an Intent extra; without that extra the screen closes at once. Taps on phone, email and route
 * are passed to PointsPresenter static helpers.
 */
package com.belrenia.mundojuridico.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.belrenia.mundojuridico.R;
import com.belrenia.mundojuridico.model.SubPonto;
import com.belrenia.mundojuridico.presenter.PointsPresenter;

/**
 * Detail of selected sub point
 */
public class SubpointActivity extends ActionBarActivity implements View.OnClickListener {

	public static final String EXTRA_SUB_POINT = "extra_subpoint";
	
	private SubPonto mSubItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subpoint);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setTitle(R.string.menu_points);

		if (getIntent().hasExtra(EXTRA_SUB_POINT)) {
			// The index must be within subPoints; the default of 0 is never used, because the
			// extra was checked above.
			this.mSubItem = PointsPresenter.mPoint.subPoints.get(getIntent().getIntExtra(EXTRA_SUB_POINT, 0));
			
			TextView tv = (TextView) findViewById(R.id.tv_subpoint_name);
			tv.setText(PointsPresenter.mPoint.name);
			
			tv = (TextView) findViewById(R.id.tv_address);
			tv.setText(this.mSubItem.name);
			tv = (TextView) findViewById(R.id.tv_address_2);
			// A fixed label; this field does not show address data here.
			tv.setText("Entre em contato:");

			tv = (TextView) findViewById(R.id.tv_phone);
			tv.setOnClickListener(this);
			tv.setText(this.mSubItem.phone);
			
			tv = (TextView) findViewById(R.id.tv_email);
			tv.setOnClickListener(this);
			tv.setText(this.mSubItem.email);

			findViewById(R.id.tv_route).setOnClickListener(this);
		} else {
			finish();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			consumed = true;
			break;

		default:
			consumed = super.onOptionsItemSelected(item);
			break;
		}
		return consumed;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_phone:
			PointsPresenter.callPhone(this.mSubItem.phone, this);
			break;

		case R.id.tv_email:
			PointsPresenter.sendEmail(this.mSubItem.email, this);
			break;

		case R.id.tv_route:
			// Only the activity is passed; no sub-point data goes with the route request.
			PointsPresenter.traceRoute(this);
			break;

		default:
			break;
		}
	}
}
