/*
 * Downloads, stores and unpacks zipped templates. getTemplateName turns a url into the bare file
 * name, saveZipTemplate writes a response body to "<name>.zip" in a folder the caller chooses, and
 * unZipFile extracts a zip into TaskConstant.defaultTemplatePubPath. deleteTemplate removes
 * "<name>.zip" from that same default folder, so it only finds zips that were saved there. A
 * single shared instance is used, and it holds no state. The one outside state it touches is
 * TaskTemplateImpl's downing-template flag, which unZipFile clears when extraction throws.
 */
package com.peldera.stgm.task.manager;

import android.text.TextUtils;

import com.peldera.stgm.task.model.TaskTemplateImpl;
import com.peldera.stgm.task.util.TaskConstant;
import com.peldera.stgm.task.util.TaskTools;
import com.peldera.stgm.utils.FileUtils;
import com.peldera.stgm.utils.http.Response;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class TaskTemplateManager {

    private static final TaskTemplateManager instance = new TaskTemplateManager();

    private TaskTemplateManager() {
    }

    public static TaskTemplateManager getInstance() {
        return instance;
    }

    public String getTemplateName(String url){
        String templateName = null;
        if(!TextUtils.isEmpty(url)){
           String temp =  url.substring(url.lastIndexOf("/"));
           templateName = temp.substring(1,temp.lastIndexOf("."));
        }
        return templateName;
    }
    /**
     * @Description: save the downloaded template as a zip file
     * @Params: [response, templateName, path]
     */
    public File saveZipTemplate(Response response, String templateName, String path) {
        FileOutputStream fos = null;
        try {
            File templateFolder = new File(path);
            // If the folder is missing and cannot be created, the method returns null before
            // writing anything. An existing zip with the same name is truncated and overwritten,
            // because the stream is not opened in append mode.
            if (!templateFolder.exists())
                if (!templateFolder.mkdirs())
                    return null;
            // save zip file
            String zipName = templateName + ".zip";
            File zipFile = new File(path, zipName);
            fos = new FileOutputStream(zipFile);
            // The whole body is written in one call. Any exception, such as a null response or
            // content, is logged, and the method falls through to return null.
            fos.write(response.responseContent);
            fos.flush();
            return zipFile;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * @Description: delete zip templateName
     * @Params: [templateName]
     */
    public void deleteTemplate(String templateName){
        // Always builds the path from defaultTemplatePubPath, whatever folder saveZipTemplate was
        // given.
        TaskTools.deleteZipFile(TaskConstant.defaultTemplatePubPath + File.separator + templateName + ".zip");
    }
    /**
     * @Description: unzip template file
     * @Params: [file]
     */
    public void unZipFile(File file) {
        // template dir
        String outPutPath = TaskConstant.defaultTemplatePubPath + File.separator;
        ZipInputStream zin = null;
        FileOutputStream fos = null;
        try {
            zin = new ZipInputStream(new FileInputStream(file));
            // The canonical base is computed once. Every entry's target is checked against it, so
            // names such as "../x" cannot write outside the template folder.
            String baseCanonical = new File(outPutPath).getCanonicalPath();
            ZipEntry entry = null;
            while ((entry = zin.getNextEntry()) != null) {
                String entryName = entry.getName();
                // entries with the "p" extension are written out as ".htm"
                if ("p".equals(TaskTools.getExtensionName(entryName))) {
                    entryName = TaskTools.getFileNameNoEx(entryName) + ".htm";
                }
                File unZipFile = new File(outPutPath + entryName);
                // an entry that resolves outside the template dir is skipped
                if (!FileUtils.isInsideDir(baseCanonical, unZipFile)) {
                    continue;
                }
                File parentFile = unZipFile.getParentFile();
                // If a parent folder cannot be created, the whole extraction stops. Entries
                // already written stay on disk, and the downing flag is left unchanged.
                if (!parentFile.exists()) {
                    if (!parentFile.mkdirs())
                        return;
                }
                if (!entry.isDirectory()) {
                    if (!unZipFile.exists()) {
                        boolean created;
                        try {
                            created = unZipFile.createNewFile();
                        } catch (Exception e) {
                            // skip this entry and go on with the next one
                            e.printStackTrace();
                            continue;
                        }
                        // A false result, which means the file appeared in the meantime, also
                        // stops the whole extraction. Only an exception skips just this entry.
                        if (!created)
                            return;
                    }
                    fos = new FileOutputStream(unZipFile);
                    byte[] buffer = new byte[1024];
                    int n = 0;
                    // ZipInputStream.read returns -1 at the end of the current entry, so this loop
                    // copies exactly one entry in 1024-byte chunks.
                    while ((n = zin.read(buffer)) > 0) {
                        fos.write(buffer, 0, n);
                    }
                    fos.flush();
                    // The stream is closed for each entry so that the next file gets a fresh one.
                    // The finally block closes the last stream again, which has no effect on an
                    // already closed stream.
                    fos.close();
                } else {
                    if (!unZipFile.exists()) {
                        if (!unZipFile.mkdirs())
                            return;
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            // The flag is reset only on failure; after a normal return this method leaves it
            // unchanged.
            TaskTemplateImpl.getInstance().setDowningTemplate(false);
        } finally {
            if (zin != null)
                try {
                    zin.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            if (fos != null)
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
    }
}
