/*
 * Copies one file twice, printing the byte count and elapsed milliseconds of each copy: first with
 * a single read into an array sized from the file length, then in 16384-byte chunks gathered in a
 * ByteArrayOutputStream.
 */
package com.midanix.test;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class InputStreamTest {
	
	public static void main(String[] args) throws IOException{
		
		long start = System.currentTimeMillis();
		System.out.println("Start");
		
		File inputFile = new File("C:/Temp/Source.mp4");
		FileInputStream fis = new FileInputStream(inputFile);
		
	    // The cast keeps only the low 32 bits, so files over Integer.MAX_VALUE bytes give a wrong
	    // or negative size.
	    byte[] bytes = new byte[(int) inputFile.length()];
	    fis.read(bytes);
		
	    System.out.println("Byte Length: " + bytes.length);
	    
	    BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(new File("C:/Temp/Test1.mp4")));
	    bos.write(bytes);
	    bos.flush();
	    bos.close();
	    
		long end = System.currentTimeMillis();
		System.out.println("Finish: " + (end - start));
		
		start = System.currentTimeMillis();
		System.out.println("Start");
		
		// Reopening restarts at byte 0, since the first stream sits at end of file.
		fis.close();			
		fis = new FileInputStream(inputFile);			
		
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		
		int nRead;
		byte[] data = new byte[16384];
		
		// read returns -1 at end of file; only the nRead bytes filled are copied.
		while ((nRead = fis.read(data, 0, data.length)) != -1)
			buffer.write(data, 0, nRead);
		
		bytes = buffer.toByteArray();
		
		System.out.println("Byte Length: " + bytes.length);
	    
	    bos = new BufferedOutputStream(new FileOutputStream(new File("C:/Temp/Test2.mp4")));
	    bos.write(bytes);
	    bos.flush();
	    bos.close();
	    fis.close();
	    
	    end = System.currentTimeMillis();
	    System.out.println("Finish: " + (end - start));
	    
	}
	
}
