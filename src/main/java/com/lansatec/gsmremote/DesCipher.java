/*
 * Encrypts and decrypts strings with DES, using a key built from a text password and passing the
 * ciphertext as Base64. Both methods return null on null input and on any failure, since every
 * exception is caught.
 */
package com.lansatec.gsmremote;

import android.util.Base64;

import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DesCipher
{
	private String charset = "UTF8";      private  String algorithm = "DES";
    private int base64Flags = 0;

    public String encrypt(String finalSecretKey, String text)
    {
        String result = null;

        if (finalSecretKey == null || text == null)
        {
            return result;
        }

        try
        {
            // DESKeySpec uses the first 8 bytes of the key; a key shorter than 8 UTF-8 bytes
            // throws, and encrypt then returns null.
            byte[] keyBytes = finalSecretKey.getBytes(charset);
            
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(algorithm);
            KeySpec keyspec = new DESKeySpec(keyBytes);
            SecretKey skey = keyFactory.generateSecret(keyspec);
            byte[] clearText = text.getBytes(charset);

            // "DES" alone takes the provider's default mode and padding, and decrypt must use the
            // same transformation.
            Cipher myCipher = Cipher.getInstance(algorithm);
            myCipher.init(Cipher.ENCRYPT_MODE, skey);
            byte[] encText = myCipher.doFinal(clearText);

            result = Base64.encodeToString(encText, base64Flags);
            
            // Base64 flags 0 add line breaks to the output; stripping them gives a single line,
            // which decode still accepts.
            if (result.contains("\n"))
            {
                result = result.replace("\n", "");  
            }
        }
        catch (Exception e)
        {
        }
        
        return result;
    }

    public String decrypt(String finalSecretKey, String encryptedText)
    {
        String result = null;
        
        if (finalSecretKey == null || encryptedText == null)
        {
            return result;
        }

        try
        {
            byte[] textBytes = Base64.decode(encryptedText, base64Flags);
            byte[] keyBytes = finalSecretKey.getBytes(charset);

            KeySpec keySpec = new DESKeySpec(keyBytes);
            SecretKeyFactory desKF = SecretKeyFactory.getInstance(algorithm);
            SecretKey secretKey = desKF.generateSecret(keySpec);
            
            Cipher cipher = Cipher.getInstance(algorithm);
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            byte[] plainTextBytes = cipher.doFinal(textBytes);
            
            // The plain text is decoded with the platform default charset, while encrypt used the
            // charset field.
            result = new String(plainTextBytes);
        }
        catch (Exception e)
        {
        	
        }
        return result;
    }
}
