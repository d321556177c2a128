/*
 * Hosts a WebView page whose address comes from the launching intent, and gives the page's scripts
 * a bridge named jsMethod for going back, closing the screen and uploading a picture. An upload
 * runs as a chain. The page's call stores the target URL and opens the image picker. The picked
 * image is scaled, saved and handed to ImageFactoryActivity. The returned file is then
 * JPEG-compressed, Base64-encoded and posted on a worker thread while a progress dialog and a
 * ten-second watchdog wait. Outcomes reach the UI thread as handler messages 1, 2 and 3, the page
 * is told through javascript: calls, and custom links trigger dialing, batch image downloads into
 * the gallery or copying a stored link.
 */
package com.google.android.alliance.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageRequest;
import com.google.android.alliance.AllianceActivity;
import com.google.android.alliance.AllianceApplication;
import com.google.android.alliance.AllianceConstant;
import com.google.android.alliance.R;
import com.google.android.alliance.tools.NetWorkUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 网络页面显示
 */
@SuppressWarnings("deprecation")
@SuppressLint("NewApi")
public class HtmlActivity extends AllianceActivity
{
    /**
     * Static, so one value is shared by every instance; onCreate replaces it with the WEB_URL
     * extra and the reload button loads it again.
     */
    private static String WEB_URL = "https://app.example/Wap/AppHtml/about.html";

    private FrameLayout layoutTitle;
    private Button btn_loadagain;
    private ProgressDialog dialog;
    private LinearLayout rootLayout;
    private ProgressBar progressWeb;
    /**
     * Bridge instance used from Java to call back into the page; a separate instance is the one
     * registered with the WebView.
     */
    private JavaScriptMethod method = null;
    TextView tvTitle;
    private WebView webView;
    private FrameLayout net_ok_layout;
    /**
     * Upload endpoint passed in by the page through upLoadImg; read later on the worker thread by
     * upLoadImg64.
     */
    private String upPath;
    private ImageLoader imageLoader = null;
    private LinearLayout net_error_layout;
    /**
     * Current upload worker; the handler sets it to null once an outcome is shown, and that null
     * check stops a second toast when the watchdog and the worker both report.
     */
    UploadThread uploadThread = null;

