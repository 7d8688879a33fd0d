/*
 * Encrypts text with the RSA public key saved in preferences under MS_PUBLICKEY and returns it as
 * Base64. getStoredSign builds the request-time and user-id text and sends it down the same path.
 * A missing key or any failure yields "".
 */
package com.veltanor.babypass.util;

import android.util.Base64;

import com.veltanor.babypass.base.BaseActivity;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * 加密相关方法
 */
public class SecurityUtils
{
	/**
	 * 用登录时保存的公钥(MS_PUBLICKEY)RSA加密, 返回Base64. 没有公钥或失败时返回""
	 * 
	 * @param data
	 * @param activity
	 * @return
	 */
	public static String encryptByPublicKey(String data, BaseActivity activity)
	{
		String key = SharedPreferencesUtils.getStringSP(activity, SharedPreferencesUtils.MS_PUBLICKEY, null);
		if (key == null || key.length() == 0)
			return "";
		try
		{
			RSAPublicKey publicKey = (RSAPublicKey) KeyFactory.getInstance("RSA")
					.generatePublic(new X509EncodedKeySpec(Base64.decode(key, Base64.DEFAULT)));
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, publicKey);
			// PKCS#1 v1.5: each block holds at most (modulus bytes - 11) bytes
			int blockSize = (publicKey.getModulus().bitLength() + 7) / 8 - 11;
			// For example, a 1024-bit modulus gives a block size of 128 - 11 = 117. Text of 200
			// bytes then goes out as blocks of 117 and 83, each becoming 128 bytes of ciphertext,
			// so 256 bytes are encoded.
			byte[] plain = data.getBytes(StandardCharsets.UTF_8);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Empty text skips the loop, and encoding the empty result gives "".
			for (int offset = 0; offset < plain.length; offset += blockSize)
				out.write(cipher.doFinal(plain, offset, Math.min(blockSize, plain.length - offset)));
			// NO_WRAP keeps the Base64 on one line with no line breaks.
			return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
		}
		catch (Exception e)
		{
			return "";
		}
	}

	/**
	 * 请求签名: 加密 reqTime="当前时间"&userId=保存的用户ID
	 * 
	 * @param activity
	 * @return
	 */
	public static String getStoredSign(BaseActivity activity)
	{
		// userId is 0 when none is stored. The time has second resolution, so two calls in the
		// same second build the same plain text.
		String str = String.format("reqTime=\"%s\"&userId=%d", DateUtil.getCurrentDateByFormat("yyyy-MM-dd HH:mm:ss"),
				SharedPreferencesUtils.getIntSP(activity, SharedPreferencesUtils.MS_USERID, 0));
		return encryptByPublicKey(str, activity);
	}
}
