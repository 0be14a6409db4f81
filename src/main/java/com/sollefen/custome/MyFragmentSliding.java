/*
 * Base fragment for sliding-menu screens that keeps itself in MainService.activityFrameList from
 * onCreate to onDestroy and maps the menu, add and back buttons to the host activity.
 */
package com.sollefen.custome;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;

import com.sollefen.greentea.activity.index.ActivityBase;
import com.sollefen.greentea.activity.interfaces.ActivityFrame;
import com.sollefen.greentea.service.MainService;
import com.sollefen.greentea.vanke.R;

/**
 * 侧滑菜单中fragment的基类
 */
public class MyFragmentSliding extends Fragment implements ActivityFrame, View.OnClickListener {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The fragment registers with MainService; onDestroy removes it again.
		MainService.activityFrameList.add(this);
		super.onCreate(savedInstanceState);
	}
	@Override
	public void onDestroy() {
		MainService.activityFrameList.remove(this);
		super.onDestroy();
	}
	@Override
	public void onClick(View v) {
	      int resId = v.getId();
	      // The menu and add branches cast the host to ActivityBase, so a fragment using them must
	      // live in that activity; back simply finishes the host.
	      if(resId == R.id.menu){
	      	 ((ActivityBase)getActivity()).showMenu(); //菜单
	      }else if(resId == R.id.add){
	    	  ((ActivityBase)getActivity()).showSecondaryMenu();
	      }else if(resId == R.id.back) {
	      	  getActivity().finish();
	      }
	}

	@Override
	public void init(Object... obj) {
		
	}

	@Override
	public void refresh(Message msg, Object... obj) {
		
	}

	
}
