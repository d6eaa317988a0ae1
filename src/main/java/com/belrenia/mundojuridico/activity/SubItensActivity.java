/*
 * Lists the sub-points of the point held in the static PointsPresenter.mPoint, with a header row
 * before each group of sub-points whose types start with the same letter. The list is built on a
 * background task when the screen opens and handed to a SubItensAdapter. The screen reuses the
 * search layout but hides the custom action bar view, and tapping a row does nothing.
 */
package com.belrenia.mundojuridico.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belrenia.mundojuridico.R;
import com.belrenia.mundojuridico.adapter.SubItensAdapter;
import com.belrenia.mundojuridico.model.BaseObject;
import com.belrenia.mundojuridico.model.SubPonto;
import com.belrenia.mundojuridico.presenter.PointsPresenter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SubItensActivity extends ActionBarActivity implements AdapterView.OnItemClickListener {
	
	private ListView mListView;
	private SubItensAdapter mAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		
		getSupportActionBar().setDisplayShowTitleEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowCustomEnabled(false);
		
		mListView = (ListView) findViewById(R.id.list);
		mListView.setOnItemClickListener(this);
		
		// PointsPresenter.mPoint and its subPoints list must be set before this screen starts.
		new ParseSubitensTask().execute(PointsPresenter.mPoint.subPoints);
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.search, menu);
		return super.onCreateOptionsMenu(menu);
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
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}
	
	private class ParseSubitensTask extends AsyncTask<List<SubPonto>, Void, List<BaseObject>> {

		@Override
		protected List<BaseObject> doInBackground(List<SubPonto>... params) {
			ArrayList<BaseObject> tempList = new ArrayList<BaseObject>();
			
			// Insert a header item whenever the first letter of the type changes
			Object category = null;
			for (SubPonto ponto : PointsPresenter.mPoint.subPoints) {
				// Letters are compared lowercase, so each type must be non-null and non-empty.
				// Example: types "Advocacia", "apoio", "Cartório" in that order give header
				// "Advocacia", two rows, header "Cartório", one row; the header takes the type of
				// the group's first sub-point.
				if (null == category || (category.toString().toLowerCase(Locale.getDefault()).charAt(0) != ponto.type.toLowerCase(Locale.getDefault()).charAt(0))) {
					category = ponto.type;
					tempList.add(new BaseObject(ponto.type, 0));
				}
				tempList.add(ponto);
			}
			
			return tempList;
		}

		@Override
		protected void onPostExecute(List<BaseObject> result) {
			super.onPostExecute(result);
			
			// A new adapter is built for the grouped list, with header rows and sub-point rows
			// mixed in one list.
			mAdapter = new SubItensAdapter(getLayoutInflater());
			mAdapter.addItems(result);
			mListView.setAdapter(mAdapter);
		}

	}
}
