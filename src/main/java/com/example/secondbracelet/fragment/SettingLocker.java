/*
 * Lets the user set a pattern lock by drawing the same pattern twice, with at least four points
 * each time, while count tracks which of the two entries is expected. On a match the pattern is
 * passed to the view with the user id from SharedConfig, and a per-user flag is set in the "key"
 * preferences.
 */
package com.example.secondbracelet.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.custom.util.LocusPassWordView;
import com.example.kidproject.R;
import com.example.kidproject.ToastUtil;
import com.example.welcome.SharedConfig;

public class SettingLocker extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View loker = inflater.inflate(R.layout.layout_fragment_loker, null);

		 mlpw=(LocusPassWordView) loker.findViewById(R.id.mLocusPassWordView);

		loker.findViewById(R.id.key_layout_point).setVisibility(View.GONE);
		/**
		 * 设置图形解锁对象
		 */
		mlpw.setOnCompleteListener(new LocusPassWordView.OnCompleteListener() {

			@Override
			public void onComplete(String password) {
				
					if (password.length()<4) {
						ToastUtil.show(getActivity(), "密码至少四个点");
						count = 1;
						mlpw.clearPassword();return;
					}
				// An odd count means a first entry: it is kept in pw and count moves to even for
				// the confirmation. A short pattern or a mismatch sets count back to 1 and starts
				// over.
				if (count % 2 != 0) {
					pw = password;
					ToastUtil.show(getActivity(), "请再次确认您的图形");
					mlpw.clearPassword();
					count++;
				} else {
					if (pw.equals(password)) {
						count=1;
						String user = new SharedConfig(getActivity()).GetConfig().getString("UserI", null);
						mlpw.resetPassWord(password, user);
						SharedPreferences sp = getActivity().getSharedPreferences("key", Context.MODE_PRIVATE);
						SharedPreferences.Editor edit = sp.edit();
						// The flag name is the user id followed by "key".
						edit.putBoolean(user+"key", true);
						edit.commit();
						
						ToastUtil.show(getActivity(), "密码设置成功");
					} else {
						count=1;
						ToastUtil.show(getActivity(), "两次密码不同");
						mlpw.clearPassword();
						pw="";
					}
				}
			}

		});
		return loker;
	}
	
	private int count = 1;
	private LocusPassWordView mlpw;

	/** 当前输入密码 */
	private String pw = "";
}
