/*
 * Cursor that also reads column values by key instead of by index. It has one getter per Cursor
 * type plus a key-based copy into a CharArrayBuffer.
 */
package android.studio.database.sqlite;

import android.database.CharArrayBuffer;
import android.database.Cursor;

/**
 * 代替默认方式的查询
 * @查询制定的key 
 * 
 */
public interface ICursor extends Cursor {
	
	public float getFloat(String key);

	public double getDouble(String key) ;

	public long getLong(String key);
	
	public short getShort(String key) ;

	public int getInt(String key);

	public String getString(String key);
	
	public byte[] getBlob(String key) ;

	public void copyStringToBuffer(String key, CharArrayBuffer buffer);


}
