/*
 * Base list fragment that reads its endpoint from the "url" argument and builds its view in
 * onCreateView, then fetches the first page lazily. Loading waits on three flags inherited from
 * CommonListFragment: viewCreated, needLoad and visibleToUser. Next-page requests reuse one
 * UrlHelper with a fresh last_id. setLoading rebuilds a first-page helper and posts it with this
 * fragment as the callback. Banner views held in bannerViews stop playing on pause and start again
 * on resume.
 */
package com.norlano.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norlano.R;
import com.norlano.network.HttpHelper;
import com.norlano.network.JsonObject;
import com.norlano.network.UrlHelper;
import com.norlano.util.Utils;
import com.norlano.widget.BannerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 带上拉框架和滚动图片的通用列表界面抽象父类
 */
public abstract class ParentListFragment extends CommonListFragment {
	protected String url;
	protected UrlHelper urlHelper;
	private List<BannerView> bannerViews = new ArrayList<BannerView>();

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		// Subclasses override getLayoutId to inflate a different layout.
		int layout = getLayoutId();
		View view = inflater.inflate(layout,container, false);
		bindViews( view );
        setDividerVisible( false );
        setEmptyTextResource( R.string.empty_forum_message );
        // Arguments must be set and carry a "url" entry, since every later request is built from
        // it.
        url = getArguments().getString("url");
        initView( view );
        // viewCreated has to be set before onLazyLoad, which otherwise returns without loading
        // anything.
        viewCreated = true;
        onLazyLoad();

        return view;
    }

	protected abstract void initView( View view );

	@Override
	public void onPause() {
		super.onPause();
		if (bannerViews != null) {
			for (BannerView bannerView: bannerViews) {
				bannerView.setPlayMode(false);
			}

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (bannerViews != null) {
			for (BannerView bannerView: bannerViews) {
				bannerView.setPlayMode(true);
			}
		}
	}

    @Override
	protected void onLazyLoad() {
    	if (!viewCreated)
    		return;

    	// Clearing needLoad after the request makes later calls return without loading a second
    	// time.
    	if (needLoad && visibleToUser) {
			urlHelper = createFirstPageUrlHelper();
			loadJson( urlHelper );
			needLoad = false;
    	}
    }

    @Override
    public View createItemView(int position, View convertView, ViewGroup parent, JsonObject data) {
    	// The shared bannerViews list goes along with each row, and whatever it holds is paused
    	// and resumed together with the fragment.
    	return Utils.createShowTypeViewWithBanners(getContext(), convertView, parent, data, bannerViews);
    }

    @Override
    public UrlHelper createUrlHelper() {
    	// The helper is built once and then reused, so each next-page request only replaces
    	// last_id.
    	if (urlHelper == null) {
    		urlHelper = new UrlHelper(url, 300);
    	}
    	urlHelper.putParam("last_id", getLastId());
        return urlHelper;
    }

    protected int getLayoutId() {
		return R.layout.common_swipe_fragment;
    }

    @Override
    public void onListItemClick( View v, int position, long id, JsonObject data ) {}

	@Override
	public void setLoading( boolean loading ) {
		super.setLoading( loading );

		// Replacing urlHelper here means a later createUrlHelper adds last_id to this first-page
		// helper. data_ver is set to 0 only when loading is true.
		urlHelper = createFirstPageUrlHelper();
        if ( loading )
        	urlHelper.putIntParam( "data_ver", 0 );

        new HttpHelper(getActivity()).postJson( urlHelper, this );
	}

	protected UrlHelper createFirstPageUrlHelper() {
		return new UrlHelper(url, 300);
	}
}
