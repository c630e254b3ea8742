/*
 * Loads images by URL with a file cache named by the MD5 of the URL under
 * Constant.publicResourceDir. cacheImg fills the cache without showing anything; loadImg shows a
 * cached bitmap at once or starts a LoadImageThread that downloads on its own thread, saves the
 * bytes and posts the bitmap to the main thread. exists and getCache query the same cache.
 * DiskCache writes through a temporary file so a file appears at the cache path only after its
 * bytes are fully written.
 */
package com.peldera.stgm.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;

import com.peldera.stgm.plugin.Constant;
import com.peldera.stgm.utils.http.HttpClient;
import com.peldera.stgm.utils.http.Request;
import com.peldera.stgm.utils.http.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImgLoader {
	/**
	 * Eager singleton, so all callers share one DiskCache.
	 */
	private static ImgLoader instance = new ImgLoader();
    private DiskCache diskCache = new DiskCache();

	public static ImgLoader getInstance() {
		return instance;
	}

	public void cacheImg(final String url) {
		// URLs already cached are not fetched again; the bytes are saved from the HttpClient
		// callback.
		if (!diskCache.isCached(url)) {
			HttpClient.get(new Request(url), new com.peldera.stgm.utils.http.Callback() {
				@Override
				public void onFailure(Request request, IOException e) {
					DLog.e("download failed" + url, e);
				}
				@Override
				public void onResponse(Response response) {
					if (response == null) {
						return;
					}
					byte[] responseContent = response.responseContent;
					if (responseContent == null) {
						return;
					}
					diskCache.saveImage(url, responseContent);
				}
			});
		}
	}

	public void loadImg(String url, ImageView view) {
		if (TextUtils.isEmpty(url) || view == null || diskCache == null) {
			return;
		}
		if (diskCache.isCached(url)) {
			// A cache hit decodes the file on the calling thread before returning.
			view.setImageBitmap(diskCache.loadBitmap(url));
		} else {
			// Starts a new thread per call for an uncached URL.
			new LoadImageThread(view, url).start();
		}
	}

    public boolean exists(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return diskCache.isCached(url);
    }
    
    public Bitmap getCache(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        return diskCache.loadBitmap(url);
    }
	
    class LoadImageThread extends Thread {
        private ImageView imageView;
        private String url;
        private Bitmap bitmap;

        LoadImageThread(ImageView imageView, String url) {
            this.imageView = imageView;
            this.url = url;
            // Tagging happens on the calling thread before the download, so a later load of
            // another URL into the same view replaces the tag and this result is dropped.
            this.imageView.setTag(url);
        }

        @Override
        public void run() {
            super.run();
            try {
            	// A null response or content throws here and is caught below, so nothing is shown
            	// or cached.
            	byte[] responseContent = HttpClient.get(new Request(url)).responseContent;
            	
                // Decoded with default options, unlike loadBitmap; bytes that are not an image
                // give a null bitmap, which is still saved and posted.
                bitmap = BitmapFactory.decodeByteArray(responseContent, 0, responseContent.length);
                
                diskCache.saveImage(url, responseContent);
                
                Message msg = Message.obtain();
                msg.obj = bitmap;
                handler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Bound to the main looper, so handleMessage runs on the UI thread whichever thread
         * created it.
         */
        Handler handler = new Handler(Looper.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Sets the bitmap only while the view's tag still equals this URL, since the view
                // may have been given another URL meanwhile.
                if (imageView != null && !TextUtils.isEmpty(url) && imageView.getTag().equals(url)) {
                    imageView.setImageBitmap((Bitmap) msg.obj);
                }
            }
        };
    }

	class DiskCache {
		/**
		 * 先写入临时文件，再重命名为缓存文件
		 */
		void saveImage(String url, byte[] content) {
			// Joined without a separator, so publicResourceDir must end with one.
			String path = Constant.publicResourceDir
					+ MD5Utils.GetMD5Code(url);
			if (DLog.isDebug()) {
				DLog.d("put image url=" + path);
			}
			// isCached checks only the final name, so a partly written _temp file is not counted
			// as cached.
			String tempPath = path + "_temp";
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(tempPath);
				fos.write(content);
				fos.flush();
			} catch (Exception e) {
				DLog.e("put image error", e);
				// On a write failure no rename happens and the temp file stays where it is.
				return;
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (Exception e) {
					}
				}
			}
			File file = new File(tempPath);
			if (file.exists() && file.isFile()) {
				// If the rename fails the image stays uncached and will be fetched again.
				file.renameTo(new File(path));
			}
		}

		Bitmap loadBitmap(String url) {
			if (!isCached(url)) {
				return null;
			}
			Bitmap bitmap = null;
			BitmapFactory.Options opt = new BitmapFactory.Options();
			// RGB_565 uses 2 bytes per pixel instead of 4, so a 100x100 image takes 20000 bytes
			// rather than 40000, at the cost of transparency.
			opt.inPreferredConfig = Bitmap.Config.RGB_565;
			opt.inPurgeable = true;
			opt.inInputShareable = true;
			try {
				bitmap = BitmapFactory.decodeFile(Constant.publicResourceDir
						+ MD5Utils.GetMD5Code(url), opt);
			} catch (Exception e) {
				DLog.e("get image error", e);
			}
			return bitmap;
		}

		boolean isCached(String url) {
			// The existence of the final file is the only cache test; entries never expire here.
			return new File(Constant.publicResourceDir
					+ MD5Utils.GetMD5Code(url)).exists();
		}
	}
}
