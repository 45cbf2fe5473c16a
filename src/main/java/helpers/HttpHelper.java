/*
 * Sends HTTP requests with HttpURLConnection and returns the reply as one string, or as a
 * localized message or "0" when something goes wrong. The three request methods share one flow.
 * Each opens the connection with a 20 s read and a 25 s connect timeout, writes a form-encoded
 * body for POST or PUT, and then maps the status code to a result. They differ in that
 * requestWithHeaders adds package and certificate headers and turns caching off, requestNoCache
 * turns caching off, and request keeps the connection's default caching. getAppSignature and
 * signatureDigest compute a hex SHA-1 digest of an installed package's first signing certificate.
 */
package helpers;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Log;

import com.lanvano.raiser.MainActivity;
import com.lanvano.raiser.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class HttpHelper {
    /**
     * Returns null when the package is not installed or reports no signatures. Otherwise it
     * returns the digest of the first signature only.
     */
    public static String getAppSignature(PackageManager packageManager, String packageName) {
        try {
            // GET_SIGNATURES loads the certificates the package is signed with, and
            // signatureDigest then hashes the encoded bytes of the first one.
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if (packageInfo == null
                    || packageInfo.signatures == null
                    || packageInfo.signatures.length == 0
                    || packageInfo.signatures[0] == null) {
                return null;
            }
            return signatureDigest(packageInfo.signatures[0]);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
    private static String signatureDigest(Signature sig) {
        byte[] signature = sig.toByteArray();
        try {
            MessageDigest md = MessageDigest.getInstance("SHA1");
            byte[] digest = md.digest(signature);
            // Guava's base16 encoder in lower case writes two hex characters per byte, so the
            // 20-byte SHA-1 digest becomes a 40-character string.
            return com.google.common.io.BaseEncoding.base16().lowerCase().encode(digest);
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    /**
     * Builds a form-encoded body. Each key and value is URL-encoded as UTF-8, and pairs are joined
     * with "&". For example, {"a": "b c", "d": "e"} gives "a=b+c&d=e" or "d=e&a=b+c", because
     * HashMap iteration order is not fixed. An empty map gives an empty string.
     */
    private String getQuery(HashMap<String, String> params ) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;

        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (first)
                first = false;
            else
                result.append("&");

            result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return result.toString();
    }

    /**
     * Reads the stream line by line and joins the lines with no separator, so a multi-line reply
     * comes back as one line. The request methods close the underlying stream in their finally
     * blocks.
     */
    public String readStream(InputStream urlStream) throws IOException, UnsupportedEncodingException {
        BufferedReader in = null;
        in = new BufferedReader(new InputStreamReader(urlStream));
        String line;
        StringBuilder buffer = new StringBuilder();
        while ((line = in.readLine()) != null) {
            buffer.append(line);
        }
        return buffer.toString();
    }


    /**
     * Callers pass the package name and certificate digest to send as headers. urlServer must be a
     * full URL, since a malformed one ends in the catch below and yields "0".
     */
    public String requestWithHeaders(String packageName, String sign, String urlServer, HashMap<String,String> urlParameters, String method) throws IOException {
        String resultado = null;
        HttpURLConnection urlConnection = null;
        Log.e("Link preguntado: ", urlServer);
        InputStream urlStream = null;
        try {
            URL urlObj = new URL(urlServer);
            urlConnection = (HttpURLConnection) urlObj.openConnection();
            urlConnection.setReadTimeout(20000);
            urlConnection.setConnectTimeout(25000);
            urlConnection.setRequestProperty("X-Android-Package",packageName);
            urlConnection.setRequestProperty("X-Android-Cert",sign);
            urlConnection.setRequestMethod(method);
            urlConnection.setDoInput(true);
            // Caching is turned off so responses are neither taken from nor stored in the HTTP
            // cache.
            urlConnection.setUseCaches(false);
            // Only POST and PUT send a body. For GET and other methods, urlParameters is ignored
            // and may hold anything.
            if (method.equalsIgnoreCase("POST") || method.equalsIgnoreCase("PUT")) {
                urlConnection.setDoOutput(true);
                OutputStream os = urlConnection.getOutputStream();

                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(getQuery(urlParameters));

                writer.flush();
                // The body must be written and closed before getResponseCode, which sends the
                // request and waits for the reply.
                writer.close();
                os.close();
            }
            urlConnection.connect();
            // getResponseCode returns -1 when the reply is not valid HTTP, and the switch maps
            // that to url_e2.
            int responseCode = urlConnection.getResponseCode();
            Log.e("urlConnection", "Respuesta: "+responseCode);
            urlStream = urlConnection.getInputStream();
            // Valores posibles de respuesta. El caso 200 significa que todo salió bien
            switch (responseCode) {
                case HttpURLConnection.HTTP_OK: {
                    resultado = readStream(urlStream);
                    break;
                }
                // The 400 and other codes take their text from the static MainActivity.context. If
                // it is null, the NullPointerException is caught below and the method returns
                // null.
                case HttpURLConnection.HTTP_BAD_REQUEST: {
                    resultado=MainActivity.context.getString(R.string.url_e1);
                    break;
                }
                case -1: {
                    resultado=MainActivity.context.getString(R.string.url_e2);
                    break;
                }
                // Any other status returns url_e3 and logs the response body.
                default: {
                    resultado=MainActivity.context.getString(R.string.url_e3);
                    String error=readStream(urlStream);
                    Log.e("RESPUESTA ERROR:", error);
                    break;
                }
            }
        } catch (Exception ex) {
            // Any failure, including a bad URL, a timeout or an unreachable host, yields "0" while
            // MainActivity.context is set, and null otherwise.
            if(MainActivity.context!=null){
                resultado="0";
            }
        }finally {
            // Closing here can throw IOException, which is why these methods declare it. Callers
            // get that exception only from this cleanup.
            if(urlStream!=null){
                urlStream.close();
            }
            if(urlConnection!=null){
                urlConnection.disconnect();
            }
        }

        return resultado;
    }

    /**
     * Follows the same flow as requestWithHeaders, without the extra headers and with
     * HttpURLConnection's default caching left on.
     */
    public String request(String urlServer, HashMap<String,String> urlParameters, String method) throws IOException {
        String resultado=null;
        InputStream urlStream = null;
	    HttpURLConnection urlConnection = null;
        Log.e("Link preguntado: ", urlServer);
		try {
            URL urlObj = new URL(urlServer);
            urlConnection = (HttpURLConnection) urlObj.openConnection();
            urlConnection.setReadTimeout(20000);
            urlConnection.setConnectTimeout(25000);
            urlConnection.setRequestMethod(method);
            urlConnection.setDoInput(true);
            if (method.equalsIgnoreCase("POST") || method.equalsIgnoreCase("PUT")) {
                urlConnection.setDoOutput(true);
                OutputStream os = urlConnection.getOutputStream();

                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(getQuery(urlParameters));

                writer.flush();
                writer.close();
                os.close();
            }
            urlConnection.connect();
            int responseCode = urlConnection.getResponseCode();
            Log.e("urlConnection", "Respuesta: "+responseCode);
            urlStream = urlConnection.getInputStream();

            // Valores posibles de respuesta. El caso 200 significa que todo salió bien
            switch (responseCode) {
                case HttpURLConnection.HTTP_OK: {
                    resultado = readStream(urlStream);
                    break;
                }
                case HttpURLConnection.HTTP_BAD_REQUEST: {
                    resultado=MainActivity.context.getString(R.string.url_e1);
                    break;
                }
                case -1: {
                    resultado=MainActivity.context.getString(R.string.url_e2);
                    break;
                }
                default: {
                    resultado=MainActivity.context.getString(R.string.url_e3);
                    String error=readStream(urlStream);
                    Log.e("RESPUESTA ERROR:", error);
                    break;
                }
            }
        } catch (Exception ex) {
            // As in requestWithHeaders, a failure yields "0" only while MainActivity.context is
            // set.
            if(MainActivity.context!=null){
                resultado = "0";
            }
		}finally {
            if(urlStream!=null){
                urlStream.close();
            }
            if(urlConnection!=null){
                urlConnection.disconnect();
            }
		}

        return resultado;
    }


    /**
     * Same as request, except that caching is turned off.
     */
    public String requestNoCache(String urlServer, HashMap<String,String> urlParameters, String method) throws IOException {
        String resultado=null;
        InputStream urlStream = null;
	    HttpURLConnection urlConnection = null;
        Log.e("Link preguntado: ", urlServer);
		try {
            URL urlObj = new URL(urlServer);
            urlConnection = (HttpURLConnection) urlObj.openConnection();
            urlConnection.setReadTimeout(20000);
            urlConnection.setConnectTimeout(25000);
            urlConnection.setRequestMethod(method);
            urlConnection.setDoInput(true);
            urlConnection.setUseCaches(false);
            if (method.equalsIgnoreCase("POST") || method.equalsIgnoreCase("PUT")) {
                urlConnection.setDoOutput(true);
                OutputStream os = urlConnection.getOutputStream();

                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(getQuery(urlParameters));

                writer.flush();
                writer.close();
                os.close();
            }
            urlConnection.connect();
            int responseCode = urlConnection.getResponseCode();
            Log.e("urlConnection", "Respuesta: "+responseCode);
            urlStream = urlConnection.getInputStream();

            // Valores posibles de respuesta. El caso 200 significa que todo salió bien
            switch (responseCode) {
                case HttpURLConnection.HTTP_OK: {
                    resultado = readStream(urlStream);
                    break;
                }
                case HttpURLConnection.HTTP_BAD_REQUEST: {
                    resultado=MainActivity.context.getString(R.string.url_e1);
                    break;
                }
                case -1: {
                    resultado=MainActivity.context.getString(R.string.url_e2);
                    break;
                }
                default: {
                    resultado=MainActivity.context.getString(R.string.url_e3);
                    String error=readStream(urlStream);
                    Log.e("RESPUESTA ERROR:", error);
                    break;
                }
            }
        } catch (Exception ex) {
            if(MainActivity.context!=null){
                resultado = "0";
            }
		}finally {
            if(urlStream!=null){
                urlStream.close();
            }
            if(urlConnection!=null){
                urlConnection.disconnect();
            }
		}

        return resultado;
    }
}
