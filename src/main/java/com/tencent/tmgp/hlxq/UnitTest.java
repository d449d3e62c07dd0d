/*
 * Diagnostic helpers for resource lookup. testR logs the package name, the id of layout
 * "activity_capture" and the nested classes of the generated R class. getIdByName finds an id by
 * reflecting over R's nested classes and fields. Both depend on MResource.packageName, which testR
 * and MResource.getIdByName set.
 */
package com.tencent.tmgp.hlxq;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Field;

public class UnitTest {

	public static void test(){
	}
	public static void testR(){
		Context context=CelfAndroidPlugin.instance.getApplicationContext();

		if(context !=null)
		{
        	Log.i("CelfAndroidPlugin","context.getPackageName() : " + context.getPackageName() );

        	// Setting the shared field here lets getIdByName below build the R class name
        	// afterwards.
        	MResource.packageName =context.getPackageName();
        	try{
        		int id =  context.getResources().getIdentifier("activity_capture", "layout", MResource.packageName );

		    	Log.i("MResource","getIdByName id:" + Integer.toString(id) );

        		Class r = Class.forName(MResource.packageName + ".R");
        		Log.i("CelfAndroidPlugin", "layout : " + (r==null?"r==null":"r!=null"));
        		if(r !=null)
        		{
        				Class<?>[] cls = r.getClasses();
        				for(int i=0;i<cls.length;i++){
        					Log.i("CelfAndroidPlugin", "class:" + cls[i].getName());
        				}
        		}
        		Class l = Class.forName(MResource.packageName + ".R$layout");
        		Log.i("CelfAndroidPlugin", "layout : " + (l==null?"layout==null":"layout!=null"));

        	}catch(ClassNotFoundException cnfe)
        	{
        		cnfe.printStackTrace();
        	}
		}else
		{
			Log.i("CelfAndroidPlugin","getApplicationContext is null");
		}

	}

	public static int getIdByName(String className, String name) {
        Log.i("MResource","getIdByName className:" + className + ", name:" + name );
		int id=0;
		Class r;
		Class rClass=null;

    	try {
			// If packageName was never set, the name becomes "null.R", Class.forName throws
			// ClassNotFoundException, and the method returns 0.
			r = Class.forName(MResource.packageName + ".R");
			Class<?>[] cls = r.getClasses();
			for(int i=0;i<cls.length;i++){
				Log.i("MResource", "class:" + cls[i].getName());
				// Nested class names look like "pkg.R$layout", so part 1 after splitting on '$' is
				// the resource type that is compared with className.
				String[] parts = cls[i].getName().split("\\$");
				if(parts[1].equals(className))
				{
					rClass = cls[i];
					break;
				}
    		}
			if(rClass !=null)
			{
				for(int m=0;m< rClass.getFields().length;m++)
				{
					// getFields is called again on each pass; the loop only logs the field names.
					Field f = rClass.getFields()[m];
					Log.i("MResource","field: " + f.getName());
				}
				Field f=rClass.getField(name);
				// Resource ids are static fields, so the object argument is not used; for example,
				// getIdByName("layout", "activity_capture") reads R$layout.activity_capture.
				id=f.getInt(rClass);
			}
		} catch (ClassNotFoundException e) {
			// Every reflection failure is only printed, so the method falls through and returns
			// the id of 0.
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
        Log.i("MResource","getIdByName id:" + Integer.toString(id) );
        return id;
    }
}
