package com.alvotia.qianming;

import androidx.core.content.FileProvider;

/**
 * FileProvider是ContentProvider的特殊子类，通过创建content://Uri而不是file:///Uri，促进安全的文件共享到其他应用程序。
 */
public class FileProviderXingXing extends FileProvider {
}
