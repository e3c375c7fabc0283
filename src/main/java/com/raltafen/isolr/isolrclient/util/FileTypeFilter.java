/*
 * Accepts only non-directories whose name, from its last dot onward, contains the configured
 * extension; a null or empty extension accepts every non-directory, and one without a dot rejects
 * all.
 */
package com.raltafen.isolr.isolrclient.util;

import java.io.File;
import java.io.FileFilter;

/**
 * 文件过滤器类，根据文件类型来过滤文件
 */
public class FileTypeFilter implements FileFilter {

    private String type;//文件扩展名

    public FileTypeFilter(String type){
        this.type = type;
    }

    public boolean accept(File file) {
        if (file.isDirectory()) {
            return false;
        } else if (type == null || this.type.equals("")) {
            return true;//默认接收所有文件
        } else {
            if (!this.type.contains(".")) {
                return false; //不是有效扩展名后缀
            }
            String name = file.getName();
            int dotIndex = name.lastIndexOf(".");
            if (dotIndex < 0) {
                return false; //文件没有扩展名
            }
            // For "data.tar.gz" the suffix is ".gz"; matching uses contains, so type ".prop" also
            // accepts ".properties".
            String suffix = name.substring(dotIndex, name.length());
            if (suffix.contains(this.type)) {
                return true;
            } else {
                return false;
            }
        }
    }
}
