/*
 * Drives DownLoadCallSystem against Robolectric's shadow DownloadManager. Each test enqueues
 * through DownWithURL, forces the stored request into a status, calls DownWithURL again, and
 * checks the toast, the request count, any started activity and checkDownState. Download ids are
 * read back through PreferenceOption, so these tests depend on the URL-to-id record it keeps.
 */
package com.ixleria.plugins.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.ixleria.plugins.util.PreferenceOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * 外部存储未挂载：SDK 29 起系统拒绝非标准目录 /donut/download/
 */
@RunWith(RobolectricTestRunner.class)
public class DownLoadCallSystemTest
{
	private static final String URL = "http://example.com/apps/game.apk";

	private final Application context = RuntimeEnvironment.getApplication();
	private final DownLoadCallSystem down = new DownLoadCallSystem(context);
	private final ShadowDownloadManager manager = shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE));

	/** 首次下载并把该下载设为给定状态 */
	private ShadowDownloadManager.ShadowRequest startWithStatus(String url, int status)
	{
		down.DownWithURL("游戏", url);
		// The id is found through the record DownWithURL saved for this URL.
		ShadowDownloadManager.ShadowRequest request = shadowOf(manager.getRequest(PreferenceOption.getDownMap(context, url)));
		request.setStatus(status);
		return request;
	}

	@Test
	public void downWithUrlEnqueuesANewUrl()
	{
		// No record yet gives -1.
		assertEquals(-1, down.checkDownState(URL));
		assertEquals(Uri.parse(URL), startWithStatus(URL, DownloadManager.STATUS_RUNNING).getUri());
		assertEquals("游戏开始下载...", ShadowToast.getTextOfLatestToast());
		assertEquals(DownloadManager.STATUS_RUNNING, down.checkDownState(URL));
	}

	@Test
	public void downloadInProgressIsNotStartedAgain()
	{
		int[] states = { DownloadManager.STATUS_PAUSED, DownloadManager.STATUS_RUNNING, DownloadManager.STATUS_PENDING };
		String[] toasts = { "游戏下载暂停...", "游戏下载中...", "游戏下载中..." };
		for (int i = 0; i < states.length; i++)
		{
			// A distinct URL per state keeps each record separate.
			String url = URL + i;
			startWithStatus(url, states[i]);
			down.DownWithURL("游戏", url);

			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
			// One request per URL: the second DownWithURL enqueued nothing.
			assertEquals(i + 1, manager.getRequestCount());
		}
	}

	@Test
	public void successfulDownloadOpensTheInstaller() throws Exception
	{
		// The file the installer intent should open; without it the successful download counts as
		// removed.
		File apk = new File(Environment.getExternalStorageDirectory(), "donut/download/game.apk");
		apk.getParentFile().mkdirs();
		apk.createNewFile();
		startWithStatus(URL, DownloadManager.STATUS_SUCCESSFUL);
		down.DownWithURL("游戏", URL);

		Intent intent = shadowOf(context).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.fromFile(apk), intent.getData());
		assertEquals("application/vnd.android.package-archive", intent.getType());
	}

	@Test
	public void successfulDownloadWithFileGoneIsForgotten()
	{
		startWithStatus(URL, DownloadManager.STATUS_SUCCESSFUL);
		down.DownWithURL("游戏", URL);

		assertNull(shadowOf(context).getNextStartedActivity());
		assertEquals("本地文件已被移除...", ShadowToast.getTextOfLatestToast());
		// The finished request is removed and its record dropped, so the state returns to -1.
		assertEquals(0, manager.getRequestCount());
		assertEquals(-1, down.checkDownState(URL));
	}

	@Test
	public void failedDownloadIsRemovedAndForgotten()
	{
		startWithStatus(URL, DownloadManager.STATUS_FAILED);
		down.DownWithURL("游戏", URL);

		assertEquals("游戏下载失败...", ShadowToast.getTextOfLatestToast());
		// As with a missing file, the request and its record are both removed.
		assertEquals(0, manager.getRequestCount());
		assertEquals(-1, down.checkDownState(URL));
	}

	@Test
	public void upperCaseHttpUrlIsFoundAgain()
	{
		// Upper-case scheme: the stored record is still found, so no second request is enqueued.
		String url = "HTTP://example.com/apps/game.apk";
		startWithStatus(url, DownloadManager.STATUS_RUNNING);
		down.DownWithURL("游戏", url);

		assertEquals(1, manager.getRequestCount());
		assertEquals("游戏下载中...", ShadowToast.getTextOfLatestToast());
	}
}
