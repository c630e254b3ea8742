/*
 * Sends GET and JSON POST requests over HttpURLConnection, either blocking on the calling thread
 * or queued on a shared pool that reports through a Callback. The asynchronous methods wrap the
 * blocking ones in a retry loop. The blocking ones configure the connection from a Request, read a
 * 200 body through copy into a Response (unzipping gzip), and throw IOException on codes of 400
 * and above. Each call adds a Connection: close header to the Request it is given, and each opened
 * connection is disconnected when its call ends.
 */
package com.peldera.stgm.utils.http;

import com.peldera.stgm.utils.DLog;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

/**
 * 封装http辅助类
 */
public class HttpClient {
    /**
     * Fixed pool of three threads with an unbounded queue: at most three requests run at once,
     * later ones wait in order, and callbacks run on these pool threads.
     */
    public static ExecutorService executorService = new ThreadPoolExecutor(3, 3, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());

    public static void get(final Request request, final Callback callback) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Counts attempts. With the default request.retry of 3, failures raise it to 2 and
                // then 3 for two more tries, and a third failure makes it 4, which ends the loop
                // with onFailure, so request.retry is the total number of attempts.
                int retry = 1;
                while (true) {
                    try {
                        Response response = get(request);
                        // A null result (null request, bad URL or a body whose length does not
                        // match) and any code other than 200 fail at once; only a thrown
                        // IOException is retried.
                        if (response != null && response.responseCode == 200) {
                            callback.onResponse(response);
                            break;
                        } else {
                            callback.onFailure(request, new IOException("Server Side is Error!"));
                            break;
                        }
                    } catch (IOException e) {
                        ++retry;
                        if (retry <= request.retry) {
                            continue;
                        }
                        callback.onFailure(request, e);
                    }
                    break;
                }
            }
        };
        executorService.execute(runnable);
    }

    /**
     * Performs one blocking GET and returns null if the request is null, the URL is malformed
     * (logged), or a 200 body's size disagrees with Content-Length. Codes of 400 and above throw
     * IOException, while other non-200 codes come back with no content.
     */
    public static Response get(Request request) throws IOException {
        if (request == null) return null;

        URL url = null;

        try {
            url = new URL(request.url);
            // Writes into the Request's own header map, so the caller's Request gains this entry
            // as a side effect.
            request.addRequestHeader("Connection", "close");
        } catch (MalformedURLException e) {
            DLog.e("url error! url=" + request.url, e);
        }

        if (url == null) return null;

        HttpURLConnection connection = null;
        InputStream inputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = null;

        try {
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(request.connTimeout);
            connection.setReadTimeout(request.readTimeout);
			connection.setUseCaches(false);
            connection.setRequestProperty("Accept-Encoding", "gzip");
			connection.setRequestProperty("Connection", "close");

            // Caller headers are applied last, so they replace the gzip and Connection values set
            // above when they use the same names.
            if (request.requestHeader != null) {
                for (Map.Entry<String, String> entry : request.requestHeader.entrySet()) {
                    connection.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }

            int responseCode = connection.getResponseCode();

            // Stays -1 when the header is absent or not a valid number, which later turns off the
            // length check.
            long contentLength = -1;
            String contentLengthStr = connection.getHeaderField("Content-Length");
            if (contentLengthStr != null) {
                try {
                    contentLength = Long.parseLong(contentLengthStr);
                } catch (Exception e) {
                }
            }

            Response response = new Response();
            response.responseCode = responseCode;
            response.responseHeader = connection.getHeaderFields();

            if (responseCode == 200) {
                String contentEncoding = connection.getHeaderField("Content-Encoding");
				// 初始化读取响应的输入对象
                inputStream = connection.getInputStream();

                if ("gzip".equals(contentEncoding)) {
                    inputStream = new GZIPInputStream(inputStream);
                }

				// 定义字节输出流对象
                byteArrayOutputStream = new ByteArrayOutputStream();
                long copySize = copy(inputStream, byteArrayOutputStream);

                // With gzip the header counts compressed bytes while copySize counts unzipped
                // ones, so only plain bodies are checked. For example, Content-Length 1000 with
                // 900 bytes read returns null.
                if (contentLength == -1 || "gzip".equals(contentEncoding) || contentLength == copySize) {
                    response.responseContent = byteArrayOutputStream.toByteArray();
                } else {
                    return null;
                }
            } else if (responseCode >= 400) {
                // Thrown inside the try so the finally block still disconnects; the async wrapper
                // treats it as retryable.
                throw new IOException("Server Side is Error!");
            }

            return response;
        } finally {
			// 关闭流对象
            if (byteArrayOutputStream != null) {
                try {
                    byteArrayOutputStream.close();
                } catch (IOException e) {
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
			// 释放连接资源
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Queues a JSON POST on the shared pool with the same retry rules as the async get, resending
     * the same json on each attempt.
     */
    public static void post(final Request request, final String json, final Callback callback) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                int retry = 1;
                while (true) {
                    try {
                        Response response = post(request, json);
                        if (response != null && response.responseCode == 200) {
                            callback.onResponse(response);
                            break;
                        } else {
                            callback.onFailure(request, new IOException("Server Side is Error!"));
                            break;
                        }
                    } catch (IOException e) {
                        ++retry;
                        if (retry <= request.retry) {
                            continue;
                        }
                        callback.onFailure(request, e);
                    }
                    break;
                }
            }
        };
        executorService.execute(runnable);
    }

    /**
     * Performs one blocking POST of json as UTF-8. Unlike get, a malformed URL throws IOException,
     * so the async wrapper retries it; request must not be null.
     */
    public static Response post(Request request, String json) throws IOException {
        URL url = null;
        try {
            url = new URL(request.url);
            request.addRequestHeader("Connection", "close");
        } catch (MalformedURLException e) {
            throw new IOException("Create Url object error! url=" + request.url);
        }

        HttpURLConnection httpURLConnection = null;
        DataOutputStream outputStream = null;
        InputStream inputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = null;

        try {
            httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.setDoInput(true);
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setConnectTimeout(request.connTimeout);
            httpURLConnection.setReadTimeout(request.readTimeout);
			httpURLConnection.setUseCaches(false);
            // Set before the caller's headers, so a Content-Type in requestHeader overrides it. No
            // Accept-Encoding is sent here, though a gzip reply is still unzipped below.
            httpURLConnection.setRequestProperty("Content-Type", "application/json");

            if (request.requestHeader != null) {
                for (Map.Entry<String, String> entry : request.requestHeader.entrySet()) {
                    httpURLConnection.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }

            // Opening the output stream starts the connection, so every request property must be
            // set before this line.
            outputStream = new DataOutputStream(httpURLConnection.getOutputStream());
            outputStream.write(json.getBytes("UTF-8"));
            outputStream.flush();

            int responseCode = httpURLConnection.getResponseCode();

            long contentLength = -1;
            String contentLengthStr = httpURLConnection.getHeaderField("Content-Length");
            if (contentLengthStr != null) {
                try {
                    contentLength = Long.parseLong(contentLengthStr);
                } catch (Exception e) {
                }
            }

            Response response = new Response();
            response.responseCode = responseCode;
            response.responseHeader = httpURLConnection.getHeaderFields();

            if (responseCode == 200) {
                String conetentEncoding = httpURLConnection.getHeaderField("Content-Encoding");

                inputStream = httpURLConnection.getInputStream();
                if ("gzip".equals(conetentEncoding)) {
                    inputStream = new GZIPInputStream(inputStream);
                }

                byteArrayOutputStream = new ByteArrayOutputStream();
                long copySize = copy(inputStream, byteArrayOutputStream);

                // Same length rule as get: gzip bodies and bodies without a usable Content-Length
                // are kept as read.
                if (contentLength == -1 || "gzip".equals(conetentEncoding) || contentLength == copySize) {
                    response.responseContent = byteArrayOutputStream.toByteArray();
                } else {
                    return null;
                }
            } else if (responseCode >= 400) {
                throw new IOException("Server Side is Error!");
            }

            return response;
        } finally {
            // Each close sits in its own try so one failing close does not skip the others or the
            // disconnect.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception e) {
                }
            }
            if (byteArrayOutputStream != null) {
                try {
                    byteArrayOutputStream.close();
                } catch (IOException e) {
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
    }

	/**
	 * Copies until end of stream in reads of up to 4096 bytes and returns the count as a long; a
	 * 10000-byte stream might read 4096, 4096 and 1808. Neither stream is closed here.
	 */
	public static long copy(InputStream inputStream, OutputStream outputStream) throws IOException {
		byte[] buffer = new byte[4096];
		int n = 0;
		long total = 0;

		while (-1 != (n = inputStream.read(buffer))) {
			outputStream.write(buffer, 0, n);
			total += n;
		}

		return total;
	}
}
