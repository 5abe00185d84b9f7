/*
 * Uploads a list of local files to a device over a secure WebSocket and hands framing and transfer
 * to an Lfts instance. uploadFile stores the file list and rate, then opens the connection. When
 * the WsClient reports its knock, uploadFileImpl submits every file. Lfts writes outgoing frames
 * through send, and incoming binary frames go back to lfts.recvBuffer. Results reach subclasses
 * through three abstract callbacks, and connection close or error is reported as a failure with an
 * empty file name.
 */
package com.cylara.acsdk.websocket;

import android.content.Context;

import com.cylara.acsdk.adapter.AcsConfigEx;
import com.cylara.acsdk.adapter.JniNative;
import com.cylara.acsdk.transport.WsClient;
import com.cylara.lfts.Lfts;
import com.cylara.utils.Log;

import java.nio.ByteBuffer;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class LftsClient extends WsClient
{
	private static final String TAG = "LftsClient";

	private final Lfts lfts;

	/**
	 * Rate passed unchanged to every submitFile call. It is set by uploadFile before the
	 * connection opens.
	 */
	private int brKbps;
	/**
	 * Stays null until uploadFile runs, so the knock must not arrive before that call.
	 */
	private JSONArray mFileList;

	public LftsClient(Context context)
	{
		enableTLS(JniNative.getKeyStore(), "keypassword");

		// Bridges Lfts callbacks to this client's abstract ones. Task ids and destination paths
		// are dropped.
		lfts = new Lfts(context, null)
		{
			@Override
			public void onFailure(String taskId, String fileName, long fileLength, String dstPath, Exception e)
			{
				super.onFailure(taskId, fileName, fileLength, dstPath, e);
				LftsClient.this.onFailure(fileName, e.toString());
			}

			@Override
			public void onProcess(String taskId, String fileName, float pos, float len)
			{
				LftsClient.this.onProcess(fileName, pos, len);
			}

			@Override
			public void onSuccess(String taskId, String srcFile, String dstPath)
			{
				super.onSuccess(taskId, srcFile, dstPath);
				LftsClient.this.onSuccess(srcFile);
			}

			// Every outgoing buffer goes out on this WebSocket, and true is returned without
			// looking at the send result.
			@Override
			public boolean sendBuffer(ByteBuffer bb)
			{
				LftsClient.this.send(bb);
				return true;
			}
		};
	}

	public abstract void onFailure(String fileName, String errMsg);

	public abstract void onProcess(String fileName, float pos, float len);

	public abstract void onSuccess(String fileName);

	/**
	 * The check ignores case: "Photo.JPG" becomes "photo.jpg" and counts as an image, while
	 * "a.webp" does not.
	 */
	private static boolean isImage(String srcFile)
	{
		srcFile = srcFile.toLowerCase();
		return srcFile.endsWith(".jpg") ||
			srcFile.endsWith(".png") ||
			srcFile.endsWith(".gif") ||
			srcFile.endsWith(".jpeg") ||
			srcFile.endsWith(".bmp");
	}

	/**
	 * One try wraps the whole loop. An entry missing "srcFile" or "dstDir" stops submission of
	 * itself and of every later entry, but earlier entries stay submitted.
	 */
	private void uploadFileImpl()
	{
		try
		{
			int size = mFileList.length();
			for (int i = 0; i < size; ++i)
			{
				JSONObject jf = mFileList.getJSONObject(i);
				String srcFile = jf.getString("srcFile");
				String dstDir = jf.getString("dstDir");

				JSONObject request = new JSONObject();
				request.put("action", isImage(srcFile) ? "uploadImage" : "uploadFile");
				request.put("filename", srcFile);
				request.put("dir", dstDir);

				lfts.submitFile(srcFile, request, brKbps);
			}
		}
		catch (Exception e)
		{
			Log.error(TAG, e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Pending transfers are cancelled before the socket closes, so Lfts stops producing frames for
	 * it.
	 */
	public void dispose()
	{
		lfts.cancel();
		close(0L);
	}

	@Override
	public void onCloseImpl(int code, String reason)
	{
		// Every close, whatever its code, is reported as a failure with an empty file name.
		onFailure("", reason);
	}

	@Override
	public void onErrorImpl(Exception ex)
	{
		onFailure("", ex.toString());
	}

	@Override
	public void onKnockImpl()
	{
		uploadFileImpl();
	}

	@Override
	public void onMessageImpl(JSONObject data)
	{
		Log.info(TAG, data.toString());
	}

	@Override
	public void onMessageImpl(ByteBuffer bb)
	{
		lfts.recvBuffer(bb);
	}

	// files: [{srcFile:'',dstDir:''}]
	public void uploadFile(JSONObject files, int brKbps)
	{
		try
		{
			this.brKbps = brKbps;
			mFileList = files.getJSONArray("files");
			String host = files.getString("address");
			String deviceId = files.getString("deviceId");
			// A negative result means no mapped port, so the fallback uses aport + 1 (for example,
			// aport 8000 gives 8001).
			int port = AcsConfigEx.getPortmapsByIndex(files.opt("portmaps"), 1);
			if (port < 0) port = files.getInt("aport") + 1;
			// Each connection signs with a fresh random UUID as its token and no user phone id.
			open("wss://"
				+ host + ":" + port
				+ "/setup/lfts/v2", ScreenShotMgr
				.getParams(deviceId, UUID.randomUUID().toString(), null));
		}
		catch (Exception e)
		{
			Log.error(TAG, e.toString());
			e.printStackTrace();
			onFailure("", e.toString());
		}
	}
}
