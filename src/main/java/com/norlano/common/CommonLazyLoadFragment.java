package com.norlano.common;

/**
 * Each time the visible hint becomes true, loadData runs again. viewCreated and needLoad are not read
 * here.
 */
public abstract class CommonLazyLoadFragment extends CommonFragment {
	protected boolean viewCreated = false;
	protected boolean visibleToUser = false; 	// 可见
	protected boolean needLoad = true; 		// 是否需要懒加载

	public void setUserVisible(boolean visible) {
		this.visibleToUser = visible;
	}

	protected void onInvisible() {

	}

	protected abstract void onLazyLoad();

	protected void loadData() {
		onLazyLoad();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (getUserVisibleHint()) {
			visibleToUser = true; 
			loadData();
		} else {
			visibleToUser = false;
			onInvisible();
		}
	}

}
