/*
 * Produces lowercase hex MD5 and SHA-1 digests of strings and AES ciphertext, either raw or
 * Base64-encoded. The public methods return null for null or empty input before calling the
 * private encrypt overloads. Those overloads turn any checked failure into a RuntimeException.
 * Each Algorithm constant's name is passed directly as the algorithm name to MessageDigest or
 * Cipher.
 */
package jp.melviria.tracking.android.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class Crypto {

	/**
	 * 暗号アルゴリズム
	 */
	public enum Algorithm {
		/**
		 * ハッシュ関数MD5
		 */
        MD5,
        /**
         * ハッシュ関数SHA
         */
        SHA,
        /**
         * AES
         */
        AES
    }

    private static final String AES_KEY = "YOUR_AES_KEY_16B";

    private Crypto() { }

    /**
     * Digests the bytes of value in the platform default charset, so the same text can hash
     * differently under another default charset.
     */
    private static String encrypt(Algorithm algorithm, String value) {
		byte[] src = value.getBytes();
		MessageDigest md = null;
		try {
			md = MessageDigest.getInstance(algorithm.name());
			md.update(src);
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
		return hashByte2String(md.digest());
	}

	/**
	 * The key string's bytes become the key material, and the raw ciphertext bytes are returned
	 * unencoded.
	 */
	private static byte[] encrypt(Algorithm algorithm, String key, String value) {
        try {
            // 鍵を生成する
            SecretKeySpec aeskeySpec = new SecretKeySpec(key.getBytes(), algorithm.name());
            // Cipherクラスのインスタンスを取得する
            Cipher cipher = Cipher.getInstance(algorithm.name());
            // 暗号化モードで初期化する
            cipher.init(Cipher.ENCRYPT_MODE, aeskeySpec);
            // 暗号化実行
            return cipher.doFinal(value.getBytes());
        } catch (Exception e) {
        	throw new RuntimeException(e);
        }
    }

    public static byte[] encryptAes(String value){
        if (value == null || value.length() == 0) {
            return null;
        }
        return encrypt(Algorithm.AES, AES_KEY, value);
    }

    /**
     * Base64 only wraps the bytes that encryptAes would return.
     */
    public static String encryptAesWithBase64(String value){
        if (value == null || value.length() == 0) {
            return null;
        }
        return Base64.encode(encrypt(Algorithm.AES, AES_KEY, value));
    }

	/**
	 * md5で暗号化する
	 *
	 * @param value 暗号化する文字列
	 * @return 暗号化された文字列
	 */
	public static String encryptMd5(String value) {
		if (value == null || value.length() == 0) {
	        return null;
		}
		return encrypt(Algorithm.MD5, value);
	}

	/**
	 * sha1で暗号化する
	 *
	 * @param value 暗号化する文字列
	 * @return 暗号化された文字列
	 */
	public static String encryptSha(String value) {
		if (value == null || value.length() == 0) {
	        return null;
		}
	    // "SHA" names SHA-1 in the standard algorithm list, so the result is 40 hex characters.
	    return encrypt(Algorithm.SHA, value);
	}

    private static String hashByte2String(byte[] arrayBytes) {
        StringBuffer sb = new StringBuffer();
        int i;
        for (i = 0; i < arrayBytes.length; i++) {
        // Each byte is masked to 0–255 and left-padded to two digits. For example, 0x0a gives "0a"
        // rather than "a", which keeps MD5 output at 32 characters.
        if ((arrayBytes[i] & 0xff) < 16) {
            sb.append("0" + Integer.toHexString(arrayBytes[i] & 0xff));
        } else {
            sb.append(Integer.toHexString(arrayBytes[i] & 0xff));
        }
    }
       return sb.toString();
    }
}
