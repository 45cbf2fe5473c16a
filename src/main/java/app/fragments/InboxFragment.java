/*
 * Shows the signed-in user's inbox as a list under a header row and passes taps on a row to the
 * host activity. onCreateView reads the user id from shared preferences, reports a screen view,
 * starts a TitleRequestTask and sets an adapter over the shared items list. The task calls back
 * into onResult, which rebuilds items from the reply and refreshes the adapter. Scrolling to the
 * end of the list starts the same request again. The host must implement OnItemSelectedListener
 * and be a MainActivity, because onAttach supplies both the listener and the context that the view
 * code uses.
 */
package app.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import aplication.AnalyticsApplication;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lanvano.raiser.MainActivity;
import com.lanvano.raiser.R;

import helpers.TitleRequestTask;

import java.util.ArrayList;
import java.util.List;

import models.InboxItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InboxFragment extends Fragment implements TitleRequestTask.TitleResultListener {

	protected MainActivity mainActivity;
	private Context context;
	private View rootView;
	private RelativeLayout layoutBar;
	private ListView listView;
	/**
	 * Set in onAttach(Activity); selectItem calls it without a null check, so a click needs an
	 * attached host.
	 */
	private InboxFragment.OnItemSelectedListener listener;
	private View headerView;
	/**
	 * Number of extra pages asked for so far; starts at 0 and grows by one each time the scroll
	 * listener fires a fetch.
	 */
	private int page;
	private String userId;
	public List<InboxItem> items;
	/**
	 * The list end position at which the last extra fetch fired, so repeated onScroll calls at
	 * that same end don't fetch again.
	 */
	private int lastScrollEnd;
	/**
	 * loaded turns true once a reply is parsed in onResult.
	 */
	private boolean loaded = false, canLoadMore = true;
	public ArrayAdapter<InboxItem> adapter;
	private Tracker tracker;

	public InboxFragment() {
		// Required empty public constructor
		items = new ArrayList<>();
	}

	private void selectItem(String id, String tituloID1, String tituloID2) {
		listener.onItemSelected(id, tituloID1, tituloID2);
	}

	/**
	 * Its answer arrives in onResult, through the listener set here.
	 */
	private void fetchInbox(int page){
		TitleRequestTask titleRequestTask = new TitleRequestTask(context);
		titleRequestTask.listener = this;
		titleRequestTask.execute("8", userId);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		rootView = inflater.inflate(R.layout.lista_defoult,
				container, false);
		layoutBar = (RelativeLayout)rootView.findViewById(R.id.layoutbar);
		listView = (ListView)rootView.findViewById(R.id.lista_estandar);

		SharedPreferences prefs = context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
		// Null when no user id has been stored; it is sent unchanged with each request.
		userId = prefs.getString("userid", null);

		//Inflar
		LayoutInflater headerInflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		headerView = headerInflater.inflate(R.layout.header_ftcb_resultados, null);
		// The header goes in before setAdapter, and it shifts every row position by one for the
		// click handler.
		listView.addHeaderView(headerView);

		/**
		 * Get the Tracker
		 * */
		AnalyticsApplication application = ((AnalyticsApplication) getActivity().getApplication());
		tracker = application.getTracker();

		tracker.setScreenName("Image~nombre_fragment");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());

		// On a recreated view the adapter from the previous view still exists, so the old rows are
		// dropped and loaded is reset, and the inbox is fetched again instead of showing stale
		// rows.
		if(items != null && adapter != null){
			items.clear();
			loaded = false;
		}

		if(!loaded){
			fetchInbox(page);
		}

		// The adapter wraps the same items list that onResult fills, so changes to that list show
		// after notifyDataSetChanged.
		adapter = new InboxFragment.InboxAdapter();
		listView.setAdapter(adapter);
		registerForContextMenu(listView);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

				// position 0 is the header
				if(position != 0){
					// Subtract one for the header: a tap at position 3 reads items index 2. The
					// item's state goes out as the third argument.
					InboxItem item = items.get(position - 1);
					selectItem(item.getId(), item.getTitle1(), item.getState());

				}
			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int i) {

			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					// Load the next page once the last item is visible.
					final int lastItem = firstVisibleItem + visibleItemCount;
					// totalItemCount counts the header row too.
					if (lastItem == totalItemCount) {
							// Fetch more only when at least page+1 full pages of ten rows exist
							// and this end was not already handled. With page 0 and 11 rows (10
							// items plus the header), 10 <= 11, so page becomes 1 and
							// lastScrollEnd becomes 11; the next fetch needs 20 <= totalItemCount
							// at a new end.
							if((page + 1) * 10 <= totalItemCount && lastScrollEnd != lastItem) {
								Log.d("CARGAR MAS", "porque currentPage era: " + (page + 1) * 10 + "<= " + totalItemCount);
								page++;
								canLoadMore = false;
								fetchInbox(page);
								lastScrollEnd = lastItem;

						}
					}


			}
		});

		return rootView;
	}

	@Override
	public void onResume() {

		super.onResume();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A host that can't receive selections makes attach throw ClassCastException, so listener
		// is set whenever attach succeeds.
		if (!(activity instanceof OnItemSelectedListener)) {
			throw new ClassCastException(activity.toString()
					+ " must implemenet MyListFragment.interfazCambiaFragment");
		}
		listener = (OnItemSelectedListener) activity;
	}

	@Override
	public void onAttach(Context context){

		super.onAttach(context);

		// Only the first MainActivity host is kept; any other host leaves context null, and
		// onCreateView reads preferences through it.
		if(mainActivity == null && context instanceof MainActivity){
			mainActivity = (MainActivity)context;
			this.context = context;
		}
	}

	@Override
	public void onResult(String json) {
		// isAdded skips replies that arrive after the fragment has left its activity, since the
		// views and getString need it attached; a null reply leaves the list unchanged.
		if (json != null  && isAdded()) {
			Log.d("TablaC_bandeja", json);
			try {
				loaded = true;
				JSONObject jsonResponse = new JSONObject(json);
				JSONArray jsonMainNode = jsonResponse.getJSONArray("mi_bandeja");
				// get_titulos_opt takes no page and answers the whole inbox, so each reply (a
				// further page's too) replaces the rows instead of adding them again.
				items.clear();
				adapter.notifyDataSetChanged();

				int lengthJsonArr = jsonMainNode.length();

				for (int i = 0; i < lengthJsonArr; i++) {

				/*******
						 * Firstly take data in JSONObject
						 * Each entry spans two consecutive nodes
						 * *********/
					JSONObject jsonChildNode = jsonMainNode.getJSONObject(i);
					// i advances twice per pass: nodes 0 and 1 build the first item and nodes 2
					// and 3 the second, so four nodes give two items.
					JSONObject jsonChildNode2 = jsonMainNode.getJSONObject(++i);

					/******* Fetch node values **********/
					String idenTitle = jsonChildNode.optString("IDEN_TITULO");
					String title1 = jsonChildNode.optString("TITULO_OPT");
					String state = jsonChildNode.optString("TERMINADO");
					// The id, first title and state come from the first node of the pair; only the
					// second title comes from the second node.
					String title2 = jsonChildNode2.optString("TITULO_OPT");

					Log.d("TablaC_bandeja", "Agregaré: " + idenTitle);
					items.add(new InboxItem(idenTitle, title1, title2, state));
					adapter.notifyDataSetChanged();

				}

		    } catch (JSONException e) {
			// A malformed reply is only logged; rows added before the error stay in the list.
			e.printStackTrace();

		    }
		}
	}

	@Override
	public void onSecondaryResult(String json) {

	}

	@Override
	public void onTertiaryResult(String json) {

	}

	@Override
	public void onQuaternaryResult(String json) {

	}

	public interface OnItemSelectedListener {
		public void onItemSelected(String id, String tituloID1, String tituloID2);
	}

	/**
	 * Caches the row's three TextViews so a recycled row skips findViewById.
	 */
	static class ViewHolder{
		TextView highlight, title1, title2;

		ViewHolder(View rowView){
			title1 = (TextView)rowView.findViewById(R.id.ip_titulo1);
			title2 = (TextView)rowView.findViewById(R.id.ip_titulo2);
			highlight = (TextView)rowView.findViewById(R.id.tv_ip_destacado);

		}
	}

	public class InboxAdapter extends ArrayAdapter<InboxItem> {


		public InboxAdapter() {
			super(context, R.layout.item_opt_titulo, items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = convertView;
			InboxFragment.ViewHolder viewHolder;
			if (rowView == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				rowView = inflater.inflate(R.layout.item_opt_titulo,
						parent, false);

				// configure view holder
				viewHolder = new InboxFragment.ViewHolder(rowView);
				// The holder is stored in the row's tag so the else branch can get it back when
				// the row is reused.
				rowView.setTag(viewHolder);
			} else {
				viewHolder = (InboxFragment.ViewHolder) rowView.getTag();
			}

			InboxItem item = items.get(position);

			// A state of "1", in any case, shows the first status text; any other value shows the
			// second.
			if(item.getState().equalsIgnoreCase("1"))
				viewHolder.highlight.setText(getString(R.string.opt_bandeja_estado1));
			else
				viewHolder.highlight.setText(getString(R.string.opt_bandeja_estado2));
			viewHolder.title1.setText(item.getTitle1());
			viewHolder.title2.setText(item.getTitle2());

			return rowView;
		}
	}
}
