package com.ixleria.plugins.download;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.ixleria.plugins.util.PreferenceOption;

import java.io.File;

public class DownLoadCallSystem {

	public Context context;

	android.app.DownloadManager downloadManager;

	public DownLoadCallSystem(Context context) {
		this.context = context;
		downloadManager = (android.app.DownloadManager) context
				.getSystemService(Context.DOWNLOAD_SERVICE);
	}

	/**
	 * 检查下载连接的状态
	 * 
	 * @param surl
	 * @return -1:不存在要下载的内容 / 1 ：STATUS_PENDING挂起 / 2:STATUS_RUNNING正在执行 /
	 *         4:STATUS_PAUSED暂停 / 8:STATUS_SUCCESSFUL下载成功 / 16:STATUS_FAILED下载失败
	 */

	public int checkDownState(String surl) {

		// Stays -1 when no id is stored for the URL or the manager has no row for it; DownWithURL
		// reads -1 as "start a new download".
		int state = -1;

		long downid = PreferenceOption.getDownMap(context, surl);
		if (downid != -1) {
			DownloadManager.Query query = new DownloadManager.Query();
			query.setFilterById(downid);
			Cursor c = downloadManager.query(query);
			// If the manager no longer knows the stored id, the state stays -1 and a new download
			// is started, whose id then replaces the old entry.
			if (c.moveToFirst()) {
				int status = c.getInt(c
						.getColumnIndex(DownloadManager.COLUMN_STATUS));
				switch (status) {
				case DownloadManager.STATUS_PAUSED:
					Log.v("DownLoadCallSystem", "surl:" + surl
							+ "----state:STATUS_PAUSED");
					state = DownloadManager.STATUS_PAUSED;
					break;
				case DownloadManager.STATUS_PENDING:
					Log.v("DownLoadCallSystem", "surl:" + surl
							+ "----state:STATUS_PENDING");
					state = DownloadManager.STATUS_PENDING;
					break;
				case DownloadManager.STATUS_RUNNING:
					Log.v("DownLoadCallSystem", "surl:" + surl
							+ "----state:STATUS_RUNNING");
					state = DownloadManager.STATUS_RUNNING;
					break;
				case DownloadManager.STATUS_SUCCESSFUL:
					Log.v("DownLoadCallSystem", "surl:" + surl
							+ "----state:STATUS_SUCCESSFUL");
					state = DownloadManager.STATUS_SUCCESSFUL;
					break;
				case DownloadManager.STATUS_FAILED:
					Log.v("DownLoadCallSystem", "surl:" + surl
							+ "----state:STATUS_FAILED");
					state = DownloadManager.STATUS_FAILED;
					break;
				default:
					// Other status values pass through unchanged, and DownWithURL has no case for
					// them, so such a click does nothing.
					state = status;
					break;
				}
			}
			c.close();
		} else {
			Log.v("DownLoadCallSystem", "surl:" + surl
					+ "----state:STATUS_NONE");
		}

		return state;
	}

	/**
	 * 点击列表后进行的下载
	 */

	private void toDown(String surl) {
		try {
			String url = surl.replace("HTTP", "http");
			Uri uri = Uri.parse(url);
			DownloadManager.Request request = new DownloadManager.Request(uri);
			request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
					| DownloadManager.Request.NETWORK_WIFI);
			request.setVisibleInDownloadsUi(true);// 设置下载界面可见
			request.setDescription("下载中...");
			request.setMimeType("application/com.trinea.download.file");
			request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);// 通知栏可显示
			// When storage is not mounted, no destination is set and the manager chooses the
			// location, so toOpen will not find the file under "/donut/download/".
			if (android.os.Environment.getExternalStorageState().equals(
					android.os.Environment.MEDIA_MOUNTED)) {
				// The file name is the text after the last "/"; for example, ".../files/app.apk"
				// saves as "app.apk".
				request.setDestinationInExternalPublicDir("/donut/download/",
						url.substring(url.lastIndexOf("/") + 1));
			}
			long downid = downloadManager.enqueue(request);
			// The id is stored under the caller's surl, the same key checkDownState and toOpen use
			// to look it up.
			PreferenceOption.saveDownMap(context, surl, downid);

		} catch (Exception e) {
			Log.e("", e + "");
		}

	}

	// 打开apk
	private void toOpen(String surl) {
		String url = surl.replace("HTTP", "http");
		url = url.substring(url.lastIndexOf("/") + 1);
		String path = Environment.getExternalStorageDirectory().getPath();
		path += "/donut/download/";
		path += url;
		File file = new File(path);
		if (file.exists()) {
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file),
					"application/vnd.android.package-archive");
			context.startActivity(intent);
		} else {
			// When the file is gone, both the manager entry and the stored id are dropped, so the
			// next DownWithURL call sees -1 and downloads again.
			long downid = PreferenceOption.getDownMap(context, surl);
			downloadManager.remove(downid);
			Toast.makeText(context, "本地文件已被移除...", Toast.LENGTH_SHORT)
					.show();
			PreferenceOption.removeDownId(context, surl);

		}
	}

	public void DownWithURL(String name, String surl) {
		// A status is read fresh on every call, so repeated taps on a finished download reopen the
		// installer instead of downloading again.
		switch (checkDownState(surl)) {
		case -1:// 未下载,可以下载
			toDown(surl);
			Toast.makeText(context, name + "开始下载...", Toast.LENGTH_SHORT)
					.show();
			break;
		case DownloadManager.STATUS_PAUSED:// 暂停
			Toast.makeText(context, name + "下载暂停...", Toast.LENGTH_SHORT)
					.show();
			break;
		case DownloadManager.STATUS_RUNNING:// 正在执行
			Toast.makeText(context, name + "下载中...", Toast.LENGTH_SHORT).show();
			break;
		case DownloadManager.STATUS_SUCCESSFUL:// 下载成功
			// 打开apk文件
			toOpen(surl);
			break;
		case DownloadManager.STATUS_FAILED:// 下载失败
			long downid = PreferenceOption.getDownMap(context, surl);
			// 得到记录id后，从系统记录中查询，再删除，因为系统中打开的是具体的下载清单
			downloadManager.remove(downid);
			Toast.makeText(context, name + "下载失败...", Toast.LENGTH_SHORT)
					.show();
			// 删除本地存储的记录id,防止之后重复判断状态
			PreferenceOption.removeDownId(context, surl);
			break;
		// A pending download gets the same message as a running one.
		case DownloadManager.STATUS_PENDING:// 挂起
			Toast.makeText(context, name + "下载中...", Toast.LENGTH_SHORT).show();
			break;

		}

	}

}
