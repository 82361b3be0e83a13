/*
 * Backs a login-history popup whose rows are narrowed by substring as the user types. The full
 * history is never changed, while a second list holds the current matches that the adapter shows.
 * When a search leaves no matches, the subclass's hidePopu is called instead of refreshing the
 * rows.
 */
package com.ixneren.etextbook.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixneren.etextbook.R;

import java.util.ArrayList;
import java.util.List;

public abstract class LoginHistoryAdapter extends BaseAdapter{

	private List<String> historyList = new ArrayList<String>();
	
	private Context context;
	
	private List<String> currSearchList = new ArrayList<String>();

	public LoginHistoryAdapter(Context context, List<String> historyList){
		super();
		this.context = context;
		this.historyList = historyList;
		// Every history entry is visible before the first search.
		this.currSearchList.addAll(historyList);
	}

	@Override
	public int getCount() {
		return currSearchList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = View.inflate(context, R.layout.login_history_popu_item, null);
		
		TextView text = (TextView) view.findViewById(R.id.login_history_item_text);
		text.setText(currSearchList.get(position));
		return view;
	}
	
	/**
	 * Example: with history [abc12, xyz], input 12 leaves [abc12] and refreshes the rows, while
	 * input 9 leaves nothing and hides the popup.
	 */
	public void searchInList(String indexStr){
		sortList(indexStr);
		if(currSearchList.size() <= 0){
			hidePopu();
		}else{
			notifyDataSetChanged();
		}
		
	}
	
	private void sortList(String index){
		// A null input returns early and keeps the previous matches.
		if(index  == null || index == ""){
			return;
		}
		currSearchList.clear();
		for(int i = 0; i < historyList.size(); i++){
			// Uses a case-sensitive substring match through String.contains and keeps the history
			// order.
			if(historyList.get(i).contains(index)){
				currSearchList.add(historyList.get(i));
			}
		}
		
	}

	/**
	 * Returns the live match list, so callers see the results of later searches.
	 */
	public List<String> getCurrSearchList() {
		return currSearchList;
	}

	abstract protected void hidePopu();
}
