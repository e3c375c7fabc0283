/*
 * When the class is initialised, every .properties file directly in the classpath root is loaded
 * into one static map that getValue reads. Files are opened through the class loader by bare name,
 * and a file that fails to load is skipped. A key found in several files keeps the value of the
 * file read last.
 */
package com.raltafen.isolr.isolrclient.util;

import java.io.File;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * 读取类路径根目录下所有 .properties 文件中的键值对
 */
public class PropUtil {

    private static Map<String,String> map = new HashMap<String,String>();
    static {
        File[] pFiles = new File[0];
        URL root = PropUtil.class.getResource("/");//类路径根目录
        // Going through URI decodes escapes such as %20 so the path matches the file system; a
        // null or non-directory root loads nothing.
        File d = root == null ? null : new File(URI.create(root.toString()).getSchemeSpecificPart());
        if (d != null && d.isDirectory()) {
            pFiles = d.listFiles(new FileTypeFilter(".properties"));
        }
        for (File f : pFiles) {
            String pName = f.getName();
            Properties p = new Properties();
            try (InputStream in = PropUtil.class.getClassLoader().getResourceAsStream(pName)) {
                //读取文件
                p.load(in);
                //遍历key和value
                Set keys = p.keySet();
                for (Object key : keys) {
                    Object value = p.get(key);
                    map.put((String)key,(String)value);

                }
            }catch (Exception e){
                //TODO 此处应该输出一些日志
            }
        }
    }

    /**
     * Returns null for a key no loaded file defined.
     */
    public static String getValue(String key){
        return map.get(key);
    }
}
