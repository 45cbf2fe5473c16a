package androidx.f.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * androidx's Fragment under the shrunk name the app's screens extend: each member they override or
 * call under a shrunk name hands on to the real one (a(LayoutInflater, ViewGroup, Bundle) is
 * onCreateView, a() onResume, m() getArguments, q() getActivity, v() isAdded, ...).
 */
public class d_2 extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        a(context);
    }

    public void a(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onAttach(Activity activity) {
        a(activity);
    }

    public void a(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onResume() {
        a();
    }

    public void a() {
        super.onResume();
    }

    @Override
    public void onPause() {
        a_();
    }

    public void a_() {
        super.onPause();
    }

    @Override
    public void onStop() {
        c();
    }

    public void c() {
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        a(outState);
    }

    public void a(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        b_();
    }

    public void b_() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        a(requestCode, resultCode, data);
    }

    public void a(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public Bundle m() {
        return getArguments();
    }

    public boolean v() {
        return isAdded();
    }

    public FragmentActivity q() {
        return getActivity();
    }

    public String a(int resId) {
        return getString(resId);
    }

    public void a(View view) {
        registerForContextMenu(view);
    }

    public void a(Intent intent) {
        startActivity(intent);
    }

    public void a(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }
}
