package com.briratro.redbull.android.presign;

import android.content.Context;

import com.briratro.redbull.android.data.DataManager;
import com.briratro.redbull.android.service.http.ApiClient;
import com.briratro.redbull.android.service.http.ApiResponse;
import com.briratro.redbull.android.service.parsers.KeyParser;
import com.briratro.redbull.android.util.DeviceInfoManager;
import com.briratro.redbull.android.config.AssetConfig;
import com.briratro.redbull.android.config.ConfigReader;
import com.briratro.redbull.android.util.logging.AppLogger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;

/**
 * Handles presigned S3 PUT and GET transfers, using a key fetched once from the driver app service
 * during construction.
 */
public final class TransferManager
{
	// the application configuration
	private ConfigReader config = null;
	
	// the device information helper
	private DeviceInfoManager appSession = null;

	// the logging instance
	private AppLogger logger = null;
	
    // the awskey is used to access the S3 file storage area
    private String token = null;
    
    // the aws account id
    private String accountId = null;

	// the application context
	private Context context = null;
	
	// the data manager
	private DataManager credentials = null;

    public TransferManager(Context ctx)
    {
    	// save context for later use
    	this.context = ctx;
    	
    	// create the logger
    	this.logger = AppLogger.getInstance(ctx);
    	
    	// get utility classes for db, config and device info
    	this.credentials = DataManager.getInstance(ctx);
    	this.config = AssetConfig.getInstance(ctx);
    	this.appSession = DeviceInfoManager.getInstance(ctx);

        // get the AWS key from the data service
    	try
    	{
        	// The key is fetched only when the network is connected and a daily summary exists.
        	// Otherwise token stays null and later transfers sign with a null access key.
        	if (DeviceInfoManager.isNetworkConnected())
        	{
                if (credentials.getDailySummary() != null)
                {
                	// get the builder to create the service url
                	String urlBuilder = String.format("%s/awsk", this.config.getString("driver_app_service_url"));
                	
                	// create a http client to get the key from data service
                	ApiClient httpClient = new ApiClient(this.context);
                	ApiResponse result = httpClient.fetchAuthorised(urlBuilder);		
                			
                	// check the response contains valid data
                	if (result.getBody() != null && 
                			result.getStatusCode() == 200)
                	{
                		// parse the response to get the key
                		KeyParser parser = new KeyParser(this.context);
                		// The token is set only on a 200 response with a body. Any other outcome
                		// leaves it null, with no retry.
                		this.token = parser.parseKey(result.getBody());
                	}
                	else
                	{
                		// check we've been properly authorised to use the web service
                		if (result.isAuthorised() == false)
                		{
                    		AppLogger.error("web service authorisation has failed");   			
                		}
                		else
                		{
                			if (result.isUpgradeRequired() == true)
                			{
                		        AppLogger.error("client forced to upgrade");
                			}
                		}
                	}
                }
        	}
    	}
		catch (Exception ex)
        {
            // Failures are logged and swallowed, so the key fetch never makes construction throw.
            AppLogger.errorWithThrowable("Exception caught", ex);
        }
    
    }
    
    public final String getToken()
    {
    	return this.token;
    }
    
    public final boolean upload(String key, String payload, File fileContent)
    {
    	boolean success = false;
    	
    	// login to the S3 server
        AwsCredentials awsCredentials = new AwsCredentials(this.token);
        
		// get the path to the bucket 
		String encodedKey = key;
		// The key is used exactly as passed in, with no encoding applied.
		S3Path path = new S3Path(encodedKey);
		
        // calculate when we need to expire the presigned URL
		Calendar cal = Calendar.getInstance();
		// Presigned URLs expire 20 minutes after signing; for example, one signed at 10:00 is
		// valid until 10:20.
		cal.add(Calendar.MINUTE, 20);
		Date expiryDate = cal.getTime();
		
		// get the data for the object using a presigned PUT
		S3Service service = new S3Service(this.context);
		S3Object object = null;
		try
		{
			// create the object data using the file
	        object = new S3Object( path, fileContent, this.context);
	        
	        // create the signed PUT URL
	        UrlSigner signer = new UrlSigner(this.context);

	        // use the PUT URL to upload the file
	        service.put(signer.presignPut(path.getKey(), 
	        		payload, 
	        		object.getMetadata(), awsCredentials, expiryDate), object);
	        // Reached only when put returns without throwing.
	        success = true;
		} 
		catch (Exception e) 
		{
            AppLogger.errorWithThrowable("Exception", e);
		}
		finally
		{
			try 
			{
				service.close();
				object.getContent().close();
			} 
			catch (Exception e) 
			{
	            AppLogger.errorWithThrowable("Exception", e);
			}
		}
		
        return success;
    }
    
    public final boolean download(String key, String payload, String fileContent)
    {
    	boolean success = false;
    	
    	// login to the S3 server
        AwsCredentials awsCredentials = new AwsCredentials(this.token);

		// get the path to the bucket 
		String encodedKey = key;
		S3Path path = new S3Path(encodedKey);
		
        // calculate when we need to expire the presigned URL
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.MINUTE, 20);
		Date expiryDate = cal.getTime();
		
		// get the data for the object using a presigned GET
		S3Service service = new S3Service(this.context);
		S3Object object = null;
		FileOutputStream fos = null;
		BufferedInputStream bis = null;

		try
		{
	        // create the signed GET URL
	        UrlSigner signer = new UrlSigner(this.context);
	        
	        // use the GET URL to create the S3 object with the data
	        object = service.get(signer.presignGet(path.getKey(), 
	        		payload, awsCredentials, expiryDate));

	        // get the data from the S3 object and copy to the file system 
	        InputStream inStream = object.getContent();
	        bis = new BufferedInputStream(inStream);
	        
			// create the file path for the data
	        File f = new File(fileContent);
	        // getParentFile returns null for a bare file name, so fileContent must include a
	        // directory part.
	        String path2 = f.getParentFile().getAbsolutePath();
			File fileDir = new File(path2);
			
			// create the file path as required
			if (f.exists() == false)
			{
				// Parent directories are created only when the file does not yet exist. An
				// existing file is truncated when FileOutputStream opens it.
				fileDir.mkdirs();
			}

			// create a new file to hold the HOS data
			f.createNewFile();
			fos = new FileOutputStream(f);
			
			// copy the data stream
			int size;
			// Copies in 1 KB chunks until read returns -1 at end of stream.
			byte[] buff = new byte[1024];
			while((size = bis.read(buff)) != -1)
			{
			  fos.write(buff, 0, size);
			}			
			
			// remember that we've been successful
			success =true;
		}
		catch (S3ServiceException s3e)
		{
            // Caught separately only to label the log entry. Both catch paths return false.
            AppLogger.errorWithThrowable("S3ServiceException", s3e);
		}
		catch (Exception e) 
		{
            AppLogger.errorWithThrowable("Exception", e);
		}
		finally
		{
			try 
			{
				// sync forces the written bytes to storage before the stream is closed.
				if (fos != null) fos.getFD().sync();
				if (object != null) object.finish();
				if (fos != null) fos.close();
				if (bis != null) bis.close();
				service.close();
			}
			catch (Exception e) 
			{
				AppLogger.errorWithThrowable("Exception closing streams", e);
			}
		}
		
        return success;
    }
}
