/*
 * Shows súmula rows and header rows and supports searching inside their names. setSearch scans
 * every item with Util and stores, for each item that has matches, its list position, match count
 * and start offsets. setNext and setPrevious then move a cursor over all matches, wrapping at both
 * ends. They return the list position holding the current match. getView paints the current match
 * orange and the other matches yellow, and it bolds a number that begins a name. setSearch does
 * not notify the list, while the cursor methods do.
 */
package com.belrenia.mundojuridico.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrenia.mundojuridico.R;
import com.belrenia.mundojuridico.fragment.ILoadMoreListener;
import com.belrenia.mundojuridico.model.BaseObject;
import com.belrenia.mundojuridico.util.Util;

import java.util.ArrayList;
import java.util.List;

public class SumulasAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private ILoadMoreListener mLoadMoreListener;
    public List<BaseObject> mItems = new ArrayList<BaseObject>();
    /**
     * Holds only items with at least one match, in list order.
     */
    private List<SearchObject> posicoes = new ArrayList<SumulasAdapter.SearchObject>();
    private Context context;
    private String search="";
    /**
     * 1-based index into posicoes of the item holding the current match. currentText is the
     * 0-based match within that item.
     */
    private int current=1;
    private int currentText=0;
    /**
     * 1-based number of the current match among all total matches, or 0 when there are none.
     */
    private int contadorAtual = 0;
    private int total = 0;

    public SumulasAdapter(LayoutInflater mInflater, Context context, ILoadMoreListener mLoadMoreListener) {
        this.mInflater = mInflater;
        this.context = context;
        this.mLoadMoreListener = mLoadMoreListener;
    }
    
    /**
     * The search text, contadorAtual and total keep their values. With posicoes empty,
     * getByPosition finds nothing, so rows are drawn without highlights.
     */
    public void limparHighLight(){
    	current=1;
    	currentText=0;
    	posicoes.clear();
    	notifyDataSetChanged();
    }
    
    /**
     * With match counts [2,3], current=2 and currentText=0 (match 3), the cursor moves to
     * posicoes[0] with currentText=1, giving current=1 and contadorAtual=2. From the first item it
     * wraps to the last match, with contadorAtual=total.
     */
    public int setPrevious(){
    	if (!posicoes.isEmpty()){
	    	if (currentText > 0){
	        	currentText--;
	    		contadorAtual--;
	    	} else {
	        	SearchObject lastObject;
	        	// current-2 is the previous item. When current is 1 this index is -1, so the last
	        	// item is used.
	        	if (posicoes.size() > current-2 && (current-2) >= 0){
	        		lastObject = posicoes.get(current-2);
	        	} else {
	        		lastObject = posicoes.get(posicoes.size()-1);
	        	}
        		currentText = lastObject.counts-1;
	        	
	    		if (current <= 1) {
	    			current = posicoes.size();
	    			contadorAtual = total;
				} else {
		    		current--;
		    		contadorAtual--;
				}
	    	}
    	}
    	notifyDataSetChanged();
    	// Returns -1 when there are no matches.
    	return !posicoes.isEmpty()?posicoes.get(current-1).listPosition:-1;
    }
    
    /**
     * With counts [2,3] and current=1, currentText=1, the first item has no further match, so the
     * cursor goes to current=2, currentText=0 and contadorAtual=3. Past the last match it wraps to
     * current=1 and contadorAtual=1.
     */
    public int setNext(){
    	if (!posicoes.isEmpty()){
        	SearchObject searchObject = posicoes.get(current-1);
        	if ((searchObject.counts>currentText+1)){
        		currentText++;
        		contadorAtual++;
        	} else {
        		currentText=0;
        		if ((current+1) > posicoes.size()) {
        			current=1;
        			contadorAtual= 1;
				} else {
	        		current++;
	        		contadorAtual++;
				}
        	}
    	}
    	notifyDataSetChanged();
    	return !posicoes.isEmpty()?posicoes.get(current-1).listPosition:-1;
    }
    
    public SearchObject getByPosition(int position){
    	for (SearchObject object : posicoes) {
    		if (object.listPosition == position) return object;
		}
    	return null;
    }
    
    /**
     * Util gives each name's match count and start offsets. starts is read only for indexes below
     * counts.
     */
    public void setSearch(String search){
    	this.search = search;
    	posicoes.clear();
    	int totalCur = 0;
    	for (int i = 0; i < mItems.size(); i++) {
			BaseObject baseObject = mItems.get(i);
			SearchObject object = new SearchObject();
			object.listPosition = i;
			int counts = Util.getHiglistCount(search, baseObject.name);
			int[] starts = Util.getHiglistStarts(search, baseObject.name, counts);
			object.starts = starts;
			object.counts = counts;
			if (counts>0){
				posicoes.add(object);
				totalCur+=counts;
			}
		}
    	// The cursor starts on the first match.
    	contadorAtual = totalCur > 0 ?  1 : 0;
    	total = totalCur;
    	currentText=0;
    	current=1;
    }
    

    public int getContadorAtual() {
        return contadorAtual;
    }

    public int getTotal() {
        return total;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * BaseObject.type is used directly as the view type, so with two view types it must be 0 or 1.
     */
    @Override
    public int getItemViewType(int position) {
        return mItems.get(position).type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Load-more only runs when a listener was given.
        if (position == mItems.size() - 1 && mLoadMoreListener != null) {
            mLoadMoreListener.refresh();
        }

        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // view type 1 is a sumula row, anything else a header
            if (getItemViewType(position) == BaseObject.TYPE_ROW){
                convertView = mInflater.inflate(R.layout.row_sumula, parent, false);
                holder.number = (TextView) convertView.findViewById(R.id.tv_sumula_number);
            } else {
                convertView = mInflater.inflate(R.layout.row_sumula_header, parent, false);
            }

            // Both layouts provide tv_title. A header holder leaves number null, which the check
            // below relies on.
            holder.name = (TextView) convertView.findViewById(R.id.tv_title);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        BaseObject question = mItems.get(position);

        if (holder.number != null){
            holder.number.setText(question.number);
        }

        if (search.equalsIgnoreCase("")){
        	String titulo = question.name;
	        // The bold span starts at index 0 only when the name begins with the number. Otherwise
	        // the name is shown unstyled.
	        if (TextUtils.isEmpty(question.number) || titulo.indexOf(question.number) != 0) {
	            holder.name.setText(titulo);
	        } else {
	            SpannableStringBuilder texto = new SpannableStringBuilder(titulo);
	            texto.setSpan(new StyleSpan(Typeface.BOLD), titulo.indexOf(question.number), titulo.indexOf(question.number)+question.number.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	            holder.name.setText(texto);
	        }
        } else {
        	// Items without matches fall to the plain rendering below.
        	SearchObject searchObject = getByPosition(position);
        	if (searchObject != null && searchObject.counts>0){
        		Spannable texto = new SpannableString(question.name);
    	        for (int i = 0; i < searchObject.counts; i++) {
    	        	// Only the match numbered currentText in the item at posicoes[current-1] is
    	        	// orange.
    	        	if (posicoes.get(current-1).listPosition == position && i == currentText){
    	        		Util.highlightLaranja(texto, searchObject.starts[i], search, question.name, context);
    	        	} else {
    	        		Util.highlightAmarelo(texto, searchObject.starts[i], search, question.name, context);
    	        	}
		        }
    	        if (!TextUtils.isEmpty(question.number) && question.name.indexOf(question.number) == 0){
    	        	texto.setSpan(new StyleSpan(Typeface.BOLD), question.name.indexOf(question.number), question.name.indexOf(question.number)+question.number.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    	        }
    	        holder.name.setText(texto);
        	} else {
        		if (TextUtils.isEmpty(question.number) || question.name.indexOf(question.number) != 0){
        			holder.name.setText(question.name);
        		} else {
        			SpannableStringBuilder texto = new SpannableStringBuilder(question.name);
                    texto.setSpan(new StyleSpan(Typeface.BOLD), question.name.indexOf(question.number), question.name.indexOf(question.number)+question.number.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    	            holder.name.setText(texto);
    	        }
        	}
        }

        return convertView;
    }

    public void addItems(List<BaseObject> items) {
        if (mItems == null){
            mItems = new ArrayList<>();
        }
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    public class ViewHolder {
        public TextView number;
        public TextView name = null;
        public int previousTop = 0;
    }
    
    public class SearchObject {
    	int listPosition;
    	int counts = 0;
    	int[] starts;
    }
}
