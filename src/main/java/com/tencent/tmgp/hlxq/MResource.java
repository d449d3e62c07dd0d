/*
 * Resolves a resource id from its type and name through Resources.getIdentifier, storing the app
 * package name in a static field that UnitTest also reads.
 */
package com.tencent.tmgp.hlxq;

import android.content.Context;
import android.util.Log;

public class MResource {

	public static String packageName;
	public static int getIdByName(String className, String name) {
        Log.i("MResource","getIdByName className:" + className + ", name:" + name );
		//使用自带的资源getIdentifier方法获取资源
		int id=0;
		try {
			Context context=CelfAndroidPlugin.instance.getApplicationContext();
			packageName = context.getPackageName();
			// getIdentifier yields 0 when nothing matches; a null instance is caught by the catch
			// block and also leaves 0.
			id =  context.getResources().getIdentifier(name, className, packageName);
		}catch(Exception re)
		{
			Log.e("MResource"," CelfAndroidPlugin.instance.getApplicationContext()");
			re.printStackTrace();
		}
        Log.i("MResource","getIdByName id:" + Integer.toString(id) );
        return id;
    }
}
