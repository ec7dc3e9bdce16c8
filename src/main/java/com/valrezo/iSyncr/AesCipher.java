/*
 * Derives one AES key from a PIN through a password-based key factory and builds two CBC ciphers
 * from it once, in the constructor, one for each direction. Both ciphers share the salt and IV
 * held as static fields of PlaylistSongsXmlWriter. encrypt turns UTF-8 text into uppercase hex and
 * decrypt reverses that, so a value can only be read back by an instance built from the same PIN.
 */
package com.valrezo.iSyncr;

import com.valrezo.tools.HashUtils;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Simple AES implementation.
 */
public class AesCipher
{

	/**
	 * Reused for every call, because doFinal returns the cipher to its initialized state, so each
	 * string is encrypted on its own.
	 */
	private Cipher encryptCipher;
	private Cipher decryptCipher;

	public AesCipher(String pin)
	{
		try
		{
			// If the key algorithm or the cipher is missing, the catch below rethrows it
			// unchecked, so a constructed instance always holds two ready ciphers.
			SecretKey key = SecretKeyFactory.getInstance("PBEWITHSHAAND256BITAES-CBC-BC").
					generateSecret(new PBEKeySpec(pin.toCharArray(), PlaylistSongsXmlWriter.salt, 101, 256));
			SecretKeySpec keySpec = new SecretKeySpec(key.getEncoded(), "AES");
			encryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			encryptCipher.init(Cipher.ENCRYPT_MODE, keySpec, new IvParameterSpec(PlaylistSongsXmlWriter.iv));
			decryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			decryptCipher.init(Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec(PlaylistSongsXmlWriter.iv));

		}
		catch (GeneralSecurityException e)
		{
			throw new RuntimeException("Invalid environment", e);
		}
	}

	public String encrypt(String arg)
	{
		try
		{
			// A null input gives null back rather than an exception.
			return arg == null ? null : HashUtils.toHex(encryptCipher.doFinal(arg.getBytes("UTF-8"))).toUpperCase();
		}
		catch (UnsupportedEncodingException e)
		{
			throw new RuntimeException("Invalid environment", e);
		}
		catch (GeneralSecurityException e)
		{
			throw new RuntimeException("Invalid environment", e);
		}
	}

	public String decrypt(String arg)
	{
		String decryptedText = null;
		if (arg != null)
		{
			try
			{
				// Bad hex, a wrong PIN or broken padding fails here. The trace is printed and null
				// is returned, so a caller can't tell a failure from a null input.
				byte[] bytes = HashUtils.hexToBytes(arg);
				byte[] decrypted = decryptCipher.doFinal(bytes);
				decryptedText = new String(decrypted, "UTF-8");
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return decryptedText;
	}


}