    @SuppressWarnings("unused")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_html);
        rootLayout = (LinearLayout) findViewById(R.id.main);

        // 有进度条的WebView
        webView = (WebView) findViewById(R.id.progress_webview);
        progressWeb = (ProgressBar) findViewById(R.id.progress_web);
        // Matches the 0 to 100 range that WebChromeClient.onProgressChanged reports.
        progressWeb.setMax(100);

        tvTitle = (TextView) findViewById(R.id.tv_title);
        String title = getIntent().getStringExtra("WEB_TITLE");
        tvTitle.setText(title);

        net_ok_layout = (FrameLayout) findViewById(R.id.net_ok_layout);
        net_error_layout = (LinearLayout) findViewById(R.id.net_error_layout);
        btn_loadagain = (Button) findViewById(R.id.btn_loadagain);
        btn_loadagain.setOnClickListener(this);

        WebSettings webSettings = webView.getSettings();
        webView.setWebViewClient(new MyWebClient());
        webView.setWebChromeClient(new MyWebChromeClient());

        webSettings.setDatabaseEnabled(true);
        String dbPath = this.getApplicationContext()
                .getDir("database", Context.MODE_PRIVATE).getPath();
        webSettings.setDatabasePath(dbPath);
        // App cache is capped at 20 MB (20 × 1024 × 1024 = 20,971,520 bytes); database and cache
        // files go to private app directories.
        webSettings.setAppCacheMaxSize(1024 * 1024 * 20);
        String appCachePath = this.getApplicationContext()
                .getDir("cache", Context.MODE_PRIVATE).getPath();
        webSettings.setAppCachePath(appCachePath);
        webSettings.setAppCacheEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        // WebView载入网站
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Script calls arrive on a WebView background thread, which is why most bridge methods
        // post their work with runOnUiThread.
        webView.addJavascriptInterface(new JavaScriptMethod(), "jsMethod");
        // A missing extra leaves this null.
        WEB_URL = getIntent().getStringExtra("WEB_URL");
        webView.loadUrl(WEB_URL);
        // Assigned after loadUrl starts; onProgressChanged and onActivityResult reach the page
        // through this field.
        method = new JavaScriptMethod();
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                HtmlActivity.this.finish();
            }
        });
    }

    /**
     * Queues one Volley image request per name and saves each decoded bitmap to the gallery as it
     * arrives; each name is appended to a fixed images base address. Example: a link ending in
     * "a.jpg,b.jpg" queues two requests. A null array or no connection only shows a toast.
     */
    private void downAllPicture(String[] strs)
    {
        if (strs == null)
        {
            Toast.makeText(this, "下载图片数据为空", Toast.LENGTH_LONG).show();
            return;
        }
        else
        {
            if (AllianceApplication.getInstance().mNetWorkUtils.getConnectState() != NetWorkUtils.NetWorkState.NONE)
            {
                for (int i = 0; i < strs.length; i++)
                {
                    // 新建一个网络请求
                    ImageRequest imgRequest = new ImageRequest("https://app.example/images/"
                            + strs[i], new Response.Listener<Bitmap>()
                    {
                        @Override
                        public void onResponse(Bitmap bitmap)
                        {
                            // Volley delivers responses on the main thread, so each bitmap is
                            // written to storage there.
                            saveAdPicture(bitmap);
                        }
                    }, 480, 800, Bitmap.Config.ARGB_8888, new Response.ErrorListener()
                    {
                        @Override
                        public void onErrorResponse(VolleyError volleyError)
                        {
                        }
                    });
                    // Decoding is capped at 480 by 800 pixels in ARGB_8888; failures reach an
                    // empty error listener and are dropped with no message.
                    imgRequest.setShouldCache(true);
                    AllianceApplication.getInstance().requestQueue.add(imgRequest);
                }
                // Shown as soon as the requests are queued, before any image has arrived.
                Toast.makeText(this, "下载中,稍后在图库中可查看", Toast.LENGTH_LONG).show();
            }
            else
            {
                Toast.makeText(this, "当前网络不可用,请检查", Toast.LENGTH_SHORT).show();

            }
        }
    }

    /**
     * Writes the bitmap as a full-quality JPEG named by the current time in milliseconds under a
     * fixed folder on external storage, then registers the path with MediaStore so gallery apps
     * list it. If writing fails, the stack trace is printed and no MediaStore row is added.
     */
    private void saveAdPicture(Bitmap result)
    {
        String fileName = String.valueOf(System.currentTimeMillis()) + ".jpg";
        String saveDirectory = Environment.getExternalStorageDirectory().toString()
                + File.separator + "alliance" + File.separator + "拉下线攻略" + File.separator;
        String filePath = saveDirectory + fileName;
        File dir = new File(saveDirectory);
        try
        {
            if (!dir.exists())
            {
                // The empty file is only created right after the folder is made; FileOutputStream
                // creates the file in any case.
                dir.mkdirs();
                File file = new File(filePath);
                file.createNewFile();
            }
            try (FileOutputStream out = new FileOutputStream(filePath))
            {
                result.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return;
        }
        // Reached only after the file was written without an exception.
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, filePath);
        values.put(MediaStore.Images.ImageColumns.DESCRIPTION, "save image ---");
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Reports the resume to the analytics agent; webView.onResume pairs with the
        // webView.onPause call in onPause.
        MobclickAgent.onResume(this);
        webView.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        webView.onPause();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Detaches the view tree, then clears and destroys the WebView; nothing may use webView
        // after this.
        rootLayout.removeAllViews();
        webView.removeAllViews();
        webView.destroy();
    }

    private class JavaScriptMethod
    {
        @JavascriptInterface
        public void upLoadImg(String upPath)
        {
            // Kept for upLoadImg64, which posts the picture to this URL after the picker and
            // editor steps finish.
            HtmlActivity.this.upPath = upPath;
            chosePic();
        }

        @JavascriptInterface
        public void exitApp()
        {
            finish();
        }

        @JavascriptInterface
        public void goBack()
        {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // Walks back through the page history first and closes the activity only when
                    // there is none.
                    if (webView.canGoBack())
                    {
                        webView.goBack();
                    }
                    else
                    {
                        finish();
                    }
                }
            });
        }

        @JavascriptInterface
        public void upLoadSuccess(final String url)
        {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // jsString turns the reply into a quoted script string literal, so the whole
                    // text arrives as one argument.
                    webView.loadUrl("javascript: upLoadSuccess(" + jsString(url) + ")");
                }
            });
        }

        @JavascriptInterface
        public void upLoadCancel()
        {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // Tells the page the upload was abandoned; called on a non-OK activity result,
                    // an unresolvable picked file or an unreadable edited file.
                    webView.loadUrl("javascript: upLoadCancel()");
                }
            });
        }

        @JavascriptInterface
        public void returnMyUrl()
        {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // Pushes the value stored under OFF_LINE_URL in sp to the page's returnMyUrl
                    // function, or an empty string when none is stored.
                    webView.loadUrl("javascript: returnMyUrl("
                            + jsString(sp.getString("OFF_LINE_URL", "")) + ")");
                }
            });

        }
    }

    private static String jsString(String value)
    {
        return JSONObject.quote(value).replace("%", "\\u0025");
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_loadagain:
                // Retries the last URL and swaps back from the error view that onReceivedError
                // showed.
                webView.loadUrl(WEB_URL);
                net_ok_layout.setVisibility(View.VISIBLE);
                net_error_layout.setVisibility(View.GONE);
                break;

        }
    }

    private void chosePic()
    {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Request code 2 routes the picked image to the first branch of onActivityResult.
        startActivityForResult(intent, 2);
    }

    /**
     * Scales the bitmap uniformly to fit a 480-wide box whose height depends on orientation: 270
     * for landscape, 854 for portrait and 480 for square. Example: 1920×1080 gives ratios 4 and 4,
     * so scale is 480/1920 = 0.25 and the result is 480×270. For 1000×2000 the ratios are 2.08 and
     * 2.34, so scale is 854/2000 ≈ 0.43. Scale can exceed 1, so small pictures are enlarged. A
     * null bitmap is returned unchanged.
     */
    public Bitmap matrixBitmap(Bitmap bitmap)
    {
        float MAX_WIDTH = 0f;
        float MAX_HEIGHT = 0f;
        Bundle b = getBitmapWidthAndHeight(bitmap);
        if (b != null)
        {
            int width = b.getInt("width");
            int height = b.getInt("height");
            if (width > height)
            {
                MAX_WIDTH = 480f;
                MAX_HEIGHT = 270f;
            }
            else if (width < height)
            {
                MAX_WIDTH = 480f;
                MAX_HEIGHT = 854f;
            }
            else if (width == height)
            {
                MAX_WIDTH = 480f;
                MAX_HEIGHT = 480f;
            }
            float scale = 0f;
            // Compares how far each side overshoots its limit; scaling by the larger overshoot
            // keeps both sides inside the box.
            if (width / MAX_WIDTH >= height / MAX_HEIGHT)
            {
                scale = MAX_WIDTH / width;
            }
            else
            {
                scale = MAX_HEIGHT / height;
            }

            if (scale != 0)
            {
                Matrix matrix = new Matrix();
                matrix.postScale(scale, scale);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
            }
        }
        return bitmap;
    }

    /**
     * Returns null for a null bitmap, which makes matrixBitmap skip scaling.
     */
    public static Bundle getBitmapWidthAndHeight(Bitmap src)
    {
        Bundle b = null;
        if (src != null)
        {
            b = new Bundle();
            b.putInt("width", src.getWidth());
            b.putInt("height", src.getHeight());
        }
        return b;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Any other result code, for either request, cancels the upload on the page.
        if (resultCode == RESULT_OK)
        {
            switch (requestCode)
            {
                case 2:
                    // Resolves the picked content URI to a file path; null means no local file
                    // path was found.
                    String filepath = afterChosePic(data);
                    if (filepath == null)
                    {
                        Toast.makeText(HtmlActivity.this, "对不起，只支持本地图片上传！", Toast.LENGTH_SHORT)
                                .show();
                        method.upLoadCancel();
                        break;
                    }
                    String saveFile = null;
                    // External storage is used when mounted, otherwise the app cache directory;
                    // both save under the fixed name uploadimg.jpg, so each pick overwrites the
                    // last.
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
                    {
                        // The save helpers recycle the bitmap they are given, so it must not be
                        // used after this call.
                        saveFile = savePhotoToSDCard(matrixBitmap(BitmapFactory
                                .decodeFile(filepath)));
                    }
                    else
                    {
                        saveFile = savePhotoToSystem(matrixBitmap(BitmapFactory
                                .decodeFile(filepath)));
                    }
                    if (saveFile != null)
                    {
                        Intent i = new Intent(HtmlActivity.this, ImageFactoryActivity.class);
                        i.putExtra("UPLOAD_FILEPATH", saveFile);
                        // Request code 5 brings back the edited file path under the same
                        // UPLOAD_FILEPATH key.
                        startActivityForResult(i, 5);
                    }
                    else
                    {
                        Toast.makeText(HtmlActivity.this, "非常抱歉，上传异常！", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 5:
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    String filepath1 = data.getStringExtra("UPLOAD_FILEPATH");
                    Bitmap image = BitmapFactory.decodeFile(filepath1);
                    if (image == null)
                    {
                        Toast.makeText(HtmlActivity.this, "非常抱歉，上传异常！", Toast.LENGTH_SHORT).show();
                        method.upLoadCancel();
                        break;
                    }
                    image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    // image is never null at this point, so options is 100 and the retry below
                    // uses quality 50.
                    int options = image != null ? 100 : 0;
                    // 超过500KB时降低压缩质量
                    if (baos.toByteArray().length / 1024 > 500)
                    {
                        // Integer division means 513,024 bytes counts as 501 KB and triggers the
                        // retry, while 512,999 bytes counts as 500 and does not. Only one retry is
                        // made, however large the result.
                        baos.reset();
                        image.compress(Bitmap.CompressFormat.JPEG, options / 2, baos);
                    }
                    byte[] b = baos.toByteArray();
                    dialog = new ProgressDialog(HtmlActivity.this);
                    dialog.setMessage("上传图片中......");
                    // The user cannot dismiss the dialog; only a handler message closes it.
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                    uploadThread = new UploadThread(b);
                    uploadThread.start();
                    // Watchdog: after ten seconds, message 3 reports a timeout if the worker is
                    // still running. It does nothing if the worker already finished or the handler
                    // cleared uploadThread.
                    handler.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (uploadThread != null && uploadThread.isAlive())
                            {
                                handler.sendEmptyMessage(3);
                            }
                        }
                    }, 10000);
                    break;
            }
        }
        else
        {
            method.upLoadCancel();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Runs the blocking encode-and-post in upLoadImg64 off the UI thread.
     */
    class UploadThread extends Thread
    {
        byte[] bytes;

        public UploadThread(byte[] b)
        {
            bytes = b;
        }

        @Override
        public void run()
        {
            upLoadImg64(bytes);
        }
    }

    /**
     * Handles upload outcomes on the main thread: 1 is a failure reported by the server, 2 is
     * success, and 3 is a timeout or error. Each message dismisses the dialog. Only the first
     * message that finds a live uploadThread shows a toast, because it interrupts the thread and
     * clears the field.
     */
    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case 1:
                    if (dialog != null)
                        dialog.dismiss();
                    if (uploadThread != null && !uploadThread.isInterrupted())
                    {
                        Toast.makeText(HtmlActivity.this, "上传图片失败!", Toast.LENGTH_SHORT).show();
                        uploadThread.interrupt();
                        uploadThread = null;
                    }
                    break;
                case 2:
                    if (dialog != null)
                        dialog.dismiss();
                    if (uploadThread != null && !uploadThread.isInterrupted())
                    {
                        Toast.makeText(HtmlActivity.this, "上传图片成功!", Toast.LENGTH_SHORT).show();
                        uploadThread.interrupt();
                        uploadThread = null;
                    }
                    break;
                case 3:
                    if (dialog != null)
                        dialog.dismiss();
                    if (uploadThread != null && !uploadThread.isInterrupted())
                    {
                        Toast.makeText(HtmlActivity.this, "上传图片超时,请检测网络!", Toast.LENGTH_SHORT)
                                .show();
                        uploadThread.interrupt();
                        uploadThread = null;
                    }
                    break;
            }
        }
    };

    /**
     * Saves the bitmap as uploadimg.jpg in the app's cache directory and returns its path, or null
     * if writing fails; the bitmap is recycled either way.
     */
    private String savePhotoToSystem(Bitmap bitmap)
    {
        File file = new File(this.getCacheDir(), "uploadimg.jpg");
        try
        {
            if (!file.exists())
            {
                file.createNewFile();
            }
            try (FileOutputStream out = new FileOutputStream(file.getPath()))
            {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
            }
        }
        catch (Exception e)
        {
            return null;
        }
        finally
        {
            if (bitmap != null && !bitmap.isRecycled())
            {
                bitmap.recycle();
            }
        }

        return file.getPath();
    }

    /**
     * Same as savePhotoToSystem but under a fixed hidden folder on external storage; the folder
     * and an empty file are created only when the folder is missing.
     */
    public String savePhotoToSDCard(Bitmap bitmap)
    {
        String fileName = "uploadimg.jpg";
        String saveDirectory = Environment.getExternalStorageDirectory().toString()
                + File.separator + ".vfan" + File.separator + "wecity" + File.separator;
        String filePath = saveDirectory + fileName;
        try
        {
            File dir = new File(saveDirectory);
            if (!dir.exists())
            {
                dir.mkdirs();
                File file = new File(filePath);
                file.createNewFile();
            }

            try (FileOutputStream out = new FileOutputStream(filePath))
            {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
            }
        }
        catch (Exception e)
        {
            return null;
        }
        finally
        {
            if (bitmap != null && !bitmap.isRecycled())
            {
                bitmap.recycle();
            }
        }

        return filePath;
    }

    /**
     * Sends the Base64 text, URL-encoded, as a single form field named data. A JSON reply whose
     * status is "1" forwards the whole reply text to the page and sends message 2, and any other
     * status sends 1. Any exception sends 3, including the JSON error raised by the empty string
     * uploadImg returns on failure.
     */
    private void upLoadImg64(byte[] b)
    {
        try
        {
            String fileBase64 = Base64.encodeToString(b, Base64.DEFAULT);
            String result = uploadImg(upPath, "data=" + URLEncoder.encode(fileBase64, "utf8"));
            JSONObject jsonObject = new JSONObject(result);
            String status = jsonObject.get("status").toString();
            if (status.equals("1"))
            {
                // upLoadSuccess posts to the UI thread itself, so calling it from this worker
                // thread is allowed.
                JavaScriptMethod method = new JavaScriptMethod();
                method.upLoadSuccess(result);
                handler.sendEmptyMessage(2);
            }
            else
            {
                handler.sendEmptyMessage(1);
            }
        }
        catch (Exception e)
        {
            handler.sendEmptyMessage(3);
            e.printStackTrace();
        }
    }

    /**
     * Posts the body to path and returns the reply decoded as UTF-8, or an empty string when
     * anything fails. Connect timeout is 30 seconds and read timeout 10; the body is written only
     * when non-empty.
     */
    private String uploadImg(String path, String file)
    {
        HttpURLConnection connection = null;
        String body = "";
        try
        {
            URL url = new URL(path);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestProperty("Accept", "*/*");
            connection.setRequestProperty("Accept-Language", "zh-CN");
            connection.setRequestProperty("Charset", "UTF-8");
            connection.setRequestProperty("Connection", "Keep-Alive");
            // Appends a fixed tag to the system's default agent string.
            connection.setRequestProperty("User-Agent",
                    System.getProperty("http.agent") + "WECITY2.1.0");
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.connect();
            if ((file != null) && (!"".equals(file)))
            {
                connection.getOutputStream().write(file.getBytes());
                connection.getOutputStream().flush();
                connection.getOutputStream().close();
            }
            InputStream inStream = connection.getInputStream();
            byte[] data = readInputStream(inStream);
            body = new String(data, "utf-8");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            connection.disconnect();
        }
        return body;
    }

    /**
     * Copies the stream in 1024-byte chunks until read returns -1, then closes both streams.
     */
    private byte[] readInputStream(InputStream inStream) throws Exception
    {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        while ((len = inStream.read(buffer)) != -1)
        {
            outStream.write(buffer, 0, len);
        }
        byte[] data = outStream.toByteArray();
        outStream.close();
        inStream.close();
        return data;
    }

    /**
     * Looks up the DATA column for the picked URI and reads only the first row; managedQuery ties
     * the cursor to the activity's lifecycle. Null is returned when the provider gives no cursor.
     */
    private String afterChosePic(Intent data)
    {
        String[] filePathColumn = {
            MediaStore.Images.Media.DATA
        };
        Cursor cursor = managedQuery(data.getData(), filePathColumn, null, null, null);
        String path = null;
        if (cursor != null)
        {
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            path = cursor.getString(columnIndex);
        }
        return path;
    }

    final class MyWebChromeClient extends WebChromeClient
    {
        @Override
        public void onProgressChanged(WebView view, int newProgress)
        {
            progressWeb.setProgress(newProgress);
            if (newProgress == 100)
            {
                progressWeb.setVisibility(View.GONE);
                // Only when the title equals the same name used for the download folder does a
                // finished load push the stored link into the page.
                if (tvTitle.getText().toString().equals("拉下线攻略"))
                    method.returnMyUrl();
            }
            super.onProgressChanged(view, newProgress);
        }
    }

    final class MyWebClient extends WebViewClient
    {
        /**
         * Always returns true, so the WebView never loads a URL on its own; allowed site URLs are
         * loaded explicitly in the last branch.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // tel: links open the dialer with the number filled in rather than placing a call.
            if (url != null && "tel".equals(url.substring(0, 3)))
            {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_DIAL);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }
            else if (url != null && url.startsWith("weifan://app/image="))
            {
                // 19 is the length of the prefix checked above, so what remains is the
                // comma-separated name list.
                String imageurl = url.substring(19);
                downAllPicture(imageurl.split(","));
            }
            else if (url != null && url.equals("weifan://app/copy"))
            {
                ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Same stored value that returnMyUrl sends to the page.
                clip.setText(sp.getString("OFF_LINE_URL", ""));
                Toast.makeText(HtmlActivity.this, "已复制到剪贴板", Toast.LENGTH_SHORT).show();
            }
            else if (url != null && !url.startsWith(AllianceConstant.SERVICE + "/") && !url.startsWith("https://app.example/"))
            {
                // 站外网页不进带 jsMethod 的 WebView，交给浏览器打开
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
            else
            {
                view.loadUrl(url);
            }
            return true;
        }

        /**
         * Swaps in the error view and blanks the WebView so the failed page's content is not
         * shown; the reload button undoes both.
         */
        public void onReceivedError(WebView view, int errorCode, String description,
                String failingUrl)
        {
            super.onReceivedError(view, errorCode, description, failingUrl);
            net_error_layout.setVisibility(View.VISIBLE);
            net_ok_layout.setVisibility(View.GONE);
            webView.loadData("<html><body></body></html>", "text/html", "UTF-8");
        }

        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            super.onPageStarted(view, url, favicon);
        }

        public void onPageFinished(WebView view, String url)
        {
            super.onPageFinished(view, url);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                // Back steps through the WebView history first; with no history, the activity
                // finishes and the key still reaches the superclass.
                if (webView.canGoBack())
                {
                    webView.goBack(); // goBack()表示返回WebView的上一页面
                    return true;
                }
                finish();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
}
