/*
 * Static helpers for small text files: writing a buffer, checking existence, reading the last
 * line, parsing key=value lines into a Hashtable and loading a Properties file. Most paths are
 * built by joining filePath and filename as plain strings, so filePath needs its own trailing
 * separator, while givemebrain resolves the name inside filePath as a directory. Failures are
 * caught and turned into false, an empty string or a partly filled result rather than thrown.
 */
package com.calsanix.util;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

public class CalsaNixFileUtil {

	public static void main(String[] args) {
	}

	public static boolean doesfileexits(final String filePath,
			final String filename) {
		
			// No separator is inserted, so "/tmp" and "a.txt" give "/tmpa.txt".
			File file = new File(filePath + filename);
			return file.exists();
		
	}

	public static boolean writeToFile(final StringBuffer buf,
			final String filename, final String filePath) {

		boolean status = true;

		if (null == filePath) {
			status = false;
		} else {
			try {
				File file = new File(filePath + filename);
				
				if(!file.exists()) {
					// Missing parent directories are created first; an existing file is
					// overwritten, not appended to.
					file.getParentFile().mkdirs();
				}
				
				FileWriter writer = new FileWriter(file);
				writer.write(buf.toString());
				writer.close();
			} catch (Exception e) {
				status = false;
			}
		}
		return status;
	}
	
	public static Hashtable givemebrain (final String filename, final String filePath){
		
		Hashtable h= new Hashtable();
	
		 try 
		   {
		     File f = new File(filePath, filename);
		     FileInputStream fstream = new FileInputStream(f);
		     DataInputStream in = new DataInputStream(fstream);
		     BufferedReader br = new BufferedReader(new InputStreamReader(in));
		     String strLine;
		     while ((strLine = br.readLine()) != null)   {
			     // Runs of '=' count as one delimiter and a blank line yields no tokens, so "a==b"
			     // stores a to b and "a=b=c=d" stores a to b and c to d.
			     StringTokenizer tokens=new StringTokenizer(strLine,"=");
			     while (tokens.hasMoreTokens()) {
		         
		         try{
			          String key=tokens.nextToken();
			          String value=tokens.nextToken();
			          // A repeated key replaces the earlier value.
			          h.put(key,value);
		            }
		         catch(Exception x){
		        	x.printStackTrace();
		        	// a key without a value stops parsing
		        	in.close();
		        	return h;
			       }
		         }
		     }

		     //Close the input stream
		     in.close();
	    }
		catch (Exception x){//Catch exception if any
			x.printStackTrace();
		   }
		return h;
		}

	public static String readFromFile(final String filename,
			final String filePath) {

		// Stays empty if the file is empty or cannot be read.
		String lastLine = "";
		FileReader fileReader = null;
		BufferedReader bufferedReader = null;

		try {
			fileReader = new FileReader(filePath + filename);
			bufferedReader = new BufferedReader(fileReader);

			String currentLine;

			// keeps only the last line of the file
			while ((currentLine = bufferedReader.readLine()) != null) {
				lastLine = currentLine;
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				fileReader.close();
				bufferedReader.close();
			} catch (Exception x) {
				x.printStackTrace();
			}
		}
		return lastLine;
	}

	public static Properties loadPropertiesfromFile(final String propsFile) {

		Properties props = new Properties();
		FileInputStream fis;
		try {
			fis = new FileInputStream(propsFile);
			props.load(fis);
			fis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// May be empty or partly filled if opening or parsing fails.
		return props;
	}

}
