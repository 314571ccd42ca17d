/*
 * Static file helpers for recursive delete, copying a raw resource, a file or a stream to a
 * destination, and sniffing a file's type from its leading bytes or from a dex entry in a zip
 * archive. The copy helpers report success as a boolean instead of throwing, print any exception
 * and close what they open. copyFile hands both of its streams to copyStream, which closes them.
 */
package com.mitavel.security.contacts;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class FileUtils {
    public static void deleteRecursive(File fileOrDirectory) {
        if(fileOrDirectory == null) return ;

        if (fileOrDirectory.isDirectory() == false) {
            if(fileOrDirectory.exists()) fileOrDirectory.delete();
            return;
        }

        if(fileOrDirectory.exists() == false) return;

        // Children are removed first because File.delete fails on a non-empty directory; listFiles
        // returns null on an I/O error, and then only the final delete is tried.
        File[] children = fileOrDirectory.listFiles();
        if(children != null) {
	    for (File child : children) {
    	        deleteRecursive(child);
	    }
        }

        fileOrDirectory.delete();
    }
    /**
     * Streams the raw resource resid into target through an 8 KB buffer after creating parent
     * directories; returns true only once the whole stream was written and flushed, false if
     * anything threw.
     */
    public static boolean copyRawResource(int resid, File target) {
	boolean flag = false;
	target.getParentFile().mkdirs();
	InputStream inputstream = AppContextHolder.getContext().getResources().
		openRawResource(resid);
	BufferedInputStream bufferedinputstream = null;
	BufferedOutputStream bufferedoutputstream = null;
	try {
	    // Wrapped first, so the finally below closes the resource even when target can't be opened.
	    bufferedinputstream = new BufferedInputStream(inputstream);
	    bufferedoutputstream = new BufferedOutputStream(
		    new FileOutputStream(target));
	    byte buffer[] = new byte[8192];
	    int len;
	    while ((len = bufferedinputstream.read(buffer)) != -1) {
		bufferedoutputstream.write(buffer, 0, len);
	    }
	    bufferedoutputstream.flush();
	    flag = true;
	} catch (Exception exception) {
	    exception.printStackTrace();
	} finally {
	    IoUtils.closeQuietly(bufferedoutputstream);
	    IoUtils.closeQuietly(bufferedinputstream);
	}
	return flag;
    }

    public static boolean copyFile(File dstFile, File srcFile) {
        boolean flag = false;
	if (!srcFile.exists())
	    return flag;
	try {
	    File parent = dstFile.getParentFile();
	    if (parent != null)
	        parent.mkdirs();
            FileOutputStream output = new FileOutputStream(dstFile);
            try {
                flag = copyStream(output, new FileInputStream(srcFile));
            } finally {
                // Closed here too, for a source that can't be opened; copyStream closes it otherwise.
                IoUtils.closeQuietly(output);
            }
	}
	catch (Exception e) {
	    e.printStackTrace();
        }
	// Once the source exists, any failed copy deletes dstFile, so partial output is removed.
	if (flag == false) {
	    dstFile.delete();
	}
	return flag;
    }

    /**
     * Copies in 8 KB chunks until read reports no more data and closes both streams in every case,
     * so callers must not reuse either; true means the loop ended without an exception.
     */
    public static boolean copyStream(OutputStream output, InputStream input) {
        boolean flag = false;
	try {
	    byte buffer[] = new byte[8192];
	    int len;
            while ((len = input.read(buffer)) > 0) {
	        output.write(buffer,0,len);
	    }
	    flag = true;
	} catch(Exception e) {
	    e.printStackTrace();
	} finally {
	    try { output.close(); } catch(Exception e) {}
	    try { input.close(); } catch(Exception e) {}
	} 
	return flag;
    }

    /**
     * Identifies a file by the magic values at its start.
     * 
     * @param filepath
     * @return 2, 3, 1 or 4 for the recognised headers, 0 otherwise
     */
    public static int detectFileType(String filepath) {
        int file_type = 0;    
	RandomAccessFile file = null;    
	// An empty path gives 0; a null path makes the RandomAccessFile constructor throw, which is
	// caught, so it gives 0 too.
	if("".equals(filepath))
	    return file_type;
        try {
	    file = new RandomAccessFile(filepath, "r");
	}
	catch(Exception e) {
	    e.printStackTrace();
	}
	if(file==null)
	    return file_type;	   
	// Checks run in a fixed order and the first match wins: two ints read from offset 4 give 2,
	// then three header values read from offset 0 give 3, 1 and 4 in turn. A file too short for a
	// check throws EOFException inside that check's own try, so the later checks still run.
	try {
	    //two ints after the first 4 bytes
	    try {
	        file.skipBytes(4);
	        int type = file.readInt(); 
	        if((type==0x1000006D || type==0x10003A12) && file.readInt()==0x10000419)			
		    file_type=2;
	        if(file_type != 0)
	            return file_type;
	    }
	    catch(Exception e) {e.printStackTrace();}
	    //first int of the file
	    try {	   
	        file.seek(0);
	        if(file.readInt() == 0x10201A7A)
	            file_type = 3;
	        if(file_type != 0)
		    return file_type;
	    }
	    catch(Exception e) {e.printStackTrace();}
	    //"PK\3\4" header
	    try {
	        file.seek(0);  
		if(file.readInt() == 0x504B0304) 
		    file_type = 1;
	        if(file_type != 0)
	            return file_type;	   
	    }
	    catch(Exception e){e.printStackTrace();}
	    //"MZ" header
	    try {
	        file.seek(0);
		if(file.readShort() == 0x4D5A)
		    file_type = 4;
	    }
	    catch(Exception e){}
	} finally {
            try {
	        file.close();
	    }
	    catch(Exception e) {e.printStackTrace();}
	}
	return file_type;
    }
    public static boolean containsDexEntry(String filepath) {
        boolean flag = false;
        ZipFile zipfile = null;
        ZipInputStream zipinputstream = null;
        FileInputStream fileinputstream = null;
	try {
	    fileinputstream = new FileInputStream(filepath);
	    zipinputstream = new ZipInputStream(fileinputstream);
	    ZipEntry zipentry;
	    while((zipentry = zipinputstream.getNextEntry()) != null) {
	        // Entries are read in order until the first one named exactly classes.dex; flag is set
	        // only after ZipFile also opens the same path, so an archive ZipFile rejects gives
	        // false.
	        if(zipentry.getName().equals("classes.dex") ) {
		    zipfile = new ZipFile(filepath);
		    flag = true;
		    break;
		}
	    }
	} catch(Exception e) {
	    e.printStackTrace();
	}

	// Each close has its own try, so one failing close doesn't skip the others.
	try {
	    if(zipfile != null) {
                zipfile.close();
	    }
	}
	catch(Exception e) {}
	try {
	    if(fileinputstream != null) {
                fileinputstream.close();
	    }
	}
	catch(Exception e) {}
	try {
	    if(zipinputstream != null) {
                zipinputstream.close();
	    }
	}
	catch(Exception e) {}
	return flag;
    }
}
