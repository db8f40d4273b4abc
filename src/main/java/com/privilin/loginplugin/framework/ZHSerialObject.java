/*
 * Lets subclasses persist themselves to app-private files using Java serialization: saveToFile
 * writes this object, and readFromFile reads back whatever object the file holds and casts it.
 * readFromFile declares its checked exceptions. saveToFile declares none, but after closing both
 * streams it rethrows any failure unchecked through sneakyThrow.
 */
package com.privilin.loginplugin.framework;

import android.content.Context;

import com.privilin.payPlugin.CommonUtil;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public abstract class ZHSerialObject implements Serializable
{
	private static final long serialVersionUID = 1915443870334941854L;

	public ZHSerialObject readFromFile(Context context, String filename) throws IOException, ClassNotFoundException
	{
		FileInputStream fis = context.openFileInput(filename);
		ObjectInputStream ois = null;

		try
		{
			ois = new ObjectInputStream(fis);
			// Throws ClassCastException if the file holds some other type. The result is a new
			// object, not this instance.
			return (ZHSerialObject) ois.readObject();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw e;
		}
		finally
		{
			CommonUtil.closeQuietly(ois);
			CommonUtil.closeQuietly(fis);
		}
	}

	public void saveToFile(Context context, String filename)
	{
		try
		{
			// MODE_PRIVATE replaces any existing file with this name.
			FileOutputStream fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
			ObjectOutputStream os = null;
			Exception throwable = null;
			try
			{
				os = new ObjectOutputStream(fos);
				os.writeObject(this); // 将当前对象写出
			}
			catch (Exception e)
			{
				throwable = e;
				e.printStackTrace();
			}
			finally
			{
				CommonUtil.closeQuietly(os);
				CommonUtil.closeQuietly(fos);
			}
			if (null != throwable)
			{
				throw throwable;
			}
		}
		catch (Exception e)
		{
			// Callers see the original checked exception, for example an IOException, even though
			// no throws clause declares it.
			throw sneakyThrow(e);
		}
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
