package dramevik.tbroc.gov.tw.summer;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import tw.evtalix.multipartuploader.MultiPartUploader;

/**
 * Sends the chosen photo and the user's fields to the upload service in one multipart POST.
 */
public class UploadFile
{
	/**
	 * Posts the string fields select, name, email, imageUrl and id, in that order, and then the
	 * photo at srcPath as the part "file" named fileName. Returns the first line of the server's
	 * answer, or "" when nothing came back.
	 */
	public String Upload(String url,String srcPath,final String fileName,String select,String name,String email,String imageUrl,String id)
	{
		MultiPartUploader uploader=new MultiPartUploader(url);
		uploader.putStringParams("select",select);
		// The name comes URL-encoded and the uploader encodes every string again, so it is
		// decoded here once: the service's one decoding then gives the user's name.
		try
		{
			uploader.putStringParams("name",URLDecoder.decode(name,"UTF-8"));
		}
		catch (UnsupportedEncodingException e)
		{
			throw new IllegalStateException(e);
		}
		uploader.putStringParams("email",email);
		uploader.putStringParams("imageUrl",imageUrl);
		uploader.putStringParams("id",id);
		// The uploader names the part after the file, so the file reports fileName as its name
		// while its content is still read from srcPath.
		File photo=new File(srcPath)
		{
			@Override
			public String getName()
			{
				return fileName;
			}
		};
		uploader.putImageParams("file",photo);
		
		String result=uploader.startUploading();
		int end=result.indexOf('\n');
		if (end>=0)
			result=result.substring(0,end);
		if (result.endsWith("\r"))
			result=result.substring(0,result.length()-1);
		return result;
	}
}
