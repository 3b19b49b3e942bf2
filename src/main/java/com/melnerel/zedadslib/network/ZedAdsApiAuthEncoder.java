/*
 * Builds HMAC-SHA256 request signatures and a matching header value for a client identified by an
 * id and a secret. getSign first derives a per-request key by signing the HTTP verb plus the
 * client secret with the timestamp as HMAC key. It then signs a semicolon-separated string of
 * client id, verb, prefixed path, MD5 hashes of query and body, and timestamp with that derived
 * key. getHeader embeds a timestamp next to the signature, so it must receive the same timestamp
 * value that was passed to getSign.
 */
package com.melnerel.zedadslib.network;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class ZedAdsApiAuthEncoder {

    public static String HTTP_VERB_GET = "GET";

    private final String mClientId;
    private final String mClientSecret;
    private final String mUrlPathPrefix;

    public ZedAdsApiAuthEncoder(String clientId, String clientSecret, String urlPathPrefix) {
        mClientId = clientId;
        mClientSecret = clientSecret;
        mUrlPathPrefix = urlPathPrefix;
    }

    /**
     * Returns the HMAC as Base64 without line breaks, or null if any step throws; getBytes uses
     * the platform default charset for both key and message.
     */
    private String encode(String message, String secret) {
        String result = null;
        try {
            Mac sha256_HMAC = Mac.getInstance("HmacSHA256");
            SecretKeySpec secret_key = new SecretKeySpec(secret.getBytes(), "HmacSHA256");
            sha256_HMAC.init(secret_key);

            result = Base64.encodeToString(sha256_HMAC.doFinal(message.getBytes()), Base64.NO_WRAP);
        } catch (Exception e){
        }

        return result;
    }

    /**
     * Returns lowercase hex with two digits per byte, so byte 0x0A becomes "0a"; if MD5 is
     * unavailable it returns the empty string.
     */
    private String getHashMD5(String input) {
        String md5 = "";
        try {
            //Create MessageDigest object for MD5
            MessageDigest digest = MessageDigest.getInstance("MD5");

            //Update input string in message digest
            digest.update(input.getBytes());

            //Converts message digest value in base 16 (hex)
            byte[] messageDigest = digest.digest();
            StringBuilder hexString = new StringBuilder();

            for (byte aMessageDigest : messageDigest) {
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }

            md5 = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return md5;
    }

    public String getSign(String timeStamp, String url, String query) {
        // The GET shortcut signs an empty body, so BODY holds the MD5 of an empty string.
        return getSign(timeStamp, url, "", HTTP_VERB_GET, query);
    }

    public String getSign(String timeStamp, String url, String body, String httpVerb, String query) {
        String path = mUrlPathPrefix + url;
        String key = encode(httpVerb + mClientSecret, timeStamp);

        StringBuilder sb = new StringBuilder();
        // Field order, names and the trailing semicolon after TIMESTAMP are all part of the signed
        // text, so changing any of them changes the signature.
        sb
                .append("CLIENT_ID=").append(mClientId).append(";")
                .append("HTTPVerb=").append(httpVerb).append(";")
                .append("PATH=").append(path).append(";")
                .append("QUERY=").append(getHashMD5(query)).append(";")
                .append("BODY=").append(getHashMD5(body)).append(";")
                .append("TIMESTAMP=").append(timeStamp).append(";")
        ;

        return encode(sb.toString(), key);
    }

    public String getHeader(String ts, String sign) {
        return "Signature client_id=\"" + mClientId + "\",algorithm=\"hmac-sha256\",timestamp=\"" + ts + "\",signature=\"" + sign + "\"";
    }

}
