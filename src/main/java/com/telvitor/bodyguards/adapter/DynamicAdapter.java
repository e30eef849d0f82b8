/*
 * Lists stored push messages newest first with a thumbnail, and lets a row's right-hand area
 * delete the message from both the list and the PushDB database. On construction and on each
 * refresh, the first image path of the loaded push records is turned into a URL and handed to
 * DownloadService. When a download finishes, updateImage attaches the bitmap to every record whose
 * path contains the URL's last segment. It then posts a message to a main-looper Handler, which
 * redraws the list. mList is stored oldest first, and every position is mirrored on read.
 */
package com.telvitor.bodyguards.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvitor.bodyguards.R;
import com.telvitor.bodyguards.db.PushDB;
import com.telvitor.bodyguards.entity.PushInfo;
import com.telvitor.bodyguards.service.DownloadService;
import com.telvitor.bodyguards.utils.DateUtil;
import com.telvitor.bodyguards.view.SwipeListView;

import java.util.ArrayList;
import java.util.List;

public class DynamicAdapter extends BaseAdapter {

    final String TAG = DynamicAdapter.class.getSimpleName();

	private List<PushInfo>mList                 = null;
	private Activity      mContext              = null;
	private int           mRightWidth           = 0;
	/**
	 * Built on the main looper so that the redraw requested from updateImage runs on the UI
	 * thread, whatever thread delivers the download callback.
	 */
	private Handler       mHandler              = new Handler(Looper.getMainLooper(), new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            notifyDataSetChanged();

            return true;
        }
    });
	private SwipeListView.OnRightItemClickListener mOnRightItemClickListener = null;

	/**
	 * 下载状态监听
	 */
	private DownloadService.DownloadListener mDownloadListener = new DownloadService.DownloadListener() {

        @Override
        public void onFinish(String url, Bitmap bm) {

            updateImage(url, bm);
        }

        @Override
        public void onFailed(String url, String msg) {
            Log.w(TAG, "$mDownloadListener.onFailed() - " + url + ", error: " + msg);
        }
    };

	public DynamicAdapter(Activity context, int rightWidth) {

		mContext = context;
		mRightWidth = rightWidth;
		init();
	}

	private void init() {
		// Loads every stored push at once and closes the database straight away; after that the
		// list lives in memory.
		PushDB pushDB = new PushDB(mContext);
		mList = pushDB.queryPush();
		pushDB.close();
		notifyDataSetChanged();

		List<String> urlList = new ArrayList<String>();
		for (PushInfo pi : mList) {
			String path = pi.getImagePath();
			if (path != null && path.length() > 0) {
				String[] arr = path.split(",");
				if (arr[0].contains("http")) {
					urlList.add(arr[0].substring(arr[0].indexOf("http")));
				} else if ("/data/upload/".equals(path)) {
					Log.e(TAG, "init() - 该推送无图");
				} else {
					String imageUrl = arr[0];
					int index = arr[0].indexOf(',');
					if (index != -1) {
						imageUrl = arr[0].substring(0, index);
					}
					urlList.add("http://server.example" + imageUrl);
				}
			}
		}

		// One DownloadService fetches all collected URLs; it is skipped when no push has an image.
		if (urlList.size() > 0) {
            DownloadService ds = new DownloadService(urlList, mDownloadListener);
            ds.download();
		}
	}

	public void refresh() {
		PushDB pushDB = new PushDB(mContext);
		// Only the newest stored record is read; equality with records already listed decides
		// whether it is new.
		PushInfo pi = pushDB.queryLastPush();
		pushDB.close();
		if(!mList.contains(pi))
		{
			// Appending puts the new push at display position 0, because getItem and getView read
			// the list backwards.
			mList.add(pi);
			notifyDataSetChanged();

			List<String> urlList = new ArrayList<String>();
			String path = pi.getImagePath();
			if (path != null && path.length() > 0) {
				String[] arr = path.split(",");
				if (arr[0].contains("http")) {
					urlList.add(arr[0].substring(arr[0].indexOf("http")));
				} else if ("/data/upload/".equals(path)) {
					Log.e(TAG, "refresh() - 该推送无图");
				} else {
					String imageUrl = arr[0];
					int index = arr[0].indexOf(',');
					if (index != -1) {
						imageUrl = arr[0].substring(0, index);
					}
					urlList.add("http://server.example" + imageUrl);
				}
			}

			if (urlList.size() > 0) {
	            DownloadService ds = new DownloadService(urlList, mDownloadListener);
	            ds.download();
			}
		}
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Mirrors the position: with five pushes, position 0 maps to index 4, the newest.
		return mList.get(mList.size() - 1 - position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mContext.getLayoutInflater().inflate(R.layout.item_dynamic_list, null);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.dynamic_img);
			holder.title = (TextView) convertView.findViewById(R.id.dynamic_title);
			holder.summary = (TextView) convertView.findViewById(R.id.dynamic_summary);
			holder.date = (TextView) convertView.findViewById(R.id.dynamic_date);
			holder.leftLayout = (LinearLayout) convertView.findViewById(R.id.left_layout);
			holder.rightLayout = (LinearLayout) convertView.findViewById(R.id.right_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final View tempView = convertView;
		final PushInfo pushInfo = mList.get(mList.size() - 1 - position);
		holder.title.setText(pushInfo.getTitle());
		holder.summary.setText(pushInfo.getContent());
		holder.date.setText(DateUtil.getDate(pushInfo.getDate(), "yyyy-MM-dd"));

		// Layout params are reset on every bind so a recycled row always has a full-width left
		// part and a right part exactly mRightWidth pixels wide.
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		holder.leftLayout.setLayoutParams(lp1);
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(mRightWidth, LinearLayout.LayoutParams.MATCH_PARENT);
		holder.rightLayout.setLayoutParams(lp2);
		holder.rightLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Removal uses the bound record rather than the position, so the intended push is
				// deleted even if the list changed since binding. The listener still receives the
				// position captured at bind time.
				mList.remove(pushInfo);
				notifyDataSetChanged();

				PushDB pushDB = new PushDB(mContext);
				pushDB.delete(pushInfo.getId());
				pushDB.close();

				if (mOnRightItemClickListener != null) {
					mOnRightItemClickListener.onRightItemClick(tempView,
							position);
				}
			}
		});

		// A placeholder is shown until the download finishes, and it stays if the download fails,
		// since onFailed only logs.
		if (pushInfo.getBitmap() != null) {
			holder.img.setImageBitmap(pushInfo.getBitmap());
		} else {
			holder.img.setImageResource(R.drawable.plugin_camera_no_pictures);
		}

		return convertView;
	}

	private class ViewHolder {
		public ImageView img;
		public TextView title, summary, date;
		public LinearLayout leftLayout;
		public LinearLayout rightLayout;
	}

	/**
	 * 下载完成,更新图片
	 *
	 * @param url    图片url
	 * @param bitmap 图片bitmap
     */
	private void updateImage(String url, Bitmap bitmap) {

		for (PushInfo pi : mList) {
			String path = pi.getImagePath();
			String lastSegment = url.substring(url.lastIndexOf("/"));
			if (path != null && path.contains(lastSegment)) {
				pi.setBitmap(bitmap);
				// One message is sent per matching record, and each causes a full redraw.
				mHandler.obtainMessage().sendToTarget();
			}
		}
	}

	public void setOnRightItemClickListener(SwipeListView.OnRightItemClickListener listener) {
		mOnRightItemClickListener = listener;
	}
}
