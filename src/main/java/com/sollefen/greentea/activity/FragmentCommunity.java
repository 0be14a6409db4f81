/*
 * Builds a page of community facilities: onCreate inflates the layout once, sets the title and
 * wires six tiles, each starting a different activity with a push-up transition. onCreateView
 * returns that same root after detaching it from any earlier parent. The class also receives
 * header and footer refresh callbacks for page-numbered loading. A footer pull queues a
 * GET_STORE_SALES_MORE task for the next page of six items. A header pull resets the page to 1 and
 * calls init(), which has an empty body, as does refresh().
 */
package com.sollefen.greentea.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.sollefen.custome.MyAdapter;
import com.sollefen.custome.MyFragmentSliding;
import com.sollefen.custome.PullToRefreshView;
import com.sollefen.custome.PullToRefreshView.OnFooterRefreshListener;
import com.sollefen.custome.PullToRefreshView.OnHeaderRefreshListener;
import com.sollefen.greentea.activity.interfaces.ActivityFrame;
import com.sollefen.greentea.model.Task;
import com.sollefen.greentea.model.storeDetail.DiscountInfos;
import com.sollefen.greentea.service.MainService;
import com.sollefen.greentea.vanke.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 社区分页
 */
public class FragmentCommunity extends MyFragmentSliding implements ActivityFrame, OnHeaderRefreshListener,OnFooterRefreshListener,OnClickListener
{
	private View root;

	MyAdapter<DiscountInfos> adapter;
	
	List<DiscountInfos> list = new ArrayList<DiscountInfos>();

	private PullToRefreshView pullToRefreshView;

	/**
	 * Number of the last page requested. It starts at 1 and is incremented before each footer
	 * request, so the first footer pull asks for page 2.
	 */
	private int page = 1;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// root is reused across view recreations, so it must leave any earlier container before
		// being returned to a new one.
		if (root.getParent() != null)
			((ViewGroup) root.getParent()).removeView(root);
		root.findViewById(R.id.menu).setOnClickListener(this);
		return root;
	}

	GridView gridView;
	
	TextView note;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		root = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_community, null);
		((TextView) root.findViewById(R.id.navtitle)).setText("社区配套");
		
		
		
		// Each tile starts its activity and then calls overridePendingTransition, which must come
		// right after startActivity to replace the default transition with the push-up animation.
		root.findViewById(R.id.tiao1).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				Intent intent = new Intent(getActivity(),
						ActivityMuseum.class);
				startActivity(intent);

				getActivity().overridePendingTransition(R.anim.push_up_in,
						R.anim.push_up_out);
			}
		});
		root.findViewById(R.id.tiao2).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(),
						ActivityZhouTan.class);
				startActivity(intent);

				getActivity().overridePendingTransition(R.anim.push_up_in,
						R.anim.push_up_out);
			}
		});
		root.findViewById(R.id.tiao3).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(),
						ActivityZhuanYuan.class);
				startActivity(intent);

				getActivity().overridePendingTransition(R.anim.push_up_in,
						R.anim.push_up_out);
			}
		});
		root.findViewById(R.id.tiao4).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(),
						ActivityYuDao.class);
				startActivity(intent);

				getActivity().overridePendingTransition(R.anim.push_up_in,
						R.anim.push_up_out);
			}
		});
		root.findViewById(R.id.tiao5).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(),
						ActivityKeTing.class);
				startActivity(intent);

				getActivity().overridePendingTransition(R.anim.push_up_in,
						R.anim.push_up_out);
			}
		});
		root.findViewById(R.id.tiao6).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(),
						ActivityDaXiong.class);
				startActivity(intent);

				getActivity().overridePendingTransition(R.anim.push_up_in,
						R.anim.push_up_out);
			}
		});
		super.onCreate(savedInstanceState);
	}

	@Override
	public void init(Object... obj)
	{
		
	}

	@Override
	public void refresh(Message msg, Object... obj)
	{			
		
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view)
	{

		// A next page is requested only when the list already has entries; otherwise the footer
		// indicator is closed at once so it does not keep spinning.
		if (list.size() > 0)
		{
			// Incremented before building the request, so the page number sent is always one past
			// the last one asked for.
			page++;
			Map<String, Object> getParam = new HashMap<String, Object>();
			getParam.put("neighborhood_id", "1");
			getParam.put("per_page", "6");
			getParam.put("page", page + "");
			Task task = new Task(
					FragmentCommunity.this.toString(),
					Task.GET_STORE_SALES_MORE, getParam,
					null);
			MainService.taskList.add(task);
		} else
		{
			pullToRefreshView.onFooterRefreshComplete();
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view)
	{	
		// A header pull starts paging over from the first page before reloading.
		page = 1;
		init();
	}

}
