/*
 * Performs three form-encoded POSTs to caller-supplied URLs: contracting a service, fetching an
 * opt-in and confirming an opt-in. Each builds its parameter string by concatenation in a fixed
 * order, then appends a secret computed by Utils.keyMaker over everything before it, so field
 * order and values feed that computation. Unlike Requests, no timeouts are set. The connection
 * manager is shut down in a finally block, so it is released even when execute or reading the body
 * throws.
 */
package com.personal.loginmobileuser.http;

import com.personal.loginmobileuser.utils.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;

public class RequestsInfotainment {




    /**
     * Builds keyAutorizacion, servicioId, tokenOauth and clientTid, then contenidoId, contenido
     * and keyword. A null optional field is still sent as an empty value, so a null contenidoId
     * adds "&contenidoId=" and the string keyMaker sees keeps the same set of keys.
     */
    public static String contratarServicioPost(String url, String keyAutorizacion, int servicioId, Integer contenidoId, String tokenOauth, String clientTId, String contenido, String keyword) throws  ClientProtocolException, IOException, JSONException {



        HttpClient httpClient = new DefaultHttpClient();

        HttpPost httPost = new HttpPost(url);

        String parametros = "keyAutorizacion=" + keyAutorizacion;
        parametros = parametros + "&servicioId=" + servicioId;
        parametros = parametros + "&tokenOauth=" + tokenOauth;
        parametros = parametros + "&clientTid=" + clientTId;
        parametros = (contenidoId != null) ? parametros + "&contenidoId=" + contenidoId : parametros + "&contenidoId=";
        parametros = (contenido != null) ? parametros + "&contenido=" + contenido : parametros + "&contenido=";
        parametros = (keyword != null) ? parametros + "&keyword=" + keyword : parametros + "&keyword=";
        // The secret covers the parameters assembled so far and is not part of its own input;
        // anything appended after this line would not be covered.
        parametros = parametros + "&secret=" + Utils.keyMaker(parametros);
        StringEntity stringEntity = new StringEntity(parametros);
        httPost.setEntity(stringEntity);

        // The content type tells the server to parse the body as form fields rather than JSON.
        httPost.addHeader("content-type", "application/x-www-form-urlencoded");
        try {
        HttpResponse response = httpClient.execute(httPost);
        HttpEntity entity = response.getEntity();

        InputStream inputStream = entity.getContent();

        String result = null;

        // Returns null if the entity provides no content stream; otherwise returns the whole body
        // as one string.
        if(inputStream != null){
            result = convertInputStreamToString(inputStream);
        }

        return result;
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }


    /**
     * Requests an opt-in with tokenOauth, tokenOptin and type in that order, with the int type
     * rendered in decimal, followed by the secret.
     */
    public static String obtenerOptinPost(String url, int type, String tokenOptin, String tokenOauth) throws  ClientProtocolException, IOException, JSONException {

        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httPost = new HttpPost(url);

        String parametros = "tokenOauth=" + tokenOauth;
        parametros = parametros + "&tokenOptin=" + tokenOptin;
        parametros = parametros + "&type=" + type;
        parametros = parametros + "&secret=" + Utils.keyMaker(parametros);

        StringEntity stringEntity = new StringEntity(parametros);
        httPost.setEntity(stringEntity);

        httPost.addHeader("content-type", "application/x-www-form-urlencoded");
        try {
        HttpResponse response = httpClient.execute(httPost);
        HttpEntity entity = response.getEntity();

        InputStream inputStream = entity.getContent();

        String result = null;

        if (inputStream != null) {
            result = convertInputStreamToString(inputStream);
        }

        return result;
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }


    /**
     * Sends the user's answer for an opt-in as respuestaUsuario after tokenOauth and tokenOptin,
     * followed by the secret.
     */
    public static String confirmOptinPost(String url, String respuesta, String tokenOptin, String tokenOauth) throws  ClientProtocolException, IOException, JSONException {



        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httPost = new HttpPost(url);

        String parametros = "tokenOauth=" + tokenOauth;
        parametros = parametros + "&tokenOptin=" + tokenOptin;
        parametros = parametros + "&respuestaUsuario=" + respuesta;
        parametros = parametros + "&secret=" + Utils.keyMaker(parametros);

        StringEntity stringEntity = new StringEntity(parametros);
        httPost.setEntity(stringEntity);

        httPost.addHeader("content-type", "application/x-www-form-urlencoded");
        try {
        HttpResponse response = httpClient.execute(httPost);
        HttpEntity entity = response.getEntity();

        InputStream inputStream = entity.getContent();

        String result = null;

        if (inputStream != null) {
            result = convertInputStreamToString(inputStream);
        }

        return result;
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }


    /**
     * Joins lines without their terminators and closes the stream in a finally block, so it is
     * closed even if a read fails.
     */
    private static String convertInputStreamToString(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        try {
            while ((line = bufferedReader.readLine()) != null)
                result += line;
        } finally {
            inputStream.close();
        }
        return result;

    }


}
