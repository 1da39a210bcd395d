/*
 * Wraps the login backend's HTTP calls as blocking static methods built on Apache HttpClient. Each
 * call creates its own DefaultHttpClient, applies a positive timeout to both connecting and socket
 * reads, and sends one request to a URL taken from the arguments or from Configuration. It then
 * shuts the client's connection manager down after the response. Bodies are read whole into a
 * String by convertInputStreamToString, while the session delete returns only the HTTP status
 * code. Token-bearing calls send the token as an Authorization Bearer header.
 */
package com.personal.loginmobileuser.http;

import com.personal.loginmobileuser.configuration.Configuration;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class Requests {



    public static String getMsisdnFromServer(int timeout) throws URISyntaxException, ClientProtocolException, IOException {


        HttpClient httpClient;

        // A timeout of 0 or below keeps the library defaults; a positive value, in milliseconds,
        // bounds both connection setup and waiting for data.
        if(timeout > 0){
            HttpParams httParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httParams, timeout);
            HttpConnectionParams.setSoTimeout(httParams, timeout);
            httpClient = new DefaultHttpClient(httParams);
        }else{
            httpClient = new DefaultHttpClient();
        }


        HttpGet httGet = new HttpGet();
        // The MSISDN endpoint is a full URI from configuration, not built from the base URI used
        // by the session calls.
        httGet.setURI(new URI(Configuration.get().getUriGetMsisdn()));
        HttpResponse response = httpClient.execute(httGet);
        HttpEntity entity = response.getEntity();

        InputStream inputStream = entity.getContent();

        // Stays null when the entity yields no content stream; an empty body gives an empty string
        // instead.
        String result = null;

        if(inputStream != null){
            result = convertInputStreamToString(inputStream);
        }

        // Shutting down releases this call's connections; each method owns and discards its own
        // client rather than reusing one.
        httpClient.getConnectionManager().shutdown();
        return result;
    }


    /**
     * Posts a JSON body to the caller's URL. With makeLogin false it sends user, applicationId,
     * applicationSecret and password. With makeLogin true it sends only applicationId and
     * applicationSecret and ignores name and passw.
     */
    public static String loginPost(String url, Configuration config, int timeout, String name, String passw,boolean makeLogin) throws ClientProtocolException, IOException, JSONException {



        HttpPost httPost = new HttpPost(url);


        JSONObject json = new JSONObject();
        if (!makeLogin){
            json.accumulate("user", name);
            json.accumulate("applicationId", config.getAppId());
            json.accumulate("applicationSecret",config.getAppSecret());
            json.accumulate("password", passw);
        }else{
            json.accumulate("applicationId", config.getAppId());
            json.accumulate("applicationSecret", config.getAppSecret());
        }




        String data = json.toString();


        // The JSON is encoded as UTF-8 here, so non-ASCII user names and passwords reach the
        // server as UTF-8 bytes.
        StringEntity stringEntity = new StringEntity(data, "UTF-8");
        httPost.setEntity(stringEntity);


        HttpClient httpClient;

        if(timeout > 0){
            HttpParams httParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httParams, timeout);
            HttpConnectionParams.setSoTimeout(httParams, timeout);
            httpClient = new DefaultHttpClient(httParams);
        }else{
            httpClient = new DefaultHttpClient();
        }




        httPost.setHeader("Accept", "application/json");
        httPost.setHeader("Content-type", "application/json");

        HttpResponse response = httpClient.execute(httPost);
        HttpEntity entity = response.getEntity();


        InputStream inputStream = entity.getContent();

        String result = null;

        if(inputStream != null){
            result = convertInputStreamToString(inputStream);
        }


        httpClient.getConnectionManager().shutdown();
        return result;
    }

    /**
     * Updates the msisdn under a bearer token. The password key is sent only for a non-empty pin,
     * so a pin of "" yields a body holding msisdn alone. A null pin throws NullPointerException
     * before any request is made.
     */
    public static String loginPut(String url, int timeout, String token, String msisdn, String pin) throws ClientProtocolException, IOException, JSONException {



        HttpPut httPut = new HttpPut(url);

        JSONObject json = new JSONObject();
        json.accumulate("msisdn", msisdn);
        if(!pin.equals(""))
            json.accumulate("password", pin);

        String data = json.toString();


        // Unlike loginPost, no charset is given, so the entity uses the library's default text
        // encoding.
        StringEntity stringEntity = new StringEntity(data);
        httPut.setEntity(stringEntity);


        HttpClient httpClient;

        if(timeout > 0){
            HttpParams httParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httParams, timeout);
            HttpConnectionParams.setSoTimeout(httParams, timeout);
            httpClient = new DefaultHttpClient(httParams);
        }else{
            httpClient = new DefaultHttpClient();
        }




        httPut.setHeader("Accept", "application/json");
        httPut.setHeader("Content-type", "application/json");
        httPut.setHeader("Authorization", "Bearer " + token);

        HttpResponse response = httpClient.execute(httPut);
        HttpEntity entity = response.getEntity();


        InputStream inputStream = entity.getContent();

        String result = null;

        if(inputStream != null){
            result = convertInputStreamToString(inputStream);
        }


        httpClient.getConnectionManager().shutdown();
        return result;
    }

    /**
     * Fetches the user-session resource with GET, sending the bearer token and the configured
     * applicationId as headers, and returns the raw body.
     */
    public static String getUserDataFromServer(String token, int timeout) throws URISyntaxException, ClientProtocolException, IOException {


        HttpClient httpClient;

        if(timeout > 0){
            HttpParams httParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httParams, timeout);
            HttpConnectionParams.setSoTimeout(httParams, timeout);
            httpClient = new DefaultHttpClient(httParams);
        }else{
            httpClient = new DefaultHttpClient();
        }


        HttpGet httGet = new HttpGet();
        // The path is appended with no separator, so any slash between the base URI and
        // user-session must already end getUri's value.
        httGet.setURI(new URI(Configuration.get().getUri() + "user-session"));
        httGet.setHeader("Accept", "application/json");
        httGet.setHeader("Content-type", "application/json");
        httGet.setHeader("Authorization", "Bearer " + token);
        httGet.setHeader("applicationId", Configuration.get().getAppId());
        HttpResponse response = httpClient.execute(httGet);
        HttpEntity entity = response.getEntity();

        InputStream inputStream = entity.getContent();

        String result = null;

        if(inputStream != null){
            result = convertInputStreamToString(inputStream);
        }

        httpClient.getConnectionManager().shutdown();
        return result;
    }

    /**
     * Issues the same GET to user-session, with the same headers as getUserDataFromServer, and
     * returns its raw body.
     */
    public static String getUserFromServer(String token, int timeout) throws URISyntaxException, ClientProtocolException, IOException   {


        HttpClient httpClient;

        if(timeout > 0){
            HttpParams httParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httParams, timeout);
            HttpConnectionParams.setSoTimeout(httParams, timeout);
            httpClient = new DefaultHttpClient(httParams);
        }else{
            httpClient = new DefaultHttpClient();
        }


        HttpGet httGet = new HttpGet();
        httGet.setURI(new URI(Configuration.get().getUri() + "user-session"));
        httGet.setHeader("Accept", "application/json");
        httGet.setHeader("Content-type", "application/json");
        httGet.setHeader("Authorization", "Bearer " + token);
        httGet.setHeader("applicationId", Configuration.get().getAppId());
        HttpResponse response = httpClient.execute(httGet);
        HttpEntity entity = response.getEntity();

        InputStream inputStream = entity.getContent();

        String result = null;

        if(inputStream != null){
            result = convertInputStreamToString(inputStream);
        }

        httpClient.getConnectionManager().shutdown();
        return result;
    }

    /**
     * Deletes the server-side session and reports only the status code; the response body is never
     * read. No applicationId header is sent on this call.
     */
    public static Integer deleteSessionFromServer(String token, int timeout) throws URISyntaxException, ClientProtocolException, IOException {

        Integer statusCode = 0;

        HttpClient httpClient;

        if (timeout > 0) {
            HttpParams httParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httParams, timeout);
            HttpConnectionParams.setSoTimeout(httParams, timeout);
            httpClient = new DefaultHttpClient(httParams);
        } else {
            httpClient = new DefaultHttpClient();
        }


        HttpDelete httDelete = new HttpDelete();
        httDelete.setURI(new URI(Configuration.get().getUri() + "user-session"));
        httDelete.setHeader("Accept", "application/json");
        httDelete.setHeader("Content-type", "application/json");
        httDelete.setHeader("Authorization", "Bearer " + token);

        HttpResponse response = httpClient.execute(httDelete);
        // The initial 0 is always replaced here, since execute either returns a response or
        // throws.
        statusCode = response.getStatusLine().getStatusCode();
        httpClient.getConnectionManager().shutdown();

        return statusCode;
    }

    /**
     * Concatenates the body line by line with readLine, which drops line terminators, so a body of
     * two lines "a" and "b" comes back as "ab". The reader uses the platform default charset, and
     * the stream is closed once the end is reached.
     */
    private static String convertInputStreamToString(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        while ((line = bufferedReader.readLine()) != null)
            result += line;

        inputStream.close();
        return result;

    }


}
