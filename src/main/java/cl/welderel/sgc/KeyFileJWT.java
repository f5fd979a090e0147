/*
 * Reads key files from disk and decodes Base64 key text into the raw bytes the RSA key specs need.
 */
package cl.welderel.sgc;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Base64;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KeyFileJWT
{
	private static final Logger log = LoggerFactory.getLogger(KeyFileJWT.class);
	public KeyFileJWT ()
	{	
		
	}	
	public  byte[] readFile(String path) 
	{
		// Both file readers log an IOException and return null instead of throwing, so callers
		// must check for null.
		byte[] fileBytes = null;
		try {	
			fileBytes =  Files.readAllBytes(new File(path).toPath());
		} catch (IOException e) {
			log.error(e.toString());
		}
		return fileBytes;
	}
	
	public  byte[] readFileBase64(String path) 
	{
		byte[] fileBytes = null;
		try {			
			fileBytes = Base64.getDecoder().decode( Files.readAllBytes(new File(path).toPath()));
		} catch (IOException e) {			
			log.error(e.toString());
		}
		return fileBytes;
	}
	
	public  byte[] parseStringBase64(String content) 
	{
		return Base64.getDecoder().decode(content);
	}
	
	public  byte[] parseBytesBase64(byte[] b) 
	{
		// Converts the bytes with the platform default charset. The basic decoder throws
		// IllegalArgumentException on line breaks or PEM header lines.
		return Base64.getDecoder().decode(new String(b));
	}

}
