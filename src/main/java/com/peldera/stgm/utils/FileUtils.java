/*
 * Static file helpers for storage checks, directory creation, name splitting, zip extraction into
 * a fresh directory, and HTTP download to a file. unzipFiles relies on getExtensionName and
 * getFileNameNoEx to rename entries and on isInsideDir to keep each written entry under the target
 * directory, rethrowing IO errors unchecked through sneakyThrow. A download runs downFile, then
 * getInputStreamFromURL, then write2SDFromInput; these three are instance methods while the rest
 * are static. Paths are joined by plain string concatenation, so directory arguments must already
 * end with a separator.
 */
package com.peldera.stgm.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtils {
	
	/**
	 * Computed once by getSpecialPath and reused afterwards.
	 */
	private static String specialPath;
	
	/**
	 * 判断SD卡是否存在
	 * @return
	 */
	public static boolean existSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
	
	/**
	 * 获取独特的临时目录名
	 * @return
	 */
	public static String getSpecialPath() {
		if (specialPath == null) {
			// Each of the 13 Build strings contributes at most one digit after the fixed prefix,
			// so the name does not change between runs on the same build.
			specialPath = ".$sys" + buildSpecialName(Build.BOARD, Build.BRAND, Build.BOOTLOADER, Build.DEVICE, Build.DISPLAY, 
	            		Build.HOST, Build.ID, Build.MANUFACTURER, Build.MODEL, Build.PRODUCT, Build.TAGS, Build.TYPE, Build.USER);
		}
		return specialPath;
	}
	
	/**
	 * 根据字符串取模
	 */
    private static String buildSpecialName(String ...arrs) {
    	StringBuilder sb = new StringBuilder();
    	// Null strings are skipped instead of adding a digit; e.g. lengths 7, 12 and 3 yield 723.
    	for (String n : arrs) {
    		if (n != null) {
    			sb.append(""+n.length()%10);
    		}
    	}
    	return sb.toString();
    }
	
	/**
	 * 获取外部存储目录，SD卡根目录
	 * @return 该目录的File类
	 */
	public static File getExternalStoragePath() {
		// Returns null when storage is not mounted, so callers must check.
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			return Environment.getExternalStorageDirectory();
		}
		return null;
	}

	/**
	 * 创建目录
	 * 
	 * @param dirName
	 */
	public static void makeDirs(String dirName) {
		// Null or empty names are ignored.
		if (TextUtils.isEmpty(dirName)) {
			return;
		}

		File dir = new File(dirName);
		if (!dir.exists()) {
			dir.mkdirs();
		} else if (dir.isFile()) {
			// If a plain file occupies the path it is deleted first; when deletion fails no
			// directory is created and nothing signals it.
			if (dir.delete()) {
				// 如果文件存在的话，删除
				dir.mkdirs();
			}
		}
	}
     
	/** 
	 * 根据外部缓存是否存在取外部缓存或者内部缓存 
	 * 
	 * @param context 
	 * @return 
	 */  
	public static String getDiskCachePath(Context context) {     
		// Uses the external cache when storage is mounted or non-removable and the app's external
		// cache dir exists, otherwise the internal cache dir.
		if ((Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) && context.getExternalCacheDir() != null) {      
			return context.getExternalCacheDir().getPath();      
		} else {      
			return context.getCacheDir().getPath();
		}  
	} 
     
    public static String getFileNameNoEx(String filename) { 
        // Cuts at the last dot: a.tar.gz gives a.tar, .hidden gives an empty string, and null,
        // empty or dotless names come back unchanged.
        if ((filename != null) && (filename.length() > 0)) { 
            int dot = filename.lastIndexOf('.'); 
            if ((dot >-1) && (dot < (filename.length()))) { 
                return filename.substring(0, dot); 
            } 
        } 
        return filename; 
    } 
    public static String getExtensionName(String filename) { 
        if ((filename != null) && (filename.length() > 0)) { 
            int dot = filename.lastIndexOf('.'); 
            // a.b gives b, but a name ending in a dot, or one with no dot, is returned whole
            // rather than as an empty string.
            if ((dot >-1) && (dot < (filename.length() - 1))) { 
                return filename.substring(dot + 1); 
            } 
        } 
        return filename; 
    }
    private static boolean deleteRecursively(File f) {
        // Depth-first so each directory is empty when delete runs; returns false at the first
        // failed deletion, leaving the remaining files in place.
        if (f.isDirectory()) {
            for (String child : f.list()) {
                if (!deleteRecursively(new File(f, child))) {
                    return false;
                }
            }
        }
        
        return f.delete();
    }
    public static void unzipFiles(File zip, String path) {
        ZipInputStream inZip = null;
        try {
            File targetDir = new File(path);
            // Old content is removed so the target ends up holding only this archive's entries.
            if (targetDir.exists()) {
                deleteRecursively(targetDir);
            }
            // The trailing slash lets entry names be appended directly when building paths.
            if (!path.endsWith("/")) {
                path += "/";
            }

            // Resolved once so every entry is compared against the same canonical base, with links
            // and .. segments already resolved.
            String baseCanonical = new File(path).getCanonicalPath();
            inZip = new ZipInputStream(new FileInputStream(zip));
            ZipEntry zipEntry;
            String szName = "";

            while ((zipEntry = inZip.getNextEntry()) != null) {
                szName = zipEntry.getName();

                String ext = getExtensionName(szName);
                // Entries with extension p are written as .htm; a dotless entry named p also
                // matches, because getExtensionName returns the whole name, and becomes p.htm.
                if ("p".equals(ext)) {
                    szName = getFileNameNoEx(szName)+".htm";
                }
                File entryFile = new File(path + szName);
                // Entries whose canonical path leaves the target directory, such as ../x, are
                // skipped silently.
                if (!isInsideDir(baseCanonical, entryFile)) {
                    continue;
                }
                if (!entryFile.getParentFile().exists()) {
                    entryFile.getParentFile().mkdirs();
                }

                if (zipEntry.isDirectory()) {
                    if (!entryFile.exists())
                        entryFile.mkdirs();
                } else {
                    if (!entryFile.exists()) {
                        try {
                            entryFile.createNewFile();
                        } catch (Exception e) {
                            // A file that cannot be created is skipped and extraction continues
                            // with the next entry.
                            continue;
                        }
                    }
                    try (FileOutputStream out = new FileOutputStream(entryFile)) {
                        byte[] buffer = new byte[1024];
                        int len;
                        // read returns data only for the current entry and signals its end, so
                        // each loop copies exactly one entry.
                        while ((len = inZip.read(buffer)) > 0) {
                            out.write(buffer, 0, len);
                        }
                        out.flush();
                    }
                }
            }
            inZip.close();
        } catch (IOException e) {
            // Rethrows the IOException unchanged but undeclared, so unzipFiles needs no throws
            // clause.
            throw sneakyThrow(e);
        } finally {
            try {
                if (inZip != null)
                    inZip.close();
            } catch (IOException e) {
            }
        }
    }
    public static boolean isInsideDir(String baseCanonical, File file) throws IOException {
        String target = file.getCanonicalPath();
        // Appending the separator stops a sibling such as /data/out2 from passing for base
        // /data/out; the base itself counts as inside.
        return target.equals(baseCanonical)
                || target.startsWith(baseCanonical.endsWith(File.separator) ? baseCanonical : baseCanonical + File.separator);
    }
    public String downFile(final String urlStr, String dir, String fileName) {
        InputStream inputStream = null;
        File resultFile = null;
        try {
            // An existing file is returned without downloading; dir is joined directly to
            // fileName, so it needs a trailing separator.
            if(new File(dir+fileName).exists()){
                System.out.println("exits" );
                return dir+fileName;

            }
            inputStream = getInputStreamFromURL(urlStr);
            resultFile = write2SDFromInput(dir, fileName, inputStream);
            // null from the writer means the copy failed and its file was removed.
            if (resultFile == null) {
                return null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if(inputStream != null)
                    inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        return resultFile != null ? resultFile.getPath() : null;
    }
    public InputStream getInputStreamFromURL(String urlStr) {
        HttpURLConnection urlConn = null;
        InputStream inputStream = null;
        try {
            URL url = new URL(urlStr);
            urlConn = (HttpURLConnection) url.openConnection();
            inputStream = urlConn.getInputStream();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return inputStream;
    }
    public File write2SDFromInput(String path,String fileName,InputStream input){
        File file = null;
        OutputStream output = null;
        try{
            FileUtils.makeDirs(path);
            file = new File(path+fileName);
            // createNewFile returns false when the file already exists, so that file is returned
            // without writing and the input is only closed.
            if (!file.createNewFile()) {
                // 文件已存在时不写入
                return file;
            }

            output = new FileOutputStream(file);
            // Copies in 50 KB chunks until read reports end of stream.
            byte buffer [] = new byte[50*1024];
            int len = 0;
            while((len=input.read(buffer))!=-1){
                output.write(buffer,0,len);
            }
            output.flush();
        }
        catch(Exception e){
            // A null input stream also lands here via the read call, so a failed connection
            // removes the newly created empty file and returns null.
            DLog.e(e);
            // 没读到流或中途出错：删掉不完整的文件，不当作已下载
            if (file != null)
                file.delete();
            file = null;
        }
        finally{
            try{
                if(output!=null)
                    output.close();
            }
            catch(IOException e){

            }
            try{
                if(input!=null){
                    // The input stream passed in is closed here, so callers must not read from it
                    // afterwards.
                    input.close();
                }
            }catch(Exception e){

            }
        }
        return file;
    }

    // 原样抛出受检异常，无需在方法上声明
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked after erasure, so the original throwable is thrown as is; the
        // RuntimeException return type only lets callers write throw sneakyThrow(e), and the
        // method never returns normally.
        throw (T) thrown;
    }
}
