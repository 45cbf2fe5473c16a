package app.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.RelativeLayout;

import com.lanvano.raiser.MainActivity;
import com.lanvano.raiser.R;

public class SupportFragment2 extends androidx.f.a.d_2 {

    protected MainActivity mainActivity;
    private android.view.View rootView;
    private RelativeLayout layout;
    private Context context;

    private String userId;

    SharedPreferences prefs;

    public SupportFragment2(){
    }

    @Override
    public android.view.View a(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState) {

        rootView = inflater.inflate(
                R.layout.fragment_soporte, container, false);
        layout = (RelativeLayout)rootView.findViewById(R.id.relativeLayout5);
        // context here is the field set at attach. It is replaced by MainActivity.context only
        // after the preferences have been read.
        prefs = context.getSharedPreferences("MyPrefsFile", context.MODE_PRIVATE);
        userId = prefs.getString("userid", null);
        context = MainActivity.context;

        return rootView;
    }

    @Override
    public void a() {
        super.a();
    }

    @Override
    public void a(Context context) {
        super.a(context);
        // context and mainActivity are set only for the first MainActivity host. Otherwise they
        // stay null, and the preference read at creation depends on them.
        if (this.mainActivity == null && context instanceof MainActivity) {
            this.mainActivity = (MainActivity) context;
            this.context = context;
        }
    }
}
