/*
 * Signs content for an Alipay order: the Base64 PKCS#8 key becomes an RSA private key, the UTF-8
 * bytes of content are signed with SHA1withRSA, and the signature is returned as Base64.
 */
package com.LansaLix.plugins.MLPay.Ali.tools;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * RSA 签名: SHA1withRSA, 私钥是 Base64 的 PKCS#8, 签名结果是 Base64
 */
public class SignUtils {

	private static final String ALGORITHM = "RSA";
	private static final String SIGN_ALGORITHMS = "SHA1WithRSA";
	private static final String DEFAULT_CHARSET = "UTF-8";

	/**
	 * @return 签名, 私钥无效时为 null
	 */
	public static String sign(String content, String privateKey) {
		try {
			PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec(Base64.decode(privateKey));
			PrivateKey priKey = KeyFactory.getInstance(ALGORITHM).generatePrivate(priPKCS8);
			Signature signature = Signature.getInstance(SIGN_ALGORITHMS);
			signature.initSign(priKey);
			signature.update(content.getBytes(DEFAULT_CHARSET));
			return Base64.encode(signature.sign());
		} catch (Exception e) {
			// A null content also ends up here, so callers must check the result for null.
			e.printStackTrace();
		}
		return null;
	}
}
