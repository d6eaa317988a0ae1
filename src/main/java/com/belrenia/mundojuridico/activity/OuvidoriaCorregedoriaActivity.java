/*
 * Shows the ouvidoria or corregedoria contact details of the point held in the static
 * PointsPresenter.mPoint, which must be set before this activity starts. EXTRA_TYPE picks which
 * group of site, phone and email fields is used, in onCreate and again on each tap, and each tap
 * hands the matching field to PointsPresenter to send an email, dial or open the site.
 */
package com.belrenia.mundojuridico.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.belrenia.mundojuridico.R;
import com.belrenia.mundojuridico.presenter.PointsPresenter;
import com.belrenia.mundojuridico.util.StringUtil;

public class OuvidoriaCorregedoriaActivity extends ActionBarActivity implements View.OnClickListener {

	/**
	 * Read with getInt, so a missing key gives 0 and selects ouvidoria; any value other than
	 * TYPE_OUVIDORIA selects corregedoria.
	 */
	public static final String EXTRA_TYPE = "extra_type";
	public static final int TYPE_OUVIDORIA = 0;
	public static final int TYPE_CORREGEDORIA = 1;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ouvidoria);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setTitle(R.string.menu_points);

		TextView name = (TextView) findViewById(R.id.tv_point_name);
		TextView titulo = (TextView) findViewById(R.id.titulo);
		name.setText(PointsPresenter.mPoint.name);
		TextView site = (TextView) findViewById(R.id.tv_site);
		TextView phone = (TextView) findViewById(R.id.tv_phone);
		TextView email = (TextView) findViewById(R.id.tv_email);

		if (getIntent().getExtras().getInt(EXTRA_TYPE) == TYPE_OUVIDORIA) {
			validate(PointsPresenter.mPoint.ouvidoriaSite, site);
			validate(PointsPresenter.mPoint.ouvidoriaPhone, phone);
			validate(PointsPresenter.mPoint.ouvidoriaEmail, email);
			// The heading is set from these literals, not from string resources.
			titulo.setText("ouvidoria");
		} else {
			validate(PointsPresenter.mPoint.corregedoriaSite, site);
			validate(PointsPresenter.mPoint.corregedoriaPhone, phone);
			validate(PointsPresenter.mPoint.corregedoriaEmail, email);
			titulo.setText("corregedoria");
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnValue;
		switch (item.getItemId()) {
		// Respond to the action bar's Up/Home button
			case android.R.id.home:
				finish();
				returnValue = true;
				break;

			default:
				returnValue = super.onOptionsItemSelected(item);

		}
		return returnValue;
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_email:
				if (getIntent().getExtras().getInt(EXTRA_TYPE) == TYPE_OUVIDORIA) {
					PointsPresenter.sendEmail(PointsPresenter.mPoint.ouvidoriaEmail, this);
				} else {
					PointsPresenter.sendEmail(PointsPresenter.mPoint.corregedoriaEmail, this);
				}
				break;

			case R.id.tv_phone:
				if (getIntent().getExtras().getInt(EXTRA_TYPE) == TYPE_OUVIDORIA) {
					PointsPresenter.callPhone(PointsPresenter.mPoint.ouvidoriaPhone, this);
				} else {
					PointsPresenter.callPhone(PointsPresenter.mPoint.corregedoriaPhone, this);
				}
				break;

			case R.id.tv_site:
				if (getIntent().getExtras().getInt(EXTRA_TYPE) == TYPE_OUVIDORIA) {
					PointsPresenter.viewSite(PointsPresenter.mPoint.ouvidoriaSite, this);
				} else {
					PointsPresenter.viewSite(PointsPresenter.mPoint.corregedoriaSite, this);
				}
				break;
		}
	}


	/**
	 * Values that pass StringUtil.isValid are shown and made clickable; others are hidden, so
	 * onClick only fires for fields that have a value. The site label keeps its layout text
	 * instead of the raw address.
	 */
	private void validate(String value, TextView tv) {
		if (StringUtil.isValid(value)) {
			if (tv.getId() != R.id.tv_site) {
				tv.setText(value);
			}
			tv.setVisibility(View.VISIBLE);
			tv.setOnClickListener(this);

		} else {
			tv.setVisibility(View.GONE);
		}
	}

}
