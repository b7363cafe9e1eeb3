/*
 * Shows the strings in its public words list as a tappable list. The list is handed by reference
 * to the adapter in onActivityCreated, and item clicks go to SearchWordItemClickListener, which is
 * given this fragment. Each row is an item_search_word view showing one word.
 */
package com.bratenor.zhuiju.activity.follow.searchnew;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bratenor.zhuiju.R;
import com.bratenor.zhuiju.activity.BaseFragment;
import com.bratenor.zhuiju.commonutil.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class SearchWordsFragment extends BaseFragment{

	private static final String TAG = SearchWordsFragment.class.getSimpleName();
	
	private ListView wordsListView;
	private SearchWordsAdapter adapter;
	private Context context;
	/**
	 * Callers may fill this list before the view is created. The adapter keeps this same instance,
	 * so later additions appear once the adapter is notified.
	 */
	public List<String> words = new ArrayList<String>();
	
	private void bindViews(View view) {

		wordsListView = (ListView) view.findViewById(R.id.search_words_lv);
	}
	
	/**
	 * The context goes into a plain field, not the fragment's arguments Bundle.
	 */
	public static SearchWordsFragment newInstance(Context context) {
		SearchWordsFragment fragment = new SearchWordsFragment();
		fragment.context = context;
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With a null root, the layout's own root layout parameters are not applied; the container
		// sizes the view.
		return inflater.inflate(R.layout.fragment_search_words, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		com.lidroid.xutils.ViewUtils.inject(this, getView());
		View view = getView();
		bindViews(view);
		// Uses the hosting activity as the adapter's context for inflating rows, and passes the
		// fragment's own words list.
		adapter = new SearchWordsAdapter(words, getActivity());
		wordsListView.setAdapter(adapter);
		wordsListView.setOnItemClickListener(new SearchWordItemClickListener(this));
	}
	
	//搜索词listview适配器
	class SearchWordsAdapter extends BaseAdapter {
		protected final String tag = SearchWordsAdapter.class.getSimpleName();

		private List<String> words; // 搜索词列表
		private LayoutInflater inflater; // 布局组件
		private Context context;

		public SearchWordsAdapter(List<String> words, Context context) {
			super();
			this.context = context;
			inflater = LayoutInflater.from(context);
			// A null list becomes a new empty list, so getCount never sees null; a non-null list
			// is kept by reference.
			if (words != null) {
				this.words = words;
			} else {
				this.words = new ArrayList<String>();
			}
			this.notifyDataSetChanged();

		}

		/**
		 * Follows the same null rule as the constructor, then asks the list to redraw.
		 */
		private void setWords(List<String> words) {
			if (words != null) {
				this.words = words;
			} else {
				this.words = new ArrayList<String>();
			}
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return words.size();
		}

		/*
		 * return item
		 */
		@Override
		public Object getItem(int position) {
			return words.get(position);
		}

		/*
		 * return item id
		 */
		@Override
		public long getItemId(int position) {
			// The position doubles as the id, so ids follow places in the list, not particular
			// words.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final String word = words.get(position);

			// A recycled row is reused, and its text is always overwritten below.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_search_word,
						null);
			}
			TextView tipWord = ViewHolder.get(convertView, R.id.tip_word_tv);
			tipWord.setText(word);
			return convertView;
		}
	}
}
