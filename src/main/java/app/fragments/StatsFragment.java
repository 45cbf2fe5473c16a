/*
 * Shows the vote results for one title: up to six options, each with a name, a percentage bar and
 * a percentage label, plus the title's status and date. onCreateView reads the title id and status
 * from the arguments and the user id from shared preferences, binds the views and starts a
 * TitleRequestTask. onResult then fills the option rows, computes each option's share of the total
 * with toPercent and calls highlightWinner. A screen view is reported on every onResume.
 */
package app.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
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

import models.OptionTitle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatsFragment extends Fragment implements TitleRequestTask.TitleResultListener {

	protected MainActivity mainActivity;

	private Context context;

	private View rootView;

	public List<OptionTitle> items;
	private ProgressBar progressBar1, progressBar2, progressBar3, progressBar4,
			progressBar5, progressBar6;

	private String state;
	private String titleId;
	private String userId;
	/**
	 * Votes for every node of the last reply, in reply order; highlightWinner searches it for the
	 * maximum.
	 */
	private int[] votes;
	/**
	 * totalVotes sums only the first six options, and votes1 to votes6 hold those six counts.
	 */
	private int totalVotes, votes1, votes2, votes3, votes4, votes5, votes6;

	private Tracker tracker;

	private boolean ready = true;

	TextView metricText1, metricText2, metricText3, metricText4, metricText5, metricText6;
	private TextView dateText, conclusionText, stateText, advancedText1, advancedText2,
			advancedText3, advancedText4, advancedText5, advancedText6;

	public StatsFragment() {
		// Required empty public constructor
		items = new ArrayList<>();
		totalVotes = 0;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		rootView = inflater.inflate(R.layout.fragment_statics_opt_titulo,
				container, false);
		// Both arguments are read by key; state must be present, because the next step compares
		// it.
		titleId = getArguments() != null ? getArguments().getString("id_titulo") : null;
		state = getArguments() != null ? getArguments().getString("estado") : null;
		SharedPreferences prefs = context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
		userId = prefs.getString("userid", null);

		/**
		 * Get the Tracker
		 * */
		AnalyticsApplication application = ((AnalyticsApplication) getActivity().getApplication());
		tracker = application.getTracker();

		stateText = rootView.findViewById(R.id.opt_statics_estado);
		dateText = rootView.findViewById(R.id.fo_tv_fecha);
		conclusionText = rootView.findViewById(R.id.opt_statics_conslu2);

		// The raw status code is replaced by display text: "1", in any case, gives the first
		// status string and anything else gives the second.
		if(state.equalsIgnoreCase("1"))
			state = getString(R.string.opt_bandeja_estado1);
		else
			state = getString(R.string.opt_bandeja_estado2);

		stateText.setText(state);
		advancedText1 = rootView.findViewById(R.id.opt_stasts_avanzado1);
		advancedText2 = rootView.findViewById(R.id.opt_stasts_avanzado2);
		advancedText3 = rootView.findViewById(R.id.opt_stasts_avanzado3);
		advancedText4 = rootView.findViewById(R.id.opt_stasts_avanzado4);
		advancedText5 = rootView.findViewById(R.id.opt_stasts_avanzado5);
		advancedText6 = rootView.findViewById(R.id.opt_stasts_avanzado6);

		metricText1 = rootView.findViewById(R.id.opt_statics_m1);
		metricText2 = rootView.findViewById(R.id.opt_statics_m2);
		metricText3 = rootView.findViewById(R.id.opt_statics_m3);
		metricText4 = rootView.findViewById(R.id.opt_statics_m4);
		metricText5 = rootView.findViewById(R.id.opt_statics_m5);
		metricText6 = rootView.findViewById(R.id.opt_statics_m6);

		progressBar1 = rootView.findViewById(R.id.opt_stats_barra1);
		progressBar2 = rootView.findViewById(R.id.opt_stats_barra2);
		progressBar3 = rootView.findViewById(R.id.opt_stats_barra3);
		progressBar4 = rootView.findViewById(R.id.opt_stats_barra4);
		progressBar5 = rootView.findViewById(R.id.opt_stats_barra5);
		progressBar6 = rootView.findViewById(R.id.opt_stats_barra6);

		fetchStats();
		return rootView;
	}

	/**
	 * Returns the integer share of the total, truncated: 3 of 7 votes gives 300 / 7 = 42. With no
	 * votes it returns 0 rather than dividing by zero.
	 */
	private int toPercent(int count){
		if(totalVotes > 0)
			return (count * 100) / totalVotes;
		else
			return 0;
	}

	private void fetchStats(){
		TitleRequestTask titleRequestTask = new TitleRequestTask(context);
		titleRequestTask.listener = this;
		// Sends the user id and the title id; the reply comes back through onResult.
		titleRequestTask.execute("9", userId, titleId);
	}

	/*
	* Marcamos el resultado más alto
	 */
	private void highlightWinner(){
		// maxVotes starts at votes1, and the loop scans the whole votes array, so it ends as the
		// largest count in the reply.
		int maxVotes = votes1;
		for(int i=0;i < votes.length; i++)
			if(maxVotes <= votes[i])
				maxVotes = votes[i];

		// Only the first two options can be highlighted, and only when the top count is at least
		// 9. With votes {12, 5, 12}, maxVotes is 12 and option one wins the tie; with {4, 10, 2}
		// option two is marked; with {3, 2, 12} nothing is marked.
		if(votes1 >= maxVotes && maxVotes >= 9){
			conclusionText.setText(getString(R.string.fsopt_resultado3));
			metricText1.setBackgroundResource(R.drawable.borde_azul_completo);
			metricText1.setTextColor(Color.WHITE);
		} else if(votes2 >= maxVotes && maxVotes >= 9){
			conclusionText.setText(getString(R.string.fsopt_resultado3));
			metricText2.setBackgroundResource(R.drawable.borde_azul_completo);
			metricText2.setTextColor(Color.WHITE);
		}
	}

	@Override
	public void onResume() {

		super.onResume();
		// tracker is set in onCreateView, which runs before onResume.
		tracker.setScreenName("Image~nombre_fragment");
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	@Override
	public void onAttach(Context context){

		super.onAttach(context);

		// Only the first MainActivity host is kept; context stays null for any other host, and
		// onCreateView reads preferences through it.
		if(mainActivity == null && context instanceof MainActivity){
			mainActivity = (MainActivity)context;
			this.context = context;
		}
	}

	@Override
	public void onResult(String json) {
		// The sum is reset before each reply so that a second reply doesn't add to the first.
		totalVotes = 0;
		// A reply of "401" is treated as no data, as is null; isAdded keeps getString and the
		// views from being used on a detached fragment.
		if(json != null && !json.equalsIgnoreCase("401") && isAdded()){
			Log.d("TablaC_estadisticas", json);
			try {
				JSONObject jsonResponse = new JSONObject(json);
				JSONArray jsonMainNode = jsonResponse.getJSONArray("title_stats");

				int lengthJsonArr = jsonMainNode.length();
				votes = new int[lengthJsonArr];

				for (int i = 0; i < lengthJsonArr; i++) {
					/******* Get Object for each JSON node.***********/
					JSONObject jsonChildNode = jsonMainNode.getJSONObject(i);

					/******* Fetch node values **********/
					String idTitulo = jsonChildNode.optString("ID_TITULO");
					String tituloOpt = jsonChildNode.optString("TITULO_OPT");
					String votos = jsonChildNode.optString("VOTOS");
					String fecha = jsonChildNode.optString("FECHA_REGISTRO");
					int nVotos = 0;
					// A single space means no votes and counts as 0; any other text goes to
					// parseInt.
					if(votos != null && !votos.equalsIgnoreCase(" "))
						nVotos = Integer.parseInt(votos);

					// This is set on every node, so the date shown is the last node's.
					dateText.setText(fecha);
					votes[i] = nVotos;

					// Nodes past the sixth are kept in votes but have no row, so they don't add to
					// totalVotes.
					switch(i){
						case 0:
							metricText1.setText(tituloOpt);
							votes1 = nVotos;
							totalVotes += votes1;
							break;

						case 1:
							metricText2.setText(tituloOpt);
							votes2 = nVotos;
							totalVotes += votes2;
							break;

						case 2:
							metricText3.setText(tituloOpt);
							votes3 = nVotos;
							totalVotes += votes3;
							break;

						case 3:
							metricText4.setText(tituloOpt);
							votes4 = nVotos;
							totalVotes += votes4;
							break;

						case 4:
							metricText5.setText(tituloOpt);
							votes5 = nVotos;
							totalVotes += votes5;
							break;

						case 5:
							metricText6.setText(tituloOpt);
							votes6 = nVotos;
							totalVotes += votes6;
							break;

					}

				}

				// Example: votes of 3, 1 and 0 give totalVotes 4 and shares of 75, 25 and 0.
				int percent = toPercent(votes1);
				progressBar1.setProgress(percent);
				advancedText1.setText(percent+"%");

				percent = toPercent(votes2);
				progressBar2.setProgress(percent);
				advancedText2.setText(percent+"%");

				percent = toPercent(votes3);
				progressBar3.setProgress(percent);
				advancedText3.setText(percent+"%");

				percent = toPercent(votes4);
				progressBar4.setProgress(percent);
				advancedText4.setText(percent+"%");

				percent = toPercent(votes5);
				progressBar5.setProgress(percent);
				advancedText5.setText(percent+"%");

				percent = toPercent(votes6);
				progressBar6.setProgress(percent);
				advancedText6.setText(percent+"%");

				// Runs after the percentages are set, so a highlight lands on rows that are
				// already filled.
				highlightWinner();

			} catch (JSONException e) {
				// A malformed reply is only logged; rows filled before the error keep their new
				// values.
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
}
