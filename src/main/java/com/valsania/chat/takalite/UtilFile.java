/*
 * Static file helpers: copy a stream into a file, read a whole file into a byte array, and decode
 * a file into a Bitmap. The first two close their streams and rethrow on failure; the bitmap
 * helper prints the error and returns null.
 */
package com.valsania.chat.takalite;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class UtilFile {
	public static void inputStream2file(InputStream inputStream, File file) throws Exception {	
		byte[] byteBuffer = new byte[1024];
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			int sRead = 0;
			// Copies in 1024-byte chunks and stops when read returns 0 or -1.
			while( (sRead = inputStream.read(byteBuffer)) > 0 ) {
				fos.write(byteBuffer, 0, sRead);
			}
			fos.close();
			// The caller's input stream is closed here on success as well, so it cannot be reused
			// afterwards.
			inputStream.close();
		}
		catch(Exception e) {
			try {
				if(inputStream != null) inputStream.close();
				if(fos != null) fos.close();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			// Rethrows the original error after best-effort closing of both streams.
			throw e;
		}
	}

	public static byte[] file2data(File file) throws Exception {	
		byte[] byteBuffer = new byte[1024];
		FileInputStream fis = null;
		ByteArrayOutputStream baos = null;
		try {
			fis = new FileInputStream(file);
			baos = new ByteArrayOutputStream();
			int sRead = 0;
			while( (sRead = fis.read(byteBuffer)) > 0 ) {
				baos.write(byteBuffer, 0, sRead);
			}
			fis.close();
			baos.close();
			// Closing a ByteArrayOutputStream has no effect, so its buffer is still readable here.
			return baos.toByteArray();
		}
		catch(Exception e) {
			try {
				if(fis != null) fis.close();
				if(baos != null) baos.close();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			throw e;
		}
	}
	
	/**
	 * Returns null when the file cannot be opened or the data cannot be decoded as an image.
	 */
	public static Bitmap file2bitmap(File file) {
		Bitmap bmp = null;  
		try (FileInputStream stream = new FileInputStream(file)) {
			bmp = BitmapFactory.decodeStream(stream);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bmp;
	}	
}
