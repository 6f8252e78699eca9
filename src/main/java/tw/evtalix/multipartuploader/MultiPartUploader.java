/*
 * Builds and sends a multipart/form-data POST and returns the response body as text. Callers queue
 * string, image and video fields with the put methods, then call startUploading. That method
 * writes each field as one part, in the order queued, between fixed boundary lines, and ends the
 * body with the closing boundary. It then reads the whole reply. It runs and blocks on the calling
 * thread. The queued fields are kept after the upload, so a second call sends them all again.
 */
package tw.evtalix.multipartuploader;

import android.app.ProgressDialog;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

public class MultiPartUploader {
	/**
	 * Each entry holds type (a TYPE_ constant), name, and value (a String or a File); list order
	 * is the order of parts in the body.
	 */
	ArrayList<HashMap> params;
	/**
	 * The header carries the bare boundary; each part opens with "--" + boundary + CRLF, and the
	 * body ends with "--" + boundary + "--" + CRLF.
	 */
	String boundary = "*-*-*-*-*-*";
	String end = "\r\n";
	String seperateLine = "--";
	
	String urlString;
	public static final int TYPE_STRING = 0;
	public static final int TYPE_IMAGE = 1;
	public static final int TYPE_VIDEO = 2;
	
	ProgressDialog mProgress;
	
	public MultiPartUploader(String _urlString)
	{
		urlString = _urlString;
		params = new ArrayList<HashMap>();
	}
	
	public void putStringParams(String _name, String _value)
	{
		HashMap<String, Object> _map = new HashMap<String, Object>();
		_map.put("type", TYPE_STRING);
		_map.put("name", _name);
		_map.put("value", _value);
		
		params.add(_map);
	}
	
	public void putImageParams(String _name, File _imageFile)
	{
		HashMap<String, Object> _map = new HashMap<String, Object>();
		_map.put("type", TYPE_IMAGE);
		_map.put("name", _name);
		_map.put("value", _imageFile);
		
		params.add(_map);
	}
	
	public void putVideoParams(String _name, File _videoFile)
	{
		HashMap<String, Object> _map = new HashMap<String, Object>();
		_map.put("type", TYPE_VIDEO);
		_map.put("name", _name);
		_map.put("value", _videoFile);
		
		params.add(_map);
	}
	
	public String startUploading()
	{
		StringBuilder resultBuilder = new StringBuilder();
		HttpURLConnection con = null;
		
		try
		{
			URL url = new URL(urlString);
			
			con = (HttpURLConnection) url.openConnection();
			con.setDoInput(true);
			con.setDoOutput(true);
			// Both timeouts are 10 seconds; a timeout throws an IOException, caught below, so the
			// call returns an empty string.
			con.setReadTimeout(10000);
			con.setConnectTimeout(10000);
			con.setUseCaches(false);
			con.setRequestMethod("POST");
			con.setRequestProperty("Connection", "Keep-Alive");
			con.setRequestProperty("Content-Type", "multipart/form-data;boundary="+boundary);
			
			// Getting the output stream commits the request headers, so every setRequestProperty
			// call must come before it.
			DataOutputStream dos = new DataOutputStream(con.getOutputStream());
			
			//Send all params
			for(HashMap<String, Object> _map : params)
			{
				byte[] buffer = new byte[1024];
				int length = -1;
				
				// The put methods always store type, so the unboxing here does not meet a null.
				switch ((Integer) _map.get("type")) 
				{
				case TYPE_IMAGE:
					File imgFile = (File) _map.get("value");

					dos.writeBytes(seperateLine + boundary + end);
					// The filename attribute marks this part as a file; no Content-Type line is
					// written for it.
					dos.writeBytes("Content-Disposition: form-data; name=\"" + _map.get("name") + "\";filename=\"" + imgFile.getName() + "\"" + end);
					dos.writeBytes(end);
					//Write the whole image file to server
					FileInputStream fileInputStream = new FileInputStream(imgFile);
					try
					{
						// Copies in 1024-byte chunks, so a 2500-byte file is written as 1024, 1024
						// and 452 bytes.
						while((length = fileInputStream.read(buffer)) != -1)
						{
							dos.write(buffer, 0, length);
						}
					}
					finally
					{
						// Closes the file even when a network write fails; that IOException still
						// reaches the outer catch.
						fileInputStream.close();
					}
				break;

				case TYPE_VIDEO:
					File videoFile = (File) _map.get("value");
	
					dos.writeBytes(seperateLine + boundary + end);
					dos.writeBytes("Content-Disposition: form-data; name=\"" + _map.get("name") + "\";filename=\"" + videoFile.getName() + "\"" + end);
					dos.writeBytes(end);
					//Write the whole video file to server
					FileInputStream fileInput = new FileInputStream(videoFile);
					try
					{
						while((length = fileInput.read(buffer)) != -1)
						{
							dos.write(buffer, 0, length);
						}
					}
					finally
					{
						fileInput.close();
					}
				break;

				case TYPE_STRING:
					dos.writeBytes(seperateLine + boundary + end);
					dos.writeBytes("Content-Disposition: form-data; name=\"" + _map.get("name") + "\"" + end);
					dos.writeBytes(end);
					// The value is URL-encoded as UTF-8 instead of sent raw, so "a b&c" arrives as
					// "a+b%26c" and the server must decode it.
					dos.writeBytes(URLEncoder.encode(_map.get("value").toString(), "UTF-8"));
					break;

				default:
					break;

				} //end of switch

				// CRLF after each part's content, so the next boundary line starts on a line of
				// its own.
				dos.writeBytes(end);
				
			} // end of for loop
			
			// The trailing "--" after the boundary marks the end of the multipart body.
			dos.writeBytes(seperateLine + boundary + seperateLine + end);
			dos.flush();
			
			// For an HTTP status of 400 or above, getInputStream throws IOException, and the
			// method returns an empty string.
			InputStream inputStream = con.getInputStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			int nextByte = -1;
			// Buffers the whole reply in memory one byte at a time before decoding it.
			while((nextByte = inputStream.read()) != -1)
			{
				answer.write(nextByte);
			}
			// The answer is UTF-8 text.
			resultBuilder.append(answer.toString("UTF-8"));
			
			dos.close();
			inputStream.close();
		}
		catch (MalformedURLException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			// Also after an exception, which leaves the streams open.
			if (con != null)
				con.disconnect();
		}
		// After an exception, returns an empty string.
		return resultBuilder.toString();
	}//end of method startUploading
}
