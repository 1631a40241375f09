/*
 * Static helpers that turn strings, byte arrays and files into MD5 hex, Base64, AES-with-Base64
 * text, URL-encoded, Unicode-escaped or decimal code strings, and back where a reverse exists. The
 * file helpers join the given name to the workPath of the BaseActivityCore instance, so callers
 * pass paths relative to it. The string helpers print caught encoding or digest errors and return
 * null rather than throwing. Nothing here keeps state, so the methods can be called in any order.
 */
package com.LansaLix.plugins.MLCryptor;

import com.LansaLix.base.BaseActivityCore;
import com.LansaLix.core.MLinkBaseActivity;
import com.LansaLix.utils.AESUtils;
import com.LansaLix.utils.MLLog;
import com.LansaLix.utils.Md5Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 加解密插件
 */

public class MYCryptor {
	public static String toMD5(String string)
	{
		// A null input gives the empty string, while a digest or encoding failure below gives
		// null, so callers can tell the two cases apart.
		if (string == null)
		{
			return "";
		}

		String md5Str = null;        
		try
		{          
			MessageDigest md = MessageDigest.getInstance("MD5");
			//计算MD5函数          
			md.update(string.getBytes("UTF-8"));            
			//16位的byte保存         
			byte[] md5Bytes = md.digest();            
			//把每一个byte做一个与运算 0xff;       
			md5Str = appByteToString(md5Bytes); 
		} catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace(); 
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}    
			return md5Str;

	}   

	public  static String MD5(byte[] data)
	{
		String newstr=null;
		try
		{ 
			MessageDigest messageDigest=MessageDigest.getInstance("MD5");
			messageDigest.update(data); 

			newstr=appByteToString(messageDigest.digest());     
		} 
		catch (NoSuchAlgorithmException e)
		{ 
			e.printStackTrace(); 
		}catch (Exception e){
			e.printStackTrace();
		}
		return newstr; 
	}
	public static String base64Encode(String str) {
		String s = null;  
		try {  
			s = MYBase64.encode(str.getBytes("UTF-8"));    
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}  
		return s; 
	}
	public static String base64Decode(String str){
		byte[] b = null;  
		String s = null;
		b = MYBase64.decode(str);    
		try {
			s = new String(b,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}  
		return s; 

	}

	/**
	 * Encrypts the text with AESUtils under the key, then Base64-encodes the cipher bytes so the
	 * result is printable text; AESDecode undoes both steps in reverse order.
	 */
	public static String AESEncode(String str,String key){
		byte[] encrypt = AESUtils.encrypt(str, key);
		return MYBase64.encode(encrypt);
	}

	/**
	 * Expects the Base64 text that AESEncode produced with the same key; the Base64 decode runs
	 * before decryption, and the plaintext bytes are read as UTF-8.
	 */
	public static String AESDecode(String str,String key){
		byte[] decStrb64 = MYBase64.decode(str);
		byte[] decrypt = AESUtils.decrypt(decStrb64, key);
		String s=null;
		try {
			s = new String(decrypt,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return s;
	}

	public static String base64File(String name,MLinkBaseActivity ctx){
		InputStream is=null;
		try {
			// A file under workPath takes precedence, and the name is opened from the app assets
			// only when that path does not exist. If the path exists but is a directory, is stays
			// null and null is returned.
			File path = new File(BaseActivityCore.getInstance().workPath+"/"+name);
			if(path.exists()){
				if(path.isFile()){
					is= new FileInputStream(path);
				}
			}else{
				is = ctx.getAssets().open(name);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			MLLog.d("luaNative", "文件编码不正确");
			return null;
		}
		if(is==null){
			return null;
		}
		String r=null;
		try {
			 byte[] temp = new byte[is.available()];
			 is.read(temp);
			 is.close();
			 r = MYBase64.encode(temp);
			 return r;
		} catch (Exception e) {
		}
		MLLog.d("luaNative", "文件编码不正确");
		return null;
	}

	public static String appByteToString(byte[] src){
		StringBuffer sb = new StringBuffer();
		for(byte b:src){
			// OR-ing with 0x100 forces three hex digits, so substring(1) keeps a leading zero:
			// byte 0x0A becomes 0x10A, then "10a", then "0a"; byte -1 masks to 0xFF, becomes
			// 0x1FF, "1ff", then "ff".
			sb.append(Integer.toHexString(b&0xFF | 0x100).substring(1));
		}
		return sb.toString();

	}	

	/**
	 * 解密文件，未指定密钥时使用默认密钥
	 */
	public static int decryptFile(String key,String sourceFilePath,String destFilePath)
	{
		// Both paths are resolved against workPath before any check.
		sourceFilePath=BaseActivityCore.getInstance().workPath+"/"+sourceFilePath;
		destFilePath=BaseActivityCore.getInstance().workPath+"/"+destFilePath;
		// A null or empty key is replaced by a fixed default key.
		if(key==null||"".equals(key))
		{
			key="REPLACE_WITH_DEFAULT_AES_KEY";
		}

		File sourceFile=new File(sourceFilePath);
		File destFile=new File(destFilePath);

		// Parent folders and an empty destination file are created only when the source is an
		// existing regular file, but the AESUtils call below runs in every case and its int result
		// is returned unchanged.
		if(sourceFile.exists()&&sourceFile.isFile()){
			if(!destFile.getParentFile().exists()){
				destFile.getParentFile().mkdirs();
			}
			try {
				destFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return AESUtils.decryptFile(key,sourceFilePath, destFilePath);
	}

	/**
	 * 解密文件
	 */
	public static boolean decryptFile(String sourceFilePath,String destFilePath)
	{
		sourceFilePath=BaseActivityCore.getInstance().workPath+"/"+sourceFilePath;
		destFilePath=BaseActivityCore.getInstance().workPath+"/"+destFilePath;

		File sourceFile=new File(sourceFilePath);
		File destFile=new File(destFilePath);
		boolean result=false;

		// Unlike the keyed overload, decryption runs only for an existing regular source file;
		// otherwise false is returned without creating the destination.
		if(sourceFile.exists()&&sourceFile.isFile()){
			if(!destFile.getParentFile().exists()){
				destFile.getParentFile().mkdirs();
			}
			try {
				destFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}

			result=AESUtils.decryptFile(sourceFilePath, destFilePath);
		}

		return result;
	}

    /**
     * 获取文件MD5
     * @param pathName
     * @return String
     * */
    public static String MD5File(String pathName){
    	File path = new File(BaseActivityCore.getInstance().workPath+"/"+pathName);
    	String result = "";
    	// A missing file gives the empty string, and so does a failure inside Md5Utils, because
    	// result keeps its initial value.
    	if(path.exists()){
    		try {
    			result = Md5Utils.getFileMD5String(path);
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}else{
    		result = "";
    	}
    	return result;
    }
    
    /**
     * 仅检查文件是否存在，不做加密
     */
    public static boolean AESEncodeFile(String pathName,String savePath,String key){
    	File path = new File(BaseActivityCore.getInstance().workPath+"/"+pathName);
    	return path.exists();
    }

	/**
	 * Takes Base64 text, not a path: it decodes it, AES-decrypts it with the key and reads the
	 * bytes as UTF-8, the same steps as AESDecode.
	 */
	public static String AESDecodeFile(String str, String key) {
		byte[] decStrb64 = MYBase64.decode(str);
		byte[] decrypt = AESUtils.decrypt(decStrb64, key);
		String s = null;
		try {
			s = new String(decrypt, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return s;
	}
	
    /**
     * URL编码
     * @param url
     * @return URLEncoder.encode(url, "UTF-8") or null
     */
    public static String getURLEncoder(String url){
        String s = null;
        try {
            // URLEncoder uses form encoding, so a space becomes "+" rather than "%20".
            s = URLEncoder.encode(url, "UTF-8");
        }catch (UnsupportedEncodingException e){
            e.printStackTrace();
        }
        return s;
    }

    /**
     * URL解码
     * @param url
     * @return  URLDecoder.decode(url, "UTF-8")  or  null;
     */
    public static String getURLDecoder(String url){
        String s = null;
        try {
            s = URLDecoder.decode(url, "UTF-8");
        }catch (UnsupportedEncodingException e){
            e.printStackTrace();
        }
        return s;
    }
    
    /**
     * 汉字转UNICODE
     * @param gbString
     */
    public static String getUnicodeEncoder(String gbString){
		return MYUnicode.escape(gbString);
    }
    
    /**
     * Writes each UTF-16 char as its decimal code, with semicolons between codes and none after
     * the last one: "Ab" gives "65;98". An empty string gives "", and a null value throws
     * NullPointerException at toCharArray.
     */
    public static String getASCIIEncoder(String value){
    	StringBuffer sbu = new StringBuffer();  
        char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {  
        	if(i != chars.length-1)  
        	{  
        		sbu.append((int)chars[i]).append(";");  
        	} else {  
        		sbu.append((int)chars[i]);  
        	}  
        }  
        return sbu.toString();
    }
}
