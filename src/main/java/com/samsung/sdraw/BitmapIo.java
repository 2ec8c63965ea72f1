/*
 * Stores bitmaps as raw pixel files and reads them back. A file holds a width int, then a
 * row-count int, then uncompressed pixel rows at 4 bytes per pixel for ARGB_8888 or 2 otherwise.
 * Saving copies a bitmap's pixels into a buffer and appends them to the file as new rows. Loading
 * reads the header, sizes the body from the file length and rebuilds a bitmap whose config is
 * chosen from the byte count.
 */
package com.samsung.sdraw;

import android.graphics.Bitmap;

import com.google.common.io.Closeables;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

/**
 * Provides i/o operations for bitmaps.
 */
class BitmapIo {
	private static final String CLASS_NAME = "BitmapUtils";
	
	/**
     * Load image file from file path(raw data)
     * 
     * @param filePath Image file path to load
     * @return Bitmap object
     */
    public static Bitmap loadBitmap(String filePath) throws OutOfMemoryError {
		Bitmap bitmap = null;
		File file = new File(filePath);
		if (!file.exists()) {
			return bitmap;
		}
		int bufferSize = 0;
		DataInputStream dataInputstream = null; 
		try {
			dataInputstream = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
			// The second int is the row count written by appendBufferToFile, and it is used as the
			// bitmap height.
			int width = dataInputstream.readInt();
			int height = dataInputstream.readInt();
			
			RandomAccessFile raf = new RandomAccessFile(file, "r");
			// The body size is the file length minus the 8 header bytes.
			bufferSize = (int)raf.length() - 8;
			Closeables.close(raf, true);
			ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
			// A bitmap is made only if one read fills the whole buffer; a shorter read leaves the
			// result null.
			if (dataInputstream.read(buffer.array()) == bufferSize) {
				bitmap = createBitmap(buffer, width, height);
			}
        } catch (OutOfMemoryError e) {
			SPenLog.logInfoFormat(CLASS_NAME, "<createBitmap> allocate(%d) failed", bufferSize);
			e.printStackTrace();
			// Out-of-memory errors are logged and rethrown, while I/O failures are only printed
			// and give null.
			throw e;
        } catch (FileNotFoundException e) {
        	e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			Closeables.closeQuietly(dataInputstream);
		}
		return bitmap;
	}
	
    /**
     * Create a bitmap from byte buffer
     * 
     * @param buffer Byte buffer to create a bitmap
     * @param width width for bitmap
     * @param height height for bitmap
     * @return Bitmap object
     */
    public static Bitmap createBitmap(ByteBuffer buffer, int width, int height) throws OutOfMemoryError {
    	buffer.rewind();
		// ARGB_8888 is chosen only when the data is exactly width*height*4 bytes, and anything
		// else is treated as RGB_565. For example, 10x10 with 400 bytes gives ARGB_8888, and 10x10
		// with 200 bytes gives RGB_565.
		boolean hasAlpha = buffer.remaining() == (width * height * 4);
		int bytePerPixel = hasAlpha ? 4 : 2;
		Bitmap bitmap = hasAlpha ? Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888) : Bitmap.createBitmap(
				width, height, Bitmap.Config.RGB_565);
		// When the data is short, for example 150 bytes for a 10x10 RGB_565 bitmap, the bitmap is
		// returned without its pixels copied.
		if (buffer.remaining() >= (width * height * bytePerPixel)) {
			bitmap.copyPixelsFromBuffer(buffer);
		} else {
			SPenLog.logInfoFormat(CLASS_NAME, "<createBitmap> not enough buffer size %d < %d", buffer.remaining(), width
					* height * bytePerPixel);
		}
		return bitmap;
	}

	/**
     * Recycle input bitmap
     * 
     * @param bitmap bitmap object to recycle
     * @note This function provides null checking for bitmap
     * @see Bitmap#recycle()
     */
    public static void recycleBitmap(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}
    
	/**
     * Save bitmap to file path 
     * 
     * @param bitmap Bitmap object to save
     * @param savePath Image file path to save
     */
    public static boolean saveBitmap(Bitmap bitmap, String savePath) throws OutOfMemoryError {
		return compressBitmapToFile(bitmap, savePath);
	}
    
    public static boolean appendBufferToFile(ByteBuffer buffer, int width, int height, String filePath) {
		if (buffer == null) return false;
		
		// Bytes per pixel come from the buffer size: 8000 bytes for a width of 100 and 20 rows
		// gives 4.
		int bytePerPixel = buffer.limit() / width / height;
		RandomAccessFile raf = null;
		
		try {
			raf = new RandomAccessFile(filePath, "rw");
			boolean isFileExist = raf.length() != 0;
			// For an existing file the stored width is not read, and the new rows are placed using
			// the width passed in.
			if (isFileExist) {
				int offset = 0;
				
				// Update a number of rows of buffers
				raf.seek(4);
				int numRows = raf.readInt();
				int updateNumRows = numRows + height;
				raf.seek(4);
				raf.writeInt(updateNumRows);
				
				// Expand a size of file
				offset = numRows * width * bytePerPixel;
				// For example, with width 100, 4 bytes per pixel, 50 stored rows and 20 new rows,
				// the new rows start at byte 8+20000 and the file grows to 8+70*100*4 = 28008
				// bytes.
				long totalConstraintSize = 8 + (updateNumRows * width * bytePerPixel);
				raf.setLength(totalConstraintSize);
				raf.seek(8 + offset);
			} else {
				// Initialize a width and update a number of rows in file
				int totalConstraintSize = 8 + (width * height * bytePerPixel);
				raf.setLength(totalConstraintSize);
				raf.seek(0);
				raf.writeInt(width);
				raf.writeInt(height);
				raf.seek(8);
			}
			
			buffer.rewind();
			// Only bytePerPixel*width*height bytes from the start of the backing array are
			// written.
			raf.write(buffer.array(), 0, bytePerPixel * width * height);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				Closeables.close(raf, true);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return true;
    }
    
    /**
     * Compress bitmap to file 
     * 
     * @param bitmap Bitmap object to save
     * @param filePath Image file path to save
     * @return Return true if success. Else return false.
     */
    public static boolean compressBitmapToFile(Bitmap bitmap, String filePath) throws OutOfMemoryError {
		int byte_per_pixel = bitmap.getConfig() == Bitmap.Config.ARGB_8888 ? 4 : 2;
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		
		int totalSize = w * h * byte_per_pixel;
		ByteBuffer buffer = null;
		try {
			// An allocation failure here returns false instead of throwing.
			buffer = ByteBuffer.allocate(totalSize);
		} catch (OutOfMemoryError e) {
			SPenLog.logInfoFormat(CLASS_NAME, "<compressPartial> allocate(%d) failed(w %d. h %d, m %d)", w * h * byte_per_pixel, w, h,
					byte_per_pixel);
			e.printStackTrace();
			return false;
		}
		bitmap.copyPixelsToBuffer(buffer);
		// Because saving appends, an existing file at this path gains these rows below its old
		// ones.
		return BitmapIo.appendBufferToFile(buffer, w, h, filePath);
	}
}
