/*
 * Uploads three image files plus the session token as one multipart POST, and reports its course
 * through local broadcasts on a single action. startUpload builds the URL and passes the three
 * paths to the service as intent extras. onHandleIntent runs on the IntentService worker: it
 * assembles the body, broadcasts the total length, then posts it while the entity's listener
 * broadcasts progress. postEntity turns the outcome into a final state broadcast carrying a code
 * and a message. The nested UploadTask offers a similar POST through an AsyncTask.
 */
package com.talrivex.magnifier.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import cn.bvin.lib.debug.SimpleLogger;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talrivex.magnifier.R;
import com.talrivex.magnifier.config.ApiConfig;
import com.talrivex.magnifier.controller.UserSession;
import com.talrivex.magnifier.model.newmodel.Response;
import com.talrivex.magnifier.network.CustomMultipartEntity;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class UploadService extends IntentService {
    public UploadService() {
        this("upload");
    }

    public UploadService(String name) {
        super(name);
    }

    private static final String LOG_TAG = "UploadService";

    /**
     * doInBackground posts only the first entity passed and returns null if the request throws
     * IOException. handleResponse and handleProgress just forward to AsyncTask's own default
     * methods.
     */
    public class UploadTask extends AsyncTask<HttpEntity, Integer, HttpResponse> {
        private String url;

        public UploadTask(String url) {
            this.url = url;
        }

        protected HttpResponse executeRequest(HttpEntity... params) {
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(url);
            httpPost.setEntity(params[0]);
            HttpResponse httpResponse = null;
            try {
                httpResponse = httpClient.execute(httpPost);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return httpResponse;
        }

        protected void handleResponse(HttpResponse result) {
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected void handleProgress(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected HttpResponse doInBackground(HttpEntity... params) {
            return executeRequest(params);
        }

        @Override
        protected void onPostExecute(HttpResponse result) {
            handleResponse(result);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            handleProgress(values);
        }
    }

    /**
     * A non-null paths array must hold at least three entries, since indexes 0 to 2 are read.
     * startUpload always passes three.
     */
    private static void enqueueUpload(Context context, String url, String... paths) {
        Intent intent = new Intent(context, UploadService.class);
        intent.putExtra("URL", url);
        if (paths != null) {
            intent.putExtra("FILE_PATH_1", paths[0]);
            intent.putExtra("FILE_PATH_2", paths[1]);
            intent.putExtra("FILE_PATH_3", paths[2]);
        }
        context.startService(intent);
    }

    /**
     * @param context
     * @param imagePath1  图片1路径
     * @param imagePath2  图片2路径
     * @param imagePath3  图片3路径
     */
    public static void startUpload(Context context, String imagePath1, String imagePath2, String imagePath3) {
        String url = ApiConfig.getHost() + ApiConfig.ApiURL.UPLOAD_IMAGES;
        enqueueUpload(context, url, imagePath1, imagePath2, imagePath3);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs on the worker thread, one intent at a time, so the blocking post below doesn't hold
        // up the main thread.
        final String url = intent.getStringExtra("URL");
        String path1 = intent.getStringExtra("FILE_PATH_1");
        String path2 = intent.getStringExtra("FILE_PATH_2");
        String path3 = intent.getStringExtra("FILE_PATH_3");
        // Each value the entity reports is broadcast unchanged under the PROGRESS extra.
        CustomMultipartEntity customMultipartEntity = new CustomMultipartEntity(new CustomMultipartEntity.ProgressListener() {
            @Override
            public void onProgressChanged(long param) {
                SimpleLogger.log("onProgressChanged:", param);
                broadcastProgress(param);
            }
        });
        try {
            // If the token string can't be encoded, the exception is only printed and the upload
            // goes on without a token part.
            customMultipartEntity.addPart("token", new StringBody(UserSession.getInstance().getToken()));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Each path must be non-null, because File throws NullPointerException for a null
        // pathname.
        customMultipartEntity.addPart("image1", new FileBody(new File(path1)));
        customMultipartEntity.addPart("image2", new FileBody(new File(path2)));
        customMultipartEntity.addPart("image3", new FileBody(new File(path3)));
        // The total is broadcast before posting, so listeners get it ahead of the first progress
        // value.
        broadcastTotalLength(customMultipartEntity.getContentLength());
        postEntity(url, customMultipartEntity);
    }

    /**
     * All three broadcast methods use one action and differ only in extras (STATE and MESSAGE,
     * PROGRESS, or TOTAL_LENGTH), so a receiver tells them apart by which extra is present. Being
     * sent through LocalBroadcastManager, they are delivered only to receivers in this app's
     * process.
     */
    private void broadcastState(int state, String message) {
        Intent intent = new Intent("com.magnifier.talrivex.action.relport_progress");
        intent.putExtra("STATE", state);
        intent.putExtra("MESSAGE", message);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void broadcastProgress(long progress) {
        Intent intent = new Intent("com.magnifier.talrivex.action.relport_progress");
        intent.putExtra("PROGRESS", progress);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void broadcastTotalLength(long total) {
        Intent intent = new Intent("com.magnifier.talrivex.action.relport_progress");
        intent.putExtra("TOTAL_LENGTH", total);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void postEntity(String url, HttpEntity entity) {
        HttpClient client = new DefaultHttpClient();
        HttpPost post = new HttpPost(url);
        post.setEntity(entity);
        HttpResponse response;
        try {
            response = client.execute(post);
            int statusCode = response.getStatusLine().getStatusCode();
            Log.e(LOG_TAG, "upload: " + statusCode);
            // Only a 200 reply body is parsed, and its code and msg become the final state. An
            // empty body sends no state broadcast.
            if (statusCode == 200) {
                String data = EntityUtils.toString(response.getEntity());
                Log.e(LOG_TAG, "upload: " + data);
                if (!TextUtils.isEmpty(data)) {
                    Gson gson = new Gson();
                    Response result = gson.fromJson(data, new TypeToken<Response<String>>() {
                    }.getType());
                    if (result != null) {
                        broadcastState(result.getCode(), result.getMsg());
                    }
                }
            } else {
                // For any other status, the HTTP code itself becomes the state, with the generic
                // network error text.
                broadcastState(statusCode, getString(R.string.network_error));
            }
        } catch (IOException e) {
            e.printStackTrace();
            // State 0 marks a transport failure; it is not a status the server sent.
            broadcastState(0, getString(R.string.network_error));
        } finally {
            // Shutting down the connection manager in finally releases its connections whether the
            // post succeeded or threw.
            client.getConnectionManager().shutdown();
        }
    }
}
