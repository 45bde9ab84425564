/*
 * Checks an SHA256withRSA signature over the UTF-8 bytes of a content string, using a
 * Base64-encoded X.509 public key, and supplies that key from TwBaseInfo.base64hwpublickey.
 * doCheck returns true only when verification succeeds. Empty inputs and caught crypto errors are
 * logged and give false.
 */
package com.eltator.mobile.huawei;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.eltator.mobile.net.status.TwBaseInfo;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

/**
 * 验签工具
 */
public class CipherUtil {
    private static final String TAG = "CipherUtil";
    private static final String SIGN_ALGORITHMS="SHA256WithRSA";
    /**
     * Overwritten on every getPublicKey call, so it only holds the last value returned.
     */
    private static String PUBLIC_KEY="";
    /**
     * Rejects an empty key before empty data, so each case logs its own message and returns false.
     */
    public static boolean doCheck( String content, String sign, String publicKey) {
        if (TextUtils.isEmpty(publicKey)) {
            Log.e(TAG, "publicKey is null");
            return false;
        }
        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(sign)) {
            Log.e(TAG, "data is error");
            return false;
        }

        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            // Base64.DEFAULT accepts line breaks. Malformed Base64 throws
            // IllegalArgumentException, which is not among the caught types.
            byte[] encodedKey = Base64.decode(publicKey, Base64.DEFAULT);
            // X509EncodedKeySpec expects DER SubjectPublicKeyInfo bytes. A key in any other form
            // throws InvalidKeySpecException and gives false.
            PublicKey pubKey = keyFactory.generatePublic(new X509EncodedKeySpec(encodedKey));
            Signature signature = Signature.getInstance(SIGN_ALGORITHMS);
            signature.initVerify(pubKey);
            // The signer must have signed exactly these UTF-8 bytes, or verification fails.
            signature.update(content.getBytes("utf-8"));
            // A signature that does not match returns false here rather than throwing.
            return signature.verify(Base64.decode(sign, Base64.DEFAULT));
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "doCheck NoSuchAlgorithmException" + e);
        } catch (InvalidKeySpecException e) {
            Log.e(TAG, "doCheck InvalidKeySpecException" + e);
        } catch (InvalidKeyException e) {
            Log.e(TAG, "doCheck InvalidKeyException" + e);
        } catch (SignatureException e) {
            Log.e(TAG, "doCheck SignatureException" + e);
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "doCheck UnsupportedEncodingException" + e);
        }

        // Reached only after one of the caught exceptions.
        return false;
    }

    public static String getPublicKey(){

        // Turns a null key into "", so callers never receive null, and doCheck then rejects the
        // empty key.
        PUBLIC_KEY = TextUtils.isEmpty(TwBaseInfo.base64hwpublickey)?"":TwBaseInfo.base64hwpublickey;
        return PUBLIC_KEY;
    }
}
