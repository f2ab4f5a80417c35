/*
 * Holds the library file's path under the external storage folder.
 */
package com.valrono.xingzhan;

import android.os.Environment;

public class FileUtil {
	//号码库文件：每行若干个以空格分隔的号码
	public static final String PHONE_TXT = Environment.getExternalStorageDirectory() + "/xingzhan/phone.txt";
}
