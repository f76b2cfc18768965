/*
 * Holds text decoded by FileUtils.getStringCache. fileContent stays null when the decoded text was
 * empty.
 */
package com.solnorix.utils;

/**
 * 缓存文件信息
 */
public class CacheFile {
    public String fileContent;  //文件内容
}
