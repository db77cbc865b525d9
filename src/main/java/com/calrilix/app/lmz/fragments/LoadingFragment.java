/*
 * Footer view that pages a user's photos from the server into the shared PhotoListCache and passes
 * each batch to a listener. getInstance stores the mode and user in the arguments, and onCreate
 * reads them and starts the first request at once. Later requests come from taps on the footer
 * text. Two flags gate requests: isLoading blocks a second request while one is running, and
 * no_More blocks all further requests once a short batch arrives.
 */
package com.calrilix.app.lmz.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.calrilix.app.lmz.R;
import com.calrilix.app.lmz.data.PhotoListCache;
import com.calrilix.app.lmz.data.User;
import com.calrilix.app.lmz.net.ApiResultCallback;
import com.calrilix.app.lmz.net.GetPhotoRequest;
import com.calrilix.app.lmz.net.GetPhotoResponse;

public class LoadingFragment extends Fragment {

	private TextView tx;

	private ProgressBar mProgressBar;

	private int cur_mode;

	private PhotoListCache mPhotoListCache;

	private GetPhotoRequest mGetPhotoRequest;

	private User cur_user;

	private LoadMoreListener l;

	/**
	 * Set once a batch holds fewer than 15 photos and never cleared in this class, so a rebuilt
	 * view shows the end text straight away.
	 */
	private boolean no_More = false;

	private boolean isLoading = false;

	public interface LoadMoreListener {
		void onLoaded(Object data);
	}

	public static LoadingFragment getInstance(int mode, User cur_user) {
		Bundle args = new Bundle();
		args.putInt("mode", mode);
		args.putSerializable("cur_user", cur_user);
		LoadingFragment mLoadingFragment = new LoadingFragment();
		mLoadingFragment.setArguments(args);
		return mLoadingFragment;
	}

	public void setLoadMoreListener(LoadMoreListener l) {
		this.l = l;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPhotoListCache = PhotoListCache.getInstance();
		if (getArguments() != null) {
			cur_mode = getArguments().getInt("mode");
			cur_user = (User) getArguments().getSerializable("cur_user");
		}
		// The first page is requested at creation, before any view exists.
		requestMorePhoto();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.loading_fragment, null, false);
		tx = (TextView) view.findViewById(R.id.loading_fragment_text);
		mProgressBar = (ProgressBar) view.findViewById(R.id.loading_fragment_progressbar);

		tx.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Taps do nothing after the end is reached; otherwise the footer shows loading
				// again, which also serves as a retry after an error.
				if (!no_More) {
					tx.setText("加载中...");
					mProgressBar.setVisibility(View.VISIBLE);
					requestMorePhoto();
				}
			}
		});

		if (no_More) {
			tx.setText("没有更多");
			mProgressBar.setVisibility(View.GONE);
		}

		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mGetPhotoRequest != null) {
			mGetPhotoRequest.cancel();
		}
	}

	private void requestMorePhoto() {
		if (!no_More && !isLoading) {
			isLoading = true;
			// The page number comes from the cache for this uid and mode, the page size is 15, and
			// the last flag is true only in mode 0.
			mGetPhotoRequest = new GetPhotoRequest(cur_user.uid,
					mPhotoListCache.getNextPage(cur_user.uid, cur_mode), 15, cur_mode == 0 ? true : false);
			mGetPhotoRequest.execute(new ApiResultCallback<GetPhotoResponse>() {
				@Override
				public void onSuccess(GetPhotoResponse data, String result) {
					// New photos are appended only when the cache already holds a list for this
					// uid and mode; otherwise they reach only the listener.
					if (mPhotoListCache.getPhotoList(cur_user.uid, cur_mode) != null) {
						mPhotoListCache.getPhotoList(cur_user.uid, cur_mode).addAll(data.photos);
					}
					// Example: 15 photos keep paging open, while 9 or 0 photos switch the footer
					// to the end state.
					if (data.photos.size() < 15||data.photos.size()==0) {// 返回数据小于15个照片则设置为no_more模式
						tx.setText("没有更多");
						mProgressBar.setVisibility(View.GONE);
						no_More = true;
					}
					// An empty batch is not passed on.
					if (l != null&&data.photos.size()!=0) {// 有监听且返回了数据时回调
						l.onLoaded(data);
					}
					isLoading = false;
				}

				@Override
				public void onError(int errorCode, String errorMessage) {
					// Clearing isLoading lets the next tap retry the same page.
					isLoading = false;
					tx.setText("加载失败，点我重试");
					mProgressBar.setVisibility(View.GONE);
					Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
}
