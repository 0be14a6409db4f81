/*
 * Shows one store in three tabs (detail, sales info and comments) that share one container, and
 * loads the store's details in the background. onCreate reads the store id from the launching
 * intent, adds the detail tab, wires the tab buttons and calls init, which queues a detail request
 * on MainService.taskList. refresh dispatches results by their what code: it keeps the first
 * StoreDetail for getStoreDetail and passes messages on to the tab fragments. currentAttach holds
 * the tab now in the container, and every tab listener first detaches it.
 */
package com.sollefen.greentea.activity;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.sollefen.custome.MyActivity;
import com.sollefen.greentea.activity.interfaces.ActivityFrame;
import com.sollefen.greentea.model.Task;
import com.sollefen.greentea.model.storeDetail.StoreDetail;
import com.sollefen.greentea.service.MainService;
import com.sollefen.greentea.vanke.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityStoreDetails extends MyActivity implements ActivityFrame {
	
	FragmentStoreDetail fragmentStoreDetail;
	FragmentStoreSaleInfo fragmentStoreSaleInfo;
	FragmentStoreComment fragmentStoreComment;

	/**
	 * The tab fragment now in the container; each tab listener detaches it before showing its own
	 * fragment, then stores that fragment here.
	 */
	Fragment currentAttach = null;
	int store_id;
	StoreDetail storeDeatil;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// No tab fragment is restored after recreation: the tabs start again from the detail tab.
		super.onCreate(null);
		setContentView(R.layout.activity_store_details);

		// The launching intent must carry an int extra "store_id", and getExtras() is used
		// directly, so an intent with no extras fails here.
		store_id = getIntent().getExtras().getInt("store_id");

		fragmentStoreDetail = new FragmentStoreDetail();
		getSupportFragmentManager().beginTransaction().add(R.id.content, fragmentStoreDetail, "storeDetail").commit();
		currentAttach = fragmentStoreDetail;

		findViewById(R.id.back).setOnClickListener(this);
	
		findViewById(R.id.storeDetail).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				getSupportFragmentManager().beginTransaction().detach(currentAttach).commit();
				getSupportFragmentManager().beginTransaction().attach(fragmentStoreDetail).commit();
				currentAttach = fragmentStoreDetail;
			}
		});
		
		findViewById(R.id.saleInfo).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				getSupportFragmentManager().beginTransaction().detach(currentAttach).commit();
				// The sales tab is built on its first tap; later taps re-attach that same
				// instance.
				if (fragmentStoreSaleInfo == null) {
					fragmentStoreSaleInfo = new FragmentStoreSaleInfo();
					getSupportFragmentManager().beginTransaction().replace(R.id.content, fragmentStoreSaleInfo, "saleInfo").commit();
				} else {
					getSupportFragmentManager().beginTransaction().attach(fragmentStoreSaleInfo).commit();
				}
				currentAttach = fragmentStoreSaleInfo;
			}
		});

		findViewById(R.id.comment).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				getSupportFragmentManager().beginTransaction().detach(currentAttach).commit();
				if (fragmentStoreComment == null) {
					fragmentStoreComment = new FragmentStoreComment();
					getSupportFragmentManager().beginTransaction().replace(R.id.content, fragmentStoreComment, "comment").commit();
				} else {
					getSupportFragmentManager().beginTransaction().attach(fragmentStoreComment).commit();
				}
				
				currentAttach = fragmentStoreComment;
			}
		});
		init();
	}

	public int getStore_id() {
		return store_id;
	}

	public StoreDetail getStoreDetail() {
		return storeDeatil;
	}
	
	@Override
	public void init(Object... obj) {
		Map<String, Object> getParam = new HashMap<String, Object>();
		// The neighborhood id is fixed at "1"; the store id goes in as a string, so 42 becomes
		// "42".
		getParam.put("neighborhood_id", "1");
		getParam.put("store_id", store_id+"");
		Task task = new Task(toString(), Task.GET_STORE_DETAIL, getParam, null);
		MainService.taskList.add(task);
	}

	@Override
	public void refresh(Message msg, Object... obj) {
		switch (msg.what) {
		case Task.GET_STORE_DETAIL:
			// An empty result list leaves storeDeatil and the shop name as they were.
			List list = (List) msg.obj;
			if (list.size()==0)
				break;
			storeDeatil = (StoreDetail) list.get(0);
			((TextView)findViewById(R.id.shopName)).setText(storeDeatil.getName());
			// Only a visible tab is refreshed; a detached tab is skipped and can read the stored
			// detail through getStoreDetail.
			if (fragmentStoreDetail != null && fragmentStoreDetail.isVisible()) {
				fragmentStoreDetail.refresh(msg, obj);
			} 
			if (fragmentStoreSaleInfo != null && fragmentStoreSaleInfo.isVisible()) {
				fragmentStoreSaleInfo.refresh(msg, obj);
			} 
			break;
		// All three comment messages go straight to the comment tab, so they need that tab to have
		// been created by a tap on it.
		case Task.GET_STORE_COMMENT_REFRESH:
		case Task.GET_STORE_COMMENT_MORE:
		case Task.SEND_STORE_COMMENT:
			fragmentStoreComment.refresh(msg, obj);
			break;
		default:
			break;
		}
	}

	
}
